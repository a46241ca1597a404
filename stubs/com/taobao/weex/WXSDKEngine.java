// Stand-in for the uni-app host's Weex engine: it keeps the registered components and gives modules their page.
package com.taobao.weex;

import com.taobao.weex.common.WXException;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    public static final Map<String, Class<?>> components = new HashMap<>();

    public static boolean registerComponent(String type, Class<?> clazz) throws WXException {
        components.put(type, clazz);
        return true;
    }

    public abstract static class DestroyableModule {
        public WXSDKInstance mWXSDKInstance;

        public abstract void destroy();
    }
}

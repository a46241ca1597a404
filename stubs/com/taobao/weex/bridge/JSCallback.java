// Stand-in for the uni-app host's Weex callback into a page's JavaScript.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}

// Stand-in for the uni-app host's Weex page: its context, and the events its components fire, kept for the host to read.
package com.taobao.weex;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WXSDKInstance {
    private final Context mContext;
    public final List<JSONObject> firedEvents = new ArrayList<>();

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Events are only stored in this stub; Weex delivers them to the page's JavaScript.
     */
    public void fireEvent(String type, Map<String, Object> params) {
        JSONObject event = new JSONObject();
        event.put("event", type);
        event.putAll(params);
        firedEvents.add(event);
    }
}

// Stand-in for the uni-app host's Weex tag data: the attributes and the events the page listens for.
package com.taobao.weex.ui.action;

import java.util.Map;
import java.util.Set;

public class BasicComponentData {
    public final Map<String, Object> attrs;
    public final Set<String> events;

    public BasicComponentData(Map<String, Object> attrs, Set<String> events) {
        this.attrs = attrs;
        this.events = events;
    }
}

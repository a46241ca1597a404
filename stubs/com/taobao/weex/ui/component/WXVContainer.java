// Stand-in for the uni-app host's Weex container tag.
package com.taobao.weex.ui.component;

public class WXVContainer {
}

// Stand-in for the uni-app host's Weex exception.
package com.taobao.weex.common;

public class WXException extends Exception {
}

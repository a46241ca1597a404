package com.dralero.train.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

/**
 * 微信回调处理类，该类继承基类AbsWXCallbackActivity
 */
public class WXEntryActivity extends AbsWXCallbackActivity {

}

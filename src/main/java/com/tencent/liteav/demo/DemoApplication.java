/*
 * Runs at application start: keeps the Application in a static field, turns on live-SDK console
 * logging, and registers the Weex component "rtmp-live-pusher". It then starts a background thread
 * that empties a videoFile folder under the external cache directory. The static field is set
 * before the thread starts, so the thread's getApplication call sees it.
 */
package com.tencent.liteav.demo;

import android.app.Application;
import android.util.Log;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.tencent.rtmp.TXLiveBase;

import io.dcloud.weex.AppHookProxy;

import java.io.File;

/**
 * 应用启动钩子
 */

public class DemoApplication implements AppHookProxy {

	private static Application instance;

	@Override
	public void onCreate(Application application) {
		Log.e("DemoApplication", "==初始化dd=");
		instance = application;

		// 设置 LogCat 是否输出 Log
		TXLiveBase.setConsoleEnabled(true);

		// 注册weex组件
		try {
			// A registration failure is only printed, and startup continues without the component.
			WXSDKEngine.registerComponent("rtmp-live-pusher",LiveComponent.class);
		} catch (WXException e) {
			e.printStackTrace();
		}
		Log.e("DemoApplication", "==初始化=");

		/**
		 * 配合插件  在程序开启的时候删除上次的视频（本地）
		 */
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Without mounted external storage there is no cache dir and nothing to delete.
				File cacheDir = DemoApplication.getApplication().getExternalCacheDir();
				if (cacheDir == null) return;
				String path = cacheDir.getPath()+"/videoFile";
				Log.e("DemoApplication","==path="+path);
				File file = new File(path);
				if (file.exists()) {
					Log.e("DemoApplication", "==删除操作=");
					// Only the folder's direct entries are deleted, and the folder itself is kept.
					File[] files = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						files[i].delete();
					}
				}
			}
		}).start();
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static Application getApplication() {
		return instance;
	}
}

/*
 * Weex module that exposes recording, editing, stitching, image-to-video and upload to JavaScript,
 * with each method run on the UI thread. Init must come first: it resolves the licence key and
 * appid, applies the licence to both SDKs, registers the result broadcast receiver once and
 * creates the main-thread Handler. Every method that opens an activity or starts an upload stores
 * its callback in _jsCallback, replacing the previous one. Results from the receiver and from the
 * upload listener go to whichever callback was stored last. destroy unregisters the receiver.
 */
package com.tencent.liteav.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.liteav.demo.ugccommon.TCVideoEditUtil;
import com.tencent.liteav.demo.ugccommon.TCVideoJoinChooseActivity;
import com.tencent.liteav.demo.videoediter.TCVideoEditChooseActivity;
import com.tencent.liteav.demo.videoediter.TCVideoPreprocessActivity;
import com.tencent.liteav.demo.videorecord.TCVideoRecordActivity;
import com.tencent.liteav.demo.videoupload.impl.TVCClient;
import com.tencent.liteav.demo.videoupload.impl.TVCUploadInfo;
import com.tencent.liteav.demo.videoupload.impl.TVCUploadListener;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.ugc.TXUGCBase;

import java.io.File;

/**
 * 腾讯云插件，模块类
 */

public class LiteavPlug extends WXSDKEngine.DestroyableModule {
	/**
	 * Quality code taken from recorderVideo's quality: LOW gives 0, MEDIUM 2 and HIGH 3. An
	 * unrecognised value keeps the previous code, which is -1 before any match.
	 */
	private int mRecommendQuality = -1;
	private int mRecordResolution;
	private int mAspectRatio;
	/**
	 * mBitRate, mFps and mGop are defaults used only when customize lacks bite, fps or gop.
	 */
	private int mBitRate = 2400;
	private int mFps = 20;
	private int mGop = 3;
	/**
	 * Makes repeated Init calls register the receiver only once, and lets destroy unregister only
	 * what was registered.
	 */
	private boolean isReceiverRegistered = false;
	/**
	 * Callback of the latest launching or upload call, read by VideoReceiver and by the upload
	 * listener.
	 */
	private JSCallback _jsCallback;
	/**
	 * Null until Init runs. While it is null, upload events are dropped instead of delivered.
	 */
	private Handler mHandler;
	/**
	 * Client of the most recent upload, which cancleUpload cancels and then clears.
	 */
	private TVCClient mTVCClient = null;
	private int cbEdit;
	private VideoReceiver receiver;

	private int cbTouchFocus;

	/**
	 * 初始化
	 *
	 */
	@JSMethod(uiThread = true)
	public void Init(JSONObject data, JSCallback callback) {
		// data must not be null. Absent keys give null, which TextUtils.isEmpty treats the same as
		// "".
		String setLicenceURL = data.getString("setLicenceURL");
		String appid = data.getString("appid");
		String key = data.getString("key");

		JSONObject jsonObject = new JSONObject();
		if (TextUtils.isEmpty(setLicenceURL)) {
			jsonObject.put("code", "1");
			jsonObject.put("msg", " setLicenceURL 参数必填");
			callback.invoke(jsonObject);
			return;
		}
		// meta[0] is the manifest key and meta[1] the manifest appid, and either may be null.
		String[] meta = getLiteavMeta();
		String metaKey = meta[0];
		String metaAppid = meta[1];

		// Codes 1 to 3 each report the first missing requirement and return before any SDK state
		// or receiver is touched.
		if (TextUtils.isEmpty(metaKey) && TextUtils.isEmpty(key)) {
			jsonObject.put("code", "2");
			jsonObject.put("msg", "腾讯短视频 Key 参数必填[插件配置文件]");
			callback.invoke(jsonObject);
			return;
		}

		if (TextUtils.isEmpty(metaAppid) && TextUtils.isEmpty(appid)) {
			jsonObject.put("code", "3");
			jsonObject.put("msg", "腾讯短视频 Appid 参数必填[插件配置文件]");
			callback.invoke(jsonObject);
			return;
		}
		// A non-empty call argument wins over the manifest value. For example, key "" with
		// manifest key "k1" gives "k1".
		String licenceKey = TextUtils.isEmpty(key) ? metaKey : key;

		String licenceAppid = TextUtils.isEmpty(appid) ? metaAppid : appid;

		// 设置appid
		TXLiveBase.setAppID(licenceAppid);

		// 设置短视频鉴权
		TXLiveBase.getInstance().setLicence(mWXSDKInstance.getContext(), setLicenceURL, licenceKey);

		// The same licence URL and key are applied to the UGC SDK as well.
		TXUGCBase.getInstance()
				.setLicence(mWXSDKInstance.getContext(), setLicenceURL, licenceKey);

		if (!isReceiverRegistered) {
			isReceiverRegistered = true;
			receiver = new VideoReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.intent.action.Video_Record");
			// Broadcasts from other apps do not reach the receiver: from API 33 it is not exported,
			// before that a sender needs the app's signature permission.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				mWXSDKInstance.getContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				mWXSDKInstance.getContext().registerReceiver(receiver, intentFilter, mWXSDKInstance.getContext().getPackageName() + ".permission.VIDEO_RECORD", null);
			}
		}
		// Recreated on every Init and bound to the main looper, so upload events raised on the
		// upload thread are posted back to the main thread.
		mHandler = new Handler(mWXSDKInstance.getContext().getMainLooper());

		jsonObject.put("code", "0");
		jsonObject.put("msg", "初始加载成功");
		callback.invoke(jsonObject);

	}


	/**
	 * 录制短视频
	 *
	 */
	@JSMethod(uiThread = true)
	public void recorderVideo(JSONObject data, JSCallback callback) {
		_jsCallback = callback;

		String ratio = data.getString("ratio");
		String quality = data.getString("quality");
		// isEdit stays null when "isedit" is absent and is passed on as is in the go-editor extra.
		Boolean isEdit = data.getBoolean("isedit");
		Integer minDuration = data.getInteger("min");
		Integer maxDuration = data.getInteger("max");
		JSONObject customize = data.getJSONObject("customize");
		String camera = data.getString("camera");
		boolean showPreview = data.getBooleanValue("showPreview");
		JSONObject buttons = data.getJSONObject("buttons-v");

		Boolean isTouchFocus = false;

		// Without buttons-v, the scale, beauty and music buttons are all switched off.
		if (buttons == null) {
			buttons = new JSONObject();
			buttons.put("scale", 0);// 关闭比例
			buttons.put("beauty", 0);// 关闭美颜
			buttons.put("music", 0);// 关闭音乐
		}

		if (TextUtils.isEmpty(camera)) camera = "first";// 默认前置

		if (TextUtils.isEmpty(ratio)) ratio = "16/9";// 默认16/9
		String _quality;
		// Upper-casing makes quality case-insensitive, so "high" becomes "HIGH" and then 3.
		if (!TextUtils.isEmpty(quality)) {
			_quality = quality.toUpperCase();
		} else {
			_quality = "MEDIUM";
		}

		// Durations are in seconds, default to 5 and 20, and are sent as milliseconds. For
		// example, max 15 becomes 15000.
		minDuration = minDuration == null ? 5 : minDuration;
		maxDuration = maxDuration == null ? 20 : maxDuration;

		// "1/1" gives 2 and "4/3" gives 1. Anything else, including the default "16/9", gives 0.
		if (ratio.equals("1/1")) {
			mAspectRatio = 2;
		} else if (ratio.equals("4/3")) {
			mAspectRatio = 1;
		} else {
			mAspectRatio = 0;
		}

		if (_quality.equals("LOW")) {
			mRecommendQuality = 0;
		} else if (_quality.equals("MEDIUM")) {
			mRecommendQuality = 2;
		} else if (_quality.equals("HIGH")) {
			mRecommendQuality = 3;
		}

		Intent recordIntent = new Intent(mWXSDKInstance.getContext(), TCVideoRecordActivity.class);
		recordIntent.putExtra("record_config_min_duration", minDuration * 1000);
		recordIntent.putExtra("record_config_max_duration", maxDuration * 1000);
		recordIntent.putExtra("record_config_aspect_ratio", mAspectRatio);

		recordIntent.putExtra("isCamera", camera);

		// "360p" maps to 0, "720p" to 3, anything else, a missing one too, to 2. bite, fps and gop
		// fall back to the defaults.
		recordIntent.putExtra("record_config_recommend_quality", mRecommendQuality);
		// The resolution, bitrate, fps and gop extras are set only when customize is present.
		if (customize != null) {
			String _resolution = customize.getString("resolution");

			if ("360p".equals(_resolution)) {
				mRecordResolution = 0;
			} else if ("720p".equals(_resolution)) {
				mRecordResolution = 3;
			} else {
				mRecordResolution = 2;
			}

			Integer bitRate = customize.getInteger("bite");
			Integer fps = customize.getInteger("fps");
			Integer gop = customize.getInteger("gop");
			recordIntent.putExtra("record_config_resolution", mRecordResolution);
			recordIntent.putExtra("record_config_bite_rate", bitRate == null ? mBitRate : bitRate);
			recordIntent.putExtra("record_config_fps", fps == null ? mFps : fps);
			recordIntent.putExtra("record_config_gop", gop == null ? mGop : gop);
		}

		recordIntent.putExtra("buttons", buttons.toJSONString());

		recordIntent.putExtra("showPreview", showPreview);

		// Touch focus is always sent as false.
		recordIntent.putExtra("record_config_touch_focus", isTouchFocus);

		recordIntent.putExtra("record_config_go_editer", isEdit);

		// No callback is made here. The recording result arrives later through the Video_Record
		// broadcast that VideoReceiver handles.
		mWXSDKInstance.getContext().startActivity(recordIntent);
	}


	/**
	 * 视频编辑
	 *
	 */
	@JSMethod(uiThread = true)
	public void editVideo(JSONObject data, JSCallback callback) {
		_jsCallback = callback;
		String path = data.getString("paht");
		if (!TextUtils.isEmpty(path)) {
			path = path.replace("file://", "");
			Intent intent = new Intent(mWXSDKInstance.getContext(), TCVideoPreprocessActivity.class);
			File file = new File(path);
			// An existing file opens the preprocessing screen in import mode. A missing file shows
			// an error dialog and does not invoke the callback.
			if (file.exists()) {
				intent.putExtra("key_video_editer_import", true);
				intent.putExtra("key_video_editer_path", path);
				mWXSDKInstance.getContext().startActivity(intent);
			} else {
				TCVideoEditUtil.showErrorDialog(mWXSDKInstance.getContext(), "视频文件不存在");
			}
		} else {
			// With no path, the user picks a video in the chooser screen instead.
			Intent intent = new Intent(mWXSDKInstance.getContext(), TCVideoEditChooseActivity.class);
			mWXSDKInstance.getContext().startActivity(intent);
		}

	}

	/**
	 * 视频拼接
	 *
	 */
	@JSMethod(uiThread = true)
	public void stitchingVideo(JSONObject data, JSCallback callback) {
		_jsCallback = callback;

		Intent intent = new Intent(mWXSDKInstance.getContext(), TCVideoJoinChooseActivity.class);

		// The same chooser activity serves stitching with CHOOSE_TYPE 1 and imageVideo with 3.
		intent.putExtra("CHOOSE_TYPE", 1);
		mWXSDKInstance.getContext().startActivity(intent);
	}

	/**
	 * 图片转视频
	 *
	 */
	@JSMethod(uiThread = true)
	public void imageVideo(JSONObject data, JSCallback callback) {
		_jsCallback = callback;
		Intent intent = new Intent(mWXSDKInstance.getContext(), TCVideoJoinChooseActivity.class);
		intent.putExtra("CHOOSE_TYPE", 3);
		mWXSDKInstance.getContext().startActivity(intent);
	}

	/**
	 * 上传视频
	 *
	 */
	@JSMethod(uiThread = true)
	public void uploadVideo(JSONObject data, JSCallback callback) {
		_jsCallback = callback;
		String videoPath = data.getString("videoPath");
		String coverPath = data.getString("coverPath");
		String fileName = data.getString("fileName");
		String signature = data.getString("signature");

		JSONObject jsonObject = new JSONObject();

		// The four required fields are checked in order, and the first missing one is reported as
		// code 1, 2, 3 or 4.
		if (TextUtils.isEmpty(videoPath)) {
			jsonObject.put("code", "1");
			jsonObject.put("msg", "视频地址 videoPath 不能为空");
			callback.invoke(jsonObject);
			return;
		}

		if (TextUtils.isEmpty(coverPath)) {
			jsonObject.put("code", "2");
			jsonObject.put("msg", "视频封面图 imagePath 不能为空");
			callback.invoke(jsonObject);
			return;
		}

		if (TextUtils.isEmpty(fileName)) {
			jsonObject.put("code", "3");
			jsonObject.put("msg", "视频名称 fileName 不能为空");
			callback.invoke(jsonObject);
			return;
		}

		if (TextUtils.isEmpty(signature)) {
			jsonObject.put("code", "4");
			jsonObject.put("msg", "视频签名 signature 不能为空");
			callback.invoke(jsonObject);
			return;
		}

		// Both file types are extensions from getFileType, so "/sdcard/a.mp4" gives "mp4".
		final TVCUploadInfo info = new TVCUploadInfo(getFileType(videoPath), videoPath, getFileType(coverPath), coverPath, fileName);

		// The client is kept in mTVCClient so cancleUpload can reach it. The local copy keeps the
		// thread on this client even if a later upload replaces the field.
		final TVCClient client = mTVCClient = new TVCClient(mWXSDKInstance.getContext(), "user-vide-file", signature, true, true, 10);

		// The upload runs on a new thread, and each listener event is reposted through mHandler to
		// the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				client.uploadVideo(info, new TVCUploadListener() {
					@Override
					public void onSucess(final String fileId, final String playUrl, final String coverUrl) {
						if (mHandler != null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									Log.i("signature", fileId + "=/=/==" + playUrl + "==" + coverUrl);
									JSONObject jsonObject = new JSONObject();
									jsonObject.put("code", "7");
									jsonObject.put("msg", "视频上传成功");
									jsonObject.put("fileId", fileId);
									jsonObject.put("playUrl", playUrl);
									jsonObject.put("coverUrl", coverUrl);
									// Upload status codes are 5 for progress, 7 for success, 6 for
									// error and 0 for cancelled. invokeAndKeepAlive keeps the
									// callback usable for the later events.
									_jsCallback.invokeAndKeepAlive(jsonObject);
								}
							});
						}
					}
					@Override
					public void onFailed(final int errCode, final String errMsg) {
						if (mHandler != null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									Log.i("signature", errCode + "=/==/=" + errMsg);
									JSONObject jsonObject = new JSONObject();
									// errCode 1017 is reported as a cancellation with code "0",
									// not as error code "6".
									if (errCode == 1017) {
										jsonObject.put("code", "0");
										jsonObject.put("msg", "已取消上传");
									} else {
										jsonObject.put("code", "6");
										jsonObject.put("msg", "视频上传出错");
										jsonObject.put("errCode", errCode);
										jsonObject.put("errMsg", errMsg);
									}
									_jsCallback.invokeAndKeepAlive(jsonObject);
								}
							});
						}
					}
					@Override
					public void onProgress(final long currentSize, final long totalSize) {
						if (mHandler != null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									JSONObject jsonObject = new JSONObject();
									jsonObject.put("code", "5");
									jsonObject.put("msg", "视频上传中");
									jsonObject.put("currentSize", currentSize);
									jsonObject.put("totalSize", totalSize);
									_jsCallback.invokeAndKeepAlive(jsonObject);
								}
							});
						}
					}
				});
			}
		}).start();


	}

	/**
	 * 取消上传
	 *
	 */
	@JSMethod(uiThread = true)
	public void cancleUpload(JSONObject data, JSCallback callback) {
		JSONObject obj = new JSONObject();
		// Clearing the field means a second cancel without a new upload gets code 1.
		if (mTVCClient != null) {
			mTVCClient.cancleUpload();
			mTVCClient = null;
			obj.put("code", "0");
			obj.put("msg", "已取消上传");
			callback.invokeAndKeepAlive(obj);
		} else {
			obj.put("code", "1");
			obj.put("msg", "没有上传的数据");
			callback.invokeAndKeepAlive(obj);
		}
	}

	/**
	 * Returns the text after the last dot. It returns "" for null, empty, no dot or a trailing
	 * dot, so "clip." gives "".
	 */
	private String getFileType(String videoPath) {
		if (videoPath == null || videoPath.length() == 0) return "";

		int dot = videoPath.lastIndexOf(".");
		if ((dot > -1) && (dot < videoPath.length() - 1)) {
			return videoPath.substring(dot + 1);
		}
		return "";
	}

	/**
	 * Reads the app's own manifest meta-data. appid is read with get and toString because the
	 * stored value need not be a string. Both entries stay null when there is no meta-data or the
	 * package lookup fails.
	 */
	private String[] getLiteavMeta() {

		Context context = mWXSDKInstance.getContext();
		String[] result = new String[2];
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (appInfo != null) {
				if (appInfo.metaData != null) {
					String appKey = appInfo.metaData
							.getString("liteAV:key");
					result[0] = appKey;

					Object appid = appInfo.metaData
							.get("liteAV:appid");
					result[1] = appid != null ? appid.toString() : null;

				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}




	/**
	 * Only code "0" with a stored callback is forwarded. invoke, unlike invokeAndKeepAlive, is
	 * used for the single final result.
	 */
	public class VideoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String videoPath = intent.getStringExtra("videoPath");
			String imagePath = intent.getStringExtra("imagePath");
			long duration = intent.getLongExtra("duration", 0);
			String code = intent.getStringExtra("code");
			JSONObject result = new JSONObject();
			if ("0".equals(code) && _jsCallback != null) {
				result.put("code", 0);
				result.put("videoPath", videoPath);
				result.put("imagePath", imagePath);
				// Duration arrives in milliseconds and is truncated to whole seconds, so 12999
				// gives 12.
				result.put("duration", (int) (duration / 1000));
				Log.e("videoPath", "=result" + result.toJSONString());
				_jsCallback.invoke(result);
			}
		}
	}

	@Override
	public void destroy() {
		// 仅在 Init 中注册过广播时才注销
		if (isReceiverRegistered) {
			// The flag is cleared so a later Init registers a fresh receiver.
			isReceiverRegistered = false;
			mWXSDKInstance.getContext().unregisterReceiver(receiver);
		}
	}

}

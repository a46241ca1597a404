/*
 * Wraps a live-stream pusher as a Weex UI component whose host view is the camera preview surface.
 * Page properties (url, mode, muted, beauty and others) are applied to the pusher as they arrive,
 * and again through updateAttrs when they change. JS methods start and stop pushing, preview,
 * snapshots, mirroring and similar features, and each answers its JSCallback with an errMsg field.
 * Pusher and network callbacks become page events only when the bound component has registered
 * that event. Camera and microphone permission gate start and startPreview: when a request is
 * needed, the callback is stored and openCamera completes it from onRequestPermissionsResult.
 */
package com.tencent.liteav.demo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePusher;
import com.tencent.live2.V2TXLivePusherObserver;
import com.tencent.live2.impl.V2TXLivePusherImpl;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host view and the pusher are both created in initComponentHostView, so every property setter
 * and JS method that uses mLivePusher depends on that step having run first.
 */
public class LiveComponent extends WXComponent<TXCloudVideoView> {
    private String TAG = LiveComponent.class.getSimpleName();
    /**
     * Every property setter and JS method dereferences this pusher directly.
     */
    private V2TXLivePusher mLivePusher;     //定义直播视频服务的核心类
    /**
     * Starts as the front camera; every startCamera call passes this value, and switchCamera flips
     * it.
     */
    private boolean isFrontCamera = true;
    /**
     * Only read when pushing begins, in start or openCamera, so changing it during a push does not
     * redirect the current stream.
     */
    private String url;
    /**
     * This and the following string fields keep the raw property text as received; no method reads
     * them back.
     */
    private String mode;
    private String muted;
    private String enable_camera;
    private String auto_focus;
    private String beauty;
    private String whiteness;
    private String ruddy;
    private String aspect;
    /**
     * Created lazily by mode or aspect with a 960x540 default and shared by both, so resolution
     * and orientation combine in one object. For example, aspect "9:16" followed by mode "HD"
     * gives 1280x720 portrait.
     */
    private V2TXLiveDef.V2TXLiveVideoEncoderParam param = null;

    /**
     * Cleared only by openCamera, after it answers; a start call that already has permission
     * leaves it stored.
     */
    private JSCallback startCallback;//开始推流回调
    private JSCallback startPreviewCallback;//开始预览回调
    /**
     * Read by onSnapshotComplete and never cleared, so each completed snapshot answers the most
     * recently stored callback.
     */
    private JSCallback snapshotCallback;//截图回调

    /**
     * Assigned in bindData; every event handler asks it whether the page listens for that event
     * before firing, so unlistened events are dropped.
     */
    private WXComponent componentAll;

    public LiveComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public LiveComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    @Override
    protected TXCloudVideoView initComponentHostView(Context context) {
        TXCloudVideoView captureView = new TXCloudVideoView(context);
        captureView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Created in RTMP mode here so the pusher already exists when the property setters run.
        mLivePusher = new V2TXLivePusherImpl(context, V2TXLiveDef.V2TXLiveMode.TXLiveMode_RTMP);//初始化推流器
        mLivePusher.setRenderView(captureView);//显示预览画面

        //监听网络状态
        NetworkChangeReceiver.registerReceiver(getContext());
        // Network changes are reported as netstatus events with code 1 for wifi, 0 for mobile data
        // and -1 for disconnected; onActivityDestroy removes the receiver.
        NetworkChangeReceiver.registerObserver(new NetworkChangeReceiver.NetStateChangeObserver() {

            @Override
            public void onWifiConnect() {
                Log.e(TAG, "网络===02");

                // Payload shape shared by all events here: {detail: {code, errMsg}}.
                if (componentAll.containsEvent("netstatus")) {
                    Map<String, Object> params = new HashMap<>();
                    Map<String, Object> detail = new HashMap<>();
                    detail.put("code", 1);
                    detail.put("errMsg", "当前网络是wifi 网络");
                    params.put("detail", detail);
                    fireEvent("netstatus", params);
                }
            }

            @Override
            public void onMobileConnect() {
                Log.e(TAG, "网络===01");
                if (componentAll.containsEvent("netstatus")) {
                    Map<String, Object> params = new HashMap<>();
                    Map<String, Object> detail = new HashMap<>();
                    detail.put("code", 0);
                    detail.put("errMsg", "当前网络是手机移动数据");
                    params.put("detail", detail);
                    fireEvent("netstatus", params);
                }
            }

            @Override
            public void onDisconnect() {
                Log.e(TAG, "网络===00");

                if (componentAll.containsEvent("netstatus")) {
                    Map<String, Object> params = new HashMap<>();
                    Map<String, Object> detail = new HashMap<>();
                    detail.put("code", -1);
                    detail.put("errMsg", "网络已断开");
                    params.put("detail", detail);
                    fireEvent("netstatus", params);
                }
            }

        });

        // Turns pusher callbacks into page events or snapshot answers; overrides that only call
        // super forward nothing.
        V2TXLivePusherObserver observer = new V2TXLivePusherObserver() {
            /**
             * 推流器发生错误回调
             */
            @Override
            public void onError(int i, String s, Bundle bundle) {
                super.onError(i, s, bundle);
                // The SDK error code and message are passed to the page unchanged.
                if (componentAll.containsEvent("error")) {
                    Map<String, Object> params = new HashMap<>();
                    Map<String, Object> detail = new HashMap<>();
                    detail.put("code", i);
                    detail.put("errMsg", s);
                    params.put("detail", detail);
                    fireEvent("error", params);
                }
            }

            /**
             * 推流器警告回调
             */
            @Override
            public void onWarning(int i, String s, Bundle bundle) {
                super.onWarning(i, s, bundle);
                if (componentAll.containsEvent("warning")) {
                    Map<String, Object> params = new HashMap<>();
                    Map<String, Object> detail = new HashMap<>();
                    detail.put("code", i);
                    detail.put("errMsg", s);
                    params.put("detail", detail);
                    fireEvent("warning", params);
                }
            }

            /**
             * 采集到首帧音频数据
             */
            @Override
            public void onCaptureFirstAudioFrame() {
                super.onCaptureFirstAudioFrame();
            }


            /**
             * 采集到首帧视频数据
             */
            @Override
            public void onCaptureFirstVideoFrame() {
                super.onCaptureFirstVideoFrame();
            }


            /**
             * 麦克风音量大小反馈
             */
            @Override
            public void onMicrophoneVolumeUpdate(int i) {
                super.onMicrophoneVolumeUpdate(i);

                // The code is always 0 here; the level arrives in the volume field.
                if (componentAll.containsEvent("onMicrophoneVolumeUpdate")) {
                    Map<String, Object> params = new HashMap<>();
                    Map<String, Object> detail = new HashMap<>();
                    detail.put("code", 0);
                    detail.put("volume", i);
                    params.put("detail", detail);
                    fireEvent("onMicrophoneVolumeUpdate", params);
                }
            }

            /**
             * 推流连接状态回调
             */
            @Override
            public void onPushStatusUpdate(V2TXLiveDef.V2TXLivePushStatus status, String s, Bundle bundle) {
                super.onPushStatusUpdate(status, s, bundle);
                Log.e(TAG, "推流器连接状态===" + status + "===" + s);

                // Maps connection status to page codes: connecting 1003, connected 1001,
                // reconnecting 1004, disconnected 1002. Any other status still fires, with code -1
                // and an empty message.
                if (componentAll.containsEvent("statechange")) {
                    int code = -1;
                    String description = "";
                    switch (status) {
                        case V2TXLivePushStatusConnecting:
                            code = 1003;
                            description = "推流服务器连接中";
                            break;
                        case V2TXLivePushStatusConnectSuccess:
                            code = 1001;
                            description = "已经连接推流服务器";
                            break;
                        case V2TXLivePushStatusReconnecting:
                            code = 1004;
                            description = "重新连接推流服务器";
                            break;
                        case V2TXLivePushStatusDisconnected:
                            code = 1002;
                            description = "推流服务器已经断开";
                            break;

                    }

                    Map<String, Object> params = new HashMap<>();
                    Map<String, Object> detail = new HashMap<>();
                    detail.put("code", code);
                    detail.put("errMsg", description);
                    params.put("detail", detail);
                    fireEvent("statechange", params);
                }
            }

            /**
             * 推流统计数据回调
             */
            @Override
            public void onStatisticsUpdate(V2TXLiveDef.V2TXLivePusherStatistics v2TXLivePusherStatistics) {
                super.onStatisticsUpdate(v2TXLivePusherStatistics);
            }

            /**
             * 快照数据回调
             */
            @Override
            public void onSnapshotComplete(Bitmap bitmap) {
                super.onSnapshotComplete(bitmap);
                Log.e(TAG, "载图回调===" + bitmap.getWidth() + "====" + bitmap.getHeight());

                // saveImage returns null when there is no external cache directory or the write
                // fails; in that case no answer is sent.
                String path = saveImage(bitmap);//保存快照

                if (path != null && snapshotCallback != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("errMsg", "snapshot:ok");
                    jsonObject.put("width", bitmap.getWidth());
                    jsonObject.put("height", bitmap.getHeight());
                    jsonObject.put("tempImagePath", path);
                    // Example payload: {errMsg: "snapshot:ok", width: 720, height: 1280,
                    // tempImagePath: "<cache>/snapshot/<millis>.jpg"}.
                    snapshotCallback.invoke(jsonObject);
                }
                Log.e(TAG, "载图回调==path=" + path);

            }

            @Override
            public void onGLContextCreated() {
                super.onGLContextCreated();
            }

            @Override
            public int onProcessVideoFrame(V2TXLiveDef.V2TXLiveVideoFrame v2TXLiveVideoFrame, V2TXLiveDef.V2TXLiveVideoFrame v2TXLiveVideoFrame1) {
                return super.onProcessVideoFrame(v2TXLiveVideoFrame, v2TXLiveVideoFrame1);
            }

            @Override
            public void onGLContextDestroyed() {
                super.onGLContextDestroyed();
            }

            /**
             * 混流参数更新回调
             */
            @Override
            public void onSetMixTranscodingConfig(int i, String s) {
                super.onSetMixTranscodingConfig(i, s);
            }
        };
        mLivePusher.setObserver(observer); //注册监听器
        return captureView;
    }

    @Override
    public void onActivityDestroy() {
        Log.e(TAG, "解除注册===00");
        // Tears down in this order: network receiver, push, camera, microphone.
        NetworkChangeReceiver.unRegisterReceiver(getContext());
        mLivePusher.stopPush();
        mLivePusher.stopCamera();
        mLivePusher.stopMicrophone();
    }

    /**
     * 1. 可以在vue代码中写入属性进行传值；
     * aspect:画面比
     * auto-focus:是否开启自动对焦
     */
    @WXComponentProp(name = "url")
    public void url(String u) {
        // Only stored; it takes effect on the next start, or in openCamera.
        this.url = u;
    }

    @WXComponentProp(name = "mode")
    public void mode(String m) {
        this.mode = m;
        if (param == null)
            param = new V2TXLiveDef.V2TXLiveVideoEncoderParam(V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution960x540);

        // Matching ignores case, so "hd" selects 1280x720. Unmatched values keep the current
        // resolution (960x540 on first use), but the parameters are still applied.
        switch (m.toUpperCase()) {
            case "HD"://高清
                param.videoResolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution1280x720;
                break;
            case "SD"://标清
                param.videoResolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution960x540;
                break;
            case "FHD"://超清
                param.videoResolution = V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution1920x1080;
                break;
        }

        mLivePusher.setVideoQuality(param);
    }

    @WXComponentProp(name = "muted")
    public void muted(String m) {
        this.muted = m;
        // Boolean.parseBoolean is true only for "true" in any case; any other text, including "1",
        // starts the microphone.
        if (Boolean.parseBoolean(m)) {
            mLivePusher.stopMicrophone();  // 停止麦克风采集
        } else {
            mLivePusher.startMicrophone();
        }
    }

    @WXComponentProp(name = "enableCamera")
    public void enable_camera(String c) {
        this.enable_camera = c;
        // Same parse rule as muted: only "true" starts the camera, and any other value stops it.
        if (Boolean.parseBoolean(c)) {
            // The 100 ms wait runs on a new thread, so the property setter returns at once. The
            // permission check, which may show a toast, and the camera start then run on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (checkPermission()) {
                                mLivePusher.startCamera(isFrontCamera);
                            }
                        }
                    });
                }
            }).start();
        } else {
            mLivePusher.stopCamera(); // 停止摄像头采集
        }

    }

    @WXComponentProp(name = "autoFocus")
    public void auto_focus(String a) {
        auto_focus = a;
        // Only "true", in any case, enables auto-focus.
        mLivePusher.getDeviceManager().enableCameraAutoFocus(Boolean.parseBoolean(a));
    }

    @WXComponentProp(name = "beauty")
    public void beauty(String str) {
        beauty = str;
        // Float.parseFloat throws NumberFormatException for non-numeric text; the whiteness and
        // ruddy setters below parse the same way.
        mLivePusher.getBeautyManager().setBeautyLevel(Float.parseFloat(str));
    }

    @WXComponentProp(name = "whiteness")
    public void whiteness(String str) {
        whiteness = str;
        mLivePusher.getBeautyManager().setWhitenessLevel(Float.parseFloat(str));
    }

    @WXComponentProp(name = "ruddy")
    public void ruddy(String str) {
        ruddy = str;
        mLivePusher.getBeautyManager().setRuddyLevel(Float.parseFloat(str));
    }

    @WXComponentProp(name = "aspect")
    public void aspect(String str) {
        aspect = str;

        if (param == null)
            param = new V2TXLiveDef.V2TXLiveVideoEncoderParam(V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution960x540);

        // Only "9:16" and "3:4" change the orientation; other strings keep the previous mode but
        // the parameters are still applied.
        if (str.equals("9:16")) {
            param.videoResolutionMode = V2TXLiveDef.V2TXLiveVideoResolutionMode.V2TXLiveVideoResolutionModePortrait;
        } else if (str.equals("3:4")) {
            param.videoResolutionMode = V2TXLiveDef.V2TXLiveVideoResolutionMode.V2TXLiveVideoResolutionModeLandscape;
        }
        mLivePusher.setVideoQuality(param);

    }

    /**
     * 2，vue 调用
     */
    @JSMethod
    public void start(JSCallback startCallback) {
        // Stored before the permission check so that, if permission has to be requested first,
        // openCamera can still push and answer this callback once access is granted.
        this.startCallback = startCallback;
        // When this is false, either a permission request is pending or a toast was shown; no
        // answer is sent from here.
        if (checkPermission()) {

            mLivePusher.startCamera(isFrontCamera);
            mLivePusher.startMicrophone();
            // startPush returns 0 on success; any other code is reported as "error:<code>", for
            // example "error:-5".
            int ret = mLivePusher.startPush(url);

            if (ret == 0) {
                if (startCallback == null) return;

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("errMsg", "start:ok");
                startCallback.invoke(jsonObject);
            } else {
                if (startCallback == null) return;

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("errMsg", "error:" + ret);
                startCallback.invoke(jsonObject);
            }
        }
    }

    /**
     * 暂停推流
     */
    @JSMethod
    public void pause(JSCallback callback) {
        // Only video is paused here; the microphone is not touched by this method.
        mLivePusher.pauseVideo();// 暂停视频
        if (callback == null) return;

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("errMsg", "pause:ok");
        callback.invoke(jsonObject);
    }

    /**
     * 继续推流
     */
    @JSMethod
    public void resume(JSCallback callback) {
        mLivePusher.resumeVideo();// 恢复视频
        if (callback == null) return;

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("errMsg", "resume:ok");
        callback.invoke(jsonObject);
    }

    @JSMethod
    public void stop(JSCallback callback) {
        // The camera and microphone are not stopped here; stopPreview and the muted property
        // control those.
        mLivePusher.stopPush();     // 停止 RTMP 推流
        if (callback == null) return;

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("errMsg", "stop:ok");
        callback.invoke(jsonObject);
    }

    //开启摄像头
    @JSMethod
    public void startPreview(JSCallback startPreviewCallback) {
        // Stored before the permission check so that openCamera can answer this callback after a
        // permission request is granted.
        this.startPreviewCallback = startPreviewCallback;

        if (checkPermission()) {
            mLivePusher.startCamera(isFrontCamera);
            if (startPreviewCallback == null) return;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("errMsg", "startPreview:ok");
            startPreviewCallback.invoke(jsonObject);
        }
    }

    /**
     * A stored preview request takes priority over a stored start request, and only one is
     * answered per call. If both are pending, the first grant answers the preview and leaves the
     * start callback stored.
     */
    private void openCamera() {
        mLivePusher.startCamera(isFrontCamera);
        if (startPreviewCallback != null) {//只开启摄像头
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("errMsg", "startPreview:ok");
            startPreviewCallback.invoke(jsonObject);
            // Cleared so that a later permission grant does not answer the same request twice.
            startPreviewCallback = null;
        } else if (startCallback != null) {//开启摄像头,后开始推流
            // Mirrors start: the microphone is opened before pushing, and the same "start:ok" /
            // "error:<code>" replies are sent.
            mLivePusher.startMicrophone();
            int ret = mLivePusher.startPush(url);
            if (ret == 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("errMsg", "start:ok");
                startCallback.invoke(jsonObject);
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("errMsg", "error:" + ret);
                startCallback.invoke(jsonObject);
            }
            // Cleared so that a later grant does not push again for this request.
            startCallback = null;
        }
    }

    @JSMethod
    public void stopPreview(JSCallback callback) {
        mLivePusher.stopCamera();
        if (callback == null) return;

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("errMsg", "stopPreview:ok");
        callback.invoke(jsonObject);
    }

    @JSMethod
    public void switchCamera(JSCallback callback) {
        // Flipped before switching so the field and the device stay in step; the reply reports the
        // new value, for example "switchCamera:false" after the first call.
        this.isFrontCamera = !isFrontCamera;
        mLivePusher.getDeviceManager().switchCamera(isFrontCamera);    // 切换前后摄像头
        if (callback == null) return;

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("errMsg", "switchCamera:" + isFrontCamera);
        callback.invoke(jsonObject);
    }

    @JSMethod
    public void snapshot(JSCallback snapshotCallback) {
        int ret = mLivePusher.snapshot();
        // Stored even when ret is nonzero, so a later onSnapshotComplete still answers this
        // callback.
        this.snapshotCallback = snapshotCallback;
        Log.e(TAG, "载图回调===ret=" + ret);
        if (snapshotCallback == null) return;
        if (ret != 0) {//截图结果在 onSnapshotComplete 中异步返回
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("errMsg", "snapshot:" + ret);
            // An immediate failure is reported as "snapshot:<code>"; on success the answer comes
            // later from onSnapshotComplete.
            snapshotCallback.invoke(jsonObject);
        }
    }

    @JSMethod
    public void deleteSnapshot() {
        // Removes the JPEG files saveImage wrote into the snapshot folder of the external cache.
        File cacheDir = getContext().getExternalCacheDir();
        if (cacheDir == null) return;
        String path = cacheDir.getAbsolutePath();
        File file = new File(path, "snapshot");
        File[] files = file.listFiles();
        // listFiles returns null when the folder is missing; the loop condition covers that case.
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        // The folder is deleted after its contents, because File.delete removes only empty
        // directories.
        file.delete();
    }

    @JSMethod()
    public void setBeautyStyle(int type) {
        // The style number is passed to the beauty manager as is.
        mLivePusher.getBeautyManager().setBeautyStyle(type);
    }

    @JSMethod
    public void setRenderRotation(int rotation) {
        // Only 0, 90, 180 and 270 are applied; any other value is ignored.
        switch (rotation) {
            case 0:
                mLivePusher.setRenderRotation(V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation0);
                break;
            case 90:
                mLivePusher.setRenderRotation(V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation90);
                break;
            case 180:
                mLivePusher.setRenderRotation(V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation180);
                break;
            case 270:
                mLivePusher.setRenderRotation(V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation270);
                break;
        }
    }

    //开启镜像翻转
    @JSMethod
    public void setEncoderMirror(boolean mirror) {
        mLivePusher.setEncoderMirror(mirror);
    }

    @JSMethod
    public void setRenderMirror(int enumMirror) {
        // 0 means auto, 1 always mirrors, 2 never mirrors; other values are ignored.
        if (enumMirror == 0) {
            mLivePusher.setRenderMirror(V2TXLiveDef.V2TXLiveMirrorType.V2TXLiveMirrorTypeAuto);
        } else if (enumMirror == 1) {
            mLivePusher.setRenderMirror(V2TXLiveDef.V2TXLiveMirrorType.V2TXLiveMirrorTypeEnable);
        } else if (enumMirror == 2) {
            mLivePusher.setRenderMirror(V2TXLiveDef.V2TXLiveMirrorType.V2TXLiveMirrorTypeDisable);
        }
    }


    @JSMethod()
    public void startVirtualCamera(String path) {
        if (!TextUtils.isEmpty(path)) {
            //启用虚拟摄像头,用本地图片作为推流画面
            path = path.replace("file://", "");
            if (!new File(path).exists()) {
                Toast.makeText(getContext(), "图片路径不存在~", Toast.LENGTH_SHORT).show();
                return;
            }
            // The decoded image replaces the camera picture in the pushed stream until
            // stopVirtualCamera.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            mLivePusher.startVirtualCamera(bitmap);
        }
    }

    @JSMethod()
    public void stopVirtualCamera() {
        mLivePusher.stopVirtualCamera();
    }


    @JSMethod()
    public void startScreenCapture() {
        mLivePusher.startScreenCapture();
    }


    @JSMethod()
    public void stopScreenCapture() {
        mLivePusher.stopScreenCapture();
    }

    @JSMethod()
    public void enableCameraTorch(boolean enable) {
        mLivePusher.getDeviceManager().enableCameraTorch(enable);
    }

    @JSMethod
    public void setLicence(JSONObject json) {
        // Both values must be non-empty, otherwise nothing is set; the licence is set through the
        // global TXLiveBase instance.
        String licenceUrl = json.getString("licenceURL");
        String key = json.getString("licenceKey");
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(licenceUrl)) return;
        TXLiveBase.getInstance().setLicence(getContext(), licenceUrl, key);
    }

    @JSMethod
    public void setAudioQuality(int type) {
        // 0 is speech, 1 is default, 2 is music; other values are ignored.
        if (type == 0) {
            mLivePusher.setAudioQuality(V2TXLiveDef.V2TXLiveAudioQuality.V2TXLiveAudioQualitySpeech);
        } else if (type == 1) {
            mLivePusher.setAudioQuality(V2TXLiveDef.V2TXLiveAudioQuality.V2TXLiveAudioQualityDefault);
        } else if (type == 2) {
            mLivePusher.setAudioQuality(V2TXLiveDef.V2TXLiveAudioQuality.V2TXLiveAudioQualityMusic);
        }
    }


    @JSMethod
    public void sendSeiMessage(int payloadType, String data) {
        // String.getBytes uses the platform default charset to encode the payload.
        mLivePusher.sendSeiMessage(payloadType, data.getBytes());
    }

    /**
     * 绑定组件数据
     */
    @Override
    public void bindData(WXComponent _componentAll) {
        super.bindData(_componentAll);
        // Kept for the event handlers, which check it before each fireEvent.
        componentAll = _componentAll;
    }

    /**
     * Update attributes to component
     */
    @Override
    public void updateAttrs(Map<String, Object> attrs) {
        // Lowercases each key, so "enable-camera" and "auto-focus" reach their setters; unknown
        // keys are skipped.
        for (Map.Entry<String, Object> map : attrs.entrySet()) {
            Log.e(TAG, "startRTMPPush:ret ==属性更新=key=" + map.getKey() + "=====" + map.getValue());
            // Values pass through toString, so a Boolean true becomes "true", the text that the
            // Boolean.parseBoolean setters expect.
            String value = map.getValue().toString();
            String key = map.getKey().toLowerCase();
            switch (key) {//需要动态更新属性
                case "url":
                    url(value);
                    break;
                case "mode":
                    mode(value);
                    break;
                case "muted":
                    muted(value);
                    break;
                case "enable-camera":
                    enable_camera(value);
                    break;
                case "auto-focus":
                    auto_focus(value);
                    break;
                case "beauty":
                    beauty(value);
                    break;
                case "whiteness":
                    whiteness(value);
                    break;
                case "ruddy":
                    ruddy(value);
                    break;
                case "aspect":
                    aspect(value);
                    break;
            }
        }
    }


    /**
     * 保存图片
     */
    public String saveImage(Bitmap bm) {
        // Returns null when external storage has no cache directory, which onSnapshotComplete
        // treats as no result.
        File cacheDir = getContext().getExternalCacheDir();
        if (cacheDir == null) return null;
        String path = cacheDir.getAbsolutePath();
        File folder = new File(path, "snapshot");
        if (!folder.exists()) folder.mkdirs();
        // Named by the current time in milliseconds, for example "<millis>.jpg", so each snapshot
        // gets its own file.
        String filename = System.currentTimeMillis() + ".jpg";
        File myCaptureFile = new File(folder, filename);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(myCaptureFile);
            // JPEG at quality 96 out of 100.
            bm.compress(Bitmap.CompressFormat.JPEG, 96, fos);
            fos.flush();
            // The path is returned only after a successful flush; the finally block closes the
            // stream on every path.
            return myCaptureFile.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after a caught exception.
        return null;
    }


    /**
     * 检查麦克风/摄像头权限
     */
    private boolean checkPermission() {
        // Runtime permissions exist from API 23; older versions use probing helpers instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermission = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
            int audioPermission = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO);

            List<String> permissions = new ArrayList<>();
            //如果没有授予该权限，就去提示用户请求
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            //如果没有授予该权限，就去提示用户请求
            if (audioPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }

            if (permissions.size() != 0) {
                // Both permissions are requested even if only one is missing, so the results
                // arrive as camera first, then audio. Code 1005 is matched in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(((Activity) getContext()),
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                        1005);
                // Returning false defers the action. After the user answers,
                // onRequestPermissionsResult calls openCamera, which finishes whichever start or
                // preview request was stored.
                return false;
            }
        } else {
            // Before API 23 there is no runtime prompt, so a failed check only shows a toast and
            // nothing is deferred.
            boolean voicePermission = CheckAudioPermission.isVoicePermission();//麦克风检测
            boolean cameraPermission = CheckAudioPermission.isCameraCanUse();//摄像头检测
            if (!(voicePermission && cameraPermission)) {
                Toast.makeText(getContext(), "请到设置-应用权限管理中开启应用:摄像头/录音权限，才可正常使用", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }


    /**
     * 权限请求回调方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // Only request code 1005, sent by checkPermission, is handled.
        switch (requestCode) {
            case 1005:
                if (results.length >= 1) {
                    // Indexes 0 and 1 follow the request order in checkPermission: camera first,
                    // then audio.
                    boolean cameraPermission = results[0] == PackageManager.PERMISSION_GRANTED;//摄像头权限
                    boolean recordPermission = results[1] == PackageManager.PERMISSION_GRANTED;//麦克风权限

                    // Both grants are needed before the stored start or preview request runs.
                    if (cameraPermission && recordPermission)
                        openCamera();
                    else
                        Toast.makeText(getContext(), "需要开启权限摄像头/录音权限-才可以正常使用", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

}

// Stand-in for the LiteAV SDK's live pusher: no camera, encoder or RTMP connection; it keeps the state it is given,
// accepts an rtmp:// address and reports the connection and snapshots to its observer on the main thread.
package com.tencent.live2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

public abstract class V2TXLivePusher {
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final TXDeviceManager mDeviceManager = new TXDeviceManager();
    private final TXBeautyManager mBeautyManager = new TXBeautyManager();
    public V2TXLivePusherObserver observer;
    public TXCloudVideoView renderView;
    public V2TXLiveDef.V2TXLiveVideoEncoderParam videoParam =
            new V2TXLiveDef.V2TXLiveVideoEncoderParam(V2TXLiveDef.V2TXLiveVideoResolution.V2TXLiveVideoResolution960x540);
    public V2TXLiveDef.V2TXLiveRotation rotation = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation0;
    public V2TXLiveDef.V2TXLiveMirrorType renderMirror = V2TXLiveDef.V2TXLiveMirrorType.V2TXLiveMirrorTypeAuto;
    public V2TXLiveDef.V2TXLiveAudioQuality audioQuality = V2TXLiveDef.V2TXLiveAudioQuality.V2TXLiveAudioQualityDefault;
    public boolean encoderMirror, cameraOn, microphoneOn, videoPaused, screenCapture;
    public String pushUrl;
    public Bitmap virtualCamera;
    public byte[] seiMessage;

    public void setRenderView(TXCloudVideoView view) {
        renderView = view;
    }

    public void setObserver(V2TXLivePusherObserver pusherObserver) {
        observer = pusherObserver;
    }

    public void setVideoQuality(V2TXLiveDef.V2TXLiveVideoEncoderParam param) {
        videoParam = param;
    }

    public void startCamera(boolean frontCamera) {
        cameraOn = true;
        mDeviceManager.switchCamera(frontCamera);
    }

    public void stopCamera() {
        cameraOn = false;
    }

    public void startMicrophone() {
        microphoneOn = true;
    }

    public void stopMicrophone() {
        microphoneOn = false;
    }

    public TXDeviceManager getDeviceManager() {
        return mDeviceManager;
    }

    public TXBeautyManager getBeautyManager() {
        return mBeautyManager;
    }

    public int startPush(String url) {
        if (url == null || !url.startsWith("rtmp://")) return -2;
        pushUrl = url;
        report(V2TXLiveDef.V2TXLivePushStatus.V2TXLivePushStatusConnecting);
        report(V2TXLiveDef.V2TXLivePushStatus.V2TXLivePushStatusConnectSuccess);
        return 0;
    }

    public int stopPush() {
        pushUrl = null;
        report(V2TXLiveDef.V2TXLivePushStatus.V2TXLivePushStatusDisconnected);
        return 0;
    }

    private void report(final V2TXLiveDef.V2TXLivePushStatus status) {
        mMain.post(() -> observer.onPushStatusUpdate(status, status.name(), null));
    }

    public void pauseVideo() {
        videoPaused = true;
    }

    public void resumeVideo() {
        videoPaused = false;
    }

    public int snapshot() {
        if (!cameraOn && virtualCamera == null && !screenCapture) return -3;
        final Bitmap frame;
        if (virtualCamera != null) {
            frame = virtualCamera.copy(Bitmap.Config.ARGB_8888, false);
        } else {
            String[] size = videoParam.videoResolution.name().substring(23).split("x");
            boolean portrait = videoParam.videoResolutionMode == V2TXLiveDef.V2TXLiveVideoResolutionMode.V2TXLiveVideoResolutionModePortrait;
            int longSide = Integer.parseInt(size[0]), shortSide = Integer.parseInt(size[1]);
            frame = Bitmap.createBitmap(portrait ? shortSide : longSide, portrait ? longSide : shortSide, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.DKGRAY);
        }
        mMain.post(() -> observer.onSnapshotComplete(frame));
        return 0;
    }

    public void setRenderRotation(V2TXLiveDef.V2TXLiveRotation renderRotation) {
        rotation = renderRotation;
    }

    public void setEncoderMirror(boolean mirror) {
        encoderMirror = mirror;
    }

    public void setRenderMirror(V2TXLiveDef.V2TXLiveMirrorType type) {
        renderMirror = type;
    }

    public void startVirtualCamera(Bitmap image) {
        virtualCamera = image;
    }

    public void stopVirtualCamera() {
        virtualCamera = null;
    }

    public void startScreenCapture() {
        screenCapture = true;
    }

    public void stopScreenCapture() {
        screenCapture = false;
    }

    public void setAudioQuality(V2TXLiveDef.V2TXLiveAudioQuality quality) {
        audioQuality = quality;
    }

    /**
     * The payloadType argument is ignored in this stub, whereas the SDK sends the message with
     * that SEI payload type.
     */
    public int sendSeiMessage(int payloadType, byte[] data) {
        seiMessage = data;
        return pushUrl == null ? -1 : 0;
    }
}

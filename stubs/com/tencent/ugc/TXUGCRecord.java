// Stand-in for the LiteAV short-video SDK's camera recorder: no camera or encoder; it records while asked,
// timed by the main looper's clock, and writes a small MP4 carrying the duration and a solid cover at the
// size the settings give.
package com.tencent.ugc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.IOException;

public class TXUGCRecord {
    private static final int[] WIDTHS = {360, 480, 540, 720};
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Runnable mAutoStop = this::stopRecord;
    private TXRecordCommon.ITXVideoRecordListener mListener;
    public TXCloudVideoView previewView;
    public int resolution, bitrate, fps, gop, maxDuration, aspectRatio, beautyLevel;
    public boolean frontCamera;
    public String bgmPath;
    private String mVideoPath, mCoverPath;
    private long mStartedAt = -1;

    /**
     * Each call gives a new recorder in this stub, unlike the SDK, where getInstance returns one
     * shared recorder.
     */
    public static TXUGCRecord getInstance(Context context) {
        return new TXUGCRecord();
    }

    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
        mListener = listener;
    }

    public int startCameraSimplePreview(TXRecordCommon.TXUGCSimpleConfig config, TXCloudVideoView view) {
        TXRecordCommon.TXUGCCustomConfig custom = new TXRecordCommon.TXUGCCustomConfig();
        custom.videoResolution = config.videoQuality;
        custom.maxDuration = config.maxDuration;
        custom.isFront = config.isFront;
        return startCameraCustomPreview(custom, view);
    }

    public int startCameraCustomPreview(TXRecordCommon.TXUGCCustomConfig config, TXCloudVideoView view) {
        previewView = view;
        resolution = Math.max(0, Math.min(3, config.videoResolution));
        bitrate = config.videoBitrate;
        fps = config.videoFps;
        gop = config.videoGop;
        maxDuration = config.maxDuration;
        frontCamera = config.isFront;
        return 0;
    }

    public void stopCameraPreview() {
        previewView = null;
    }

    public void setAspectRatio(int ratio) {
        aspectRatio = ratio;
    }

    /**
     * Only the beauty level is kept in this stub; style, whitening and ruddy are ignored, whereas
     * the SDK applies all four to the preview.
     */
    public void setBeautyDepth(int style, int beauty, int whitening, int ruddy) {
        beautyLevel = beauty;
    }

    public int setBGM(String path) {
        bgmPath = path;
        return 0;
    }

    public int startRecord(String videoPath, String coverPath) {
        if (previewView == null || mStartedAt >= 0) return -1;
        mVideoPath = videoPath;
        mCoverPath = coverPath;
        mStartedAt = SystemClock.uptimeMillis();
        if (maxDuration > 0) mMain.postDelayed(mAutoStop, maxDuration);
        return 0;
    }

    public int stopRecord() {
        if (mStartedAt < 0) return -1;
        mMain.removeCallbacks(mAutoStop);
        TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
        result.videoPath = mVideoPath;
        result.coverPath = mCoverPath;
        int width = WIDTHS[resolution];
        int height = aspectRatio == 0 ? width * 16 / 9 : aspectRatio == 1 ? width * 4 / 3 : width;
        try {
            TXVideoInfoReader.writeMp4(mVideoPath, SystemClock.uptimeMillis() - mStartedAt);
            TXVideoInfoReader.writeJpeg(TXVideoInfoReader.frame(width, height), mCoverPath);
        } catch (IOException e) {
            result.retCode = -1;
            result.descMsg = e.toString();
        }
        mStartedAt = -1;
        mMain.post(() -> mListener.onRecordComplete(result));
        return 0;
    }
}

// Stand-in for the LiteAV short-video SDK's editor: no decoder or encoder; it cuts by the durations in the
// mvhd box and holds each picture of a picture list for PICTURE_MS, writing a small MP4 that carries the result.
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class TXVideoEditer {
    public static final long PICTURE_MS = 3000;
    private TXVideoGenerateListener mListener;
    private long mDuration, mStart, mEnd;

    public interface TXVideoGenerateListener {
        void onGenerateProgress(float progress);

        void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result);
    }

    public TXVideoEditer(Context context) {
    }

    public int setVideoPath(String path) {
        TXVideoEditConstants.TXVideoInfo info = TXVideoInfoReader.getInstance().getVideoFileInfo(path);
        if (info == null) return -100003;
        mDuration = info.duration;
        setCutFromTime(0, mDuration);
        return 0;
    }

    /**
     * The fps argument is ignored in this stub; the SDK uses it as the frame rate of the video
     * made from the pictures.
     */
    public int setPictureList(List<Bitmap> pictures, int fps) {
        if (pictures == null || pictures.isEmpty()) return -1;
        mDuration = pictures.size() * PICTURE_MS;
        setCutFromTime(0, mDuration);
        return 0;
    }

    public void setCutFromTime(long startTime, long endTime) {
        mStart = Math.max(0, startTime);
        mEnd = Math.min(mDuration, endTime);
    }

    public void setVideoGenerateListener(TXVideoGenerateListener listener) {
        mListener = listener;
    }

    /**
     * The videoCompressed argument is ignored in this stub; the SDK encodes the output at the
     * resolution it names.
     */
    public void generateVideo(int videoCompressed, final String videoOutputPath) {
        new Handler(Looper.getMainLooper()).post(() -> {
            TXVideoEditConstants.TXGenerateResult result = new TXVideoEditConstants.TXGenerateResult();
            try {
                TXVideoInfoReader.writeMp4(videoOutputPath, Math.max(0, mEnd - mStart));
                mListener.onGenerateProgress(1f);
            } catch (IOException e) {
                result.retCode = -1;
                result.descMsg = e.toString();
            }
            mListener.onGenerateComplete(result);
        });
    }
}

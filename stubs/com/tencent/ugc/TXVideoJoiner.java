// Stand-in for the LiteAV short-video SDK's joiner: no decoder or encoder; it adds up the durations in the
// videos' mvhd boxes and writes a small MP4 that carries the sum.
package com.tencent.ugc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class TXVideoJoiner {
    private TXVideoJoinerListener mListener;
    private long mDuration;

    public interface TXVideoJoinerListener {
        void onJoinProgress(float progress);

        void onJoinComplete(TXVideoEditConstants.TXJoinerResult result);
    }

    public TXVideoJoiner(Context context) {
    }

    public int setVideoPathList(List<String> videoPathList) {
        mDuration = 0;
        for (String path : videoPathList) {
            TXVideoEditConstants.TXVideoInfo info = TXVideoInfoReader.getInstance().getVideoFileInfo(path);
            if (info == null) return -1;
            mDuration += info.duration;
        }
        return 0;
    }

    public void setVideoJoinerListener(TXVideoJoinerListener listener) {
        mListener = listener;
    }

    /**
     * The videoCompressed argument is ignored in this stub; the SDK encodes the joined video at
     * the resolution it names.
     */
    public void joinVideo(int videoCompressed, final String videoOutputPath) {
        new Handler(Looper.getMainLooper()).post(() -> {
            TXVideoEditConstants.TXJoinerResult result = new TXVideoEditConstants.TXJoinerResult();
            try {
                TXVideoInfoReader.writeMp4(videoOutputPath, mDuration);
                mListener.onJoinProgress(1f);
            } catch (IOException e) {
                result.retCode = -1;
                result.descMsg = e.toString();
            }
            mListener.onJoinComplete(result);
        });
    }
}

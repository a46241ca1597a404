// Stand-in for the LiteAV short-video SDK's recording types.
package com.tencent.ugc;

public class TXRecordCommon {
    public static class TXUGCSimpleConfig {
        public int videoQuality = 2;
        public int minDuration, maxDuration;
        public boolean isFront, touchFocus;
    }

    public static class TXUGCCustomConfig {
        public int videoResolution = 2, videoBitrate, videoFps, videoGop;
        public int minDuration, maxDuration;
        public boolean isFront, touchFocus;
    }

    public static class TXRecordResult {
        public int retCode;
        public String descMsg, videoPath, coverPath;
    }

    public interface ITXVideoRecordListener {
        void onRecordComplete(TXRecordResult result);
    }
}

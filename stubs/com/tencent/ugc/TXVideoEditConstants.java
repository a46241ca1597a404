// Stand-in for the LiteAV short-video SDK's editing types.
package com.tencent.ugc;

import android.graphics.Bitmap;

public class TXVideoEditConstants {
    public static final int VIDEO_COMPRESSED_540P = 2;

    public static class TXVideoInfo {
        public long duration;
        public Bitmap coverImage;
    }

    public static class TXGenerateResult {
        public int retCode;
        public String descMsg;
    }

    public static class TXJoinerResult {
        public int retCode;
        public String descMsg;
    }
}

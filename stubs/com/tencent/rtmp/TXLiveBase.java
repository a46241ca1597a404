// Stand-in for the LiteAV SDK's global settings: it keeps what it is given and contacts no licence server.
package com.tencent.rtmp;

import android.content.Context;

public class TXLiveBase {
    private static final TXLiveBase sInstance = new TXLiveBase();
    public static boolean consoleEnabled;
    public static String appId;
    public String licenceUrl;
    public String licenceKey;

    public static TXLiveBase getInstance() {
        return sInstance;
    }

    public static void setConsoleEnabled(boolean enabled) {
        consoleEnabled = enabled;
    }

    public static void setAppID(String id) {
        appId = id;
    }

    public void setLicence(Context context, String url, String key) {
        licenceUrl = url;
        licenceKey = key;
    }
}

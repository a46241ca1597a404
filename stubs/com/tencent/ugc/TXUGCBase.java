// Stand-in for the LiteAV short-video SDK's licence entry: it keeps what it is given and contacts no licence server.
package com.tencent.ugc;

import android.content.Context;

public class TXUGCBase {
    private static final TXUGCBase sInstance = new TXUGCBase();
    public String licenceUrl;
    public String licenceKey;

    public static TXUGCBase getInstance() {
        return sInstance;
    }

    public void setLicence(Context context, String url, String key) {
        licenceUrl = url;
        licenceKey = key;
    }
}

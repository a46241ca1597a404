// Stand-in for the uni-app host's app hook, called with the Application at start-up.
package io.dcloud.weex;

import android.app.Application;

public interface AppHookProxy {
    void onCreate(Application application);
}

// Stand-in for the game SDK (sign-in and billing, not rebuilt here): init answers through its
// callback, and it keeps the application and main activity it was handed, so a run can see them.
package com.xiaomi.hy.dj;

import android.app.Activity;
import android.app.Application;

public class HyDJ {

    private static final HyDJ INSTANCE = new HyDJ();

    private Application application;
    private Activity mainActivity;
    private boolean terminated;

    public static void init(Application application, String appId, String appKey, InitCallback callback) {
        INSTANCE.application = application;
        INSTANCE.terminated = false;
        if (application == null) {
            callback.onInitFail("application is null");
        } else if (appId == null || appId.isEmpty()) {
            callback.onInitFail("appId is empty");
        } else if (appKey == null || appKey.isEmpty()) {
            callback.onInitFail("appKey is empty");
        } else {
            callback.onInitCompleted();
        }
    }

    public static HyDJ getInstance() {
        return INSTANCE;
    }

    public void onTerminate(Application application) {
        terminated = application == this.application;
    }

    public void onMainActivityCreate(Activity activity) {
        mainActivity = activity;
    }

    public Application getApplication() {
        return application;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public boolean isTerminated() {
        return terminated;
    }
}

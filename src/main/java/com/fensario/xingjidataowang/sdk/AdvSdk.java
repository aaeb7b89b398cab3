package com.fensario.xingjidataowang.sdk;

import android.app.Application;
import android.util.Log;

/**
 * 广告与统计管理，用的是懒汉式的单例模式
 * The ad SDK itself is not part of this project: its part here is a log line.
 */
public class AdvSdk {

    private static final String TAG = "---AdvSdk";

    private Application application;

    private static class SingletonHolder{
        private static final AdvSdk INSTANCE = new AdvSdk();
    }

    private AdvSdk(){}

    public static AdvSdk getInstance() {
        return AdvSdk.SingletonHolder.INSTANCE;
    }

    public void onApplicationCreate(Application application) {
        this.application = application;
        Log.i(TAG, "onApplicationCreate: ad init " + application.getPackageName());
    }

    public Application getApplication() {
        return application;
    }

    /** Reports a statistic event for the given channel. */
    public void sendEvent(String event, String ch) {
        Log.i(TAG, "sendEvent: " + event + " ch=" + ch);
    }
}

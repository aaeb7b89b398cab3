/*
 * Keeps the application context in a static field and forwards each application lifecycle callback
 * to the MainSdk singleton, and also to AdvSdk on create. Android calls attachBaseContext before
 * onCreate, so MainSdk.onApplicationAttach always comes before onApplicationCreate.
 */
package com.fensario.xingjidataowang;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.fensario.xingjidataowang.sdk.AdvSdk;
import com.fensario.xingjidataowang.sdk.MainSdk;

public class MyApplication extends Application {

    /**
     * Null until onCreate has run; callers that read it before that get null.
     */
    private static Context mContext;
    public static Context getContext() {
        return mContext;
    }

    private static final String TAG = "---MyApplication";

    /**
     * Channel string from the build config; SplashActivity sends it as the ch parameter of its
     * control request.
     */
    public static final String ch = BuildConfig.CH;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        MainSdk.getInstance().onApplicationCreate(this);
        AdvSdk.getInstance().onApplicationCreate(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android may never call onTerminate on a real device, so this hook cannot be relied on
        // for cleanup.
        MainSdk.getInstance().onApplicationTerminate(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MainSdk.getInstance().onApplicationAttach(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        MainSdk.getInstance().onApplicationLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        MainSdk.getInstance().onApplicationTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MainSdk.getInstance().onApplicationConfigurationChanged(newConfig);
    }
}

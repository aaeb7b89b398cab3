/*
 * Routes Android application and main activity lifecycle events to the HyDJ SDK through a lazily
 * created singleton. onApplicationCreate initializes the SDK, while onApplicationTerminate and
 * onMainActivityCreate forward to the object returned by HyDJ.getInstance(); the other lifecycle
 * hooks do nothing. onGameExit reports a static flag as a string.
 */
package com.fensario.xingjidataowang.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

import com.xiaomi.hy.dj.HyDJ;
import com.xiaomi.hy.dj.InitCallback;

/**
 * 应用程序管理，每个函数与应用程序的生命周期关联
 * 用的是懒汉式的单例模式
 *
 */
public class MainSdk {

    private static final String TAG = "---MainSdk";


    /**
     * Read by onGameExit; while it is false that method returns "0".
     */
    private static boolean isSdkExitGame = false;

    /**
     * The holder class is loaded on the first getInstance call, so INSTANCE is built lazily, and
     * JVM class initialization creates it once even when several threads call at the same time.
     */
    private static class SingletonHolder{
        private static final MainSdk INSTANCE = new MainSdk();
    }

    private MainSdk(){}

    public static MainSdk getInstance() {
        return MainSdk.SingletonHolder.INSTANCE;
    }


    public String[] perms = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * The init result comes back only through the callback, and a failure is just logged with the
     * SDK's message, so the caller gets no return value or exception.
     */
    public void onApplicationCreate(final Application application) {
        /** 初始化SDK */
        HyDJ.init(application, "YOUR_APP_ID","YOUR_APP_KEY",new InitCallback() {
            /**
             * 初始化完成
             */
            @Override
            public void onInitCompleted() {
                Log.i(TAG, " init completed.");
            }
            /**
             * 初始化失败，msg字段为失败原因
             */
            @Override
            public void onInitFail(String msg) {
                Log.i(TAG, " init fail. " + msg);
            }
        });
    }

    public void onApplicationAttach(Application application) {
    }

    public void onApplicationTerminate(Application application) {
        HyDJ.getInstance().onTerminate(application);
    }

    public void onApplicationTrimMemory(int level) {
    }

    public void onApplicationConfigurationChanged(Configuration newConfig) {
    }

    public void onApplicationLowMemory() {
    }

    public void onMainActivityCreate(Activity activity) {
        HyDJ.getInstance().onMainActivityCreate(activity);
    }

    /**
     * Static, so it needs no instance, and the activity argument is not used; it yields "1" when
     * the flag is set and "0" otherwise.
     */
    public static String onGameExit(final Activity activity) {
        if (isSdkExitGame) {
            return "1";
        } else {
            return "0";
        }
    }

    public void onMainActivityAttachedToWindow(Activity activity) {
    }
}

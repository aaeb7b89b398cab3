package com.fensario.xingjidataowang.EventModule;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Keeps the game activity and the Unity player for the event module.
 */
public class EventManager {

    private static Activity mActivity;
    private static UnityPlayer mUnityPlayer;

    public static void InitEventModule(Activity activity, UnityPlayer unityPlayer) {
        mActivity = activity;
        mUnityPlayer = unityPlayer;
    }

    public static Activity getActivity() {
        return mActivity;
    }

    public static UnityPlayer getUnityPlayer() {
        return mUnityPlayer;
    }
}

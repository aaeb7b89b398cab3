/*
 * Hosts the Unity player: on creation it sets up the event module with the Unity player, notifies
 * the main SDK and sends a login statistic, and it passes window attachment on to the same SDK. A
 * static time check throttles repeated clicks across the app.
 */
package com.fensario.xingjidataowang;

import android.os.Bundle;

import com.fensario.xingjidataowang.EventModule.EventManager;
import com.fensario.xingjidataowang.EventModule.adv.AdvEvent;
import com.fensario.xingjidataowang.sdk.MainSdk;
import com.unity3d.player.UnityPlayerActivity;

public class  GameActivity extends UnityPlayerActivity {


	//fix double click
	public final static int DELAY = 2000;
	private static long lastClickTime = 0L;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		EventManager.InitEventModule(this, mUnityPlayer);
		MainSdk.getInstance().onMainActivityCreate(this);
		AdvEvent.sendLoginStatis();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		MainSdk.getInstance().onMainActivityAttachedToWindow(this);
	}

	/**
	 * The first call returns true, since lastClickTime starts at 0; after that it returns true at
	 * most once every 2000 ms, and only a true result moves the timestamp, so rejected clicks do
	 * not extend the wait.
	 */
	public static boolean isNotFastClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime > DELAY) {
			lastClickTime = time;
			return true;
		}
		return false;
	}

}

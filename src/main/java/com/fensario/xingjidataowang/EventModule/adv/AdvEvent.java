/*
 * Reports the login statistic through AdvSdk, tagged with the channel value held in
 * MyApplication.ch.
 */
package com.fensario.xingjidataowang.EventModule.adv;

import com.fensario.xingjidataowang.MyApplication;
import com.fensario.xingjidataowang.sdk.AdvSdk;

/**
 * Statistic events reported through AdvSdk.
 */
public class AdvEvent {

    public static void sendLoginStatis() {
        AdvSdk.getInstance().sendEvent("login", MyApplication.ch);
    }
}

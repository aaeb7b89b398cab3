/*
 * Robolectric tests of app start and the game screen: MyApplication must set up MainSdk, HyDJ and
 * AdvSdk, and GameActivity must register itself and its UnityPlayer with EventManager and send the
 * login statistic. SDK work is checked through the log lines that ShadowLog captures.
 */
package com.fensario.xingjidataowang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.fensario.xingjidataowang.EventModule.EventManager;
import com.fensario.xingjidataowang.sdk.AdvSdk;
import com.fensario.xingjidataowang.sdk.MainSdk;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.hy.dj.HyDJ;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Compares whole messages, so a line with extra text before or after does not match.
     */
    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void appStartInitialisesSdksAndTerminateReachesHyDJ() {
        // Robolectric builds the manifest's application and runs its onCreate before each test, so
        // setup has already happened here.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

        assertSame(app, MyApplication.getContext());
        assertTrue(logged("---MainSdk", " init completed."));
        assertSame(app, HyDJ.getInstance().getApplication());
        assertSame(app, AdvSdk.getInstance().getApplication());

        app.onTerminate();
        // HyDJ reports terminated only when it is handed the same Application it was initialised
        // with.
        assertTrue(HyDJ.getInstance().isTerminated());
    }

    @Test
    public void gameActivityShowsUnityAndSendsLoginStatistic() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The player is expected as the first child of the content view.
        UnityPlayer player = (UnityPlayer) content.getChildAt(0);
        assertTrue(player.isShown());
        assertSame(activity, EventManager.getActivity());
        assertSame(player, EventManager.getUnityPlayer());
        assertSame(activity, HyDJ.getInstance().getMainActivity());
        assertTrue(logged("---AdvSdk", "sendEvent: login ch=" + MyApplication.ch));
    }

    @Test
    public void isNotFastClickRejectsACallRightAfterTheFirst() {
        assertTrue(GameActivity.isNotFastClick());
        // The second call follows at once, so it returns false.
        assertFalse(GameActivity.isNotFastClick());
    }

    @Test
    public void onGameExitAnswersZero() {
        // A null argument is accepted and answered with the string "0".
        assertEquals("0", MainSdk.onGameExit(null));
    }
}

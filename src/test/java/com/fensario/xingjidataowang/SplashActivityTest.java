/*
 * Robolectric tests of SplashActivity's start flow against a local HTTP server. The PrivacyDialog
 * flag in a ControlServer answer decides whether the privacy dialog shows. After the dialog, or
 * straight away when the answer has result "1" or no server answers, the splash asks for
 * permissions with code 10000. It starts GameActivity once they are answered or already held. The
 * tests poll with await until the splash reaches one of these states.
 */
package com.fensario.xingjidataowang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.fensario.xingjidataowang.PrivacyDialog.SharedPreferencesTools;
import com.fensario.xingjidataowang.sdk.MainSdk;
import com.sun.net.httpserver.HttpServer;

import control.ControlServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    // SplashActivity reads control.url once, when it is first loaded.
    private static final int PORT;
    static {
        // Only when no URL was set from outside: port 0 lets the system pick a free port, which is
        // released when the socket closes so a server started later can bind it.
        if (System.getProperty("control.url") == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("control.url", "http://127.0.0.1:" + socket.getLocalPort() + "/getcontrol_prd.php");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // Every server in this class binds PORT, taken from the URL, so it matches where the
        // splash posts.
        PORT = URI.create(System.getProperty("control.url")).getPort();
    }

    private ControlServer control;
    private HttpServer other;

    @After
    public void stopServers() {
        if (control != null) {
            control.stop();
        }
        if (other != null) {
            other.stop(0);
        }
    }

    private void startControl(String privacyDialog) throws Exception {
        // ControlServer reads this property at each request, so the flag also holds for later
        // launches in the same test.
        System.setProperty("control.privacy", privacyDialog);
        control = new ControlServer(PORT);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 seconds, idling the main looper each round so posted
        // work and dialogs run; the final assert fails the test if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Launches the splash and waits until it asks for the permissions or shows the dialog. */
    private SplashActivity launch() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        // A started activity also ends the wait, for the case where the permissions are already
        // held and nothing is asked.
        await(() -> shadow.getLastRequestedPermission() != null || ShadowAlertDialog.getLatestAlertDialog() != null
                || shadow.peekNextStartedActivity() != null);
        return splash;
    }

    private static ShadowActivity.PermissionsRequest asked(SplashActivity splash) {
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(10000, request.requestCode);
        return request;
    }

    /** The game started once; the permission request's own intent is among the started ones. */
    private static void assertGameStarted(SplashActivity splash) {
        int games = 0;
        // getNextStartedActivity removes each intent it returns, so the loop drains the list;
        // intents without a component are skipped.
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(GameActivity.class.getName())) {
                games++;
            }
        }
        assertEquals(1, games);
    }

    @Test
    public void flagOneShowsPrivacyDialogAndAgreeIsRemembered() throws Exception {
        startControl("1");
        SplashActivity splash = launch();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(splash.getString(R.string.privacy_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(SharedPreferencesTools.getIsShowPrivacyDialog(splash));
        asked(splash);

        SplashActivity second = launch();
        // The second launch reads the stored consent: no new dialog appears, so the latest one is
        // still the first.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        asked(second);
    }

    @Test
    public void flagZeroAsksPermissionsAndGrantedOpensGameThenSplashFinishes() throws Exception {
        startControl("0");
        SplashActivity splash = launch();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        String[] perms = asked(splash).requestedPermissions;
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so every result reads as
        // granted.
        int[] results = new int[perms.length];
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        splash.onRequestPermissionsResult(10000, perms, results);

        assertGameStarted(splash);
        assertFalse(splash.isFinishing());
        // The splash finishes only once posted time passes; idling 10 seconds lets that run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void failedResultAsksPermissionsAndDeniedStillOpensGame() throws Exception {
        // A plain server on PORT answers result "1" with no SwitchControl block, the shape
        // ControlServer sends when a field is missing.
        other = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        other.createContext("/", exchange -> {
            byte[] body = "{\"result\":\"1\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        other.start();
        SplashActivity splash = launch();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        String[] perms = asked(splash).requestedPermissions;
        // One denied entry is enough for the denied path, which shows the failure toast and still
        // starts the game.
        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED};
        splash.onRequestPermissionsResult(10000, perms, results);

        assertEquals("获取权限失败", ShadowToast.getTextOfLatestToast());
        assertGameStarted(splash);
    }

    @Test
    public void unreachableServerAsksPermissions() throws Exception {
        // No server is started, so the post cannot connect, yet the splash still reaches the
        // permission request with no dialog.
        SplashActivity splash = launch();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        asked(splash);
    }

    @Test
    public void permissionsAlreadyHeldOpenGameAtOnce() throws Exception {
        startControl("0");
        // With MainSdk's perms already granted, the splash makes no request and starts the game at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainSdk.getInstance().perms);
        SplashActivity splash = launch();

        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertGameStarted(splash);
    }
}

/*
 * Runs one full start under Robolectric against a ControlServer on a port the system picks. The
 * launcher activity is polled until it asks for permissions or starts another activity, and the
 * positive button of any dialog that shows is tapped. After that, the asked permissions are
 * granted and each started activity of this package is built in turn, with tagged lines tracing
 * each step on stdout.
 */
package com.fensario.xingjidataowang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import control.ControlServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Not a test: the host's part of a start, run by the README's start command. It starts the control
 * stand-in on this machine, launches the manifest's launcher activity as a phone would, agrees to
 * the privacy dialog if it shows, grants the permissions asked for and opens the activity that
 * follows, printing what shows. The app's log goes to stdout (robolectric.logging=stdout).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ControlServer control = new ControlServer(0);
        // Set before launch so the app posts to this server; getUrl reports the port chosen for
        // port 0.
        System.setProperty("control.url", control.getUrl());
        try {
            Activity app = launch();
            ShadowActivity shadow = shadowOf(app);
            // The loop has no round limit: it ends only when a permission request or a started
            // activity appears.
            while (shadow.getLastRequestedPermission() == null && shadow.peekNextStartedActivity() == null) {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // isShowing skips a dialog already closed by an earlier tap, so each dialog is
                // agreed to once.
                if (dialog != null && dialog.isShowing()) {
                    System.out.println("[shows] " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
                    System.out.println("[taps] " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null) {
                System.out.println("[grants] " + String.join(", ", request.requestedPermissions));
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                // The all-zero array reads as PERMISSION_GRANTED for every entry, matching the
                // grant just made.
                app.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
            }
            for (Intent next; (next = shadow.getNextStartedActivity()) != null; ) {
                // getNextStartedActivity removes each intent it returns, so each is handled once;
                // intents with no component or another package are skipped.
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    Activity shown = Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                    ViewGroup content = shown.findViewById(android.R.id.content);
                    System.out.println("[shows] " + shown.getClass().getName() + " with "
                            + content.getChildAt(0).getClass().getName());
                }
            }
        } finally {
            control.stop();
        }
    }

    private static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // getLaunchIntentForPackage resolves the manifest's launcher activity; without one it
        // returns null and this line throws.
        System.out.println("[starts] " + intent.getComponent().getClassName());
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }
}

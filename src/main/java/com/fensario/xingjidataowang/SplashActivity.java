/*
 * Acts as the launch screen: on a worker thread it posts to a control endpoint, and the
 * SwitchControl reply decides whether a privacy dialog comes before the permission request. Any
 * failed result or JSON error skips straight to permissions, refusing the dialog ends the process,
 * and both granted and denied permissions go on to GameActivity. Request code 10000 links the
 * request to the MyEasyPermissions callbacks, and the splash screen finishes itself 10 seconds
 * after starting the game.
 */
package com.fensario.xingjidataowang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.fensario.xingjidataowang.PrivacyDialog.PrivacyDialog;
import com.fensario.xingjidataowang.PrivacyDialog.PrivacyDialogCallback;
import com.fensario.xingjidataowang.PrivacyDialog.SharedPreferencesTools;
import com.fensario.xingjidataowang.sdk.MainSdk;
import com.fensario.xingjidataowang.util.HttpUtils;
import com.fensario.xingjidataowang.util.MyEasyPermissions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements MyEasyPermissions.PermissionCallbacks {

    private static final String TAG = "---SplashActivity";

    /**
     * The endpoint can be replaced through the control.url system property; otherwise the default
     * is used.
     */
    public static final String controlUrl = System.getProperty("control.url",
            "https://control.example/1.0/1.0.0/getcontrol_prd.php");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(TAG, "onCreate: SplashActivity" );
        getServerControl();
    }

    /**
     * Moves to the UI thread because it is called from the network thread; the dialog is shown
     * only when the stored preference says so, otherwise the flow goes straight to permissions.
     */
    private void showPrivacyDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(SharedPreferencesTools.getIsShowPrivacyDialog(getApplicationContext())){
                    PrivacyDialog.showPrivacyDialog(getApplicationContext(), SplashActivity.this, new PrivacyDialogCallback() {
                        @Override
                        public void onAgree() {
                            requestPermissions();
                        }

                        @Override
                        public void onRefuse() {
                            // Ends the whole process with status 0, so the app cannot go on
                            // without consent.
                            System.exit(0);
                        }
                    });
                }else{
                    requestPermissions();
                }
            }
        });
    }

    private void getServerControl() {
        // The request runs on a separate thread because Android forbids network calls on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String idg = "20200708";
                String env = "PRD";
                String version = "1.0.0";
                String ch = MyApplication.ch;
                String plf = "Android";

                Map<String, String> params = new HashMap<>();
                params.put("idg", idg);
                params.put("env", env);
                params.put("version", version);
                params.put("ch", ch);
                params.put("plf", plf);

                String control = HttpUtils.submitPostData(controlUrl, params, "utf-8");
                Log.e(TAG, "---getSplashAdvControl:" + control);
                try {
                    JSONObject object = new JSONObject(control);
                    String result = object.getString("result");

                    // Any result other than "0" counts as a failure, and the dialog check is
                    // skipped.
                    if (!"0".equals(result)) {
                        requestPermissions();
                        return;
                    }
                    // SwitchControl holds a JSON object serialized as a string, so it is parsed a
                    // second time; only a PrivacyDialog value of "1" shows the dialog.
                    JSONObject ctrl = new JSONObject(object.getString("SwitchControl"));
                    if ("1".equals(ctrl.getString("PrivacyDialog"))) {
                        showPrivacyDialog();
                    }else{
                        requestPermissions();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    requestPermissions();
                }

            }
        }).start();
    }

    /**
     * Runs on the UI thread because it can be reached from the worker thread; perms comes from
     * MainSdk, and code 10000 is the one the callbacks below check.
     */
    private void requestPermissions() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String[] perms = MainSdk.getInstance().perms;
                if (MyEasyPermissions.hasPermissions(SplashActivity.this, perms)) {
                    Log.e(TAG, "-------have Permissions");
                    startNextActivity();
                } else {
                    MyEasyPermissions.requestPermissions(SplashActivity.this, "", 10000, perms);
                }
            }
        });
    }

    /**
     * Starts GameActivity with fade animations looked up by name; a missing resource yields 0,
     * which means no animation.
     */
    private void startNextActivity() {
        Log.e(TAG, "startNextActivity");
        Intent intent = new Intent(this, GameActivity.class);
        startActivity(intent);
        this.overridePendingTransition(getResourceId("alpha_in", "anim"),
                getResourceId("alpha_out", "anim"));

        // The splash screen stays in the back stack for 10000 ms before finishing, with its exit
        // animation turned off.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashActivity.this.overridePendingTransition(0, 0);
                SplashActivity.this.finish();

                Log.e(TAG, "run:  SplashActivity.this.finish()");
            }
        }, 10000);
    }

    /**
     * getIdentifier returns 0 when no resource has that name and type.
     */
    private int getResourceId(String idName, String defType) {
        return getResources().getIdentifier(idName, defType, getPackageName());
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.e(TAG, "-------onPermissionsGranted:" + requestCode);
        if (requestCode == 10000) {
            startNextActivity();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.e(TAG, "-------onPermissionsDenied:" + requestCode);
        Toast.makeText(this, "获取权限失败", Toast.LENGTH_SHORT).show();
        // A denial still starts the game, after a toast saying that getting permissions failed.
        if (requestCode == 10000) {
            startNextActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, perms, grantResults);
        // MyEasyPermissions sorts the results and then calls onPermissionsGranted or
        // onPermissionsDenied above.
        MyEasyPermissions.onRequestPermissionsResult(requestCode, perms, grantResults, SplashActivity.this);

    }
}

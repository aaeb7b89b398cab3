/*
 * Shows the privacy consent dialog on the given activity and passes the user's choice to a
 * PrivacyDialogCallback; only agreeing stores the consent, through SharedPreferencesTools.
 */
package com.fensario.xingjidataowang.PrivacyDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.fensario.xingjidataowang.R;

/**
 * The privacy consent dialog. It closes only by one of its two buttons: agree records the consent
 * and calls onAgree, refuse calls onRefuse.
 */
public class PrivacyDialog {

    private static final String TAG = "---PrivacyDialog";

    /**
     * The context only stores the consent, while the activity owns the dialog window; callback
     * must not be null, as both buttons call it.
     */
    public static void showPrivacyDialog(final Context context, Activity activity, final PrivacyDialogCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.privacy_title)
                .setMessage(R.string.privacy_content)
                .setCancelable(false)
                .setPositiveButton(R.string.privacy_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e(TAG, "onAgree");
                        // The consent is written before onAgree runs, so whatever the callback
                        // starts already reads the flag as false.
                        SharedPreferencesTools.setIsShowPrivacyDialog(context, false);
                        callback.onAgree();
                    }
                })
                .setNegativeButton(R.string.privacy_refuse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e(TAG, "onRefuse");
                        // Refusing leaves the stored flag as it was.
                        callback.onRefuse();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}

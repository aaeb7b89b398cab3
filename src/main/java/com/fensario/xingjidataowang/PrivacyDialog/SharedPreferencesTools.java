/*
 * Keeps one boolean in an app-private preferences file; PrivacyDialog sets it to false on agree.
 */
package com.fensario.xingjidataowang.PrivacyDialog;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the user agreed to the privacy policy.
 */
public class SharedPreferencesTools {

    private static final String NAME = "privacy";
    private static final String KEY_SHOW_PRIVACY_DIALOG = "isShowPrivacyDialog";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** True until the consent was recorded. */
    public static boolean getIsShowPrivacyDialog(Context context) {
        // Defaults to true when nothing was stored yet, as on a first start.
        return getPreferences(context).getBoolean(KEY_SHOW_PRIVACY_DIALOG, true);
    }

    public static void setIsShowPrivacyDialog(Context context, boolean isShow) {
        // apply updates memory at once and disk later, so an immediate read sees the new value.
        getPreferences(context).edit().putBoolean(KEY_SHOW_PRIVACY_DIALOG, isShow).apply();
    }
}

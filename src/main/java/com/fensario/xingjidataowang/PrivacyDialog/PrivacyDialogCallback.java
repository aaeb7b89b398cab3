/*
 * PrivacyDialog calls onAgree or onRefuse, whichever button the user taps.
 */
package com.fensario.xingjidataowang.PrivacyDialog;

public interface PrivacyDialogCallback {

    void onAgree();

    void onRefuse();
}

/*
 * Callbacks the dialogs in this package fire from their accept and cancel buttons.
 */
package com.aldatro.framework.ui.dialogs;

public interface OnClickDialogMessageButtonListener {
    void onPossitiveButtonClick();
    void onNegativeButtonClick();
}

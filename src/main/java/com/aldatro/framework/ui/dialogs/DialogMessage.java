/*
 * Builds a message alert with a title, text, an accept button and, optionally, a cancel button,
 * reporting clicks to one listener. Settings are stored by chained setters or the two static
 * factories and read only when the fragment creates its dialog, so they must be set before it is
 * shown. The dialog can be dismissed only through its buttons.
 */
package com.aldatro.framework.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.aldatro.framework.R;

public class DialogMessage extends AppCompatDialogFragment {
    private String mTitle;
    private String mMessage;
    /**
     * False by default, so only the accept button appears unless this is turned on.
     */
    private boolean mShowNegativeButton;

    private OnClickDialogMessageButtonListener mOnClickDialogMessageButtonListener;

    /**
     * Each setter returns this so calls can be chained, as the factories below do.
     */
    public DialogMessage setTitle(String title) {
        mTitle = title;
        return this;
    }

    public DialogMessage setMessage(String message) {
        mMessage = message;
        return this;
    }

    public DialogMessage setShowNegativeButton(boolean show) {
        mShowNegativeButton = show;
        return this;
    }

    public DialogMessage setOnClickDialogMessageButtonListener(OnClickDialogMessageButtonListener listener) {
        mOnClickDialogMessageButtonListener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(mMessage);
        builder.setTitle(mTitle);
        // Together with setCanceledOnTouchOutside(false) below, neither back press nor an outside
        // tap closes it. Only a button does. The fragment's own flag is the one applied to the
        // dialog, so it is cleared too.
        builder.setCancelable(false);
        setCancelable(false);

        // The accept button is always added. A missing listener is allowed; the click then just
        // closes the alert.
        builder.setPositiveButton(R.string.accept,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mOnClickDialogMessageButtonListener != null) {
                            mOnClickDialogMessageButtonListener.onPossitiveButtonClick();
                        }
                    }
                });

        // Cancel is added only for confirmation-style dialogs; it reports through the same
        // listener's negative callback.
        if (mShowNegativeButton) {
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (mOnClickDialogMessageButtonListener != null) {
                                mOnClickDialogMessageButtonListener.onNegativeButtonClick();
                            }
                        }
                    });
        }

        AlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(false);
        return dlg;
    }

    /**
     * Plain notice with the accept button only.
     */
    public static DialogMessage prepareMessage(String title,
                                               String message,
                                               OnClickDialogMessageButtonListener onClickDialogMessageButtonListener) {
        return new DialogMessage().
                setTitle(title).
                setMessage(message).
                setOnClickDialogMessageButtonListener(onClickDialogMessageButtonListener);
    }

    /**
     * Same as prepareMessage but with the cancel button enabled, so the listener can tell the two
     * answers apart.
     */
    public static DialogMessage prepareConfirmationMessage(String title,
                                                           String message,
                                                           OnClickDialogMessageButtonListener onClickDialogMessageButtonListener) {
        return new DialogMessage().
                setTitle(title).
                setMessage(message).
                setShowNegativeButton(true).
                setOnClickDialogMessageButtonListener(onClickDialogMessageButtonListener);
    }
}

package com.aldatro.framework.ui.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.aldatro.framework.R;

/**
 * View helpers shared by the framework's and the app's screens.
 */
public class Utils {

    /**
     * The same alternation as ItemAdapter's default colours: even positions white, odd ones sad
     * blue.
     */
    public static int getListItemAlternateBackColor(Context context, int position) {
        return ContextCompat.getColor(context, position % 2 != 0 ? R.color.sadBlue : R.color.white);
    }

    public static void setViewVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void hideSoftInputFromWindow(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}

/*
 * Dialog fragment wrapping the platform date picker; it opens on a caller-given time or on today
 * and reports the chosen date to the listener set beforehand.
 */
package com.aldatro.framework.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment {

    private android.app.DatePickerDialog.OnDateSetListener mDateSetListener;
    /**
     * Boxed so that null can mean no date was given.
     */
    private Long mDateToShow;

    public void setOnDateSetListener(android.app.DatePickerDialog.OnDateSetListener dateSetListener) {
        mDateSetListener = dateSetListener;
    }

    public void setDateToShow(long date) {
        mDateToShow = date;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();
        // Without a date set, the dialog opens on the current date
        if (mDateToShow != null) {
            calendar.setTimeInMillis(mDateToShow);
        }

        // Calendar.MONTH is zero-based, as the platform picker expects, so the month passes
        // through unchanged.
        return new android.app.DatePickerDialog(getActivity(),
                mDateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }
}

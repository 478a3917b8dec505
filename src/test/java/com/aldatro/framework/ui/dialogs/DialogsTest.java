/*
 * Robolectric tests for the framework's dialogs and settings screen: a confirmation built by
 * DialogMessage, the DatePickerDialog fragment, and the preference fragment of PrefActivity. The
 * dialog tests show a fragment on a bare activity and idle the main looper so it appears. They
 * then act on the shown dialog and idle again before checking what the callbacks received.
 */
package com.aldatro.framework.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.aldatro.framework.data.sqlite.sync.service.SQLiteSyncService;
import com.aldatro.framework.ui.activities.PrefActivity;
import com.aldatro.framework.util.Utils;
import com.aldatro.plancortevsproduccion.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The confirmation dialog, the date picker and the framework's settings screen. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own freshly set-up activity.
     */
    private final AppCompatActivity mActivity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void aConfirmationCallsBackItsCancelButton() {
        List<String> pressed = new ArrayList<>();
        // Each button appends its own word, so the list shows which callbacks ran and how many
        // times.
        DialogMessage.prepareConfirmationMessage("Aviso", "¿Borrar?", new OnClickDialogMessageButtonListener() {
            public void onPossitiveButtonClick() { pressed.add("accept"); }
            public void onNegativeButtonClick() { pressed.add("cancel"); }
        }).show(mActivity.getSupportFragmentManager(), "dlg");
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Borrar?", shadowOf(dialog).getMessage().toString());
        // back does not close it: only a button answers
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only cancel is recorded: the negative button reached onNegativeButtonClick, and the back
        // press triggered no callback.
        assertEquals(List.of("cancel"), pressed);
    }

    @Test
    public void theDatePickerOpensOnTheGivenDateAndHandsOnTheChosenOne() {
        List<String> chosen = new ArrayList<>();
        DatePickerDialog picker = new DatePickerDialog();
        // The date passed in is the one the picker opens on; only its day of month is asserted.
        picker.setDateToShow(Utils.getDate(2020, 7, 11).getTime());
        picker.setOnDateSetListener((view, year, month, day) -> chosen.add(year + "-" + month + "-" + day));
        picker.show(mActivity.getSupportFragmentManager(), "dlgSelectDate");
        shadowOf(Looper.getMainLooper()).idle();

        // The fragment shows the platform android.app.DatePickerDialog, fetched here as the latest
        // dialog.
        android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(11, dialog.getDatePicker().getDayOfMonth());
        dialog.updateDate(2020, 7, 12);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The listener gets the year, month and day as the picker holds them, joined here with
        // dashes, so updateDate(2020, 7, 12) arrives as 2020-7-12.
        assertEquals(List.of("2020-7-12"), chosen);
    }

    @Test
    public void theFrameworksSettingsScreenShowsItsOwnSettingsOnly() {
        PrefActivity activity = Robolectric.buildActivity(PrefActivity.class).setup().get();
        // PrefActivity places its preference fragment in android.R.id.content.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);

        // The sync service's notification setting is on this screen, and the app's default-manager
        // setting is not.
        assertNotNull(fragment.findPreference(SQLiteSyncService.SHOW_NOTIFICATION_PREFERENCE));
        assertNull(fragment.findPreference(App.DEFAULT_MANAGER_PREFERENCE));
    }
}

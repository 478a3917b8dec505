/*
 * Checks the main screen's manager spinner against the rows that TestData.createSyncedDatabase
 * writes. It covers the full list, the list narrowed by the default-manager setting, and the error
 * dialog shown when no synced database was created.
 */
package com.aldatro.plancortevsproduccion.activities;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.aldatro.plancortevsproduccion.R;
import com.aldatro.plancortevsproduccion.TestData;
import com.aldatro.plancortevsproduccion.app.App;
import com.aldatro.plancortevsproduccion.data.wrappers.Encargado;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Waits for the adapter, which is set after setup, then renders each Encargado as code and
     * name so a whole list compares in one assertion.
     */
    private static List<String> managers(MainActivity activity) throws Exception {
        Spinner spinner = activity.findViewById(R.id.cboEncargados);
        TestData.await(() -> spinner.getAdapter() != null);
        SpinnerAdapter adapter = spinner.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Encargado encargado = (Encargado) adapter.getItem(i);
            names.add(encargado.mCodigo + " " + encargado.mNombre);
        }
        return names;
    }

    @Test
    public void listsTheSyncedManagersAfterTheEveryoneEntry() throws Exception {
        TestData.createSyncedDatabase(RuntimeEnvironment.getApplication());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The everyone entry renders as '  (...)'; the managers follow sorted by name, so ENC02
        // Ana precedes ENC01 Bruno, and OP03 is left out because its ENC value is NO.
        assertEquals(List.of("  (...)", "ENC02 Ana García López", "ENC01 Bruno Martín Ruiz"), managers(activity));
    }

    @Test
    public void theDefaultManagerSettingNarrowsTheListToThatWorker() throws Exception {
        TestData.createSyncedDatabase(RuntimeEnvironment.getApplication());
        // Id 1 is worker ENC01, Bruno.
        App.mPreferences.edit().putString(App.DEFAULT_MANAGER_PREFERENCE, "1").commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(List.of("ENC01 Bruno Martín Ruiz"), managers(activity));
    }

    @Test
    public void withoutASyncedDatabaseAnErrorDialogSaysSo() throws Exception {
        // Nothing creates the synced database in this test.
        Robolectric.buildActivity(MainActivity.class).setup();

        // The dialog appears after setup returns, so the test waits for it.
        TestData.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.errorInstantiatingDatabase),
                shadowOf(dialog).getMessage().toString());
    }
}

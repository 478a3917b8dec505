/*
 * Checks the settings screen with the database a sync leaves: the default-manager list is filled
 * from it, and the framework's remote host and sync period settings are present beside the app's
 * own.
 */
package com.aldatro.plancortevsproduccion.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.aldatro.framework.data.sqlite.sync.service.SQLiteSyncService;
import com.aldatro.plancortevsproduccion.TestData;
import com.aldatro.plancortevsproduccion.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPrefActivityTest {

    @Test
    public void showsTheFrameworkAndAppSettingsWithTheManagersFromTheDatabase() throws Exception {
        TestData.createSyncedDatabase(RuntimeEnvironment.getApplication());

        AppPrefActivity activity = Robolectric.buildActivity(AppPrefActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ListPreference managers = fragment.findPreference(App.DEFAULT_MANAGER_PREFERENCE);
        // The entries arrive after setup, so the test waits for them rather than reading them at
        // once.
        TestData.await(() -> managers.getEntries() != null);

        // Workers 1 and 2 are managers, their ENC value being SI, the padded ' ENC ', ' SI ' row
        // of worker 2 included; worker 3's is NO. Each name joins first name and both surnames
        // with Bruno's spaces trimmed, sorted after Ninguno.
        assertArrayEquals(new CharSequence[]{"Ninguno", "Ana García López", "Bruno Martín Ruiz"}, managers.getEntries());
        // The values are the worker ids in the same order, with 0 for Ninguno.
        assertArrayEquals(new CharSequence[]{"0", "2", "1"}, managers.getEntryValues());
        assertNotNull(fragment.findPreference(App.DAYS_BEFORE_PREFERENCE));
        assertNotNull(fragment.findPreference(SQLiteSyncService.REMOTE_HOST_PREFERENCE));
        assertNotNull(fragment.findPreference(SQLiteSyncService.SYNCHRONIZATION_PERIOD_PREFERENCE));
    }
}

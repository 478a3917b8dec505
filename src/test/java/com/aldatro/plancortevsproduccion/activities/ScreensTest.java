/*
 * Builds each of six activities, the framework's splash, settings and sync-state screens and the
 * app's main, production and settings screens, through a full Robolectric setup with no prepared
 * data. Each must have a decor view, and the failure message names the class that has none.
 */
package com.aldatro.plancortevsproduccion.activities;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.aldatro.framework.data.sqlite.sync.service.activities.SQLiteSyncServiceStateActivity;
import com.aldatro.framework.ui.activities.PrefActivity;
import com.aldatro.framework.ui.activities.SplashScreenActivity;

import org.junit.Test;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyActivityOfTheManifestOpens() {
        // An exception during any setup also fails the test, before its assertion is reached.
        for (Class<? extends Activity> screen : List.of(SplashScreenActivity.class, MainActivity.class, ProduccionActivity.class,
                AppPrefActivity.class, PrefActivity.class, SQLiteSyncServiceStateActivity.class))
            assertNotNull(screen.getSimpleName(), Robolectric.buildActivity(screen).setup().get().getWindow().getDecorView());
    }
}

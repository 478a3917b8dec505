/*
 * Robolectric tests for the receiver that starts the sync service at boot: each sets the host that
 * the connection check probes, delivers a boot-completed intent on a separate thread, then asks
 * the shadow application whether a start of SQLiteSyncService was recorded. A reachable loopback
 * host leads to the service being started, and a host that cannot be resolved leads to no start.
 */
package com.aldatro.framework.data.sqlite.sync.service.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.aldatro.framework.data.sqlite.sync.service.SQLiteSyncService;
import com.aldatro.framework.net.InternetConnectionChecker;
import com.aldatro.plancortevsproduccion.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQLiteSyncServiceStartServiceReceiverTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * commit() stores the preference before the receiver runs. join(3000) gives the check up to
     * three seconds, and the last join waits for the thread to end after the interrupt, so the
     * assertion sees every start the receiver made.
     */
    private void bootWithHostToCheck(String host) throws InterruptedException {
        App.mPreferences.edit().putString(InternetConnectionChecker.HOST_TO_CHECK_PREFERENCE, host).commit();
        // the check retries for minutes: a failing one is cut short by an interrupt
        Thread boot = new Thread(() -> new SQLiteSyncServiceStartServiceReceiver().onReceive(mApp, new Intent(Intent.ACTION_BOOT_COMPLETED)));
        boot.start();
        boot.join(3000);
        boot.interrupt();
        boot.join();
    }

    @Test
    public void atBootTheServiceStartsWhenTheConnectionCheckPasses() throws Exception {
        bootWithHostToCheck("127.0.0.1");

        assertEquals(SQLiteSyncService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void atBootTheServiceDoesNotStartWhenTheConnectionCheckFails() throws Exception {
        // A name under the reserved .invalid domain never resolves, so the check cannot pass.
        bootWithHostToCheck("unreachable.invalid");

        assertNull(shadowOf(mApp).getNextStartedService());
    }
}

/*
 * Drives the start from the launcher through the splash, with AppStart and StubServer, to the main
 * screen or to wherever it stops. Each test starts a fresh server and sets the registered device
 * id. It then launches, answers the permissions, and either runs the service the splash started or
 * answers the dialog shown. The first-start preference, the device id and the store version set on
 * the server choose which branch a test reaches. A snapshot of the threads in the splash's nested
 * classes checks that a start leaves none waiting.
 */
package com.aldatro.plancortevsproduccion.app;

import static com.aldatro.plancortevsproduccion.AppStart.accept;
import static com.aldatro.plancortevsproduccion.AppStart.awaitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aldatro.framework.ui.activities.SplashScreenActivity;
import com.aldatro.framework.ui.app.SQLiteSyncApplication;
import com.aldatro.plancortevsproduccion.AppStart;
import com.aldatro.plancortevsproduccion.R;
import com.aldatro.plancortevsproduccion.TestData;
import com.aldatro.plancortevsproduccion.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.StubServer;

/** The start through the real splash and App, from the launcher to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * One AppStart per test instance; setUp uses its app before any launch.
     */
    private final AppStart mStart = new AppStart();
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start();
        // Tests that need another device id overwrite this one before launching.
        TestData.registeredDevice(mStart.app);
    }

    @After
    public void tearDown() throws Exception {
        mStart.stop();
        mServer.stop();
    }

    /** Launches the app, and the user grants the permissions the splash asks for. */
    private void launch() {
        mStart.launch();
        mStart.answerPermissions(true);
    }

    private String string(int id) {
        return mStart.app.getString(id);
    }

    private boolean closed() {
        // The start ends the app by killing its own process, which ShadowProcess records.
        return ShadowProcess.wasKilled(android.os.Process.myPid());
    }

    private void device(String id) {
        Settings.Secure.putString(mStart.app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** What the splash started, each by its data or else its class. */
    private List<String> startedActivities() {
        List<String> started = new ArrayList<>();
        // Drains the queue: each getNextStartedActivity removes the intent it returns, so a later
        // call sees only newer starts.
        for (Intent intent; (intent = shadowOf(mStart.splash).getNextStartedActivity()) != null; )
            started.add(intent.getData() != null ? intent.getDataString() : intent.getComponent() != null ? intent.getComponent().getClassName() : "");
        return started;
    }

    /** The threads that a splash runs while it waits for the app's start-up work. */
    private static Set<Thread> waitingThreads() {
        Set<Thread> waiting = new HashSet<>();
        // Matches a thread by any frame in a class nested in SplashScreenActivity, whose names all
        // start with the outer name and $.
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            for (StackTraceElement frame : stack)
                if (frame.getClassName().startsWith(SplashScreenActivity.class.getName() + "$"))
                    waiting.add(thread);
        });
        return waiting;
    }

    private void notFirstStart() {
        // Marks the first start as done, which turns a missing connection from closing the app
        // into going on.
        App.mPreferences.edit().putBoolean(SQLiteSyncApplication.FIRST_START_PREFERENCE, false).commit();
    }

    @Test
    public void theStartReachesTheMainScreenWithTheSyncedManagersAndTodaysPlans() throws Exception {
        mServer.withPages();
        launch();
        assertEquals(string(R.string.app_name), ((TextView) mStart.splash.findViewById(R.id.txtCaption)).getText().toString());
        assertEquals("1.20200811.1", ((TextView) mStart.splash.findViewById(R.id.txtVersion)).getText().toString());
        assertEquals(ContextCompat.getColor(mStart.app, R.color.splashScreen),
                ((ColorDrawable) mStart.splash.findViewById(R.id.llMain).getBackground()).getColor());
        mStart.runStartedService();

        MainActivity main = mStart.next(mStart.splash, MainActivity.class);

        assertTrue(mStart.splash.isFinishing());
        ListView plans = main.findViewById(R.id.lstPlanCorte);
        TestData.await(() -> plans.getAdapter() != null);
        assertEquals(3, ((Spinner) main.findViewById(R.id.cboEncargados)).getCount());
        assertEquals(4, plans.getAdapter().getCount());
        // Reaching the main screen clears the first-start flag, so the next start counts as a
        // later one.
        assertFalse(App.mPreferences.getBoolean(SQLiteSyncApplication.FIRST_START_PREFERENCE, true));
        // the sync server recorded the version that this device runs
        assertEquals("1.20200811.1", mServer.dataBaseSync.registry.get(0).get("Version"));
    }

    @Test
    public void aSplashTurnedDuringTheStartStillReachesTheMainScreenAndLeavesNoThreadWaiting() throws Exception {
        // A snapshot, so that threads already waiting from earlier tests in this JVM don't fail
        // this one.
        Set<Thread> earlier = waitingThreads();
        mServer.withPages();
        launch();
        // Rotation waits until the first splash has asked for the service once.
        TestData.await(() -> shadowOf(mStart.app).getAllStartedServices().size() == 1);
        mStart.rotate();
        // the new splash runs the start-up work again, and the service is asked for again
        TestData.await(() -> shadowOf(mStart.app).getAllStartedServices().size() == 2);
        mStart.runStartedService();

        mStart.next(mStart.splash, MainActivity.class);
        // Passes only when every thread still waiting was already there before the test.
        TestData.await(() -> earlier.containsAll(waitingThreads()));
    }

    @Test
    public void aRefusedPermissionShowsAToastAndClosesTheSplash() {
        // Launched without the launch helper so that the permission answer can be a refusal.
        mStart.launch();
        mStart.answerPermissions(false);

        assertEquals(string(R.string.permissionsNotGranted), ShadowToast.getTextOfLatestToast());
        assertTrue(mStart.splash.isFinishing());
    }

    @Test
    public void withoutAConnectionTheFirstStartClosesTheApp() throws Exception {
        // Without mServer.withPages the start finds no connection, and since the first-start flag
        // is unset, accepting the error closes the app.
        launch();

        assertEquals(string(R.string.internetConnectionError), awaitDialog());
        accept();
        assertTrue(closed());
    }

    @Test
    public void withoutAConnectionALaterStartGoesOnToTheMainScreen() throws Exception {
        // The same missing connection as above, but with the first start marked done.
        notFirstStart();
        launch();

        assertEquals(string(R.string.internetConnectionError), awaitDialog());
        accept();
        mStart.next(mStart.splash, MainActivity.class);
        assertFalse(closed());
    }

    @Test
    public void aDeviceTheServerHasNotRegisteredClosesTheAppEvenOnALaterStart() throws Exception {
        mServer.withPages();
        notFirstStart();
        // An id the server has not registered, which closes the app even though the first start is
        // done.
        device("dev-de-baja");
        launch();

        assertEquals(string(R.string.deviceNotRegistered), awaitDialog());
        accept();
        assertTrue(closed());
    }

    @Test
    public void aRegistrationCallThatFailsEndsAsASyncErrorSoALaterStartGoesOn() throws Exception {
        mServer.withPages();
        notFirstStart();
        // A null idTabla makes the registration call fail outright; this ends as a sync error, not
        // as an unregistered device.
        TestData.failSync(mServer, "DispositivoRegistradoParaAplicacion", null, "Tiempo de espera agotado");
        launch();

        assertEquals(string(R.string.errorWhenSynchronizingDatabase), awaitDialog());
        accept();
        mStart.next(mStart.splash, MainActivity.class);
        assertFalse(closed());
    }

    @Test
    public void aSyncThatEndsInErrorShowsTheErrorDialog() throws Exception {
        mServer.withPages();
        // Fails InformacionTablasAsArray for every table, so the service's sync ends in error; on
        // this first start, accepting closes the app.
        TestData.failSync(mServer, "InformacionTablasAsArray", null, "Mantenimiento");
        launch();
        mStart.runStartedService();

        assertEquals(string(R.string.errorWhenSynchronizingDatabase), awaitDialog());
        accept();
        assertTrue(closed());
    }

    /** The sync server's update flag is on for this device; the store publishes the given version. */
    private void launchWithTheStoreAt(String version) throws Exception {
        mServer.withPages();
        device("dev-actualizable");
        Map<String, String> application = mServer.dataBaseSync.applications.get(0);
        // A null version removes the app's entry altogether, which is the case that ends in
        // errorCheckingForUpdates.
        if (version == null)
            mServer.dataBaseSync.applications.remove(application);
        else
            application.put("UltimaVersion", version);
        launch();
        mStart.runStartedService();
    }

    @Test
    public void aNewerStoreVersionOffersTheUpdateWhoseAcceptOpensTheStorePage() throws Exception {
        launchWithTheStoreAt("1.20210304.2");

        // The offer names the newer version.
        assertTrue(awaitDialog().contains("1.20210304.2"));
        accept();
        // Accepting starts a view of the store's details page for this package.
        assertTrue(startedActivities().contains("market://details?id=com.aldatro.plancortevsproduccion"));
    }

    @Test
    public void cancellingTheUpdateClosesTheSplash() throws Exception {
        Set<Thread> earlier = waitingThreads();
        // one component more than the installed 1.20200811.1
        launchWithTheStoreAt("1.20200811.1.1");

        awaitDialog();
        // Cancel finishes the splash without starting MainActivity and must also release the
        // thread waiting on the answer.
        AppStart.press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(mStart.splash.isFinishing());
        assertFalse(startedActivities().contains(MainActivity.class.getName()));
        TestData.await(() -> earlier.containsAll(waitingThreads()));
    }

    @Test
    public void anEqualStoreVersionGoesStraightOn() throws Exception {
        launchWithTheStoreAt("1.20200811.1");

        // Equal versions raise no dialog, so the splash goes straight to MainActivity.
        mStart.next(mStart.splash, MainActivity.class);
    }

    @Test
    public void aStorePageThatCannotBeReadShowsAnErrorWhoseAcceptGoesOn() throws Exception {
        launchWithTheStoreAt(null);

        // With the app's entry gone there is no version to compare, yet accepting the error still
        // goes on to the main screen.
        assertEquals(string(R.string.errorCheckingForUpdates), awaitDialog());
        accept();
        mStart.next(mStart.splash, MainActivity.class);
    }
}

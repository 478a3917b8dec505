/*
 * Robolectric tests for the screen that shows the sync service's state: most build the activity,
 * run the sync service against a stub server and read the activity's labels and table rows. setUp
 * prepares the device through TestData.registeredDevice and starts the stub before every test, and
 * tearDown destroys whatever service a test left in mService before stopping the stub. The cases
 * are a screen opened before any sync, one opened mid-run while a server call is held, one opened
 * after a failed run, and the menu item that starts a push-only run.
 */
package com.aldatro.framework.data.sqlite.sync.service.activities;

import static com.aldatro.plancortevsproduccion.TestData.awaitCompletion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldatro.framework.R;
import com.aldatro.framework.data.sqlite.sync.service.SQLiteSyncService;
import com.aldatro.framework.data.sqlite.sync.service.receivers.SQLiteSyncServiceStateReceiver;
import com.aldatro.framework.data.wrappers.Item;
import com.aldatro.plancortevsproduccion.TestData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SQLiteSyncServiceStateActivityTest {

    private Application mApp;
    private StubServer mServer;
    /**
     * Set only by tests that start the sync service; tearDown skips it when null, so tests that
     * never start it, or that destroy it themselves and clear it, leave nothing to destroy.
     */
    private ServiceController<SQLiteSyncService> mService;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        TestData.registeredDevice(mApp);
        mServer = StubServer.start();
    }

    @After
    public void tearDown() {
        if (mService != null)
            mService.destroy();
        mServer.stop();
    }

    /**
     * Reads a label's current text as a String; the cast assumes the view with that id is a
     * TextView.
     */
    private static String text(SQLiteSyncServiceStateActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void withNoSyncYetTheScreenKeepsItsLayoutTexts() {
        // setup() takes the activity through create, start and resume, so its texts are read once
        // it is fully shown; with no service started, the state label keeps the text from its
        // layout.
        SQLiteSyncServiceStateActivity activity = Robolectric.buildActivity(SQLiteSyncServiceStateActivity.class).setup().get();

        assertEquals("Sin sincronizar", text(activity, R.id.lblState));
    }

    @Test
    public void showsOneRowPerTableWhileSyncingAndTheLastStateAfterwards() throws Exception {
        SQLiteSyncServiceStateActivity activity = Robolectric.buildActivity(SQLiteSyncServiceStateActivity.class).setup().get();

        // The activity exists before the service starts, so the rows and state it shows come only
        // from updates it receives during the run. The label is polled until it shows the
        // last-sync prefix rather than read once, so the test does not depend on the label
        // changing before the completion is seen.
        mService = TestData.startSyncService(mApp);
        awaitCompletion(mApp, 1);
        TestData.await(() -> text(activity, R.id.lblState).startsWith("Última sincronización"));

        assertEquals(TABLES, tableNames(activity));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void openedWhileASyncRunsItFollowsItToItsEnd() throws Exception {
        // the receiver's tables as a new process has them, not as an earlier test left them
        SQLiteSyncServiceStateReceiver.mSynchronizingTables = (Hashtable<String, Item>) Class.forName(
                SQLiteSyncServiceStateReceiver.class.getName(), true, ClassLoader.getSystemClassLoader())
                .getField("mSynchronizingTables").get(null);
        // reached tells the test that the run has got to the fields call; opened holds that call
        // on the server's side until the activity exists. The hook runs on every
        // InformacionCamposAsArray call: once opened is at zero, later calls pass straight
        // through, and counting reached down again does nothing.
        CountDownLatch reached = new CountDownLatch(1), opened = new CountDownLatch(1);
        TestData.beforeSyncCall(mServer, (method, parameters) -> {
            if (method.equals("InformacionCamposAsArray")) {
                reached.countDown();
                opened.await();
            }
        });
        mService = TestData.startSyncService(mApp);
        TestData.await(() -> reached.getCount() == 0);

        // Built while the server call is held, so the screen opens with the run still going and
        // must show it as running.
        SQLiteSyncServiceStateActivity activity = Robolectric.buildActivity(SQLiteSyncServiceStateActivity.class).setup().get();
        assertEquals("Sincronizando", text(activity, R.id.lblEvent));
        // Releasing the held call after the assertion lets the run finish; without it the server
        // call never returns and the completion wait below never ends.
        opened.countDown();

        awaitCompletion(mApp, 1);
        TestData.await(() -> text(activity, R.id.lblState).startsWith("Última sincronización"));
        assertEquals(TABLES, tableNames(activity));
    }

    /**
     * The four tables of the test data as the screen labels them, database name first. They are
     * compared as a set, so the order of the rows does not matter.
     */
    private static final Set<String> TABLES = Set.of("PlanCorte.Trabajadores", "PlanCorte.Sujetos", "PlanCorte.TrabajadoresDatosComplementarios", "PlanCorte.Incidencias");

    /**
     * Collects the name label of each child row of llTables into a set.
     */
    private static Set<String> tableNames(SQLiteSyncServiceStateActivity activity) {
        LinearLayout tables = activity.findViewById(R.id.llTables);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < tables.getChildCount(); i++)
            names.add(((TextView) tables.getChildAt(i).findViewById(R.id.lblTableName)).getText().toString());
        return names;
    }

    @Test
    public void aSecondVisitShowsTheLastSyncStateAndEventsFromItsFile() throws Exception {
        // The stub fails the fields call for the table with id 2, so the run ends with an error
        // whose message reaches the event text as an IOException.
        TestData.failSync(mServer, "InformacionCamposAsArray", "2", "Sujetos is locked");
        mService = TestData.startSyncService(mApp);
        awaitCompletion(mApp, 1);
        // The service is destroyed and the field cleared before the activity exists, so the screen
        // cannot learn the state from a live run and tearDown does not destroy it a second time.
        mService.destroy();
        mService = null;

        SQLiteSyncServiceStateActivity activity = Robolectric.buildActivity(SQLiteSyncServiceStateActivity.class).setup().get();

        assertTrue(text(activity, R.id.lblState).startsWith("Última sincronización: "));
        // The event label holds the severity tag, a line break and the exception's text, and ends
        // with a line break.
        assertEquals("[ERROR]:\njava.io.IOException: Sujetos is locked\n", text(activity, R.id.lblEvent));
    }

    @Test
    public void itsMenuItemSyncsNowAndOnlyPushesWhenTheBoxIsTicked() throws Exception {
        mService = TestData.startSyncService(mApp);
        awaitCompletion(mApp, 1);
        // Recording starts after the first run has completed, so calls holds only what the
        // menu-started run asks of the server.
        List<String> calls = TestData.recordSyncCalls(mServer);
        SQLiteSyncServiceStateActivity activity = Robolectric.buildActivity(SQLiteSyncServiceStateActivity.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.chkOnlyPush)).setChecked(true);

        // The box is ticked before the click, so the run that the menu item starts is expected to
        // be push-only.
        shadowOf(activity).clickMenuItem(R.id.action_synchronize);

        awaitCompletion(mApp, 2);
        // Of the field-information calls only the one for table 4 remains, so the push-only run
        // asks for that table's fields alone; any other InformacionCampos call would make the list
        // longer.
        assertEquals(List.of("InformacionCamposAsArray {idTabla=4}"), calls.stream().filter(c -> c.startsWith("InformacionCampos")).toList());
    }
}

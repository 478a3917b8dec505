/*
 * Runs SQLiteSyncService end to end against a stub SOAP server started before each test, with a
 * registered device prepared in the app. Each test edits the stub's tables, fields, rows or
 * handler, or the preferences, then starts the service and waits for the numbered completion. It
 * checks the result tag, the local SQLite tables, the calls recorded on the stub, the broadcasts,
 * the notification and the last-sync file. firstSync keeps the service controller so tearDown can
 * destroy it, and later syncs go through SQLiteSyncService.start and wait for completion 2.
 */
package com.aldatro.framework.data.sqlite.sync.service;

import static com.aldatro.plancortevsproduccion.TestData.awaitCompletion;
import static com.aldatro.plancortevsproduccion.TestData.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.aldatro.framework.data.sqlite.SQLiteHelper;
import com.aldatro.framework.data.sqlite.sync.SQLiteSync;
import com.aldatro.framework.data.sqlite.sync.service.receivers.OnChangeSQLiteSyncServiceStateListener;
import com.aldatro.framework.data.sqlite.sync.service.receivers.SQLiteSyncServiceStateReceiver;
import com.aldatro.plancortevsproduccion.TestData;
import com.aldatro.plancortevsproduccion.app.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SQLiteSyncServiceTest {

    private Application mApp;
    private StubServer mServer;
    private ServiceController<SQLiteSyncService> mService;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        TestData.registeredDevice(mApp);
        mServer = StubServer.start();
    }

    @After
    public void tearDown() {
        // Null when a test never started the service, as in the SQL formatting test.
        if (mService != null)
            mService.destroy();
        mServer.stop();
    }

    private String firstSync() throws Exception {
        mService = TestData.startSyncService(mApp);
        // Waits for the first completion; the tests compare the returned text with [INFO] or
        // [ERROR].
        return awaitCompletion(mApp, 1);
    }

    @Test
    public void aFirstSyncFillsTheTablesWritesTheFileBroadcastsAndShowsThenClearsTheNotification() throws Exception {
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // An array so the anonymous listener can set it. It records whether the notification was
        // showing when the sync started.
        boolean[] shownAtStart = new boolean[1];
        SQLiteSyncServiceStateReceiver receiver = new SQLiteSyncServiceStateReceiver(mApp, App.SQLITESYNCSERVICE_NOTIFICATION_ID);
        receiver.setOnChangeSQLiteSyncServiceStateListener(new OnChangeSQLiteSyncServiceStateListener() {
            public void onSyncStarted() { shownAtStart[0] = shadowOf(notifications).getNotification(App.SQLITESYNCSERVICE_NOTIFICATION_ID) != null; }
            public void onSyncEvent(String table, String action, String msg) { }
            public void onSyncCompleted(boolean error) { }
        });
        receiver.register();

        assertEquals("[INFO]", firstSync());
        // The notification must have been up at the start and gone by the end.
        TestData.await(() -> shownAtStart[0] && shadowOf(notifications).getNotification(App.SQLITESYNCSERVICE_NOTIFICATION_ID) == null);

        assertEquals(List.of("ENC01", "ENC02", "OP03", "OP04"), column(mApp, "SELECT Codigo FROM Trabajadores ORDER BY Id"));
        assertEquals(List.of("Ana", "Diego"), column(mApp, "SELECT Nombre FROM Sujetos WHERE Id IN (12, 14) ORDER BY Id"));
        assertEquals(List.of("1", "2"), column(mApp, "SELECT Id FROM TrabajadoresDatosComplementarios WHERE Codigo = 'ENC' AND Valor = 'SI'"));
        try (BufferedReader file = new BufferedReader(new InputStreamReader(mApp.openFileInput(SQLiteSync.LAST_SYNC_FILE_NAME)))) {
            // The last-sync file's first line carries the timestamp label.
            assertTrue(file.readLine().startsWith("Última sincronización: "));
        }
        // distinct collapses any number of repeated event broadcasts to the three actions checked.
        List<String> actions = shadowOf(mApp).getBroadcastIntents().stream().map(Intent::getAction).distinct().toList();
        assertTrue(actions.containsAll(List.of(SQLiteSync.ACTION_SYNC_STARTED, SQLiteSync.ACTION_SYNC_EVENT, SQLiteSync.ACTION_SYNC_COMPLETED)));
        // the deletion waiting on the server was applied and then cleared there
        assertTrue(mServer.dataBaseSync.deletions.isEmpty());
    }

    @Test
    public void aSecondSyncPullsOnlyWhatChangedAndAppliesAServerDeletion() throws Exception {
        firstSync();
        // An update of Sujetos 12 and a deletion of Trabajadores 4 are written on the server after
        // the first sync, so only they are new.
        mServer.dataBaseSync.write("Sujetos", "U", Map.of("Id", "12", "Nombre", "Anabel", "PrimerApellido", "García", "SegundoApellido", "López"));
        mServer.dataBaseSync.write("Trabajadores", "D", Map.of("Id", "4"));
        List<String> calls = TestData.recordSyncCalls(mServer);

        SQLiteSyncService.start(mApp);

        assertEquals("[INFO]", awaitCompletion(mApp, 2));
        // The pull is counted from a stored last version, 4, rather than from the start of the
        // table.
        assertTrue(calls.contains("PullCount {idTabla=2, lastVersion=4}"));
        assertEquals(List.of("Bruno", "Anabel", "Carla", "Diego"), column(mApp, "SELECT Nombre FROM Sujetos ORDER BY Id"));
        // Worker 4 is gone, removed by the server's D record.
        assertEquals(List.of("1", "2", "3"), column(mApp, "SELECT Id FROM Trabajadores ORDER BY Id"));
    }

    @Test
    public void aRowKeyedByADateIsUpdatedInPlaceByALaterPull() throws Exception {
        // the date of Incidencias becomes part of its key
        mServer.dataBaseSync.fields.get(17).put("EsCampoPK", "true");
        firstSync();
        // The update names the row by device, number and now its date, sent in the T-separated
        // form.
        mServer.dataBaseSync.write("Incidencias", "U", Map.of("IdDispositivo", "dev-registrado", "Numero", "1", "Fecha", "2020-08-10T08:30:00", "Texto", "Cuchilla afilada"));

        SQLiteSyncService.start(mApp);

        assertEquals("[INFO]", awaitCompletion(mApp, 2));
        // A single row with the new text shows the row was updated in place, matched on the date
        // as stored locally.
        assertEquals(List.of("2020-08-10 08:30:00 Cuchilla afilada"), column(mApp, "SELECT Fecha || ' ' || Texto FROM Incidencias"));
    }

    @Test
    public void aLongValueKeepsItsDigitsInSql() {
        // 3000000000 exceeds the int range, and all ten digits must survive formatting.
        assertEquals("3000000000", SQLiteHelper.getFormattedData(3000000000L, SQLiteHelper.DataType.INTEGER));
    }

    @Test
    public void aSyncPeriodOfZeroMinutesFallsBackToTheDefaultAndTheServiceSyncs() throws Exception {
        // A period of zero must not stop the service.
        App.mPreferences.edit().putString(SQLiteSyncService.SYNCHRONIZATION_PERIOD_PREFERENCE, "0").commit();

        assertEquals("[INFO]", firstSync());
    }

    @Test
    public void aRowWrittenLocallyReachesTheServerInAPushOnlySyncThatTouchesPushTablesOnly() throws Exception {
        firstSync();
        SQLiteHelper.createInstance(mApp).getWritableDatabase()
                .execSQL("INSERT INTO Incidencias(Numero, IdTrabajador, Texto) VALUES(7, 2, 'Rotura de bandeja')");
        List<String> calls = TestData.recordSyncCalls(mServer);

        // The second argument asks for a push-only sync.
        SQLiteSyncService.start(mApp, true);

        assertEquals("[INFO]", awaitCompletion(mApp, 2));
        assertTrue(mServer.dataBaseSync.rows.get("Incidencias").stream()
                .anyMatch(r -> r.get("IdDispositivo").equals("dev-registrado") && r.get("Numero").equals("7") && r.get("Texto").equals("Rotura de bandeja")));
        // After a successful push no Incidencias rows remain pending in Incidencias_Sync.
        assertEquals(List.of(), column(mApp, "SELECT Numero FROM Incidencias_Sync"));
        // Only table 4 has its field information fetched, so the push-only run touches no other
        // table.
        assertEquals(List.of("InformacionCamposAsArray {idTabla=4}"), calls.stream().filter(c -> c.startsWith("InformacionCampos")).toList());
    }

    @Test
    public void theResetAndCleanAfterPushingStatesAreHonouredThenCleared() throws Exception {
        firstSync();
        // A row that exists only locally, which the reset must discard.
        SQLiteHelper.createInstance(mApp).getWritableDatabase().execSQL("INSERT INTO Sujetos(Id, Nombre) VALUES(99, 'Sólo local')");
        SQLiteHelper.createInstance(mApp).getWritableDatabase().execSQL("INSERT INTO Incidencias(Numero, Texto) VALUES(8, 'Atasco')");
        Map<String, String> sujetos = mServer.dataBaseSync.tables.get(1), incidencias = mServer.dataBaseSync.tables.get(3);
        // Reset makes Sujetos be refilled from the server, and CleanAfterPushing empties the local
        // Incidencias once its rows are pushed.
        sujetos.put("Reset", "true");
        incidencias.put("CleanAfterPushing", "true");

        SQLiteSyncService.start(mApp);

        assertEquals("[INFO]", awaitCompletion(mApp, 2));
        assertEquals(List.of("11", "12", "13", "14"), column(mApp, "SELECT Id FROM Sujetos ORDER BY Id"));
        assertEquals(List.of(), column(mApp, "SELECT Numero FROM Incidencias"));
        assertTrue(mServer.dataBaseSync.rows.get("Incidencias").stream().anyMatch(r -> r.get("Texto").equals("Atasco")));
        // The server sets both flags back to false once they have been honoured.
        assertEquals("false", sujetos.get("Reset"));
        assertEquals("false", incidencias.get("CleanAfterPushing"));
    }

    @Test
    public void aServerThatCannotBeReachedEndsInError() throws Exception {
        // Nothing is expected to accept a connection on port 1 of the loopback address, so the
        // sync ends in error.
        App.mPreferences.edit().putString(SQLiteSyncService.REMOTE_HOST_PREFERENCE, "127.0.0.1:1").commit();

        assertEquals("[ERROR]", firstSync());
    }

    @Test
    public void aFailingTableEndsInErrorWhileTheOtherTablesStillSync() throws Exception {
        // Fails the field-information call for table 2 with this message, while the other tables
        // must still fill.
        TestData.failSync(mServer, "InformacionCamposAsArray", "2", "Sujetos is locked");

        assertEquals("[ERROR]", firstSync());
        assertEquals(4, column(mApp, "SELECT Id FROM Trabajadores").size());
        // The failure message is kept among the last synchronization events.
        assertTrue(mService.get().getLastSynchronizationEvents().contains("Sujetos is locked"));
    }

    @Test
    public void aPullCountThatDoesNotMatchAppliesNothing() throws Exception {
        StubServer.SoapService sync = mServer.service(TestData.SYNC_PATH);
        // Wraps the stub's own handler, delegating every call but dropping one row from table 1's
        // PullCount result.
        mServer.service(TestData.SYNC_PATH, "http://www.company.example/", (method, p) -> {
            Object result = sync.call(method, p);
            if (method.equals("PullCount") && p.get("idTabla").equals("1"))
                ((StubServer.DataSet) result).rows.remove(0);
            return result;
        });

        assertEquals("[INFO]", firstSync());
        // The count mismatch leaves Trabajadores empty while Sujetos fills, and the sync still
        // ends in [INFO] with an integrity message.
        assertEquals(List.of(), column(mApp, "SELECT Id FROM Trabajadores"));
        assertEquals(4, column(mApp, "SELECT Id FROM Sujetos").size());
        assertTrue(mService.get().getLastSynchronizationEvents().contains("No se pudo comprobar la integridad de la tabla Trabajadores"));
    }
}

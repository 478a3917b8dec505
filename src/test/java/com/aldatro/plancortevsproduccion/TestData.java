package com.aldatro.plancortevsproduccion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import com.aldatro.framework.data.sqlite.SQLiteHelper;
import com.aldatro.framework.data.sqlite.sync.SQLiteSync;
import com.aldatro.framework.data.sqlite.sync.service.SQLiteSyncService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * Test helpers: the local database as a sync leaves it, and a wait for background work.
 */
public final class TestData {

    /** The dbconfig name file and the three tables that MainActivity and the settings read. */
    public static void createSyncedDatabase(Context context) throws Exception {
        SQLiteDatabase db = SQLiteHelper.createInstance(context, "PlanCorte").getWritableDatabase();
        db.execSQL("CREATE TABLE Trabajadores(Id INTEGER NOT NULL, Codigo TEXT, Id_Sujeto INTEGER, Version INTEGER NOT NULL DEFAULT (0), PRIMARY KEY(Id))");
        db.execSQL("CREATE TABLE Sujetos(Id INTEGER NOT NULL, Nombre TEXT, PrimerApellido TEXT, SegundoApellido TEXT, Version INTEGER NOT NULL DEFAULT (0), PRIMARY KEY(Id))");
        db.execSQL("CREATE TABLE TrabajadoresDatosComplementarios(Id INTEGER NOT NULL, Codigo TEXT NOT NULL, Valor TEXT, Version INTEGER NOT NULL DEFAULT (0), PRIMARY KEY(Id, Codigo))");
        db.execSQL("INSERT INTO Sujetos VALUES(11, ' Bruno ', 'Martín', 'Ruiz', 1), (12, 'Ana', 'García', 'López', 2), (13, 'Carla', 'Pérez', 'Sanz', 3)");
        db.execSQL("INSERT INTO Trabajadores VALUES(1, 'ENC01', 11, 4), (2, 'ENC02', 12, 5), (3, 'OP03', 13, 6)");
        db.execSQL("INSERT INTO TrabajadoresDatosComplementarios VALUES(1, 'ENC', 'SI', 7), (2, ' ENC ', ' SI ', 8), (3, 'ENC', 'NO', 9)");
        db.close();
    }

    public static final String SYNC_PATH = "/DataBaseSync/DataBaseSync.asmx";

    /** The device id that the stand-in sync server has registered for this app. */
    public static void registeredDevice(Context context) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-registrado");
    }

    /** Records each call that reaches the sync service as "Method param=value ...". */
    public static List<String> recordSyncCalls(StubServer server) {
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        beforeSyncCall(server, (method, parameters) -> calls.add(method + " " + parameters));
        return calls;
    }

    /** Makes the sync service fail a method, for one table only where idTabla is given. */
    public static void failSync(StubServer server, String failingMethod, String idTabla, String message) {
        beforeSyncCall(server, (method, parameters) -> {
            if (method.equals(failingMethod) && (idTabla == null || idTabla.equals(parameters.get("idTabla"))))
                throw new IllegalStateException(message);
        });
    }

    /** A step that runs before a call reaches the sync service. */
    public interface SyncStep {
        void run(String method, Map<String, String> parameters) throws Exception;
    }

    /** Runs the step before each call that reaches the sync service, then the call itself. */
    public static void beforeSyncCall(StubServer server, SyncStep step) {
        StubServer.SoapService service = server.service(SYNC_PATH);
        server.service(SYNC_PATH, "http://www.company.example/", (method, parameters) -> {
            step.run(method, parameters);
            return service.call(method, parameters);
        });
    }

    /** Starts the sync service as the system does: its creation and start command. */
    public static ServiceController<SQLiteSyncService> startSyncService(Application app) {
        SQLiteSyncService.start(app);
        Intent intent = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(SQLiteSyncService.class, intent).create().startCommand(0, 1);
    }

    /** The completion broadcasts sent so far: their type, [INFO] or [ERROR]. */
    public static List<String> completions(Application app) {
        List<String> types = new ArrayList<>();
        // a copy: background threads add to the list while it is read
        for (Object sent : shadowOf(app).getBroadcastIntents().toArray()) {
            Intent intent = (Intent) sent;
            if (intent != null && SQLiteSync.ACTION_SYNC_COMPLETED.equals(intent.getAction()))
                types.add(intent.getStringExtra("com.aldatro.framework.content.BroadcastSender.NOTIFICATION_ACTION_EXTRA_PREFIX"));
        }
        return types;
    }

    /**
     * Waits for the given number of completed syncs, and for the service to take a new one, and
     * gives the last one's type.
     */
    public static String awaitCompletion(Application app, int count) throws InterruptedException {
        await(() -> completions(app).size() >= count
                && (SQLiteSyncService.getInstance() == null || !SQLiteSyncService.getInstance().isSynchronizing()));
        return completions(app).get(count - 1);
    }

    /** One column of a local table, row by row in key order, as text. */
    public static List<String> column(Context context, String sql) throws Exception {
        SQLiteDatabase db = SQLiteHelper.createInstance(context).getReadableDatabase();
        List<String> values = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext())
                values.add(cursor.getString(0));
        }
        db.close();
        return values;
    }

    /** Waits for the background tasks to end, so that none outlives its test. */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /** Runs the main looper until the condition holds: AsyncTask works on a real thread. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}

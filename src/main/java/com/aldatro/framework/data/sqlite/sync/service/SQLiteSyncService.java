package com.aldatro.framework.data.sqlite.sync.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.preference.PreferenceManager;

import com.aldatro.framework.data.sqlite.sync.SQLiteSync;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/*
 * SQLiteSyncService es una clase java que wrapea el servicio para poder desplegar el componente
 * que se encarga de realizar la sincronización de datos de una base de datos SQLite.
 *
 */

public class SQLiteSyncService extends Service {

    /** Shared preference keys */
    public static final String DEFAULT_SYNCHRONIZATION_PERIOD = "10";
    /**
     * This is read only in onCreate, so a changed host takes effect after the service is
     * recreated.
     */
    public static final String DEFAULT_REMOTE_HOST = "sync-server.example:6970";
    public static final String SYNCHRONIZATION_PERIOD_PREFERENCE = "com.aldatro.framework.data.sqlite.sync.service.SQLiteSyncService.synchronizationPeriod";
    public static final String SHOW_NOTIFICATION_PREFERENCE = "com.aldatro.framework.data.sqlite.sync.service.SQLiteSyncService.showNotification";
    public static final String REMOTE_HOST_PREFERENCE = "com.aldatro.framework.data.sqlite.sync.service.SQLiteSyncService.remoteHost";
    public static final String DEBUG_MODE_PREFERENCE = "com.aldatro.framework.data.sqlite.sync.service.SQLiteSyncService.debugMode";
    public static final String ENABLE_LOGCAT_PREFERENCE = "com.aldatro.framework.data.sqlite.sync.service.SQLiteSyncService.enableLogCat";

    /** Broadcast actions */
    public static final String ACTION_SERVICE_CREATED = "com.aldatro.framework.data.sqlite.sync.service.SQLiteSyncService.ACTION_SERVICE_CREATED";
    public static final String ACTION_SERVICE_DESTROYED = "com.aldatro.framework.data.sqlite.sync.service.SQLiteSyncService.ACTION_SERVICE_DESTROYED";

    /** Values */
    private static final int INCOMING_SYNCHRONIZATION_WAIT_TIME = 5000;

    /**
     * This is set in onCreate and cleared in onDestroy. start() uses it to choose between starting
     * the service and running a sync directly.
     */
    private static SQLiteSyncService mSQLiteSyncService;
    /**
     * This is static, so repeated startService calls schedule the timer only once per service
     * lifetime.
     */
    private static boolean mActivatedScheduledSynchronization;

    private SQLiteSync mSynchronizer;
    private Timer mTimer;
    private SharedPreferences mPreferences;

    /**
     * getInstance() is a static method that retrieves the running SQLiteSyncService.
     * @return A SQLiteSyncService.
     */
    public static SQLiteSyncService getInstance() {
        return mSQLiteSyncService;
    }

    /**
     * start() is a static method that starts the service or executes a single synchronization on demand.
     * @param context An application context.
     * @param onlyPush A flag that indicates if the synchronization is to be only towards remote.
     */
    public static void start(Context context, boolean onlyPush) {
        // If the service is not running, this only starts it, and onStartCommand schedules a full
        // synchronization at once, so onlyPush is ignored. If it is running, the sync runs on a
        // new thread so the caller never blocks. The request is dropped while a synchronization is
        // ongoing.
        if (context != null)
            if (mSQLiteSyncService == null)
                context.startService(new Intent(context, SQLiteSyncService.class));
            else {
                // Read once here: the thread still has it if the service is stopped meanwhile.
                final SQLiteSyncService service = mSQLiteSyncService;
                if (!service.isSynchronizing())
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            service.startSingleSynchronization(onlyPush);
                        }
                    }).start();
            }
    }

    /**
     * start() is a static method that starts the service or executes a single synchronization on demand.
     * @param context An application context.
     */
    public static void start(Context context) {
        start(context, false);
    }

    /**
     * stop() is a static method that stops the SQLiteSyncService scheduled synchronizations from an application context.
     * @param context An application context.
     */
    public static void stop(Context context) {
        if (context != null)
            context.stopService(new Intent(context, SQLiteSyncService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Creates the SQLiteSyncService if not was created yet
        if (mSQLiteSyncService == null) {
            mSQLiteSyncService = this;

            // Gets the SharedPreferences settings
            mPreferences = PreferenceManager.getDefaultSharedPreferences(mSQLiteSyncService);

            // Creates a SQLiteSync synchronizer
            mSynchronizer = new SQLiteSync(mSQLiteSyncService, mPreferences.getString(REMOTE_HOST_PREFERENCE, DEFAULT_REMOTE_HOST));
            mSynchronizer.sendBroadcast(ACTION_SERVICE_CREATED, "[INFO]", "");
        }
    }

    @Override
    public void onDestroy() {
        // Stops the scheduled synchronizations
        stopScheduledSynchronization();

        if (mSynchronizer != null) {
            mSynchronizer.sendBroadcast(ACTION_SERVICE_DESTROYED, "[INFO]", "");
            // Resetting these lets the next start() create the service and schedule again.
            mActivatedScheduledSynchronization = false;
            mSQLiteSyncService = null;
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Starts the scheduled synchronizations
        if (!mActivatedScheduledSynchronization) {
            startScheduledSynchronization();
            mActivatedScheduledSynchronization = true;
        }

        // After the system kills the service it restarts it, possibly with a null intent, which is
        // harmless because the intent is not read.
        return START_STICKY;
    }

    /**
     * startScheduledSynchronization() starts the scheduled synchronizations.
     */
    private void startScheduledSynchronization() {
        // The preference holds minutes as a string, converted to milliseconds: the default "10"
        // gives 10 * 60 * 1000 = 600000 ms. scheduleAtFixedRate takes only a period above zero,
        // so a value that is not a number, gives zero or less, or overflows a long falls back to
        // the default.
        long synchronizationPeriod = 0;
        try {
            synchronizationPeriod = Math.multiplyExact(Long.parseLong(mPreferences.getString(SYNCHRONIZATION_PERIOD_PREFERENCE, DEFAULT_SYNCHRONIZATION_PERIOD)), 60 * 1000L);
        } catch (NumberFormatException | ArithmeticException ignored) {
        }
        if (synchronizationPeriod <= 0)
            synchronizationPeriod = Long.parseLong(DEFAULT_SYNCHRONIZATION_PERIOD) * 60 * 1000;

        mTimer = new Timer();
        // The delay of 0 runs the first synchronization at once. Each run executes on the Timer's
        // own thread, so the wait loop and the wake lock block only that thread. At a fixed rate,
        // runs that fall behind fire back to back to catch up.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                startSingleSynchronization(false);
            }
        }, 0, synchronizationPeriod);

    }

    /**
     * startSingleSynchronization() starts a single synchronization.
     */
    private void startSingleSynchronization(boolean onlyPush) {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The partial wake lock keeps the CPU running for the whole synchronization, including the
        // wait above.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, getPackageName() + ".SQLiteSyncService");

        wakeLock.acquire();

        // If the synchronizer is synchronizing, it waits...
        while (isSynchronizing()) {
            try {
                // Waits before checking again
                Thread.sleep(INCOMING_SYNCHRONIZATION_WAIT_TIME);
            } catch (InterruptedException e) {}
        }

        // The app can be re-configured while the synchronization engine is not running
        mSynchronizer.setEnableLogCat(mPreferences.getBoolean(ENABLE_LOGCAT_PREFERENCE, false));
        mSynchronizer.setDebug(mPreferences.getBoolean(DEBUG_MODE_PREFERENCE, false));

        // Begins a synchronization
        if (onlyPush)
            mSynchronizer.synchronizePush();
        else
            mSynchronizer.synchronize();

        wakeLock.release();
    }

    /**
     * stopScheduledSynchronization() stops the scheduled synchronizations.
     */
    private void stopScheduledSynchronization() {
        if (mTimer != null) {
            // Cancelling does not interrupt a run already in progress; it only prevents later
            // runs.
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * getSynchronizer() retrieves the SQLiteSync synchronizer.
     * @return A SQLiteSync synchronizer.
     */
    public SQLiteSync getSynchronizer() {
        return mSynchronizer;
    }

    /**
     * isSynchronizing() method indicates if a synchronization is ongoing.
     */
    public boolean isSynchronizing() {
        // These accessors return neutral defaults when there is no synchronizer.
        return mSynchronizer == null ? false : mSynchronizer.isSynchronizing();
    }

    /**
     * isTableBeingSynchronized() indicates if the given table is currently being synchronized.
     */
    public boolean isTableBeingSynchronized(String databaseName, String tableName) {
        return mSynchronizer == null ? false : mSynchronizer.isTableBeingSynchronized(databaseName, tableName);
    }

    /**
     * getTablesBeingSynchronized() retrieves an ArrayList<String> with the currently synchronizing tables.
     */
    public ArrayList<String> getTablesBeingSynchronized() {
        return mSynchronizer == null ? new ArrayList<String>() : mSynchronizer.getTablesBeingSynchronized();
    }

    /**
     * getLastSynchronizationState() retrieves the synchronization current state.
     * @return A String containing information if synchronization is ongoing or not.
     */
    public String getLastSynchronizationState() {
        return mSynchronizer == null ? "" : mSynchronizer.getLastSyncState();
    }

    /**
     * getLastSynchronizationEvents() retrieves the latest synchronization events.
     * @return A String containing information about the latest synchronization events.
     */
    public String getLastSynchronizationEvents() {
        return mSynchronizer == null ? "" : mSynchronizer.getLastSyncEvents();
    }

}

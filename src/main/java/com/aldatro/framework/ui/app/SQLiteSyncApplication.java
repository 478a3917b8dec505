/*
 * Application class that seeds default sync settings into shared preferences and drives the
 * splash-screen startup sequence. onCreate registers this object as the splash screen's listener,
 * fills in any missing preference keys and sets the splash screen's static options. When the
 * splash screen calls onAction, a state receiver is registered with this object as its listener,
 * and a background thread checks connectivity and device registration before starting
 * SQLiteSyncService. Every early exit from that thread broadcasts the sync-completed action with
 * an "[ERROR]" type. onSyncCompleted reads the two flags written by that thread and either shows
 * an error dialog or finishes the splash screen into mMainActivity.
 */
package com.aldatro.framework.ui.app;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.aldatro.framework.R;
import com.aldatro.framework.content.BroadcastSender;
import com.aldatro.framework.data.sqlite.sync.service.SQLiteSyncService;
import com.aldatro.framework.data.sqlite.sync.service.receivers.OnChangeSQLiteSyncServiceStateListener;
import com.aldatro.framework.data.sqlite.sync.service.receivers.SQLiteSyncServiceStateReceiver;
import com.aldatro.framework.data.sqlite.sync.soap.DataBaseSyncWebServiceHelper;
import com.aldatro.framework.net.InternetConnectionChecker;
import com.aldatro.framework.ui.activities.OnSplashScreenActivityActionListener;
import com.aldatro.framework.ui.activities.SplashScreenActivity;
import com.aldatro.framework.ui.dialogs.DialogMessage;
import com.aldatro.framework.ui.dialogs.OnClickDialogMessageButtonListener;

public class SQLiteSyncApplication extends Application implements OnSplashScreenActivityActionListener, OnChangeSQLiteSyncServiceStateListener
{
    private static final int MAX_ELAPSED_TIME_CHECKING_INTERNET_CONNECTION = 30*1000;

	public static final int SQLITESYNCSERVICE_NOTIFICATION_ID = 1010;
	public static final String FIRST_START_PREFERENCE = "com.aldatro.framework.ui.app.app.first_start";

	/**
	 * Static and assigned only in onCreate, so onAction and onSyncCompleted depend on onCreate
	 * having run first.
	 */
	public static SharedPreferences mPreferences;
	private Class<?> mMainActivity;
	private SplashScreenActivity mSplashScreenActivity;
    /**
     * Static, so a repeated onAction finds the previous receiver here and unregisters it before
     * registering a new one.
     */
    private static SQLiteSyncServiceStateReceiver mSQLiteSyncServiceStateReceiver;
	/**
	 * Passed to the state receiver only while showNotification is true; otherwise 0 is passed in
	 * its place.
	 */
	private int mSQLiteSyncServiceNotificationId = SQLITESYNCSERVICE_NOTIFICATION_ID;

    /**
     * Written by the background thread in onAction and read later in onSyncCompleted to choose the
     * error message.
     */
    public boolean mIsRegisteredDevice;
    // Holds the result of the connection check: true when a connection is available
    public boolean mHasInternetConnection;

	public void setSplashScreenCaptionResId(int splashScreenCaptionResId)
	{
		SplashScreenActivity.setCaptionResId(splashScreenCaptionResId);
	}

	/**
	 * Negative ids are ignored and the previous id is kept, so 0 is still accepted here.
	 */
	public void setSQLiteSyncServiceNotificationId(int notificationId)
	{
		if (notificationId >= 0) mSQLiteSyncServiceNotificationId = notificationId;
	}

	public void setMainActivity(Class<?> mainActivity)
    {
        mMainActivity = mainActivity;
    }

    @Override
	public void onCreate()
	{
		super.onCreate();

        // The splash screen settings are static, so they are set here before any splash activity
        // can read them.
        SplashScreenActivity.setBackgroundColorResId(R.color.splashScreen);

		SplashScreenActivity.setListener(this);
        SplashScreenActivity.setPermissionsToCheck(new String[]{
				Manifest.permission.WAKE_LOCK,
				Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.READ_PHONE_STATE
        });

		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Each key below is written only when it is absent, so values already stored are never
		// overwritten.
		SharedPreferences.Editor editor = mPreferences.edit();

        boolean isDirty = false;

        String sKey = "com.aldatro.framework.data.sqlite.sync.service.SQLiteSyncService.remoteHost";
		if (!mPreferences.contains(sKey))
        {
            isDirty = true;
            editor.putString(sKey, "sync-server.example:6970");
        }

        sKey = "com.aldatro.framework.data.sqlite.sync.service.SQLiteSyncService.synchronizationPeriod";
        if (!mPreferences.contains(sKey))
        {
            isDirty = true;
            editor.putString(sKey, "10");
        }

        sKey = "com.aldatro.framework.data.sqlite.sync.service.SQLiteSyncService.enableLogCat";
        if (!mPreferences.contains(sKey))
        {
            isDirty = true;
            editor.putBoolean(sKey, false);
        }

        sKey = "com.aldatro.framework.data.sqlite.sync.service.SQLiteSyncService.debugMode";
        if (!mPreferences.contains(sKey))
        {
            isDirty = true;
            editor.putBoolean(sKey, false);
        }

        sKey = "com.aldatro.framework.data.sqlite.sync.service.SQLiteSyncService.showNotification";
        if (!mPreferences.contains(sKey))
        {
            isDirty = true;
            editor.putBoolean(sKey, true);
        }

        sKey = "com.aldatro.framework.soap.util.ToolsWebServiceHelper.remoteHost";
        if (!mPreferences.contains(sKey))
        {
            isDirty = true;
            editor.putString(sKey, "sync-server.example:6970");
        }

        sKey = "com.aldatro.framework.soap.file.FileTransferWebServiceHelper.remoteHost";
        if (!mPreferences.contains(sKey))
        {
            isDirty = true;
            editor.putString(sKey, "sync-server.example:6970");
        }

        sKey = InternetConnectionChecker.HOST_TO_CHECK_PREFERENCE;
        if (!mPreferences.contains(sKey))
        {
            isDirty = true;
            editor.putString(sKey, InternetConnectionChecker.DEFAULT_HOST_TO_CHECK);
        }

        sKey = DataBaseSyncWebServiceHelper.INTERNAL_REMOTE_HOST_PREFERENCE;
        if (!mPreferences.contains(sKey))
        {
            isDirty = true;
            editor.putString(sKey, DataBaseSyncWebServiceHelper.DEFAULT_INTERNAL_REMOTE_HOST);
        }

        // Stays true until onSyncCompleted clears it after the first error-free sync.
        sKey = FIRST_START_PREFERENCE;
		if (!mPreferences.contains(sKey))
        {
            isDirty = true;
            editor.putBoolean(sKey, true);
        }

        // The editor is committed only if at least one key was missing; commit writes
        // synchronously before onCreate returns.
        if (isDirty) editor.commit();
	}


	@Override
	public void onAction(SplashScreenActivity splashScreenActivity)
	{
		mSplashScreenActivity = splashScreenActivity;
        
        if (mSQLiteSyncServiceStateReceiver != null)
        {
            mSQLiteSyncServiceStateReceiver.unregister();
            mSQLiteSyncServiceStateReceiver = null;
        }

        boolean showNotification = mPreferences.getBoolean("com.aldatro.framework.data.sqlite.sync.service.SQLiteSyncService.showNotification", true);
        // With the default showNotification of true this gives 1010, or whatever id
        // setSQLiteSyncServiceNotificationId stored.
        int idNotification = showNotification ? mSQLiteSyncServiceNotificationId : 0;

        mSQLiteSyncServiceStateReceiver  = new SQLiteSyncServiceStateReceiver(this, idNotification);
        mSQLiteSyncServiceStateReceiver.setOnChangeSQLiteSyncServiceStateListener(this);
        mSQLiteSyncServiceStateReceiver.register();

        // The connectivity check and the web service calls run on a separate thread, not on the
        // thread that invoked onAction.
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    mHasInternetConnection = checkInternetConnection();
                }
                catch(Exception exc)
                {
                    mHasInternetConnection = false;
                }

                // A missing connection is reported with the same sync-completed action and
                // "[ERROR]" type as the other failures in this thread.
                if (!mHasInternetConnection)
                {
                    sendNoInternetConnectionBroadcastMessage();
                    return;
                }

				DataBaseSyncWebServiceHelper wsHelper = null;

				try
				{
					String remoteHost = mPreferences.getString("com.aldatro.framework.data.sqlite.sync.service.SQLiteSyncService.remoteHost", "sync-server.example:6970");
					wsHelper = new DataBaseSyncWebServiceHelper(SQLiteSyncApplication.this, remoteHost);
				}
				catch (Exception ignored) { }

				try
				{
					// Overwritten on every path: a null helper (its constructor threw) leaves the
					// device counted as unregistered.
					mIsRegisteredDevice = true;
					if (wsHelper != null)
                        mIsRegisteredDevice = wsHelper.dispositivoRegistradoParaAplicacion();
                    else
                        mIsRegisteredDevice = false;
				}
				catch(Exception exc)
				{
					// A failed call is no answer: it ends as a sync in error, which closes the app
					// only on first start.
					sendBroadcastMessage("com.aldatro.framework.data.sqlite.sync.SQLiteSync.ACTION_SYNC_COMPLETED", "[ERROR]", exc.getMessage());
					return;
				}

				if (!mIsRegisteredDevice)
				{
					sendBroadcastMessage("com.aldatro.framework.data.sqlite.sync.SQLiteSync.ACTION_SYNC_COMPLETED", "[ERROR]", getString(R.string.deviceNotRegistered));
					return;
				}

				// A failure to record the app version is ignored and does not stop the startup
				// sequence.
				try { wsHelper.registrarVersionApp(); } catch (Exception ignored) { }

                try
                {
                    boolean comprobarActualizaciones = wsHelper.comprobarActualizacionesApp();
                    // If the call throws, the splash screen is told not to check for updates.
                    SplashScreenActivity.setComprobarActualizaciones(comprobarActualizaciones);
                }
                catch (Exception exc)
                {
                    SplashScreenActivity.setComprobarActualizaciones(false);
                }

                // The sync service starts only after the connection and registration checks have
                // both passed.
                SQLiteSyncService.start(SQLiteSyncApplication.this);
            }
        }).start();
	}

    public void sendBroadcastMessage(String intentAction, String messageType, String messageBody)
    {
        BroadcastSender sender = new BroadcastSender(this);
        sender.send(intentAction, messageType, messageBody);
    }

    private boolean checkInternetConnection()
    {
        // Connectivity is probed against this fixed URL.
        InternetConnectionChecker internetConnectionChecker = new InternetConnectionChecker("https://www.google.com");
        return internetConnectionChecker.check();
    }

    public void sendNoInternetConnectionBroadcastMessage()
    {
        sendBroadcastMessage("com.aldatro.framework.data.sqlite.sync.SQLiteSync.ACTION_SYNC_COMPLETED", "[ERROR]", getString(R.string.internetConnectionError));
    }

    @Override
    public void onSyncStarted() { }

    @Override
    public void onSyncEvent(String intentAction, String eventType, String eventText) { }

    @Override
	public void onSyncCompleted(boolean hasError)
    {
        // Defaults to true if the key is missing, so a failure is handled as on first start.
        boolean isFirstStart = mPreferences.getBoolean(FIRST_START_PREFERENCE, true);
        // The listener is detached so that this completion is handled once per onAction.
        mSQLiteSyncServiceStateReceiver.setOnChangeSQLiteSyncServiceStateListener(null);

        // Checks run in order: connection, then registration, then the sync error flag. An
        // unregistered device always closes the app, while the other two errors close it only on
        // first start and otherwise continue to the main activity.
        if (!mHasInternetConnection)
        {
            manageSyncError(R.string.internetConnectionError, isFirstStart);
            return;
        }

        if (!mIsRegisteredDevice)
        {
            manageSyncError(R.string.deviceNotRegistered, true);
            return;
        }

        if (hasError)
        {
            manageSyncError(R.string.errorWhenSynchronizingDatabase, isFirstStart);
            return;
        }

        // The first-start flag is cleared only after an error-free sync.
        if (isFirstStart)
        {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(FIRST_START_PREFERENCE, false);
            editor.commit();
        }

        finishSplashScreen();
    }

    /**
     * closeApp decides what the dialog's positive button does: kill the process, or continue to
     * the main activity.
     */
    private void manageSyncError(int captionResId, boolean closeApp)
    {
        DialogMessage dm = DialogMessage.prepareMessage(getString(R.string.error), getString(captionResId), null);
        // Not cancelable, so the dialog can only end through its positive button.
        dm.setCancelable(false);
        dm.setOnClickDialogMessageButtonListener(new OnClickDialogMessageButtonListener() {
            @Override
            public void onPossitiveButtonClick()
            {
                if (closeApp)
                    forceClosing();
                else
                    finishSplashScreen();
            }

            @Override
            public void onNegativeButtonClick()
            { }
        });
        // Needs mSplashScreenActivity, which is set in onAction and still present at this point.
        dm.show(mSplashScreenActivity.getSupportFragmentManager(), "dlgSyncError");
    }

    /**
     * Hands control to mMainActivity, which must have been set through setMainActivity, and then
     * drops the splash screen reference.
     */
    private void finishSplashScreen()
    {
        mSplashScreenActivity.finish(mMainActivity);
        mSplashScreenActivity = null;
    }

    /**
     * Stops the sync service before killing this process, so the service does not keep running
     * without the app.
     */
    private void forceClosing()
    {
        SQLiteSyncService.stop(this);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}

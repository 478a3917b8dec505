package com.aldatro.plancortevsproduccion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.aldatro.framework.data.sqlite.sync.service.SQLiteSyncService;
import com.aldatro.framework.ui.activities.SplashScreenActivity;
import com.aldatro.framework.ui.app.SQLiteSyncApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Starts the app as the system does, under Robolectric: the launcher activity, the user's answer
 * to the permission request, the service the app starts and the activity the splash opens next.
 * App itself was created from the manifest by Robolectric.
 */
public class AppStart {

    public final Application app = RuntimeEnvironment.getApplication();
    public SplashScreenActivity splash;
    private ActivityController<SplashScreenActivity> mSplash;
    private ServiceController<SQLiteSyncService> mService;

    public SplashScreenActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        mSplash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup();
        return splash = mSplash.get();
    }

    /** The device turns: the system destroys the splash and creates it again. */
    public void rotate() {
        splash = mSplash.recreate().get();
    }

    /** The user grants or refuses what the splash asks for. */
    public void answerPermissions(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant)
            shadowOf(app).grantPermissions(request.requestedPermissions);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Creates and starts the service that the app asked the system for. */
    public void runStartedService() throws InterruptedException {
        Intent[] started = new Intent[1];
        TestData.await(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        mService = Robolectric.buildService(SQLiteSyncService.class, started[0]).create().startCommand(0, 1);
    }

    /** The activity that the given one started next, created and shown. */
    public <T extends Activity> T next(Activity from, Class<T> activityClass) throws InterruptedException {
        Intent[] started = new Intent[1];
        // the permission request is recorded as a started activity too: it has no component
        TestData.await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null && started[0].getComponent() != null);
        if (!started[0].getComponent().getClassName().equals(activityClass.getName()))
            throw new AssertionError("Started " + started[0].getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, started[0]).setup().get();
    }

    /** Waits for an alert and gives its message. */
    public static String awaitDialog() throws InterruptedException {
        TestData.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The user presses one of the shown alert's buttons. */
    public static void press(int button) {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        ShadowAlertDialog.reset();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void accept() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Ends the run as the end of the app's process would: its background work, the service, and
     * the start's static state.
     */
    public void stop() throws Exception {
        TestData.settle();
        if (mService != null)
            mService.destroy();
        SplashScreenActivity.setComprobarActualizaciones(false);
        Field receiver = SQLiteSyncApplication.class.getDeclaredField("mSQLiteSyncServiceStateReceiver");
        receiver.setAccessible(true);
        receiver.set(null, null);
    }
}

/*
 * Shows a configurable splash screen and makes the next screen wait on runtime permissions, a
 * caller-supplied listener and an optional update check. Styling, permissions, the listener and
 * the update flag are static, so they must be set through the static setters before the activity
 * is created, and they apply to every later instance. onCreate applies the styling, then either
 * calls finish(null) when there is no listener or checks permissions and runs the listener.
 * finish(Class) optionally runs the update check and then calls internalFinish, which opens the
 * chosen activity and closes the splash. The volatile mIsRunning flag is shared by the waiting
 * thread, the back key and every exit path.
 */
package com.aldatro.framework.ui.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aldatro.framework.R;
import com.aldatro.framework.asynchronous.ProgressDialogBackgroundTask;
import com.aldatro.framework.ui.app.AppVersionChecker;
import com.aldatro.framework.ui.dialogs.DialogMessage;
import com.aldatro.framework.ui.dialogs.OnClickDialogMessageButtonListener;

import java.util.ArrayList;
import java.util.Arrays;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Request code that lets onRequestPermissionsResult recognise this activity's own permission
     * prompt.
     */
    private static final int PERMISSIONS_REQUEST = 1001;

    /**
     * Resource ids default to 0, and onCreate applies only values greater than 0, so an unset id
     * keeps what the layout defines.
     */
    private static int mLogoResId;
    private static int mCaptionResId;
    private static int mBackgroundColorResId;
    private static int mTextResId;
    private static int mTextColorResId;
    private static String mPermissionsToCheck[];
    private static OnSplashScreenActivityActionListener mListener;
    /**
     * When true, every call to finish(Class) runs the background update check before leaving.
     */
    private static boolean mComprobarActualizaciones;
    /**
     * Volatile because the waiting thread polls this flag while code on the UI thread clears it.
     */
    private volatile boolean mIsRunning;
    private Class<?> mActivityToNavigateClass;
    private TextView mTxtLoading;
    /**
     * Number of permissions actually requested. onRequestPermissionsResult compares it with the
     * number of results it receives.
     */
    private int mPermissionsToGrant;

    public static void setCaptionResId(int captionResId) {
        mCaptionResId = captionResId;
    }

    public static void setBackgroundColorResId(int backgroundColorResId) {
        mBackgroundColorResId = backgroundColorResId;
    }

    public static void setLogoResId(int logoResId) {
        mLogoResId = logoResId;
    }

    public static void setTextResId(int textResId) {
        mTextResId = textResId;
    }

    public static void setTextColorResId(int textColorResId) {
        mTextColorResId = textColorResId;
    }

    /**
     * Stores the caller's array itself, so later changes the caller makes to that array are seen
     * here.
     */
    public static void setPermissionsToCheck(String permissions[]) {
        mPermissionsToCheck = permissions;
    }

    public static void addPermissionsToCheck(String permissions[]) {
        // If no list exists yet, the given array is taken as-is, even when it is null. Otherwise
        // the two arrays are joined into a new one and duplicates are kept, so {A} plus {A, B}
        // gives {A, A, B}.
        if (mPermissionsToCheck == null)
            mPermissionsToCheck = permissions;
        else if (permissions != null) {
            ArrayList<String> someChecks = new ArrayList<>();
            for (String check : mPermissionsToCheck) {
                someChecks.add(check);
            }
            for (String check : permissions) {
                someChecks.add(check);
            }
            // The assignment inside the argument first creates the exactly sized array and makes
            // it the new mPermissionsToCheck; toArray then fills it.
            someChecks.toArray(mPermissionsToCheck = new String[someChecks.size()]);
        }
    }

    public static void setListener(OnSplashScreenActivityActionListener listener) {
        mListener = listener;
    }

    public static void setComprobarActualizaciones(boolean comprobarActualizaciones) {
        mComprobarActualizaciones = comprobarActualizaciones;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Oculta la barra de título
        getSupportActionBar().hide();

        // Muestra, si se indicó, el mensaje o caption
        mTxtLoading = findViewById(R.id.txtLoading);
        if (mCaptionResId > 0)
            ((TextView) findViewById(R.id.txtCaption)).setText(mCaptionResId);

        // Cambia, si se indicó, el color de fondo
        if (mBackgroundColorResId > 0)
            findViewById(R.id.llMain).setBackgroundResource(mBackgroundColorResId);

        // Cambia, si se indicó, el logo
        if (mLogoResId > 0) {
            ImageView logo = findViewById(R.id.imgLogo);
            // CENTER shows the logo at its own size, centred, without scaling.
            logo.setScaleType(ImageView.ScaleType.CENTER);
            logo.setImageResource(mLogoResId);
        }

        // Muestra, si se indicó, el mensaje
        if (mTextResId > 0)
            mTxtLoading.setText(getString(mTextResId));

        // Muestra, si se indicó, el color para el msnsaje
        if (mTextColorResId > 0)
            mTxtLoading.setTextColor(ContextCompat.getColor(this, mTextColorResId));

        // Aplica el nombre de la versión
        try {
            ((TextView) findViewById(R.id.txtVersion))
                    .setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
            // No hace nada por el momento
        }

        // Set before the listener or finish runs, so the back key is ignored until some exit path
        // clears the flag.
        mIsRunning = true;

        // With no listener there is nothing to wait for. finish(null) runs the update check if it
        // is enabled, then closes without opening another activity.
        if (mListener == null)
            finish(null);
        else
            checkPermissions();
    }

    /**
     * The listener runs on the UI thread. This thread then waits, sleeping 10 ms at a time, until
     * mIsRunning is cleared: by internalFinish, by leaving after the update dialog, or at destroy.
     * Interrupts do not end the wait.
     */
    private void runWaitingThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onAction(SplashScreenActivity.this);
                    }
                });

                while (mIsRunning)
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
            }
        }).start();
    }

    /**
     * The target class is stored first because, on the update path, internalFinish runs later from
     * the background callback or a dialog button. A null target closes the splash without
     * navigating.
     */
    public void finish(Class<?> activityToNavigateClass) {
        mActivityToNavigateClass = activityToNavigateClass;
        if (mComprobarActualizaciones)
            checkForUpdates();
        else
            internalFinish();
    }

    private void internalFinish() {
        // Clearing the flag lets the waiting thread's loop end.
        mIsRunning = false;
        mTxtLoading.setText("");
        if (mActivityToNavigateClass != null)
            startActivity(new Intent(this, mActivityToNavigateClass));
        // This is Activity.finish() with no arguments, not the finish(Class) overload above.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This request code is the store page opened from the update dialog. Returning from it
        // closes the splash without navigating.
        switch (requestCode) {
            case AppVersionChecker.GOOGLE_PLAY_ACTIVITY_REQUEST_CODE:
                mIsRunning = false;
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // A splash destroyed while its listener's work runs, as on rotation, ends its waiting
        // thread; the new instance starts its own.
        mIsRunning = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The flag stays set through the listener's work and the update check, so back is ignored
        // during both.
        if (!mIsRunning)
            finish();
    }

    public void checkForUpdates() {
        // The two callbacks are passed by method name, so these strings must match the method
        // names below. The string resource is the progress text shown meanwhile.
        ProgressDialogBackgroundTask.doInBackground(this, getSupportFragmentManager(),
                SplashScreenActivity.class, "backCallbackCheckForUpdates",
                "postCallbackCheckForUpdates", R.string.checkingForUpdates);
    }

    public Object backCallbackCheckForUpdates() throws Exception {
        // postCallbackCheckForUpdates treats an Exception passed to it as the error case, and
        // otherwise casts the data to this String[].
        return new AppVersionChecker(this).getCompleteAppVersionInfo();
    }

    public void postCallbackCheckForUpdates(Object providedData) throws Exception {
        // A failed check does not block start-up: the error dialog's positive button goes on to
        // internalFinish and the stored target. The negative button has no action.
        if (providedData instanceof Exception) {
            DialogMessage dialogMessage;

            dialogMessage = DialogMessage.prepareMessage(getString(R.string.error),
                    getString(R.string.errorCheckingForUpdates), null);

            dialogMessage.setOnClickDialogMessageButtonListener(new OnClickDialogMessageButtonListener() {
                @Override
                public void onPossitiveButtonClick() {
                    internalFinish();
                }

                @Override
                public void onNegativeButtonClick() {
                }
            });

            dialogMessage.show(getSupportFragmentManager(), "Message");

            return;
        }

        // Index 3 must parse as an integer, and UPDATE_IS_NECESSARY means an update is available;
        // anything else non-numeric throws. Index 0 is put into the update message.
        String appVersionInfo[] = (String[]) providedData;

        if (Integer.parseInt(appVersionInfo[3]) != AppVersionChecker.UPDATE_IS_NECESSARY)
            internalFinish();
        else {
            final DialogMessage dialogMessage = DialogMessage.prepareMessage(getString(R.string.warning),
                    String.format(getString(R.string.updateAvailable), appVersionInfo[0]), null);
            // Adds the second button, which closes the splash without updating.
            dialogMessage.setShowNegativeButton(true);

            dialogMessage.setOnClickDialogMessageButtonListener(new OnClickDialogMessageButtonListener() {
                @Override
                public void onPossitiveButtonClick() {
                    // Opens the store page for this package. The result arrives in
                    // onActivityResult with this request code.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(String.format("market://details?id=%s", getPackageName())));
                    startActivityForResult(intent, AppVersionChecker.GOOGLE_PLAY_ACTIVITY_REQUEST_CODE);
                }

                @Override
                public void onNegativeButtonClick() {
                    // Declining the update closes the splash without opening the stored target
                    // activity.
                    mIsRunning = false;
                    finish();
                }
            });

            dialogMessage.show(getSupportFragmentManager(), "Message");
        }
    }

    private void checkPermissions() {
        // Copies the configured list and removes each permission already granted; only the rest
        // are requested. With {CAMERA, LOCATION} configured and CAMERA granted, only LOCATION is
        // requested and mPermissionsToGrant becomes 1. When nothing is configured or everything is
        // granted, the listener runs at once.
        if (mPermissionsToCheck != null && mPermissionsToCheck.length > 0) {
            ArrayList<String> permissions = new ArrayList<>(Arrays.asList(mPermissionsToCheck));
            for (String permission : mPermissionsToCheck)
                if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED)
                    permissions.remove(permission);

            if (permissions.size() > 0) {
                mPermissionsToGrant = permissions.size();
                String somePermissions[] = new String[permissions.size()];
                permissions.toArray(somePermissions);
                // The answer arrives in onRequestPermissionsResult, which either starts the
                // waiting thread or gives up.
                ActivityCompat.requestPermissions(this, somePermissions, PERMISSIONS_REQUEST);
            }
            else
                runWaitingThread();
        }
        else
            runWaitingThread();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST) {
            // Only a full set of results is checked; any other count lets the splash go on
            boolean sePuedeContinuar = true;

            if (grantResults.length == mPermissionsToGrant) {
                boolean checkOk = true;
                // A single denial stops the splash. With 2 permissions requested and results
                // {granted, denied}, checkOk ends false.
                for (int i = 0; i < grantResults.length; i++)
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                        checkOk = false;
                sePuedeContinuar = checkOk;
            }

            if (sePuedeContinuar)
                runWaitingThread();
            else {
                // After the toast, finish(null) still runs the update check if it is enabled, but
                // never opens another activity.
                Toast.makeText(getApplicationContext(), getText(R.string.permissionsNotGranted), Toast.LENGTH_LONG).show();
                finish(null);
            }
        }
    }

}

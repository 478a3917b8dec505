/*
 * Sets up the application at startup: after the base class's onCreate, it sets the splash caption,
 * the sync service notification id and the main activity class. It also holds preference key
 * constants for other code to use.
 */
package com.aldatro.plancortevsproduccion.app;

import com.aldatro.framework.ui.app.SQLiteSyncApplication;
import com.aldatro.plancortevsproduccion.R;
import com.aldatro.plancortevsproduccion.activities.MainActivity;

public class App extends SQLiteSyncApplication {
	public final static int SQLITESYNCSERVICE_NOTIFICATION_ID = 1018;

	/**
	 * Keys are fully qualified so they do not clash with other entries in the same preferences
	 * store.
	 */
	public final static String DAYS_BEFORE_PREFERENCE = "com.aldatro.plancortevsproduccion.app.daysBefore";
	public final static String DEFAULT_MANAGER_PREFERENCE = "com.aldatro.plancortevsproduccion.app.default_manager";

	@Override
	public void onCreate() {
		super.onCreate();

		// Splash screen
		setSplashScreenCaptionResId(R.string.app_name);

		setSQLiteSyncServiceNotificationId(SQLITESYNCSERVICE_NOTIFICATION_ID);
		setMainActivity(MainActivity.class);
	}
}

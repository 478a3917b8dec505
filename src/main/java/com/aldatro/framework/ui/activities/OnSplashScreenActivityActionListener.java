/*
 * Callback that SplashScreenActivity runs on the UI thread, handing it the activity itself.
 */
package com.aldatro.framework.ui.activities;

public interface OnSplashScreenActivityActionListener {
    void onAction(SplashScreenActivity splashScreenActivity);
}

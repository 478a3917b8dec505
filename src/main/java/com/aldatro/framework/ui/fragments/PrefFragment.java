package com.aldatro.framework.ui.fragments;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.aldatro.framework.R;

/**
 * The framework's settings: the hosts, the sync period, LogCat, debug mode and the notification.
 * Subclasses add their own entries after calling this.
 */
public class PrefFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }
}

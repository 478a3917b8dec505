/*
 * Preference screen that runs the base PrefFragment setup first, then adds the entries from the
 * preferences_app XML resource.
 */
package com.aldatro.plancortevsproduccion.fragments;

import android.os.Bundle;

import com.aldatro.framework.ui.fragments.PrefFragment;
import com.aldatro.plancortevsproduccion.R;

public class AppPrefFragment extends PrefFragment {
    // --------------------------------------------------------------------------------------------
    // Overriden Methods
    // --------------------------------------------------------------------------------------------
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Called before adding the resource, so the base class setup is finished before the
        // preferences are added.
        super.onCreatePreferences(savedInstanceState, rootKey);

        addPreferencesFromResource(R.xml.preferences_app);
    }
}

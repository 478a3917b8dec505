/*
 * Activity whose only content is a PrefFragment, placed into android.R.id.content by a fragment
 * transaction in onCreate. The replace call removes any fragment already in that container.
 */
package com.aldatro.framework.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.aldatro.framework.ui.fragments.PrefFragment;

public class PrefActivity extends AppCompatActivity {

    private PrefFragment mPrefFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Instancia el objeto para crear el Fragment
        mPrefFragment = new PrefFragment();

        // Muestra el Fragment
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mPrefFragment).commit();
    }

}

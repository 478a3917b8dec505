package com.aldatro.framework.data.sqlite.sync.service.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.aldatro.framework.data.sqlite.sync.service.SQLiteSyncService;
import com.aldatro.framework.net.InternetConnectionChecker;

/**
 * BroadcastReceiver para arrancar el servicio de sincronización de bbdd si hay conexión a internet
 */
public class SQLiteSyncServiceStartServiceReceiver extends BroadcastReceiver {

    public SQLiteSyncServiceStartServiceReceiver(){
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The host to ping is a setting, so that a run can point it at a machine it reaches.
        String host = PreferenceManager.getDefaultSharedPreferences(context).getString(InternetConnectionChecker.HOST_TO_CHECK_PREFERENCE, InternetConnectionChecker.DEFAULT_HOST_TO_CHECK);
        InternetConnectionChecker icc = new InternetConnectionChecker(host, InternetConnectionChecker.DEFAULT_SLEEP_TIMEOUT, InternetConnectionChecker.DEFAULT_MAX_ELAPSED_TIME_CHECKING_CONNECTION);
        if (icc.check()){
            SQLiteSyncService.start(context);
        }
    }
}

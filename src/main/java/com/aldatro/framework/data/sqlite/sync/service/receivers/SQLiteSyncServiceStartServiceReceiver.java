package com.aldatro.framework.data.sqlite.sync.service.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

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
        InternetConnectionChecker icc = new InternetConnectionChecker();
        if (icc.check()){
            SQLiteSyncService.start(context);
        }
    }
}

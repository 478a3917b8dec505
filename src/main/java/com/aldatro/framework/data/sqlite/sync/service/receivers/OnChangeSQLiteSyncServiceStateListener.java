package com.aldatro.framework.data.sqlite.sync.service.receivers;

/**
 * Interfaz que debe implementar las actividades que deseen ser notificadas de los cambios en el estado del servicio de sincronización de bbdd
 */
public interface OnChangeSQLiteSyncServiceStateListener {
    public void onSyncStarted();
    public void onSyncEvent(String table, String action,String msg);
    public void onSyncCompleted(boolean error);
}

/*
 * Turns the sync service's lifecycle and progress broadcasts into notification updates and
 * listener callbacks, and keeps only broadcasts whose package-name extra matches this app's
 * package. A sync start posts an ongoing notification (on Android O and later it first creates a
 * channel named after the package), replaces the shared table map and calls onSyncStarted. Sync
 * events parse a "table#action" prefix into entries of that map. Completion cancels the
 * notification and reports whether the prefix was exactly "[ERROR]". Call register() before the
 * broadcasts are expected and unregister() afterwards; the listener is optional and can be set at
 * any time.
 */
package com.aldatro.framework.data.sqlite.sync.service.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.aldatro.framework.R;
import com.aldatro.framework.data.wrappers.Item;

import java.util.Hashtable;

/**
 * BroadcastReceiver para determinar cuando se crea o destruye el servicio de sincronización de bbdd
 * y los cambios de estado de la sincronización
 */
public class SQLiteSyncServiceStateReceiver extends BroadcastReceiver {

    private Context mContext;
    /**
     * A value of 0 turns off all notification handling, because every notification step checks for
     * a value greater than 0.
     */
    private int mNotificationId;
    private OnChangeSQLiteSyncServiceStateListener mOnChangeSQLiteSyncServiceStateListener;

    /**
     * Static, so it is shared by every instance; it is keyed by trimmed table name, and a later
     * event for the same table overwrites the earlier item, which keeps only the latest message as
     * its tag.
     */
    public static Hashtable<String, Item> mSynchronizingTables = new Hashtable<>();

    public void setOnChangeSQLiteSyncServiceStateListener(OnChangeSQLiteSyncServiceStateListener listener) {
        this.mOnChangeSQLiteSyncServiceStateListener = listener;
    }

    public SQLiteSyncServiceStateReceiver(Context context, int notificationId) {
        super();
        mContext = context;
        mNotificationId = notificationId;
        // Negative ids are clamped to 0, which turns notifications off instead of posting under a
        // negative id.
        if (mNotificationId < 0) mNotificationId = 0;
    }

    public void register() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.aldatro.framework.data.sqlite.sync.service.SQLiteSyncService.ACTION_SERVICE_CREATED");
        intentFilter.addAction("com.aldatro.framework.data.sqlite.sync.service.SQLiteSyncService.ACTION_SERVICE_DESTROYED");

        intentFilter.addAction("com.aldatro.framework.data.sqlite.sync.SQLiteSync.ACTION_SYNC_STARTED");
        intentFilter.addAction("com.aldatro.framework.data.sqlite.sync.SQLiteSync.ACTION_SYNC_COMPLETED");
        intentFilter.addAction("com.aldatro.framework.data.sqlite.sync.SQLiteSync.ACTION_SYNC_EVENT");

        // Registered as not exported, so broadcasts sent by other apps do not reach this receiver.
        ContextCompat.registerReceiver(mContext, this, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void unregister() {
        // Must be paired with an earlier register() on the same context; Android throws
        // IllegalArgumentException for a receiver that is not registered.
        mContext.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String packageName = extras.getString("com.aldatro.framework.content.BroadcastSender.NOTIFICATION_ACTION_EXTRA_PACKAGE_NAME");
        String extra = extras.getString("com.aldatro.framework.content.BroadcastSender.NOTIFICATION_ACTION_EXTRA_PREFIX");
        String msg = extras.getString("com.aldatro.framework.content.BroadcastSender.NOTIFICATION_ACTION_EXTRA_MESSAGE");
        // A null or different package name fails this check, so those broadcasts are ignored.
        if (mContext.getPackageName().equals(packageName)) {
            // Get action type
            String action = intent.getAction();

            switch (action) {
                case "com.aldatro.framework.data.sqlite.sync.service.SQLiteSyncService.ACTION_SERVICE_CREATED":
                case "com.aldatro.framework.data.sqlite.sync.service.SQLiteSyncService.ACTION_SERVICE_DESTROYED":
                    // Both service creation and service destruction only remove any leftover sync
                    // notification.
                    if (mNotificationId > 0) {
                        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
                        notificationManager.cancel(mNotificationId);
                    }
                    break;

                case "com.aldatro.framework.data.sqlite.sync.SQLiteSync.ACTION_SYNC_STARTED":
                    // Update ongoing notification
                    if (mNotificationId > 0) {
                        // The channel id is the package name, the same string used when the
                        // channel is created below.
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, packageName);
                        builder.setSmallIcon(android.R.drawable.stat_notify_sync);
                        builder.setTicker(mContext.getString(R.string.databaseSynchronizationStarted));
                        builder.setContentTitle(mContext.getString(R.string.databaseSynchronization));
                        builder.setContentText(mContext.getString(R.string.synchronizing) + ": " + packageName);
                        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                        builder.setOngoing(true);

                        // Notification channels exist only from Android O; creating one again with
                        // an existing id does not add a duplicate.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationChannel channel = new NotificationChannel(packageName, packageName, NotificationManager.IMPORTANCE_DEFAULT);
                            channel.setDescription(mContext.getString(R.string.synchronizing) + ": " + packageName);
                            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.createNotificationChannel(channel);
                        }

                        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
                        notificationManager.notify(mNotificationId, builder.build());
                    }

                    // The map is replaced rather than cleared, so code still holding the old
                    // reference keeps the previous run's entries.
                    mSynchronizingTables = new Hashtable<String, Item>();

                    if (mOnChangeSQLiteSyncServiceStateListener != null) {
                        mOnChangeSQLiteSyncServiceStateListener.onSyncStarted();
                    }
                    break;

                case "com.aldatro.framework.data.sqlite.sync.SQLiteSync.ACTION_SYNC_COMPLETED":
                    // Cancel ongoing notification
                    if (mNotificationId > 0) {
                        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
                        notificationManager.cancel(mNotificationId);
                    }

                    if (mOnChangeSQLiteSyncServiceStateListener != null) {
                        // Any prefix other than exactly "[ERROR]", such as "[OK]" or "error",
                        // counts as success.
                        mOnChangeSQLiteSyncServiceStateListener.onSyncCompleted(extra.equals("[ERROR]"));
                    }
                    break;

                case "com.aldatro.framework.data.sqlite.sync.SQLiteSync.ACTION_SYNC_EVENT":
                    // The prefix has the form "table#action"
                    String tableName = "";
                    String eventAction = extra;
                    // "clientes#insert" gives table "clientes" and action "insert". "abc",
                    // "clientes#" (Java's split drops the trailing empty part) and "a#b#c" do not
                    // split into exactly two parts, so table stays "" and the action is the whole
                    // prefix. " #x" trims to an empty table name, so it is not stored.
                    String[] tmp = extra.split("#");
                    if (tmp.length == 2) {
                        tableName = tmp[0].trim();
                        eventAction = tmp[1];
                        if (tableName.length() > 0){
                            Item item = new Item();
                            item.setId(tableName);
                            item.setName(tableName);
                            item.setTag(msg);
                            mSynchronizingTables.put(tableName, item);
                        }
                    }

                    if (mOnChangeSQLiteSyncServiceStateListener != null) {
                        // The listener receives an empty table name whenever the prefix did not
                        // parse into a table.
                        mOnChangeSQLiteSyncServiceStateListener.onSyncEvent(tableName, eventAction, msg);
                    }
                    break;
            }
        }
    }
}

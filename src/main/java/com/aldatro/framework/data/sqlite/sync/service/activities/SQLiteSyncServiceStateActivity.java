/*
 * Shows the synchronization service's state: at creation it reads the live state from the running
 * service when a synchronization is ongoing, and otherwise reloads the last saved run from the
 * private file "last_sqlitesync". It then registers a state receiver whose callbacks keep the
 * state label, the event label and one row per table up to date. Table rows are built from the
 * receiver's static mSynchronizingTables table. Two hashtables keyed by table name keep one view
 * and one position per table, so repeated events update the same row instead of adding new ones.
 */
package com.aldatro.framework.data.sqlite.sync.service.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldatro.framework.R;
import com.aldatro.framework.data.sqlite.sync.service.SQLiteSyncService;
import com.aldatro.framework.data.sqlite.sync.service.receivers.OnChangeSQLiteSyncServiceStateListener;
import com.aldatro.framework.data.sqlite.sync.service.receivers.SQLiteSyncServiceStateReceiver;
import com.aldatro.framework.data.wrappers.Item;
import com.aldatro.framework.ui.util.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * The SQLiteSyncServiceStateActivity is an activity that displays the SQLiteSyncService status.
 *
 */

public class SQLiteSyncServiceStateActivity
        extends AppCompatActivity
        implements OnChangeSQLiteSyncServiceStateListener {

    /** Receiver */
    private SQLiteSyncServiceStateReceiver mSQLiteSyncServiceStateReceiver;

    /** Layout widgets */
    private CheckBox mChkOnlyPush;
    private TextView mLblState;
    private TextView mLblEvent;
    private LinearLayout mLlTables;

    /** Other vars */
    private Hashtable<String, View> mSynchronizingTablesViews;
    /**
     * Holds each table's row position, counted from 1; its size gives the next free position.
     */
    private Hashtable<String, Integer > mSynchronizingTablesViewPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show the layout
        setContentView(R.layout.activity_sqlite_sync_service_state);

        mChkOnlyPush = findViewById(R.id.chkOnlyPush);
        mLblState = findViewById(R.id.lblState);
        mLblEvent = findViewById(R.id.lblEvent);
        mLlTables = findViewById(R.id.llTables);

        // Instances the vars
        mSynchronizingTablesViews = new Hashtable<>();
        mSynchronizingTablesViewPosition = new Hashtable<>();

        // Get the instance of the SQLite Sync Service
        SQLiteSyncService sqLiteSyncService = SQLiteSyncService.getInstance();

        // Show the status of service
        if (sqLiteSyncService != null && sqLiteSyncService.isSynchronizing()) {
            mLblState.setText(sqLiteSyncService.getLastSynchronizationState());
            mLblEvent.setText(getString(R.string.synchronizing));
        } else {
            // Without an ongoing synchronization, the last saved run is shown; any exception while
            // reading ends the reading with no message and leaves the labels as they stand.
            BufferedReader bufferedReader = null;

            try {
                String event = "";
                String line;
                int i = 0;

                bufferedReader = new BufferedReader(new InputStreamReader(openFileInput("last_sqlitesync")));

                // The first line is the state, the rest are the events
                while ((line = bufferedReader.readLine()) != null) {
                    if (i == 0)
                        mLblState.setText(line);
                    else
                        event += line + '\n';

                    ++i;
                }

                // For a file with the lines S, a and b, the state label shows S and the event
                // label shows "a\nb\n".
                mLblEvent.setText(event);
                renderSynchronizingTables();
            } catch (Exception e) {
            } finally {
                try {
                    if (bufferedReader != null)
                        bufferedReader.close();
                } catch (Exception e) {
                }
            }
        }

        // Create the SQLite Sync Service state receiver
        mSQLiteSyncServiceStateReceiver = new SQLiteSyncServiceStateReceiver(this, 0);
        mSQLiteSyncServiceStateReceiver.setOnChangeSQLiteSyncServiceStateListener(this);
        // onDestroy unregisters this receiver, so each registration made here is paired with one
        // unregistration.
        mSQLiteSyncServiceStateReceiver.register();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates an XML menu definition
        getMenuInflater().inflate(R.menu.menu_activity_sqlite_sync_service_state, menu);
        return true;
    }

    /**
     * Every menu item does the same thing: with no running service, start() only starts the
     * service and ignores the checkbox; with an idle running service, it runs one synchronization
     * on a new thread, push only when the box is checked.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Begins immediately a single synchronization
        SQLiteSyncService.start(this, mChkOnlyPush.isChecked());
        return true;
    }

    @Override
    protected void onDestroy() {
        mSQLiteSyncServiceStateReceiver.unregister();
        super.onDestroy();
    }

    /**
     * renderSynchronizingTables uses the
     * mSynchronizingTables hash table of the
     * SQLiteSyncServiceStateReceiver class
     * to render a view for each table being
     * synchronized
     */
    private void renderSynchronizingTables() {
        // Clearing both tables and the layout first makes every table inflate afresh, with
        // positions restarting at 1.
        mSynchronizingTablesViews.clear();
        mSynchronizingTablesViewPosition.clear();
        mLlTables.removeAllViews();

        // The key set is copied before the loop, so rendering never walks the receiver's live
        // table, and the row order follows HashSet iteration.
        if (SQLiteSyncServiceStateReceiver.mSynchronizingTables != null) {
            // Retrieves the synchronizing tables keys
            HashSet<String> tableNames = new HashSet<>(SQLiteSyncServiceStateReceiver.mSynchronizingTables.keySet());

            // Render the layout
            for (String tableName : tableNames)
                renderSynchronizingTable(tableName);
        }
    }

    /**
     * renderSynchronizingTable method uses the
     * mSynchronizingTables hash table of the
     * SQLiteSyncServiceStateReceiver class
     * to find and render the view of tableName
     * table
     */
    private void renderSynchronizingTable(String tableName) {
        if (SQLiteSyncServiceStateReceiver.mSynchronizingTables != null) {
            // Retrieves the item of tableName
            Item itTable = SQLiteSyncServiceStateReceiver.mSynchronizingTables.get(tableName);

            if (itTable != null) {
                View viewItem = mSynchronizingTablesViews.get(tableName);

                // A view is inflated only for a table without one; later calls just replace its
                // event text.
                if (viewItem == null) {
                    // With two rows already placed, the next table gets position 3, which selects
                    // its alternating background color.
                    int position = mSynchronizingTablesViewPosition.size() + 1;

                    viewItem = LayoutInflater.from(this).inflate(R.layout.sqlitesync_item_layout, null);

                    mSynchronizingTablesViews.put(tableName, viewItem);
                    mSynchronizingTablesViewPosition.put(tableName, position);

                    viewItem.setBackgroundColor(Utils.getListItemAlternateBackColor(this, position));

                    ((TextView) viewItem.findViewById(R.id.lblTableName)).setText(itTable.getName());

                    mLlTables.addView(viewItem);
                }

                // Set event
                ((TextView) viewItem.findViewById(R.id.lblEvent)).setText(itTable.getTag().toString());
            }
        }
    }

    @Override
    public void onSyncStarted() {
        // getInstance() returns null once the service has been destroyed, so a null check guards
        // the state label.
        SQLiteSyncService sqLiteSyncService = SQLiteSyncService.getInstance();
        mLblState.setText(sqLiteSyncService == null ? "" : sqLiteSyncService.getLastSynchronizationState());
        mLblEvent.setText(getString(R.string.synchronizing));

        renderSynchronizingTables();
    }

    @Override
    public void onSyncEvent(String tableName, String eventType, String eventMessage) {
        // An empty table name marks a service-wide event, which goes to the main event label.
        if (tableName.length() == 0)
            mLblEvent.setText(eventMessage);
        else {
            // With no rows yet, for example when the activity opened during a synchronization and
            // skipped rendering, every known table is rendered before this one is updated.
            if (mSynchronizingTablesViews.size() == 0)
                renderSynchronizingTables();

            renderSynchronizingTable(tableName);

        }
    }

    @Override
    public void onSyncCompleted(boolean hasError) {
        // Completion refreshes only the two labels; table rows keep their last event text until
        // the next start re-renders them.
        SQLiteSyncService sqLiteSyncService = SQLiteSyncService.getInstance();
        mLblState.setText(sqLiteSyncService == null ? "" : sqLiteSyncService.getLastSynchronizationState());
        mLblEvent.setText(sqLiteSyncService == null ? "" : sqLiteSyncService.getLastSynchronizationEvents());
    }

}

/*
 * Shows the app's preference screen and fills its default-manager list from the local SQLite
 * database. onCreate commits AppPrefFragment and then starts a background load through
 * ProgressDialogBackgroundTask, passing the two callback names as strings.
 * backCallbackCargaEncargados returns the manager ids and names as two parallel arrays.
 * postCallbackCargaEncargados either shows the error in a dialog or installs those arrays on the
 * ListPreference.
 */
package com.aldatro.plancortevsproduccion.activities;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;

import com.aldatro.framework.asynchronous.ProgressDialogBackgroundTask;
import com.aldatro.framework.data.sqlite.SQLiteHelper;
import com.aldatro.framework.ui.dialogs.DialogMessage;
import com.aldatro.framework.util.Utils;
import com.aldatro.plancortevsproduccion.R;
import com.aldatro.plancortevsproduccion.fragments.AppPrefFragment;

import java.util.ArrayList;

public class AppPrefActivity extends AppCompatActivity {

    private AppPrefFragment mPrefFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferencias
        mPrefFragment = new AppPrefFragment();

        // Replaces the whole content view with the preference fragment; the post callback later
        // reaches this same instance through mPrefFragment.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mPrefFragment).commit();

        // Carga encargados para que los pueda seleccionar el usuario
        ProgressDialogBackgroundTask.doInBackground(
                this,
                getSupportFragmentManager(),
                AppPrefActivity.class,
                "backCallbackCargaEncargados",
                "postCallbackCargaEncargados");
    }

    /**
     * Runs as the background step, so its name must stay equal to the string passed in onCreate.
     * Managers are workers whose complementary datum ENC is SI. A union adds a row with id 0 and
     * the none text, and the rows are ordered by Orden, then by name: the none row (Orden 0) comes
     * first and managers (Orden 1) follow alphabetically.
     */
    public Object backCallbackCargaEncargados() throws Exception {
        SQLiteDatabase database = null;
        Cursor cursor = null;

        try {
            SQLiteHelper helper = SQLiteHelper.createInstance(this);
            database = helper.getReadableDatabase();

            // Slot 0 holds the ids (entry values) and slot 1 the display names (entries), in the
            // same row order.
            Object[] result = new Object[2];

            String query = "SELECT" +
                    "\t\tT.Id, LTRIM(RTRIM(S.Nombre)) || ' ' || LTRIM(RTRIM(S.PrimerApellido)) || ' ' || LTRIM(RTRIM(S.SegundoApellido)) Nombre, 1 Orden" +
                    " FROM" +
                    "\t\tTrabajadores T" +
                    "            JOIN Sujetos S ON S.Id = T.Id_Sujeto" +
                    "            JOIN TrabajadoresDatosComplementarios TDC ON TDC.Id = T.Id" +
                    " WHERE" +
                    "\t\tLTRIM(RTRIM(TDC.Codigo)) = 'ENC'" +
                    " \t\t\tAND LTRIM(RTRIM(TDC.Valor)) = 'SI'" +
                    " UNION" +
                    " SELECT" +
                    "\t\t0, @ninguno@, 0" +
                    " ORDER BY" +
                    "\t3, 2";

            // Replaces the placeholder with the localized none string, formatted by SQLiteHelper
            // as a TEXT value so it can sit in the SELECT list.
            query = query.replace("@ninguno@", SQLiteHelper.getFormattedData(getString(R.string.none), "TEXT"));

            String [] tables = new String[]{"Trabajadores", "Sujetos", "TrabajadoresDatosComplementarios"};

            cursor = helper.getCursor(database, query, tables);

            ArrayList<String> entries = new ArrayList<>();
            ArrayList<String> entryValues = new ArrayList<>();

            // A null or empty cursor leaves both lists empty, so the preference gets empty arrays.
            if (cursor != null && cursor.moveToFirst()){
                do {
                    entryValues.add(cursor.getString(0));
                    entries.add(cursor.getString(1));
                } while (cursor.moveToNext());
            }

            String[] entryValuesArray = new String[entryValues.size()];
            String[] entriesArray = new String[entries.size()];

            entryValues.toArray(entryValuesArray);
            entries.toArray(entriesArray);

            result[0] = entryValuesArray;
            result[1] = entriesArray;

            return result;
        }finally {
            // Cursor and database are closed whether the query succeeded or threw.
            if (cursor != null && !cursor.isClosed()){
                cursor.close();
            }

            if (database != null){
                database.close();
            }
        }
    }

    /**
     * Receives either the Object[] from backCallbackCargaEncargados or an Exception; a null result
     * does nothing.
     */
    public void postCallbackCargaEncargados(Object result) throws Exception{
        if (result != null) {
            if (result instanceof Exception) {
                final DialogMessage dlg = DialogMessage.prepareMessage(getString(R.string.error), Utils.getExceptionCause((Exception)result), null);

                dlg.show(getSupportFragmentManager(), "Message");
            }else{

                Object[] resultado = (Object[])result;

                // MainActivity reads this key with the default "0", which matches the none row's
                // id 0, so choosing none makes it list every manager.
                ListPreference lstDefaultManager = mPrefFragment.findPreference("com.aldatro.plancortevsproduccion.app.default_manager");

                // Entry values are what the preference stores and entries are what the user sees;
                // both come from the same rows, so positions line up.
                lstDefaultManager.setEntryValues((String [])resultado[0]);
                lstDefaultManager.setEntries((String [])resultado[1]);
            }
        }
    }
}

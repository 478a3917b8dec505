/*
 * Shows the cutting plans for a date and manager, fetched online, and expands a plan to show its
 * production. onCreate sets today's date and starts the manager load, whose post callback attaches
 * the spinner adapter. Choosing a manager, changing the date, toggling either filter or pressing
 * refresh then reloads the plans. Every load goes through doInBackground: the back callback builds
 * a new adapter into a field, and the post callback attaches it or shows the exception in a
 * dialog. A plan's production is stored on that plan's item and shown by expanding its row.
 */
package com.aldatro.plancortevsproduccion.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.aldatro.framework.asynchronous.ProgressDialogBackgroundTask;
import com.aldatro.framework.data.sqlite.SQLiteHelper;
import com.aldatro.framework.data.sqlite.sync.service.activities.SQLiteSyncServiceStateActivity;
import com.aldatro.framework.ui.dialogs.DialogMessage;
import com.aldatro.framework.util.Utils;
import com.aldatro.plancortevsproduccion.Const;
import com.aldatro.plancortevsproduccion.R;
import com.aldatro.plancortevsproduccion.app.App;
import com.aldatro.plancortevsproduccion.data.adapters.AdaptadorEncargados;
import com.aldatro.plancortevsproduccion.data.adapters.AdaptadorPlanCorte;
import com.aldatro.plancortevsproduccion.data.wrappers.Encargado;
import com.aldatro.plancortevsproduccion.data.wrappers.PlanCorte;
import com.aldatro.plancortevsproduccion.data.wrappers.Produccion;
import com.aldatro.plancortevsproduccion.soap.ERPAgroDataBaseProxyWebServiceHelper;

import java.util.Date;

public class MainActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener{

    private Button mBtnSeleccionarFecha;

    /**
     * Date shown on the button; the plan query and the date picker both start from it.
     */
    private Date mFechaSeleccionada;
    /**
     * Manager chosen in the spinner; it is null until the first selection, and plans are then
     * queried with an empty code.
     */
    private Encargado mEncargadoSeleccionado;

    /**
     * Position of the plan row whose production is being loaded; -1 when none, and reset by
     * postCallbackCargaProduccion.
     */
    private int mIndexPlanCorteSeleccionado;

    private ERPAgroDataBaseProxyWebServiceHelper mDataBaseProxy;

    private AdaptadorEncargados mAdaptadorEncargados;
    /**
     * Rebuilt by each plan load in the background and only attached to the list in the post
     * callback.
     */
    private AdaptadorPlanCorte mAdaptadorPlanCorte;

    private ListView mLstPlanCorte;
    /**
     * True restricts plans to the selected date; false widens the window by the days-before
     * preference.
     */
    private boolean mFiltroFechaPlanCorte;
    /**
     * When true the plan query's last argument is 1, otherwise 0.
     */
    private boolean mFiltroFinalizadasPlanCorte;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mDataBaseProxy = new ERPAgroDataBaseProxyWebServiceHelper();

        mIndexPlanCorteSeleccionado = -1;

        // Selección de fecha plan de corte y producción
        mBtnSeleccionarFecha = findViewById(R.id.btnSeleccionarFecha);

        // Starts with the date-only filter on, so the first plan query sends 0 days before.
        mFiltroFechaPlanCorte = true;

        // Sets both the field and the button text to today before anything reads
        // mFechaSeleccionada.
        actualizarFecha(Utils.getCurrentDate());

        // Carga de datos
        cargaEncargados();

        // Opens the framework date picker at the current date; the chosen date comes back through
        // onDateSet.
        mBtnSeleccionarFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.aldatro.framework.ui.dialogs.DatePickerDialog datePickerDialog = new com.aldatro.framework.ui.dialogs.DatePickerDialog();

                datePickerDialog.setOnDateSetListener(MainActivity.this);
                datePickerDialog.setDateToShow(mFechaSeleccionada.getTime());
                datePickerDialog.show(getSupportFragmentManager(), "dlgSelectDate");
            }
        });

        // Spinner de encargados
        Spinner cboEncargados = findViewById(R.id.cboEncargados);

        cboEncargados.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the chosen manager and reloads the plans for it.
                mEncargadoSeleccionado = (Encargado) parent.getAdapter().getItem(position);

                cargaPlanCorte();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // ¿Mostrar mensaje?
            }
        });

        // Botón actualizar datos
        findViewById(R.id.btnActualizarDatos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cargaPlanCorte();
            }
        });

        // Filtro de planes de corte por fecha o rango .- [fecha, hfecha + días antes]
        final CheckBox chkOnlySelectedDate  = findViewById(R.id.chkOnlySelectedDate);

        chkOnlySelectedDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the checkbox state at click time, so the field follows what is shown
                // before the reload.
                mFiltroFechaPlanCorte = chkOnlySelectedDate.isChecked();

                cargaPlanCorte();
            }
        });

        // Filtro de planes de corte finalizados
        final CheckBox chkFinalizadas  = findViewById(R.id.chkFinalizadas);

        chkFinalizadas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern for the finished-plans filter.
                mFiltroFinalizadasPlanCorte = chkFinalizadas.isChecked();

                cargaPlanCorte();
            }
        });

        // Plan de corte
        mLstPlanCorte = findViewById(R.id.lstPlanCorte);
        mLstPlanCorte.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A collapsed row starts a production load and is expanded only after that load
                // returns data. An already expanded row is passed straight to setExpanded and the
                // list is redrawn.
                if (!mAdaptadorPlanCorte.getExpanded(position)){
                    mIndexPlanCorteSeleccionado = position;

                    cargaProduccion();
                }else{
                    mAdaptadorPlanCorte.setExpanded(position);
                    mAdaptadorPlanCorte.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes this activity directly.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menú
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        Intent intent = null;

        // Each handled item starts its activity after the switch; unknown items go to the
        // superclass.
        switch (item.getItemId()){
            case R.id.action_settings:
                intent = new Intent(this, AppPrefActivity.class);
                break;
            case R.id.action_syncservicestate:
                intent = new Intent(this, SQLiteSyncServiceStateActivity.class);
                break;
            case R.id.action_production:
                // ProduccionActivity reads this static field in its onCreate for its spinner, so
                // it must be set before startActivity. It is still null if the manager load has
                // not finished.
                ProduccionActivity.mAdaptadorEncargados = mAdaptadorEncargados;
                intent = new Intent(this, ProduccionActivity.class);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        startActivity(intent);
        return true;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day){
        // Ignored unless the picker's view is on screen.
        if (view.isShown()){
            Date fecha = Utils.getDate(year, month, day);

            // Picking the date already shown (compareTo returns 0) neither updates the button nor
            // reloads.
            if (fecha.compareTo(mFechaSeleccionada) != 0){
                actualizarFecha(fecha);
                cargaPlanCorte();
            }
        }
    }

    private void actualizarFecha(Date fecha){
        mFechaSeleccionada = fecha;
        mBtnSeleccionarFecha.setText(Utils.convertDateToString(fecha, "dd/MM/yyyy"));
    }

    /**
     * Passes MainActivity.class and the method names as strings, so each name must stay equal to a
     * public method below.
     */
    private void doInBackground(String backCallbackName, String postCallbackName){
        ProgressDialogBackgroundTask.doInBackground(
                this,
                getSupportFragmentManager(),
                MainActivity.class,
                backCallbackName,
                postCallbackName);
    }

    // Encargados ----------------------------------------------------------------------------------
    private void cargaEncargados(){
        doInBackground("backCallbackCargaEncargados", "postCallbackCargaEncargados");
    }

    /**
     * Builds mAdaptadorEncargados off the UI thread; the spinner only receives it in
     * postCallbackCargaEncargados.
     */
    public Object backCallbackCargaEncargados() throws Exception {
        SQLiteDatabase database = null;

        try {
            SQLiteHelper helper = SQLiteHelper.createInstance(this);
            database = helper.getReadableDatabase();

            String query = null;
            Cursor cursor;

            // Preferencias
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

            // Same key that AppPrefActivity fills; "0" means no default manager was chosen.
            String defaultManager = preferences.getString("com.aldatro.plancortevsproduccion.app.default_manager", "0");

            // With no default, lists every worker whose ENC datum is SI, plus a placeholder row
            // (id 0, code ' ', name '(...)'), ordered by name. '(' sorts before letters, so the
            // placeholder normally leads.
            if (defaultManager.equals("0")){
                query = "SELECT" +
                        "\t\tT.Id, T.Codigo, LTRIM(RTRIM(S.Nombre)) || ' ' || LTRIM(RTRIM(S.PrimerApellido)) || ' ' || LTRIM(RTRIM(S.SegundoApellido)) Nombre" +
                        " FROM" +
                        "\t\tTrabajadores T" +
                        "            JOIN Sujetos S ON S.Id = T.Id_Sujeto" +
                        "            JOIN TrabajadoresDatosComplementarios TDC ON TDC.Id = T.Id" +
                        " WHERE" +
                        "\t\tLTRIM(RTRIM(TDC.Codigo)) = 'ENC'" +
                        " \t\t\tAND LTRIM(RTRIM(TDC.Valor)) = 'SI'" +
                        " UNION" +
                        " SELECT" +
                        "\t\t0, ' ', '(...)'" +
                        " ORDER BY" +
                        "\t3";

                cursor = helper.getCursor(database, query, new String[]{"Trabajadores", "Sujetos", "TrabajadoresDatosComplementarios"});
            }else{
                // With a default, only that worker is returned, so the spinner offers just that
                // manager.
                query = "SELECT" +
                        "\t\tT.Id, T.Codigo, LTRIM(RTRIM(S.Nombre)) || ' ' || LTRIM(RTRIM(S.PrimerApellido)) || ' ' || LTRIM(RTRIM(S.SegundoApellido)) Nombre" +
                        " FROM" +
                        "\t\tTrabajadores T" +
                        " \t\t\tJOIN Sujetos S ON S.Id = T.Id_Sujeto" +
                        " WHERE" +
                        "\t\tT.Id = @idEncargado@";

                // The stored id is inserted into the SQL text as it is.
                query = query.replace("@idEncargado@", defaultManager);

                cursor = helper.getCursor(database, query, new String[]{"Trabajadores", "Sujetos"});
            }

            // getEncargados turns the cursor rows into Encargado items for the adapter.
            mAdaptadorEncargados = new AdaptadorEncargados(this, Encargado.getEncargados(cursor));

            // Any non-null value tells the post callback to attach the adapter.
            return 0;
        }finally {
            if (database != null){
                database.close();
            }
        }
    }

    public void postCallbackCargaEncargados(Object result) throws Exception{
        if (result != null) {
            if (result instanceof Exception) {
                final DialogMessage dlg = DialogMessage.prepareMessage(getString(R.string.error), Utils.getExceptionCause((Exception)result), null);

                dlg.show(getSupportFragmentManager(), "Message");
            }else{
                Spinner cboEncargados = findViewById(R.id.cboEncargados);

                cboEncargados.setAdapter(mAdaptadorEncargados);
            }
        }
    }
    //----------------------------------------------------------------------------------------------

    // Plan de corte -------------------------------------------------------------------------------
    private void cargaPlanCorte(){
        doInBackground("backCallbackCargaPlanCorte", "postCallbackCargaPlanCorte");
    }

    /**
     * Runs the online plan query from the current fields; the date is sent as dd/MM/yyyy text.
     */
    public Object backCallbackCargaPlanCorte() throws Exception {
        String fecha = Utils.convertDateToString(mFechaSeleccionada, "dd/MM/yyyy");

        int daysBefore = 0;

        // The date-only filter keeps daysBefore at 0. Otherwise the preference string is parsed:
        // the default "5" gives 5, and a non-numeric value makes parseInt throw.
        if (!mFiltroFechaPlanCorte){
            if (App.mPreferences.contains("com.aldatro.plancortevsproduccion.app.daysBefore")){
                daysBefore = Integer.parseInt(App.mPreferences.getString("com.aldatro.plancortevsproduccion.app.daysBefore", Const.DEFAULT_DAYS_BEFORE));
            }else{
                daysBefore = Integer.parseInt(Const.DEFAULT_DAYS_BEFORE);
            }
        }

        // Before any manager is selected, the code sent is empty.
        String codigoEncargado = mEncargadoSeleccionado != null ? mEncargadoSeleccionado.mCodigo : "";

        // Read from the old adapter before the next line replaces it. mIndexPlanCorteSeleccionado
        // is -1 except while a production load is pending, so this usually sends 0.
        int idPlanCorte = mIndexPlanCorteSeleccionado >= 0 ? mAdaptadorPlanCorte.getItem(mIndexPlanCorteSeleccionado).mIdPlanCorte : 0;

        mAdaptadorPlanCorte = new AdaptadorPlanCorte(this, PlanCorte.getPlanCorte(
                mDataBaseProxy.getPlanCorteOnline(fecha, daysBefore, codigoEncargado, idPlanCorte, mFiltroFinalizadasPlanCorte ? 1 : 0)));

        return 0;
    }

    public void postCallbackCargaPlanCorte(Object result) throws Exception{
        if (result != null) {
            if (result instanceof Exception) {
                final DialogMessage dlg = DialogMessage.prepareMessage(getString(R.string.error), Utils.getExceptionCause((Exception)result), null);

                dlg.show(getSupportFragmentManager(), "Message");
            }else{
                mLstPlanCorte.setAdapter(mAdaptadorPlanCorte);
            }
        }
    }
    //----------------------------------------------------------------------------------------------

    // Produción -----------------------------------------------------------------------------------
    private void cargaProduccion(){
        doInBackground("backCallbackCargaProduccion", "postCallbackCargaProduccion");
    }

    /**
     * Uses the row chosen in the click handler; the index is still set because the post callback
     * resets it only afterwards.
     */
    public Object backCallbackCargaProduccion() throws Exception {
        PlanCorte planCorte = mAdaptadorPlanCorte.getItem(mIndexPlanCorteSeleccionado);

        String fecha = Utils.convertDateToString(planCorte.mFechaCorte, "dd/MM/yyyy");

        // Production is stored on the PlanCorte item itself. The query uses the plan's cutting
        // date, manager, family, group, article, expiry and load dates, with 0 as the second
        // argument.
        planCorte.mProduccion = Produccion.getProduccion(mDataBaseProxy.getProduccionOnline(fecha, 0,
                                                    planCorte.mCodigoEncargado,
                                                    planCorte.mIdFamilia,
                                                    planCorte.mIdGrupoConfeccion,
                                                    planCorte.mIdArticulo,
                                                    planCorte.mFechaCaducidad,
                                                    planCorte.mFechaCarga));

        return 0;
    }

    public void postCallbackCargaProduccion(Object result) throws Exception{
        try {
            if (result != null) {
                if (result instanceof Exception) {
                    final DialogMessage dlg = DialogMessage.prepareMessage(getString(R.string.error), Utils.getExceptionCause((Exception)result), null);

                    dlg.show(getSupportFragmentManager(), "Message");
                } else {
                    PlanCorte planCorte = mAdaptadorPlanCorte.getItem(mIndexPlanCorteSeleccionado);

                    // Only a plan with at least one production record is expanded; an empty result
                    // leaves the row collapsed.
                    if (planCorte.mProduccion != null && planCorte.mProduccion.length > 0){
                        mAdaptadorPlanCorte.setExpanded(mIndexPlanCorteSeleccionado);
                        mAdaptadorPlanCorte.notifyDataSetChanged();
                    }
                }
            }
        }finally {
            // Reset even after an error, so a later plan reload sends plan id 0.
            mIndexPlanCorteSeleccionado = -1;
        }
    }
    //----------------------------------------------------------------------------------------------
}

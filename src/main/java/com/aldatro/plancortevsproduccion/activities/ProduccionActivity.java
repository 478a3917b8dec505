/*
 * Shows grouped production for one manager between two dates, fetched online. The manager spinner
 * reuses the adapter that MainActivity puts in the static mAdaptadorEncargados before starting
 * this activity. Choosing a manager or changing either date reloads the data. Both date buttons
 * share one onDateSet, and mWhatFecha records which button opened the picker. Each load runs in
 * the background: backCallbackCargaProduccion builds a new adapter, and
 * postCallbackCargaProduccion attaches it or shows the exception in a dialog.
 */
package com.aldatro.plancortevsproduccion.activities;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.aldatro.framework.asynchronous.ProgressDialogBackgroundTask;
import com.aldatro.framework.ui.dialogs.DialogMessage;
import com.aldatro.framework.util.Utils;
import com.aldatro.plancortevsproduccion.Const;
import com.aldatro.plancortevsproduccion.R;
import com.aldatro.plancortevsproduccion.data.adapters.AdaptadorEncargados;
import com.aldatro.plancortevsproduccion.data.adapters.AdaptadorProduccionAgrupada;
import com.aldatro.plancortevsproduccion.data.wrappers.Encargado;
import com.aldatro.plancortevsproduccion.data.wrappers.ProduccionAgrupada;
import com.aldatro.plancortevsproduccion.soap.ERPAgroDataBaseProxyWebServiceHelper;

import java.util.ArrayList;
import java.util.Date;

public class ProduccionActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener{

    private Button mBtnFechaDesde;
    private Button mBtnFechaHasta;

    /**
     * Holds WHAT_FECHA_DESDE or WHAT_FECHA_HASTA, set just before a picker is shown so onDateSet
     * knows which date to change.
     */
    private int mWhatFecha;
    private Date mFechaDesde;
    private Date mFechaHasta;

    private Spinner mCboEncargados;
    /**
     * Static so MainActivity can hand over its manager adapter before startActivity; null if it
     * was never set.
     */
    public static AdaptadorEncargados mAdaptadorEncargados;
    private Encargado mEncargadoSeleccionado;

    private ListView mLstProduccion;
    private AdaptadorProduccionAgrupada mAdaptadorProduccionAgrupada;

    // Online
    private ERPAgroDataBaseProxyWebServiceHelper mDataBaseProxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produccion);

        // Online
        mDataBaseProxy = new ERPAgroDataBaseProxyWebServiceHelper();

        // Selección de fechas
        mBtnFechaDesde = findViewById(R.id.btnFechaDesde);

        mBtnFechaDesde.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before the dialog opens, because onDateSet reads it later.
                mWhatFecha = Const.WHAT_FECHA_DESDE;

                com.aldatro.framework.ui.dialogs.DatePickerDialog datePickerDialog = new com.aldatro.framework.ui.dialogs.DatePickerDialog();

                datePickerDialog.setOnDateSetListener(ProduccionActivity.this);
                datePickerDialog.setDateToShow(mFechaDesde.getTime());
                datePickerDialog.show(getSupportFragmentManager(), "dlgSelectDate");
            }
        });

        mBtnFechaHasta = findViewById(R.id.btnFechaHasta);

        mBtnFechaHasta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWhatFecha = Const.WHAT_FECHA_HASTA;

                com.aldatro.framework.ui.dialogs.DatePickerDialog datePickerDialog = new com.aldatro.framework.ui.dialogs.DatePickerDialog();

                datePickerDialog.setOnDateSetListener(ProduccionActivity.this);
                datePickerDialog.setDateToShow(mFechaHasta.getTime());
                datePickerDialog.show(getSupportFragmentManager(), "dlgSelectDate");
            }
        });

        // Both dates start at today, so the first range is a single day; this runs before any
        // picker reads mFechaDesde or mFechaHasta.
        actualizarFecha(Const.WHAT_FECHA_DESDE, Utils.getCurrentDate());
        actualizarFecha(Const.WHAT_FECHA_HASTA, Utils.getCurrentDate());

        // Spinner de encargados
        mCboEncargados = findViewById(R.id.cboEncargados);

        // The adapter is shared with MainActivity rather than loaded again.
        mCboEncargados.setAdapter(mAdaptadorEncargados);
        mCboEncargados.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a manager is what triggers the first production load.
                mEncargadoSeleccionado = (Encargado) parent.getAdapter().getItem(position);

                cargaProduccion();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // ¿Mostrar mensaje?
            }
        });

        // Lista para mostrar los datos de la búsqueda
        mLstProduccion = findViewById(R.id.lstProduccion);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day){
        // Ignored unless the picker's view is on screen.
        if (view.isShown()){
            Date fecha = Utils.getDate(year, month, day);

            // Compares with the date the open picker belongs to. For example, with mWhatFecha
            // equal to WHAT_FECHA_DESDE the new date is checked against mFechaDesde, and an
            // unchanged date does nothing.
            if (fecha.compareTo(mWhatFecha == Const.WHAT_FECHA_DESDE ? mFechaDesde : mFechaHasta) != 0){
                actualizarFecha(mWhatFecha, fecha);
                cargaProduccion();
            }
        }
    }

    private void actualizarFecha(int whatFecha, Date fecha){
        String textoFecha = Utils.convertDateToString(fecha, "dd/MM/yyyy");

        // Any value other than WHAT_FECHA_HASTA updates the from-date.
        if (whatFecha != Const.WHAT_FECHA_HASTA){
            mFechaDesde = fecha;

            mBtnFechaDesde.setText(textoFecha);
        }else{
            mFechaHasta = fecha;

            mBtnFechaHasta.setText(textoFecha);
        }
    }

    /**
     * Passes ProduccionActivity.class with the callback names as strings, so they must match the
     * public methods below.
     */
    private void doInBackground(String backCallbackName, String postCallbackName){
        ProgressDialogBackgroundTask.doInBackground(
                this,
                getSupportFragmentManager(),
                ProduccionActivity.class,
                backCallbackName,
                postCallbackName);
    }

    private void cargaProduccion(){
        doInBackground("backCallbackCargaProduccion", "postCallbackCargaProduccion");
    }

    public Object backCallbackCargaProduccion() throws Exception {
        // Both dates are sent as dd/MM/yyyy text, together with the selected manager's code.
        String fechaDesde = Utils.convertDateToString(mFechaDesde, "dd/MM/yyyy");
        String fechaHasta = Utils.convertDateToString(mFechaHasta, "dd/MM/yyyy");

        ArrayList<ProduccionAgrupada> produccion = ProduccionAgrupada.getProduccion(
                mDataBaseProxy.getProduccionOnlineEntreFechas(fechaDesde, fechaHasta, mEncargadoSeleccionado.mCodigo));

        // Built in the background and attached only in the post callback.
        mAdaptadorProduccionAgrupada = new AdaptadorProduccionAgrupada(this, produccion);

        // Any non-null value signals success to the post callback.
        return 0;
    }

    public void postCallbackCargaProduccion(Object result) throws Exception{
        if (result != null) {
            if (result instanceof Exception) {
                final DialogMessage dlg = DialogMessage.prepareMessage(getString(R.string.error), Utils.getExceptionCause((Exception)result), null);

                dlg.show(getSupportFragmentManager(), "Message");
            }else{
                mLstProduccion.setAdapter(mAdaptadorProduccionAgrupada);
            }
        }
    }
}

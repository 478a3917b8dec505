/*
 * Builds PlanCorte objects from rows given as column-name maps, copying each column into a field.
 * It converts text to int with Integer.parseInt and to Date with the pattern dd/MM/yyyy. The
 * mProduccion array is not set here and stays null until other code fills it.
 */
package com.aldatro.plancortevsproduccion.data.wrappers;

import com.aldatro.framework.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class PlanCorte {
    public int mIdPlanCorte;
    public String mCodigoEncargado;
    public int mIdFamilia;
    public String mNombreFamilia;
    public int mIdSubfamilia;
    public String mNombreSubfamilia;
    public int mIdGrupoConfeccion;
    public String mNombreGrupoConfeccion;
    public int mIdMarca;
    public String mNombreMarca;
    public int mIdArticulo;
    public String mNombreArticulo;
    public String mNombreCliente;
    public Date mFechaCorte;
    public String mFechaCarga;
    public int mDiaEnvio;
    public String mFechaCaducidad;
    public String mLote;
    public String mPrioridad;
    public int mNumeroEnvases;
    public String mComentarios;
    public int mIAnulado;
    public int mIAnterior;
    /**
     * Read from the column named "Produccion", not from a column with this field's name.
     */
    public int mNumeroEnvasesProducidos;


    /**
     * Left null by getPlanCorte.
     */
    public Produccion[] mProduccion;


    /**
     * Rows are fetched as data.get(i) for i from 0 to size minus 1, so the outer map must use the
     * keys 0 through n minus 1. A missing key or a missing column gives a null that fails on
     * toString with a NullPointerException. Text that is not a whole number fails in
     * Integer.parseInt with a NumberFormatException. Any such failure stops the whole call, so no
     * partial array is returned. Output order follows the row index.
     */
    public static PlanCorte[] getPlanCorte(Map<Integer, Map<String, Object>> data) throws Exception {
        ArrayList<PlanCorte> items = new ArrayList<>();

        Map<String, Object> row;
        PlanCorte item;
        for (int i = 0; i < data.size(); i++) {
            item = new PlanCorte();
            row = data.get(i);

            item.mIdPlanCorte = Integer.parseInt(row.get("IdPlanCorte").toString());
            item.mCodigoEncargado = row.get("CodigoEncargado").toString();
            item.mIdFamilia = Integer.parseInt(row.get("IdFamilia").toString());
            item.mNombreFamilia = row.get("NombreFamilia").toString();
            item.mIdSubfamilia = Integer.parseInt(row.get("IdSubfamilia").toString());
            item.mNombreSubfamilia = row.get("NombreSubfamilia").toString();
            item.mIdGrupoConfeccion = Integer.parseInt(row.get("IdGrupoConfeccion").toString());
            item.mNombreGrupoConfeccion = row.get("NombreGrupoConfeccion").toString();
            item.mIdMarca = Integer.parseInt(row.get("IdMarca").toString());
            item.mNombreMarca = row.get("NombreMarca").toString();
            item.mIdArticulo = Integer.parseInt(row.get("IdArticulo").toString());
            item.mNombreArticulo = row.get("NombreArticulo").toString();
            item.mNombreCliente = row.get("NombreCliente").toString();
            // Only FechaCorte is parsed into a Date; FechaCarga and FechaCaducidad are kept as
            // text.
            item.mFechaCorte = Utils.convertStringToDate(row.get("FechaCorte").toString(), "dd/MM/yyyy");
            item.mFechaCarga = row.get("FechaCarga").toString();
            item.mDiaEnvio = Integer.parseInt(row.get("DiaEnvio").toString());
            item.mFechaCaducidad = row.get("FechaCaducidad").toString();
            item.mLote = row.get("Lote").toString();
            item.mPrioridad = row.get("Prioridad").toString();
            item.mNumeroEnvases = Integer.parseInt(row.get("NumeroEnvases").toString());
            item.mComentarios = row.get("Comentarios").toString();
            // The I_Anulado and I_Anterior columns are stored as int, without conversion to
            // boolean.
            item.mIAnulado = Integer.parseInt(row.get("I_Anulado").toString());
            item.mIAnterior = Integer.parseInt(row.get("I_Anterior").toString());
            item.mNumeroEnvasesProducidos = Integer.parseInt(row.get("Produccion").toString());

            items.add(item);
        }

        PlanCorte[] datos = new PlanCorte[items.size()];
        items.toArray(datos);

        return datos;
    }
}

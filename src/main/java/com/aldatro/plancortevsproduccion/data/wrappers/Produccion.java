/*
 * Converts production rows, given as column-name maps, into a flat array of Produccion objects,
 * one per row and in row-index order. Most columns carry a "Produccion" suffix in the source row,
 * while CodigoEncargado, FechaProduccion and GradoCoincidencia do not. No name column is read for
 * the subfamily.
 */
package com.aldatro.plancortevsproduccion.data.wrappers;

import com.aldatro.framework.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class Produccion {
    public int mIdFamilia;
    public String mNombreFamilia;
    public int mIdSubfamilia;
    public int mIdGrupoConfeccion;
    public String mNombreGrupoConfeccion;
    public String mCodigoEncargado;
    public Date mFechaProduccion;
    public int mIdMarca;
    public String mNombreMarca;
    public int mIdArticulo;
    public String mNombreArticulo;
    public String mFechaCaducidad;
    public int mNumeroEnvases;
    /**
     * Taken from the GradoCoincidencia column as an int.
     */
    public int mGradoCoincidencia;

    /**
     * Expects the row keys 0 through n minus 1, just like PlanCorte.getPlanCorte. A missing column
     * throws a NullPointerException and non-numeric text throws a NumberFormatException, so one
     * bad row fails the whole conversion.
     */
    public static Produccion[] getProduccion(Map<Integer, Map<String, Object>> data) throws Exception {
        ArrayList<Produccion> items = new ArrayList<>();

        Map<String, Object> row;
        Produccion item;
        for (int i = 0; i < data.size(); i++) {
            item = new Produccion();
            row = data.get(i);

            item.mCodigoEncargado = row.get("CodigoEncargado").toString();
            // Parsed with the pattern dd/MM/yyyy.
            item.mFechaProduccion = Utils.convertStringToDate(row.get("FechaProduccion").toString(), "dd/MM/yyyy");
            item.mIdFamilia = Integer.parseInt(row.get("IdFamiliaProduccion").toString());
            item.mNombreFamilia = row.get("NombreFamiliaProduccion").toString();
            item.mIdSubfamilia = Integer.parseInt(row.get("IdSubfamiliaProduccion").toString());
            item.mIdGrupoConfeccion = Integer.parseInt(row.get("IdGrupoConfeccionProduccion").toString());
            item.mNombreGrupoConfeccion = row.get("NombreGrupoConfeccionProduccion").toString();
            item.mIdMarca = Integer.parseInt(row.get("IdMarcaProduccion").toString());
            item.mNombreMarca = row.get("NombreMarcaProduccion").toString();
            item.mIdArticulo = Integer.parseInt(row.get("IdArticuloProduccion").toString());
            item.mNombreArticulo = row.get("NombreArticuloProduccion").toString();
            item.mFechaCaducidad = row.get("FechaCaducidadProduccion").toString();
            item.mNumeroEnvases = Integer.parseInt(row.get("NumeroEnvasesProduccion").toString());
            item.mGradoCoincidencia = Integer.parseInt(row.get("GradoCoincidencia").toString());

            items.add(item);
        }

        Produccion[] datos = new Produccion[items.size()];
        items.toArray(datos);

        return datos;
    }
}

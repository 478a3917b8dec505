/*
 * Folds flat production rows into a three-level tree: groups keyed by family and garment group,
 * brands within each group, and articles within each brand. Each level uses a LinkedHashMap, so
 * every level keeps the order in which keys first appear. Rows that match at all three levels are
 * merged by adding their container counts, and totals are computed on demand by summing up the
 * tree.
 */
package com.aldatro.plancortevsproduccion.data.wrappers;

import com.aldatro.framework.util.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProduccionAgrupada {
    public String mCodigoEncargado;
    public int mIdFamilia;
    public String mNombreFamilia;
    public int mIdSubfamilia;
    public int mIdGrupoConfeccion;
    public String mNombreGrupoConfeccion;

    /**
     * Keyed by Marca.getKey, the brand id as a string.
     */
    public LinkedHashMap<String, Marca> mMarcas;

    public ProduccionAgrupada() {
        mCodigoEncargado = "0";

        mIdFamilia = 0;
        mNombreFamilia = "";

        mIdSubfamilia = 0;

        mIdGrupoConfeccion = 0;
        mNombreGrupoConfeccion = "";

        mMarcas = new LinkedHashMap<>();
    }

    /**
     * Only family and garment group form the key. Rows that differ in subfamily or CodigoEncargado
     * fall into the group created by the first row seen.
     */
    public String getKey() {
        return mIdFamilia + "|" + mIdGrupoConfeccion;
    }

    /**
     * Sums Marca.getNumeroEnvases over all brands; with no brands it returns 0.
     */
    public int getNumeroEnvases() {
        int total = 0;

        for (Marca marca: mMarcas.values())
            total += marca.getNumeroEnvases();

        return total;
    }

    /**
     * Rows are read as data.get(i) for i from 0 to size minus 1.
     */
    public static ArrayList<ProduccionAgrupada> getProduccion(Map<Integer, Map<String, Object>> data) throws Exception {
        LinkedHashMap<String, ProduccionAgrupada> items = new LinkedHashMap<>();

        Map<String, Object> row;
        String key;
        ProduccionAgrupada produccion;
        for (int i = 0; i < data.size(); i++) {
            produccion = new ProduccionAgrupada();
            row = data.get(i);

            produccion.mCodigoEncargado = row.get("CodigoEncargado").toString();
            produccion.mIdFamilia = Integer.parseInt(row.get("IdFamiliaProduccion").toString());
            produccion.mNombreFamilia = row.get("NombreFamiliaProduccion").toString();
            produccion.mIdSubfamilia = Integer.parseInt(row.get("IdSubfamiliaProduccion").toString());
            produccion.mIdGrupoConfeccion = Integer.parseInt(row.get("IdGrupoConfeccionProduccion").toString());
            produccion.mNombreGrupoConfeccion = row.get("NombreGrupoConfeccionProduccion").toString();

            key = produccion.getKey();

            // For example, rows with family 3 and group 7 share the key "3|7" and therefore the
            // same group object.
            if (items.containsKey(key))
                produccion = items.get(key);
            else
                items.put(key, produccion);

            // The same find-or-insert step is repeated one level down, by brand id, inside the
            // chosen group.
            Marca marca = new Marca();
            marca.mIdMarca = Integer.parseInt(row.get("IdMarcaProduccion").toString());
            marca.mNombreMarca = row.get("NombreMarcaProduccion").toString();

            key = marca.getKey();

            if (produccion.mMarcas.containsKey(key))
                marca = produccion.mMarcas.get(key);
            else
                produccion.mMarcas.put(key, marca);

            // FechaProduccion is kept both as raw text, used in the key, and as a Date parsed with
            // dd/MM/yyyy.
            Articulo articulo = new Articulo();

            articulo.mIdArticulo = Integer.parseInt(row.get("IdArticuloProduccion").toString());
            articulo.mNombreArticulo = row.get("NombreArticuloProduccion").toString();

            articulo.mFechaProduccionStr = row.get("FechaProduccion").toString();
            articulo.mFechaProduccion = Utils.convertStringToDate(articulo.mFechaProduccionStr, "dd/MM/yyyy");
            articulo.mFechaCaducidad = row.get("FechaCaducidadProduccion").toString();
            articulo.mNumeroEnvases = Integer.parseInt(row.get("NumeroEnvasesProduccion").toString());

            // For example, two rows with the same dates and article id, carrying 5 and 8
            // containers, leave one Articulo with 13. Only the count is added; the name and the
            // Date come from the first of those rows.
            if (marca.mArticulos.containsKey(articulo.getKey()))
                marca.mArticulos.get(articulo.getKey()).mNumeroEnvases += articulo.mNumeroEnvases;
            else
                marca.mArticulos.put(articulo.getKey(), articulo);
        }

        // Returns the groups in first-seen order as a new list; empty input gives an empty list.
        return new ArrayList<>(items.values());
    }
}

/*
 * Groups a brand's articles and totals their container counts across all articles in the map.
 */
package com.aldatro.plancortevsproduccion.data.wrappers;

import java.util.LinkedHashMap;

public class Marca {
    public int mIdMarca;
    public String mNombreMarca;

    /**
     * Keyed by Articulo.getKey, in insertion order, so a display keeps the order in which rows
     * first appeared.
     */
    public LinkedHashMap<String, Articulo> mArticulos;

    public Marca() {
        mIdMarca = 0;
        mNombreMarca = "";

        mArticulos = new LinkedHashMap<>();
    }

    public String getKey() {
        return String.valueOf(mIdMarca);
    }

    /**
     * Sums mNumeroEnvases over all articles; an empty map gives 0.
     */
    public int getNumeroEnvases() {
        int total = 0;

        for (Articulo articulo : mArticulos.values())
            total += articulo.mNumeroEnvases;

        return total;
    }
}

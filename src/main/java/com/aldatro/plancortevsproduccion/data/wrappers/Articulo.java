/*
 * A plain holder for one article's production figures, with a composite key used to merge rows
 * that share the same dates and article.
 */
package com.aldatro.plancortevsproduccion.data.wrappers;

import com.aldatro.framework.util.Utils;

import java.util.Date;

public class Articulo {
    public int mIdArticulo;
    public String mNombreArticulo;

    /**
     * Raw production date text as read from the data; it is part of the key, so two rows merge
     * only if this text matches exactly.
     */
    public String mFechaProduccionStr;
    public Date mFechaProduccion;
    public String mFechaCaducidad;
    public int mNumeroEnvases;

    public Articulo() {
        mIdArticulo = 0;
        mNombreArticulo = "";

        // Defaults keep every key part non-null, so getKey never puts the text "null" into the
        // key.
        mFechaProduccionStr = "01/01/1900";
        mFechaProduccion = Utils.getCurrentDate();
        mFechaCaducidad = "";
        mNumeroEnvases = 0;
    }

    /**
     * Joins the production date text, expiry text and id with "|".
     */
    public String getKey() {
        return mFechaProduccionStr + "|" + mFechaCaducidad + "|" + mIdArticulo;
    }
}

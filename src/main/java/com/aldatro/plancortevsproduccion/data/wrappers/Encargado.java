/*
 * Turns the rows of an Android Cursor into an array of Encargado objects, reading three columns by
 * position. The single-argument overload always closes the cursor. The two-argument form closes it
 * only when asked, and does so even if reading fails.
 */
package com.aldatro.plancortevsproduccion.data.wrappers;

import android.database.Cursor;

import java.util.ArrayList;

public class Encargado {
    // --------------------------------------------------------------------------------------------
    // Fields
    // --------------------------------------------------------------------------------------------
    public String mId;
    /**
     * Filled from cursor column 1; mId comes from column 0 and mNombre from column 2.
     */
    public String mCodigo;
    public String mNombre;

    // --------------------------------------------------------------------------------------------
    // Methods
    // --------------------------------------------------------------------------------------------
    public static Encargado[] getEncargados(Cursor data) throws Exception {
        // Delegates with pbClose set to true, so the caller must not use the cursor after this
        // call.
        return Encargado.getEncargados(data, true);
    }

    /**
     * A null cursor or one with no rows gives an empty array, not null.
     */
    public static Encargado[] getEncargados(Cursor data, boolean pbClose) throws Exception {
        try {
            ArrayList<Encargado> lstItems = new ArrayList<>();

            // moveToFirst returns false on an empty result, which skips the loop.
            if (data != null && data.moveToFirst()) {
                do {
                    Encargado item = new Encargado();
                    item.mId = data.getString(0);
                    item.mCodigo = data.getString(1);
                    item.mNombre = data.getString(2);

                    lstItems.add(item);
                } while (data.moveToNext());
            }

            Encargado[] items = new Encargado[lstItems.size()];
            lstItems.toArray(items);

            return items;
        }
        finally {
            // Runs on both return and exception, so the cursor is released even when a getString
            // call throws.
            if (data != null && pbClose) data.close();
        }
    }
}

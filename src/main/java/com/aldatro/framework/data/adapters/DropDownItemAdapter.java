package com.aldatro.framework.data.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.aldatro.framework.R;
import com.aldatro.framework.data.wrappers.Item;

/**
 * Spinner-style adapter: the closed view shows one item with no alternating colors, while the
 * drop-down list alternates by default.
 */
public class DropDownItemAdapter extends ItemAdapter
{
    private boolean mAlternateDropDownViewBackColor;

    public boolean getAlternateDropDownViewBackColor()
    {
        return mAlternateDropDownViewBackColor;
    }

    public void setAlternateDropDownViewBackColor(boolean alternateViewBackColor)
    {
        mAlternateDropDownViewBackColor = alternateViewBackColor;
        // Refreshes so rows already shown pick up the new setting.
        notifyDataSetChanged();
    }

    public DropDownItemAdapter(Context context, Item[] items)
    {
        super(context, items);
        // The base constructor turns alternation on, so this call must come after it to switch it
        // off for the closed view.
        setAlternateViewBackColor(false);
        mAlternateDropDownViewBackColor = true;
    }

    // <summary>
    // Obtiene la vista del elemento que se muestra en la lista desplegable.
    // </summary>
    // <param name="position">Posición del elemento cuya vista se debe obtener.</param>
    // <param name="convertView">Vista reciclada a ser reutilizada.</param>
    // <param name="parent">Vista padre donde se insertará la vista del elemento.</param>
    // <returns>Vista del elemento en la posición indicada.</returns>
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        // Uses the same layout as getView; only the alternation flag differs.
        return getCustomView(R.layout.cbo_item_layout, position, convertView, mAlternateDropDownViewBackColor);
    }
}

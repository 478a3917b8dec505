package com.aldatro.framework.data.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aldatro.framework.R;
import com.aldatro.framework.data.wrappers.Item;

import java.util.ArrayList;

// <summary>
// Adaptador de elementos para el manejo de mecanismos de selección, dando la apariencia de ListView.
// </summary>
public class ItemAdapter extends ArrayAdapter<Item>
{
    // <summary>
    // Espacio de memoria donde se manejan las vistas de cada elemento de la lista.
    // </summary>
    private class ViewHolder
    {
        /**
         * Cached label lookup kept in the view's tag so recycled views skip findViewById.
         */
        protected TextView lblName;
    }

    // <summary>
    // Lista de elementos que representa el adaptador.
    // </summary>
    private Item[] mItems;

    // <summary>
    // Lista de elementos de la lista que se encuentran seleccionados actualmente.
    // </summary>
    private ArrayList<Integer> mSelectedItems;

    // <summary>
    // Indica si permite seleccionar elementos.
    // </summary>
    private boolean mAllowSelection;

    // <summary>
    // Indica si permite selecciones múltiples.
    // </summary>
    private boolean mMultipleSelection;

    // <summary>
    // Indica si debe alternar el color de fondo.
    // </summary>
    private boolean mAlternateViewBackColor;

    // <summary>
    // Color de fondo de cada elemento de la lista.
    // </summary>
    private int mItemBackColor;

    // <summary>
    // Color de fondo de cada elemento impar de la lista.
    // </summary>
    private int mOddItemBackColor;

    // <summary>
    // Color de fondo de cada elemento seleccionado de la lista.
    // </summary>
    private int mSelectionBackColor;

    // <summary>
    // Obtiene la lista de elementos que representa el adaptador.
    // </summary>
    public Item[] getItems() { return mItems; }

    // <summary>
    // Obtiene la lista de elementos seleccionados actualmente.
    // </summary>
    public Item[] getSelectedItems()
    {
        // Items come back in the order they were selected, not in list order, because the list
        // holds indices into mItems.
        ArrayList<Item> items = new ArrayList<>();
        for(int index : mSelectedItems)
            items.add(mItems[index]);

        Item[] result = new Item[items.size()];
        items.toArray(result);

        return result;
    }

    // <summary>
    // Obtiene un valor que indica si permite seleccionar elementos.
    // </summary>
    public boolean getAllowSelection() { return mAllowSelection; }

    // <summary>
    // Obtiene un valor que indica si se permite selección múltiple.
    // </summary>
    public boolean getMultipleSelection() { return mMultipleSelection; }

    // <summary>
    // Obtiene un valor que indica si debe alternarse el color de fondo la vista del elemento.
    // </summary>
    public boolean getAlternateViewBackColor() { return mAlternateViewBackColor; }

    // <summary>
    // Color de fondo de cada elemento de la lista.
    // </summary>
    public int getItemBackColor() { return mItemBackColor; }

    // <summary>
    // Color de fondo de cada elemento ímpar de la lista.
    // </summary>
    public int getOddItemBackColor() { return mOddItemBackColor; }

    // <summary>
    // Color de fondo de cada elemento seleccionado de la lista.
    // </summary>
    public int getSelectionBackColor() { return mSelectionBackColor; }

    // <summary>
    // Establece un valor que indica si permite seleccionar elementos.
    // </summary>
    public void setAllowSelection(boolean value) { mAllowSelection = value; }

    // <summary>
    // Establece un valor que indica si se permite selección múltiple.
    // </summary>
    public void setMultipleSelection(boolean value)
    {
        // Changing the mode clears the selection so single-selection mode never starts with
        // several indices.
        mMultipleSelection = value;

        // Clear current selection.
        mSelectedItems.clear();

        notifyDataSetChanged();
    }

    // <summary>
    // Establece un valor que indica si debe alternarse el color de fondo la vista del elemento.
    // </summary>
    public void setAlternateViewBackColor(boolean value)
    {
        // Refreshes so visible rows are recolored; the color setters do not refresh and only apply
        // on the next redraw.
        mAlternateViewBackColor = value;
        notifyDataSetChanged();
    }

    // <summary>
    // Establece el color de fondo de cada elemento de la lista.
    // </summary>
    public void setItemBackColor(int value) { mItemBackColor = value; }

    // <summary>
    // Establece el color de fondo de cada elemento ímpar de la lista.
    // </summary>
    public void setOddItemBackColor(int value) { mOddItemBackColor = value; }

    // <summary>
    // Establece el color de fondo de cada elemento seleccionado de la lista.
    // </summary>
    // <param name="value">Propiedad SelectedBackColor.</param>
    public void setSelectionBackColor(int value) { mSelectionBackColor = value; }

    // <summary>
    // Constructor del ItemAdapter.
    // </summary>
    public ItemAdapter(Context context, Item[] items)
    {
        // The base class supplies the count and the items; rows themselves are built by
        // getCustomView.
        super(context, R.layout.cbo_item_layout, items);

        // Positions passed by the list are also used as indices into this array.
        mItems = items;

        // Initialize properties.
        mSelectedItems = new ArrayList<>();
        // Alternating colors are on by default; default colors come from the framework's color
        // resources.
        mAlternateViewBackColor = true;
        mItemBackColor = ContextCompat.getColor(context, R.color.white);
        mOddItemBackColor = ContextCompat.getColor(context, R.color.sadBlue);
        mSelectionBackColor = ContextCompat.getColor(context, R.color.paleOrange);
    }

    // <summary>
    // Obtiene la vista del elemento que se muestra en la lista.
    // </summary>
    // <param name="position">Posición del elemento cuya vista se debe obtener.</param>
    // <param name="convertView">Vista reciclada a ser reutilizada.</param>
    // <param name="parent">Vista padre donde se insertará la vista del elemento.</param>
    // <returns>Vista del elemento en la posición indicada.</returns>
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return getCustomView(R.layout.cbo_item_layout, position, convertView, mAlternateViewBackColor);
    }

    // <summary>
    // Obtiene el estilo particular para una lista sobrecargada a partir del estilo base de ItemAdapter.
    // </summary>
    // <param name="layout">Apariencia que se utilizará como base para mostrar cada elemento en la lista.</param>
    // <param name="position">Posición del elemento cuya vista se está solicitando.</param>
    // <param name="convertView">Vista reciclada a ser reutilizada.</param>
    // <param name="alternateViewBackColor">Apariencia previamente establecida en la lista para mostrar cada elemento.</param>
    // <returns>Vista personalizada del elemento en la posición indicada.</returns>
    protected View getCustomView(int layout, int position, View convertView, boolean alternateViewBackColor)
    {
        View v = convertView;
        ViewHolder vh;

        // A new row is inflated only when there is no recycled view; otherwise its tag already
        // holds the ViewHolder.
        if (v == null)
        {
            LayoutInflater li = LayoutInflater.from(getContext());
            v = li.inflate(layout, null, false);

            vh = new ViewHolder();
            vh.lblName = v.findViewById(R.id.lblName);

            v.setTag(vh);
        }
        else
            vh = (ViewHolder)v.getTag();

        // The background is set on every call because a recycled view still carries the previous
        // row's color.
        v.setBackgroundColor(getItemBackColor(position, alternateViewBackColor));

        // Assign value to label.
        Item item = mItems[position];
        // The position must be a valid index into mItems.
        vh.lblName.setText(item.getName());

        return v;
    }

    // <summary>
    // Devuelve el color de fondo para el elemento de la lista.
    // </summary>
    // <param name="position">Posición del elemento cuya vista se está solicitando.</param>
    // <param name="alternateViewBackColor">Apariencia previamente establecida en la lista para mostrar cada elemento.</param>
    // <returns>Color de fondo para el elemento de la posición indicada.</returns>
    private int getItemBackColor(int position, boolean alternateViewBackColor)
    {
        // Priority is selection color, then odd-row color, then the base color; odd means 0-based
        // positions 1, 3, 5, i.e. the second, fourth and sixth rows.
        int backColor = getItemBackColor();

        // With selection disabled the highlight is hidden but the stored selection is kept.
        if (mAllowSelection && mSelectedItems.contains(new Integer(position)))
            backColor = getSelectionBackColor();
        else if (alternateViewBackColor && position % 2 != 0)
            backColor = getOddItemBackColor();

        return backColor;
    }

    // <summary>
    // Realiza el proceso de selección de un elemento del adaptador.
    // </summary>
    // <param name="position">Posición seleccionada.</param>
    public void select(int position)
    {
        // Toggles a position. Example in single mode: selected [2], select(5) gives [5], and
        // select(5) again gives [].
        if (mAllowSelection)
        {
            // Boxed so that remove(Object) removes this value instead of the element at that
            // index.
            Integer objPosition = new Integer(position);

            // Check if the specified item is already selected.
            if (mSelectedItems.contains(objPosition))
                mSelectedItems.remove(objPosition);
                // Check if multiple selection is allowed.
            else
            {
                // In single mode the new position replaces the previous one.
                if (!getMultipleSelection())
                    mSelectedItems.clear();

                mSelectedItems.add(objPosition);
            }

            notifyDataSetChanged();
        }
    }

    // <summary>
    // Fuerza el proceso de selección de un elemento del adaptador.
    // </summary>
    // <param name="position">Posición seleccionada.</param>
    public void forceSelection(int position) { forceSelection(position, true); }

    // <summary>
    // Fuerza el proceso de selección de un elemento del adaptador.
    // </summary>
    // <param name="position">Posición seleccionada.</param>
    // <param name="refreshAfterSelection">Actualiza la vista luego de la selección.</param>
    public void forceSelection(int position, boolean refreshAfterSelection)
    {
        // Unlike select, this never deselects; a position that is already selected is a no-op with
        // no refresh.
        if (mAllowSelection)
        {
            Integer objPosition = new Integer(position);

            if (!mSelectedItems.contains(objPosition))
            {
                if (!getMultipleSelection())
                    mSelectedItems.clear();

                mSelectedItems.add(objPosition);

                // Passing false lets the caller add several selections and refresh once at the
                // end.
                if (refreshAfterSelection)
                    notifyDataSetChanged();
            }
        }
    }

    // <summary>
    // Limpia la selección actual.
    // </summary>
    public void clearSelection()
    {
        // Refreshes only when something was actually cleared.
        if(mSelectedItems.size() > 0)
        {
            mSelectedItems.clear();
            notifyDataSetChanged();
        }
    }

    // <summary>
    // Obtiene un subconjunto de Items que cumplen cierto criterio.
    // </summary>
    // <param name="str">String que debe cumplir cada Item para ser obtenido en el nuevo conjunto.</param>
    // <returns>Conjunto de items que cumplen el criterio.</returns>
    public Item[] filter(String str)
    {
        // Case-insensitive substring match on trimmed names. A null or blank filter returns an
        // empty array, not all items, and the adapter's own contents stay unchanged.
        ArrayList<Item> newItems = new ArrayList<>();

        // Create string to compare with.
        if(str != null && mItems != null)
        {
            str = str.toLowerCase().trim();
            if(str.length() > 0)
            {
                for(Item item : mItems)
                {
                    // Check if current value contains the string.
                    String value = item.getName();
                    if(value != null && value.toLowerCase().trim().contains(str))
                        newItems.add(item);
                }
            }
        }

        Item[] result = new Item[newItems.size()];
        newItems.toArray(result);

        return result;
    }

    // <summary>
    // Realiza la búsqueda de un Item a partir de su identificador dentro del ArrayAdapter.
    // </summary>
    // <param name="id">Identificador del Item.</param>
    // <returns>Item encontrado, en caso contrario devuelve NULL.</returns>
    public Item findItemById(String id)
    {
        // Returns the first match.
        int itemIndex = getItemIndexById(id);
        return itemIndex >= 0 ? mItems[itemIndex] : null;
    }

    // <summary>
    // Realiza la búsqueda de un Item a partir de su nombre dentro del ArrayAdapter.
    // </summary>
    // <param name="name">Nombre del Item a buscar.</param>
    // <returns>Item encontrado, en caso contrario devuelve NULL.</returns>
    public Item findItemByName(String name)
    {
        int itemIndex = getItemIndexByName(name);
        return itemIndex >= 0 ? mItems[itemIndex] : null;
    }

    // <summary>
    // Realiza la búsqueda de un Item a partir de su identificador dentro del ArrayAdapter.
    // </summary>
    // <param name="id">Identificador del Item.</param>
    // <returns>Índice del Item encontrado, en caso contrario devuelve -1.</returns>
    public int getItemIndexById(String id)
    {
        // Exact, case-sensitive id match where the first match wins; items with a null id are
        // skipped, and a null id never matches.
        int index = -1;

        // Loop through each item.
        for (int i = 0; i < mItems.length; i++)
        {
            String currentItem = mItems[i].getId();
            if (currentItem != null && currentItem.equals(id))
            {
                index = i;
                break;
            }
        }

        return index;
    }

    // <summary>
    // Devuelve la posición de un Item a partir de su nombre dentro del ArrayAdapter.
    // </summary>
    // <param name="name">Nombre del Item a buscar.</param>
    // <returns>Índice del Item encontrado, en caso contrario devuelve -1.</returns>
    public int getItemIndexByName(String name)
    {
        int index = -1;

        // Names match ignoring case and surrounding whitespace; a null name returns -1.
        if (name != null)
        {
            name = name.toLowerCase().trim();

            // Loop through each item.
            for (int i = 0; i < mItems.length; i++)
            {
                String currentItem = mItems[i].getName();
                if (currentItem != null && currentItem.toLowerCase().trim().equals(name))
                {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }
}

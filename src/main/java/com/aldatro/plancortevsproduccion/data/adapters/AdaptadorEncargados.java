/*
 * Adapts an array of Encargado to list-style widgets that show a closed item and a drop-down list.
 * Both views are built by one shared routine with a different layout for each. Closed items get a
 * fixed pearl-white background, and drop-down rows get a background that depends on their
 * position. Inflated rows keep a holder in their tag so recycled views skip the findViewById
 * lookup.
 */
package com.aldatro.plancortevsproduccion.data.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aldatro.framework.ui.util.Utils;
import com.aldatro.plancortevsproduccion.R;
import com.aldatro.plancortevsproduccion.data.wrappers.Encargado;

public class AdaptadorEncargados extends ArrayAdapter<Encargado> {
	private class ViewHolder {
		TextView lblNombre;
	}
	/**
	 * Keeps the same array given to the base adapter, so the positions the base class reports
	 * index straight into it.
	 */
	private Encargado[] mEncargados;
	
	public AdaptadorEncargados(Context context, Encargado[] encargados) {
		super(context, R.layout.cboencargados_item_layout, encargados);
		mEncargados = encargados;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(R.layout.cboencargados_item_layout, position, convertView, false);
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(R.layout.cboencargados_dropdown_item_layout, position, convertView, true);
	}
	
	private View getCustomView(int layoutId, int position, View convertView, boolean alternateBackColor) {
		View itemView;
		ViewHolder holder;

		// A null convertView means no recycled row exists, so the row is inflated and its holder
		// is stored as the tag.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			itemView = inflater.inflate(layoutId, null, false);
			holder = new ViewHolder();
			holder.lblNombre = itemView.findViewById(R.id.lblNombre);
			itemView.setTag(holder);
		}
		else {
			itemView = convertView;
			// A recycled view must have come from this method, so its tag is a ViewHolder from the
			// branch above.
			holder = (ViewHolder) convertView.getTag();
		}
		// Background and text are set on every call because a recycled view still shows the values
		// of its previous position.
		itemView.setBackgroundColor(getItemBackColor(position, alternateBackColor));
		holder.lblNombre.setText(mEncargados[position].mNombre);
		return itemView;
	}

	/**
	 * Drop-down rows delegate to the shared helper with their position. Closed items always use
	 * pearl white.
	 */
	private int getItemBackColor(int position, boolean alternateBackColor) {
		Context context = getContext();

		if (alternateBackColor) {
			return Utils.getListItemAlternateBackColor(context, position);
		}
		else {
			return ContextCompat.getColor(context, R.color.pearlWhite);
		}
	}
}

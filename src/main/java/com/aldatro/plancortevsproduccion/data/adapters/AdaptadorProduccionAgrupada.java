/*
 * Renders grouped production as a three-level tree: each row shows family and make-up group with a
 * total, then one block per brand, and inside each block one line per article. The brand and
 * article views are rebuilt from the item's maps on every getView call.
 */
package com.aldatro.plancortevsproduccion.data.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldatro.plancortevsproduccion.R;
import com.aldatro.plancortevsproduccion.data.wrappers.Articulo;
import com.aldatro.plancortevsproduccion.data.wrappers.Marca;
import com.aldatro.plancortevsproduccion.data.wrappers.ProduccionAgrupada;

import java.util.ArrayList;

public class AdaptadorProduccionAgrupada extends ArrayAdapter<ProduccionAgrupada> {
	/**
	 * The same list reference is passed to the base adapter, so both share its contents and
	 * positions.
	 */
	private ArrayList<ProduccionAgrupada> mProduccion;

	private class ViewHolder {
		TextView lblFamiliaConfeccion;
		TextView lblCantidad;
		LinearLayout llMarcas;
	}

	public AdaptadorProduccionAgrupada(Context context, ArrayList<ProduccionAgrupada> aProduccion) {
		super(context, R.layout.lstproduccion_agrupada_item_layout, aProduccion);
		mProduccion = aProduccion;
	}

	@Override
	public View getView(int position, View aConvertView, ViewGroup aParent) {
		View itemView;
		ViewHolder holder;
		Context context = getContext();

		if (aConvertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			itemView = inflater.inflate(R.layout.lstproduccion_agrupada_item_layout, null, false);
			holder = new ViewHolder();

			holder.lblFamiliaConfeccion = itemView.findViewById(R.id.lblFamiliaConfeccion);
			holder.lblCantidad = itemView.findViewById(R.id.lblCantidad);
			holder.llMarcas = itemView.findViewById(R.id.llMarcas);

			itemView.setTag(holder);
		}
		else {
			itemView = aConvertView;
			holder = (ViewHolder) aConvertView.getTag();
		}

		ProduccionAgrupada prodAgrupada = mProduccion.get(position);
		holder.lblFamiliaConfeccion.setText(prodAgrupada.mNombreFamilia + " " + prodAgrupada.mNombreGrupoConfeccion);
		// Counts are suffixed with "cj", for example 12 gives "12cj".
		holder.lblCantidad.setText(String.format("%dcj", prodAgrupada.getNumeroEnvases()));

		// Brand views from the previous item bound to a recycled row are removed before the new
		// ones are added.
		holder.llMarcas.removeAllViews();
		// Brands appear in whatever order the map's values() returns them, and articles do the
		// same below.
		for (Marca marca : prodAgrupada.mMarcas.values()) {
			View marcaView = LayoutInflater.from(context).inflate(R.layout.llmarcas_item, null, false);
			TextView lblMarca = marcaView.findViewById(R.id.lblMarca);
			// An empty brand name is shown as the noTrademark string resource.
			lblMarca.setText(marca.mNombreMarca.length() == 0 ? context.getString(R.string.noTrademark) : marca.mNombreMarca);
			TextView lblCantidadMarca = marcaView.findViewById(R.id.lblCantidadMarca);
			lblCantidadMarca.setText(String.format("%dcj", marca.getNumeroEnvases()));

			LinearLayout llArticulos = marcaView.findViewById(R.id.llArticulos);
			// Each marcaView is freshly inflated, so its article container starts empty and needs
			// no clearing.
			for (Articulo articulo : marca.mArticulos.values()) {
				View articuloView = LayoutInflater.from(context).inflate(R.layout.llarticulos_item, null, false);

				TextView lblArticulo = articuloView.findViewById(R.id.lblArticulo);
				lblArticulo.setText(articulo.mNombreArticulo);
				TextView lblCantidadArticulo = articuloView.findViewById(R.id.lblCantidadArticulo);
				lblCantidadArticulo.setText(String.format("%dcj", articulo.mNumeroEnvases));
				TextView lblFechaProduccion = articuloView.findViewById(R.id.lblFechaProduccion);
				lblFechaProduccion.setText(articulo.mFechaProduccionStr);
				TextView lblFechaCaducidad = articuloView.findViewById(R.id.lblFechaCaducidad);
				lblFechaCaducidad.setText(articulo.mFechaCaducidad);
				llArticulos.addView(articuloView);
			}
			
			holder.llMarcas.addView(marcaView);
		}
		
		return itemView;
	}
}

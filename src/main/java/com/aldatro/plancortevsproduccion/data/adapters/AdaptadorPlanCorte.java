/*
 * Shows plan-cut rows, each with a nested, collapsible list of production entries. getView fills
 * the row's text fields, rebuilds the production sublist and then applies the row's expanded
 * state. That state lives in a boolean array indexed by position; setExpanded only flips the flag,
 * so the visibility changes the next time getView draws that position.
 */
package com.aldatro.plancortevsproduccion.data.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aldatro.framework.util.Utils;
import com.aldatro.plancortevsproduccion.R;
import com.aldatro.plancortevsproduccion.data.wrappers.PlanCorte;
import com.aldatro.plancortevsproduccion.data.wrappers.Produccion;

public class AdaptadorPlanCorte extends ArrayAdapter<PlanCorte> {
	private PlanCorte[] mPlanCorte;
	/**
	 * One flag per position, sized once in the constructor. Positions beyond the original array
	 * length would throw.
	 */
	private boolean[] mEstados;

	private class ViewHolder {
		TextView lblFechaCorte;
		TextView lblDiaEnvio;
		TextView lblFechaEtiquetaLote;
		TextView lblPrioridad;
		TextView lblProducto;
		TextView lblCliente;
		TextView lblCantidad;
		LinearLayout llProduccion;
	}

	public AdaptadorPlanCorte(Context context, PlanCorte[] aPlanCorte) {
		super(context, R.layout.lstplancorte_item_layout, aPlanCorte);
		mPlanCorte = aPlanCorte;
		mEstados = new boolean[aPlanCorte.length];
		for (int i = 0; i < mEstados.length; i++) {
			mEstados[i] = false;
		}
	}

	@Override
	public View getView(int position, View aConvertView, ViewGroup aParent) {
		View itemView;
		ViewHolder holder;

		Context context = getContext();
		if (aConvertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			itemView = inflater.inflate(R.layout.lstplancorte_item_layout, null, false);
			holder = new ViewHolder();
			holder.lblFechaCorte = itemView.findViewById(R.id.lblFechaCorte);
			holder.lblDiaEnvio = itemView.findViewById(R.id.lblDiaEnvio);
			holder.lblFechaEtiquetaLote = itemView.findViewById(R.id.lblFechaEtiquetaLote);
			holder.lblPrioridad = itemView.findViewById(R.id.lblPrioridad);
			holder.lblProducto = itemView.findViewById(R.id.lblProducto);
			holder.lblCliente = itemView.findViewById(R.id.lblCliente);
			holder.lblCantidad = itemView.findViewById(R.id.lblCantidad);
			holder.llProduccion = itemView.findViewById(R.id.llProduccion);
			itemView.setTag(holder);
		}
		else {
			itemView = aConvertView;
			holder = (ViewHolder) aConvertView.getTag();
		}
		PlanCorte planCorte = mPlanCorte[position];

		// Colores de fondo alternos
		itemView.setBackgroundResource(getItemBackground(position));

		// Datos texto
		holder.lblFechaCorte.setText(Utils.convertDateToString(planCorte.mFechaCorte, "dd/MM/yyyy"));

		// A non-zero mIAnterior shows the date in the previousItem colour. The else branch resets
		// the colour to black because recycled views keep the old colour.
		if (planCorte.mIAnterior != 0) {
			holder.lblFechaCorte.setTextColor(ContextCompat.getColor(context, R.color.previousItem));
		}
		else {
			holder.lblFechaCorte.setTextColor(ContextCompat.getColor(context, R.color.black));
		}

		holder.lblDiaEnvio.setText(Utils.getDayName(context, planCorte.mDiaEnvio));

		// Lot takes priority over expiry date. If both are empty the label is cleared explicitly
		// so a recycled row does not show stale text.
		if (planCorte.mLote.length() > 0) {
			holder.lblFechaEtiquetaLote.setText(planCorte.mLote);
		}
		else {
			if (planCorte.mFechaCaducidad.length() > 0) {
				holder.lblFechaEtiquetaLote.setText(planCorte.mFechaCaducidad);
			}
			else {
				holder.lblFechaEtiquetaLote.setText("");
			}
		}
		holder.lblPrioridad.setText(planCorte.mPrioridad);
		holder.lblProducto.setText(planCorte.mNombreArticulo);
		holder.lblCliente.setText(planCorte.mNombreCliente);
		// Shows produced over planned containers, for example 3 of 10 gives "3 / 10".
		holder.lblCantidad.setText(String.format("%d / %d", planCorte.mNumeroEnvasesProducidos, planCorte.mNumeroEnvases));

		// Producción
		holder.llProduccion.removeAllViews();
		if (planCorte.mProduccion != null) {
			for (Produccion prod : planCorte.mProduccion) {
				View prodView = LayoutInflater.from(context).inflate(R.layout.lstproduccion_item_layout, null, false);

				TextView lblProduccionProducto = prodView.findViewById(R.id.lblProducto);
				lblProduccionProducto.setText(prod.mNombreArticulo);

				TextView lblProduccionCantidad = prodView.findViewById(R.id.lblCantidad);
				lblProduccionCantidad.setText(String.format("%d", prod.mNumeroEnvases));

				TextView lblProduccionFechaCaducidad = prodView.findViewById(R.id.lblFechaCaducidad);
				lblProduccionFechaCaducidad.setText(prod.mFechaCaducidad);

				holder.llProduccion.addView(prodView);

				// Only entries with a match degree of exactly 1 become black and bold. The others
				// keep the inflated layout's defaults, which is enough because each prodView is
				// freshly inflated.
				if (prod.mGradoCoincidencia == 1) {
					lblProduccionProducto.setTextColor(ContextCompat.getColor(context, R.color.black));
					lblProduccionCantidad.setTextColor(ContextCompat.getColor(context, R.color.black));
					lblProduccionFechaCaducidad.setTextColor(ContextCompat.getColor(context, R.color.black));
					lblProduccionProducto.setTypeface(null, Typeface.BOLD);
					lblProduccionCantidad.setTypeface(null, Typeface.BOLD);
					lblProduccionFechaCaducidad.setTypeface(null, Typeface.BOLD);
				}
			}
		}

		// Visibility is applied on every bind so a recycled row matches the state of this
		// position, not the one it had before.
		expand(holder, position);

		return itemView;
	}

	/**
	 * A cancelled plan (mIAnulado non-zero) always gets the red background. Otherwise even
	 * positions are white and odd positions blue, for example position 3 is blue.
	 */
	private int getItemBackground(int position) {
		PlanCorte planCorte = mPlanCorte[position];
		if (planCorte.mIAnulado != 0) {
			return R.drawable.rectangle_red_round_with_shadow;
		}
		else {
			return ((position % 2) == 0 ? R.drawable.rectangle_white_round_with_shadow : R.drawable.rectangle_sad_blue_round_with_shadow);
		}
	}

	/**
	 * Toggles rather than sets: calling it twice on one position restores the original state.
	 */
	public void setExpanded(int aPosition) {
		mEstados[aPosition] = !mEstados[aPosition];
	}

	public boolean getExpanded(int aPosition) {
		return mEstados[aPosition];
	}

	private void expand(ViewHolder aHolder, int aPosition) {
		if (mEstados[aPosition]) {
			com.aldatro.framework.ui.util.Utils.setViewVisible(aHolder.llProduccion, true);
		}
		else {
			com.aldatro.framework.ui.util.Utils.setViewVisible(aHolder.llProduccion, false);
		}
	}
}

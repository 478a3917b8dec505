/*
 * Selection dialog showing items in a list with a text filter above it, letting one item at a time
 * be picked. The caller hands in an ItemAdapter and a listener before showing it; typing swaps the
 * list's adapter for a filtered copy, and taps select within whichever adapter is current. On
 * accept the listener is called and reads the choice back through getSelectedItem.
 */
package com.aldatro.framework.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.aldatro.framework.R;
import com.aldatro.framework.data.adapters.ItemAdapter;
import com.aldatro.framework.data.wrappers.Item;
import com.aldatro.framework.ui.util.Utils;

public class DialogSearchSelection extends DialogFragment {
    private ListView mLstItems;
    private ItemAdapter mAdapter;
    private OnClickDialogMessageButtonListener mOnClickDialogButtonListener;

    /**
     * Reads from the list's current adapter, not the one passed in, so a pick made in a filtered
     * view is found; returns the first selected item, or null when none. The list exists only once
     * onCreateDialog has run, so call this from the button callbacks or later.
     */
    public Item getSelectedItem() {
        ItemAdapter adapter = (ItemAdapter) mLstItems.getAdapter();
        if (adapter != null) {
            Item[] itemsSelected = adapter.getSelectedItems();
            return itemsSelected.length > 0 ? itemsSelected[0] : null;
        }

        return null;
    }

    public void setOnClickDialogButtonListener(OnClickDialogMessageButtonListener onClickDialogButtonListener) {
        mOnClickDialogButtonListener = onClickDialogButtonListener;
    }

    /**
     * Forces single selection on the given adapter so the dialog's one-item result holds; null is
     * stored as is.
     */
    public void setAdapter(ItemAdapter adapter) {
        mAdapter = adapter;

        if (mAdapter != null) {
            mAdapter.setAllowSelection(true);
            mAdapter.setMultipleSelection(false);
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_search_selection_layout, null);
        builder.setView(dialogView);
        // Like the other dialogs, it closes only through its buttons; both hide the keyboard
        // before notifying the listener.
        builder.setCancelable(false);

        final Context context = getContext();
        final EditText txtFilter = dialogView.findViewById(R.id.txtFilter);

        builder.setPositiveButton(R.string.accept,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Utils.hideSoftInputFromWindow(context, txtFilter);

                        if (mOnClickDialogButtonListener != null) {
                            mOnClickDialogButtonListener.onPossitiveButtonClick();
                        }
                    }
                });

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Utils.hideSoftInputFromWindow(context, txtFilter);

                        if (mOnClickDialogButtonListener != null) {
                            mOnClickDialogButtonListener.onNegativeButtonClick();
                        }
                    }
                });

        txtFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A blank or whitespace-only filter restores the original adapter; otherwise a new
                // adapter is built from the matching items with the same single-selection
                // settings. For example, "ab " trims to "ab" and filters, while "  " shows the
                // full list.
                ItemAdapter adapter = mAdapter;
                String filter = s.toString().trim();
                if (filter.length() > 0) {
                    adapter = new ItemAdapter(context, mAdapter.filter(filter));
                    adapter.setAllowSelection(true);
                    adapter.setMultipleSelection(false);
                }

                mLstItems.setAdapter(adapter);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mLstItems = dialogView.findViewById(R.id.lstItems);
        mLstItems.setAdapter(mAdapter);
        // Positions are relative to the adapter shown right now, which is why the click selects in
        // getAdapter() rather than in mAdapter.
        mLstItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Utils.hideSoftInputFromWindow(context, txtFilter);

                ItemAdapter adapter = (ItemAdapter) mLstItems.getAdapter();
                if (adapter != null) {
                    adapter.select(position);
                }
            }
        });

        AlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(false);

        return dlg;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the keyboard closed when the dialog appears, even though the filter field can take
        // focus.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}

/*
 * Compound control pairing a spinner with a search button that opens a filterable selection dialog
 * over the same items. Callers wire it up through setters: the adapter feeds both the spinner and
 * the dialog, and the fragment manager is what lets the button act at all. When the user accepts a
 * dialog choice, its id is mapped back to a spinner position and selected through setSelection.
 */
package com.aldatro.framework.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.FragmentManager;

import com.aldatro.framework.R;
import com.aldatro.framework.data.adapters.DropDownItemAdapter;
import com.aldatro.framework.data.adapters.ItemAdapter;
import com.aldatro.framework.data.wrappers.Item;
import com.aldatro.framework.ui.dialogs.DialogSearchSelection;
import com.aldatro.framework.ui.dialogs.OnClickDialogMessageButtonListener;

public class SpinnerWithSearch extends LinearLayout {
    private Spinner mCboList;
    private DropDownItemAdapter mAdapter;
    private View.OnClickListener mSearchButtonOnClickListener;
    private FragmentManager mFragmentManager;

    public Spinner getSpinner() {
        return mCboList;
    }

    /**
     * Returns null when nothing is selected; the cast assumes the adapter holds Item objects.
     */
    public Item getSelectedItem() {
        return (Item) mCboList.getSelectedItem();
    }

    public void setSearchButtonOnClickListener(View.OnClickListener clickListener) {
        mSearchButtonOnClickListener = clickListener;
    }

    public void setAdapter(DropDownItemAdapter adapter) {
        mAdapter = adapter;
        mCboList.setAdapter(mAdapter);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mCboList.setOnItemClickListener(onItemClickListener);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        mCboList.setOnItemSelectedListener(onItemSelectedListener);
    }

    /**
     * Out-of-range positions fall back to the first entry rather than being passed on: with 5
     * items, 7 or -1 both select position 0. Does nothing until an adapter is set.
     */
    public void setSelection(int position) {
        if (mAdapter != null) {
            int newPosition = position;
            if (newPosition < 0 || newPosition > mAdapter.getCount() - 1) {
                newPosition = 0;
            }

            mCboList.setSelection(newPosition);
        }
    }

    public SpinnerWithSearch(Context context) {
        super(context);
        setLayout(context);
    }

    public SpinnerWithSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayout(context);
    }

    /**
     * Both constructors call this, so the spinner field is set as soon as the view exists; the
     * inflated layout must supply the cboList and btnSearch ids.
     */
    private void setLayout(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.spinner_with_search_layout, this, true);

        mCboList = findViewById(R.id.cboList);
        View btnSearch = findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a fragment manager the click is ignored entirely, including the caller's
                // listener, which otherwise runs before the dialog is built.
                if (mFragmentManager != null) {
                    if (mSearchButtonOnClickListener != null) {
                        mSearchButtonOnClickListener.onClick(v);
                    }

                    // An empty adapter shows no dialog; otherwise the dialog lists the spinner's
                    // items through a separate ItemAdapter.
                    if (mAdapter != null && mAdapter.getCount() > 0) {
                        final DialogSearchSelection dlgSearch = new DialogSearchSelection();
                        dlgSearch.setAdapter(new ItemAdapter(context,mAdapter.getItems()));
                        dlgSearch.setOnClickDialogButtonListener(new OnClickDialogMessageButtonListener() {
                            @Override
                            public void onPossitiveButtonClick() {
                                Item item = dlgSearch.getSelectedItem();
                                if (item != null) {
                                    // Maps the chosen item back by id to its index in the
                                    // spinner's adapter; an index outside the list selects the
                                    // first entry through setSelection's fallback.
                                    setSelection(mAdapter.getItemIndexById(item.getId()));
                                }
                            }

                            @Override
                            public void onNegativeButtonClick() {

                            }
                        });

                        dlgSearch.show(mFragmentManager, "dlgSearch");
                    }
                }
            }
        });
    }
}

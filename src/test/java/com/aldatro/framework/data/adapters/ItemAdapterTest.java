/*
 * Builds four Items from a cursor and checks ItemAdapter's selection rules, its name filter and
 * lookups, and the row colours of ItemAdapter and DropDownItemAdapter. The helpers turn an Item
 * array into names and read the colour of a newly built row view.
 */
package com.aldatro.framework.data.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.aldatro.framework.R;
import com.aldatro.framework.data.wrappers.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Items from a cursor, and the adapters' selection, filter and lookups. */
@RunWith(RobolectricTestRunner.class)
public class ItemAdapterTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    private static Item[] items() throws Exception {
        MatrixCursor cursor = new MatrixCursor(new String[]{"Id", "Nombre"});
        // The null id in the last row means findItemById(null) must return null even though one
        // item has a null id.
        for (String[] row : new String[][]{{"1", "Lechuga"}, {"2", "Brócoli"}, {"3", "Lechuga romana"}, {null, "Sin id"}})
            cursor.addRow(row);
        return Item.getItems(cursor);
    }

    private static String[] names(Item[] items) {
        return Arrays.stream(items).map(Item::getName).toArray(String[]::new);
    }

    private int color(ItemAdapter adapter, int position, boolean dropDown) {
        FrameLayout parent = new FrameLayout(mContext);
        // A null convertView makes each call build a new row. The cast requires the background to
        // be a plain colour.
        return ((ColorDrawable) (dropDown ? adapter.getDropDownView(position, null, parent) : adapter.getView(position, null, parent)).getBackground()).getColor();
    }

    @Test
    public void singleSelectionReplacesAndTogglesWhileMultipleSelectionKeepsTheOrderOfSelection() throws Exception {
        ItemAdapter adapter = new ItemAdapter(mContext, items());
        adapter.select(0);
        // Selection is off by default, so select does nothing.
        assertEquals(0, adapter.getSelectedItems().length);

        adapter.setAllowSelection(true);
        adapter.select(0);
        adapter.select(2);
        // In single mode, selecting 2 replaces 0, and selecting 2 again deselects it.
        assertArrayEquals(new String[]{"Lechuga romana"}, names(adapter.getSelectedItems()));
        adapter.select(2);
        assertEquals(0, adapter.getSelectedItems().length);

        adapter.setMultipleSelection(true);
        adapter.select(2);
        // forceSelection does not toggle: called twice, it leaves item 0 selected once, after item
        // 2.
        adapter.forceSelection(0);
        adapter.forceSelection(0);
        assertArrayEquals(new String[]{"Lechuga romana", "Lechuga"}, names(adapter.getSelectedItems()));
        assertEquals(ContextCompat.getColor(mContext, R.color.paleOrange), color(adapter, 2, false));
        adapter.clearSelection();
        assertEquals(0, adapter.getSelectedItems().length);
    }

    @Test
    public void theFilterAndTheLookupsMatchAsTheyShould() throws Exception {
        ItemAdapter adapter = new ItemAdapter(mContext, items());

        // The filter trims and ignores case, giving both Lechuga names in list order.
        assertArrayEquals(new String[]{"Lechuga", "Lechuga romana"}, names(adapter.filter("  LECHUGA ")));
        // A blank filter returns no items rather than all of them.
        assertEquals(0, adapter.filter(" ").length);
        assertEquals("Brócoli", adapter.findItemById("2").getName());
        assertNull(adapter.findItemById(null));
        // "Col" lies inside Brócoli yet gives -1, so the lookup needs the whole name, although it
        // trims and ignores case.
        assertEquals(2, adapter.getItemIndexByName(" lechuga ROMANA"));
        assertEquals(-1, adapter.getItemIndexByName("Col"));
    }

    @Test
    public void theDropDownAlternatesItsRowsWhileTheClosedViewDoesNot() throws Exception {
        DropDownItemAdapter adapter = new DropDownItemAdapter(mContext, items());
        int white = ContextCompat.getColor(mContext, R.color.white), sadBlue = ContextCompat.getColor(mContext, R.color.sadBlue);

        // At odd position 1 the closed view stays white while the drop-down turns sad blue, and
        // even position 2 is white.
        assertEquals(white, color(adapter, 1, false));
        assertEquals(sadBlue, color(adapter, 1, true));
        assertEquals(white, color(adapter, 2, true));
    }
}

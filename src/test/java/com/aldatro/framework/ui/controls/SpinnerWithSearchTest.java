/*
 * Robolectric test for SpinnerWithSearch: it fills the spinner with three items, opens the search
 * dialog with the search button, filters the list, picks the only row left and confirms, then
 * checks the spinner's selection. The dialog is a DialogFragment shown through the fragment
 * manager given to the spinner, so the main looper is idled after each step that shows or closes
 * it.
 */
package com.aldatro.framework.ui.controls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.aldatro.framework.R;
import com.aldatro.framework.data.adapters.DropDownItemAdapter;
import com.aldatro.framework.data.wrappers.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The spinner's search dialog; the picked item becomes the spinner's selection. */
@RunWith(RobolectricTestRunner.class)
public class SpinnerWithSearchTest {

    @Test
    public void anItemPickedInTheFilteredSearchBecomesTheSpinnersSelection() {
        // The spinner is built in code and set as the whole content view of a bare activity.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SpinnerWithSearch spinner = new SpinnerWithSearch(activity);
        activity.setContentView(spinner);
        // The items get ids 1 to 3; two names contain Lechuga, and only the third contains romana.
        Item[] items = new Item[3];
        for (int i = 0; i < items.length; i++) {
            items[i] = new Item();
            items[i].setId(String.valueOf(i + 1));
            items[i].setName(new String[]{"Lechuga", "Brócoli", "Lechuga romana"}[i]);
        }
        spinner.setAdapter(new DropDownItemAdapter(activity, items));
        // The search dialog is shown through this fragment manager and found there by its
        // dlgSearch tag.
        spinner.setFragmentManager(activity.getSupportFragmentManager());

        spinner.findViewById(R.id.btnSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dlgSearch")).getDialog();
        ((EditText) dialog.findViewById(R.id.txtFilter)).setText("romana");
        ListView list = dialog.findViewById(R.id.lstItems);
        assertEquals(1, list.getAdapter().getCount());
        // The click is on filtered position 0, and a selection with id 3 shows that this maps back
        // to the third item of the full list, not the first.
        list.performItemClick(null, 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("3", spinner.getSelectedItem().getId());
    }
}

/*
 * Opens the production screen the way the main screen's menu does, then checks its three-level
 * list of groups, brands and articles with their box counts. The main screen is set up first so
 * its menu item can be clicked, and the intent that click starts builds ProduccionActivity. As in
 * the plan tests, each reload after the from-date picker or a manager choice is detected by a new
 * adapter object.
 */
package com.aldatro.plancortevsproduccion.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldatro.plancortevsproduccion.R;
import com.aldatro.plancortevsproduccion.TestData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/** The production screen opened from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class ProduccionActivityTest {

    /**
     * Started before each test and stopped only after the AsyncTask pool has drained.
     */
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start();
        TestData.createSyncedDatabase(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        TestData.settle();
        mServer.stop();
    }

    /** Each group, brand and article with its boxes, one line each, indented by level. */
    private static List<String> lines(ListView list) {
        // Each group is rendered with no view to recycle, and its brands and articles are read
        // straight from the inflated llMarcas and llArticulos, so the order is the adapter's and
        // the layouts'.
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View group = list.getAdapter().getView(i, null, list);
            lines.add(text(group, R.id.lblFamiliaConfeccion) + " " + text(group, R.id.lblCantidad));
            LinearLayout brands = group.findViewById(R.id.llMarcas);
            for (int b = 0; b < brands.getChildCount(); b++) {
                View brand = brands.getChildAt(b);
                lines.add("  " + text(brand, R.id.lblMarca) + " " + text(brand, R.id.lblCantidadMarca));
                LinearLayout articles = brand.findViewById(R.id.llArticulos);
                for (int a = 0; a < articles.getChildCount(); a++)
                    lines.add("    " + text(articles.getChildAt(a), R.id.lblArticulo) + " " + text(articles.getChildAt(a), R.id.lblCantidadArticulo));
            }
        }
        return lines;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheGroupsBrandsAndArticlesWithTheirBoxesForEveryManagerThenForOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the managers, so the menu click comes after the main screen has loaded them.
        TestData.await(() -> ((Spinner) main.findViewById(R.id.cboEncargados)).getAdapter() != null);
        shadowOf(main).clickMenuItem(R.id.action_production);
        // Passing this intent rather than a bare one gives the new screen whatever the main screen
        // sends.
        Intent intent = shadowOf(main).getNextStartedActivity();

        ProduccionActivity activity = Robolectric.buildActivity(ProduccionActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lstProduccion);
        TestData.await(() -> list.getAdapter() != null);

        // Today, for every manager: each count is the sum of the level below, e.g. Lechuga
        // Flowpack 60 = Huerta Sol 60 = 40 + 20; the same article may take two lines.
        assertEquals(List.of(
                "Lechuga Flowpack 60cj", "  Huerta Sol 60cj", "    Iceberg 6u flowpack 40cj", "    Iceberg 6u flowpack 20cj",
                "Brócoli Flowpack 20cj", "  Huerta Sol 20cj", "    Brócoli 500g 20cj",
                "Lechuga Granel 15cj", "  Sin marca 15cj", "    Romana granel 15cj"), lines(list));

        // an earlier from-date widens the range
        activity.findViewById(R.id.btnFechaDesde).performClick();
        TestData.await(() -> ShadowDialog.getLatestDialog() instanceof android.app.DatePickerDialog);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate twoDaysAgo = LocalDate.now().minusDays(2);
        // LocalDate months are 1-based and DatePickerDialog's 0-based, hence the -1.
        picker.updateDate(twoDaysAgo.getYear(), twoDaysAgo.getMonthValue() - 1, twoDaysAgo.getDayOfMonth());
        // Captured before the click, because the reload may begin as soon as the button is
        // pressed.
        ListAdapter today = list.getAdapter();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestData.await(() -> list.getAdapter() != today);
        // From two days ago Lechuga Flowpack grows to 90 = 60 + the 30 boxes of the new Verde Vivo
        // brand; only the first six lines are compared.
        assertEquals(List.of("Lechuga Flowpack 90cj", "  Huerta Sol 60cj", "    Iceberg 6u flowpack 40cj", "    Iceberg 6u flowpack 20cj",
                "  Verde Vivo 30cj", "    Iceberg 10u flowpack 30cj"), lines(list).subList(0, 6));

        ListAdapter before = list.getAdapter();
        ((Spinner) activity.findViewById(R.id.cboEncargados)).setSelection(1);
        TestData.await(() -> list.getAdapter() != before);
        assertEquals(List.of("Lechuga Granel 15cj", "  Sin marca 15cj", "    Romana granel 15cj"), lines(list));

    }
}

/*
 * Exercises the main screen's plan list against StubServer's plans, with the synced managers in
 * place. Each test opens MainActivity, picks a manager by code, then acts as the user does. Every
 * refill of the list is detected by reload, which keeps the current adapter before the action and
 * waits until a different one is set. tearDown waits for the AsyncTask pool to drain before
 * stopping the server, so no load outlives its test.
 */
package com.aldatro.plancortevsproduccion.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aldatro.framework.util.Utils;
import com.aldatro.plancortevsproduccion.R;
import com.aldatro.plancortevsproduccion.TestData;
import com.aldatro.plancortevsproduccion.app.App;
import com.aldatro.plancortevsproduccion.data.wrappers.Encargado;
import com.aldatro.plancortevsproduccion.data.wrappers.PlanCorte;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.StubServer;

/** The cutting plans of the main screen, and the production of one plan. */
@RunWith(RobolectricTestRunner.class)
public class PlanCorteTest {

    /**
     * Started fresh before each test; some tests change its plans or stop it early.
     */
    private StubServer mServer;
    /**
     * Set by open; every helper below needs open to have run first.
     */
    private MainActivity mActivity;
    private ListView mList;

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

    private void open() throws Exception {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mList = mActivity.findViewById(R.id.lstPlanCorte);
        // Waits only for a first adapter; the manager selection that follows replaces it.
        TestData.await(() -> mList.getAdapter() != null);
    }

    /** Does what the user does, then waits for the list to be loaded again. */
    private void reload(Runnable action) throws Exception {
        // Compared by identity: the list counts as reloaded only once a new adapter object is set,
        // so an action that refilled the same adapter would time out after 20 seconds.
        ListAdapter before = mList.getAdapter();
        action.run();
        TestData.await(() -> mList.getAdapter() != before);
    }

    private void selectManager(String code) throws Exception {
        Spinner managers = mActivity.findViewById(R.id.cboEncargados);
        // Scans every entry by code; a code that matches no entry selects nothing and does not
        // wait.
        for (int i = 0; i < managers.getCount(); i++)
            if (((Encargado) managers.getItemAtPosition(i)).mCodigo.equals(code)) {
                int position = i;
                reload(() -> managers.setSelection(position));
            }
    }

    private List<Integer> plans() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < mList.getAdapter().getCount(); i++)
            ids.add(((PlanCorte) mList.getAdapter().getItem(i)).mIdPlanCorte);
        return ids;
    }

    private View row(int position) {
        // Renders a fresh row with no view to recycle, so it reflects the item's state at this
        // call rather than what the screen last drew.
        return mList.getAdapter().getView(position, null, mList);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A date the given number of days from today, e.g. -2 for two days ago, in the dd/MM/yyyy form
     * the screen prints.
     */
    private static String today(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return Utils.convertDateToString(calendar.getTime(), "dd/MM/yyyy");
    }

    @Test
    public void showsTodaysPlansOfTheChosenManager() throws Exception {
        open();
        selectManager("ENC01");

        // Plans 101, 102 and 104 are ENC01's for today; 103 and 105 only appear once the date
        // filter is off and finished plans are shown.
        assertEquals(List.of(101, 102, 104), plans());
        View first = row(0);
        assertEquals(today(0), text(first, R.id.lblFechaCorte));
        assertEquals("Iceberg 6u flowpack", text(first, R.id.lblProducto));
        assertEquals("Mercados Norte", text(first, R.id.lblCliente));
        assertEquals("60 / 100", text(first, R.id.lblCantidad));
        // the expiry shows where there is no lot, the lot where there is one
        assertEquals(today(7), text(first, R.id.lblFechaEtiquetaLote));
        assertEquals("L-2231", text(row(1), R.id.lblFechaEtiquetaLote));
        // shipped tomorrow: its day's name, Monday being day 1
        assertEquals(Utils.getDayName(mActivity, java.time.LocalDate.now().plusDays(1).getDayOfWeek().getValue()), text(first, R.id.lblDiaEnvio));
        // Each row's background is checked by the resource it was created from; the three rows get
        // three different drawables.
        assertEquals(R.drawable.rectangle_white_round_with_shadow, shadowOf(first.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.rectangle_sad_blue_round_with_shadow, shadowOf(row(1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.rectangle_red_round_with_shadow, shadowOf(row(2).getBackground()).getCreatedFromResId());
    }

    @Test
    public void untickingTheDateWidensByTheDaysBeforeSettingAndFinishedBringsInTheFinishedPlan() throws Exception {
        // Set before open, so the activity finds 2 when the date box is unticked.
        App.mPreferences.edit().putString(App.DAYS_BEFORE_PREFERENCE, "2").commit();
        open();
        selectManager("ENC01");

        reload(() -> mActivity.findViewById(R.id.chkOnlySelectedDate).performClick());
        // Plan 103, from an earlier day, comes first, and its date text takes the previousItem
        // color.
        assertEquals(List.of(103, 101, 102, 104), plans());
        assertEquals(ContextCompat.getColor(mActivity, R.color.previousItem), ((TextView) row(0).findViewById(R.id.lblFechaCorte)).getCurrentTextColor());

        reload(() -> mActivity.findViewById(R.id.chkFinalizadas).performClick());
        // Ticking the finished box adds plan 105 at the end.
        assertEquals(List.of(103, 101, 102, 104, 105), plans());
    }

    @Test
    public void theDatePickerChangesTheDateAndReloads() throws Exception {
        open();
        selectManager("ENC01");
        mActivity.findViewById(R.id.btnSeleccionarFecha).performClick();
        // The picker shows after the click returns, so the test waits for it before changing its
        // date.
        TestData.await(() -> ShadowDialog.getLatestDialog() instanceof android.app.DatePickerDialog);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DAY_OF_MONTH, -2);
        // Calendar months are 0-based, as DatePickerDialog.updateDate expects.
        picker.updateDate(twoDaysAgo.get(Calendar.YEAR), twoDaysAgo.get(Calendar.MONTH), twoDaysAgo.get(Calendar.DAY_OF_MONTH));

        // Only the positive button applies the date and reloads the list.
        reload(() -> picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick());

        assertEquals(today(-2), ((TextView) mActivity.findViewById(R.id.btnSeleccionarFecha)).getText().toString());
        // Two days ago, ENC01 has only plan 103.
        assertEquals(List.of(103), plans());
    }

    @Test
    public void theRefreshButtonReloadsAndAnUnreachableServerLeavesTheListWithAnErrorDialog() throws Exception {
        open();
        selectManager("ENC02");
        // A copy of StubServer's plan at index 5, given id 202, so a list showing 202 proves the
        // refresh read the server again.
        Map<String, String> plan = new HashMap<>(mServer.erpProxy.plans.get(5));
        plan.put("IdPlanCorte", "202");
        mServer.erpProxy.plans.add(plan);

        reload(() -> mActivity.findViewById(R.id.btnActualizarDatos).performClick());
        assertEquals(List.of(201, 202), plans());

        // With the server stopped, the refresh's connection is refused; no new adapter is set, so
        // the test waits for the dialog instead.
        mServer.stop();
        ListAdapter before = mList.getAdapter();
        mActivity.findViewById(R.id.btnActualizarDatos).performClick();
        TestData.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("refused"));
        // The same adapter object shows that the failed refresh left the earlier plans in place.
        assertSame(before, mList.getAdapter());
    }

    @Test
    public void tappingAPlanExpandsItsProductionAndTappingItAgainCollapsesIt() throws Exception {
        open();
        selectManager("ENC01");
        // Kept to check that the production is loaded onto the item itself.
        PlanCorte plan = (PlanCorte) mList.getAdapter().getItem(0);

        // The first tap loads the plan's production into mProduccion and shows llProduccion; the
        // test waits for both, rendering a fresh row each time.
        mList.performItemClick(row(0), 0, 0);
        TestData.await(() -> plan.mProduccion != null && ((LinearLayout) row(0).findViewById(R.id.llProduccion)).getVisibility() == View.VISIBLE);
        LinearLayout production = row(0).findViewById(R.id.llProduccion);
        // Two production lines: the first bold in black, the second in normal style.
        assertEquals(2, production.getChildCount());
        assertEquals("Lechuga", plan.mProduccion[0].mNombreFamilia);
        TextView exact = production.getChildAt(0).findViewById(R.id.lblProducto);
        TextView partial = production.getChildAt(1).findViewById(R.id.lblProducto);
        assertEquals(today(7), text(production.getChildAt(0), R.id.lblFechaCaducidad));
        assertEquals(Typeface.BOLD, exact.getTypeface().getStyle());
        assertEquals(ContextCompat.getColor(mActivity, R.color.black), exact.getCurrentTextColor());
        assertEquals(Typeface.NORMAL, partial.getTypeface().getStyle());

        // The production is already loaded, so the second tap hides the area at once and no wait
        // is needed.
        mList.performItemClick(row(0), 0, 0);
        assertEquals(View.GONE, row(0).findViewById(R.id.llProduccion).getVisibility());
    }
}

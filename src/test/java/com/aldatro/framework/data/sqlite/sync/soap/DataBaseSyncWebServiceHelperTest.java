/*
 * Robolectric tests for the helper that calls the database-sync web service, run against a stub
 * server that setUp starts after preparing the device. One test walks through the information,
 * pull and deletion calls and checks their answers against the stub's data. The others cover a
 * device the server does not know, the choice of host on Wi-Fi and the lack of any network; the
 * last two run a full SQLiteSync and read the completion it records.
 */
package com.aldatro.framework.data.sqlite.sync.soap;

import static com.aldatro.plancortevsproduccion.TestData.awaitCompletion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.aldatro.framework.data.sqlite.sync.SQLiteSync;
import com.aldatro.framework.data.sqlite.sync.wrappers.DispositivoAplicacion;
import com.aldatro.plancortevsproduccion.TestData;
import com.aldatro.plancortevsproduccion.app.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.Map;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DataBaseSyncWebServiceHelperTest {

    private Application mApp;
    private StubServer mServer;
    private DataBaseSyncWebServiceHelper mHelper;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        TestData.registeredDevice(mApp);
        mServer = StubServer.start();
        // Built with the default host; tests that need another device id or another host build
        // their own helper or synchronizer.
        mHelper = new DataBaseSyncWebServiceHelper(mApp, DataBaseSyncWebServiceHelper.DEFAULT_REMOTE_HOST);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Makes the shadow ConnectivityManager report a connected active network of the given type,
     * such as ConnectivityManager.TYPE_WIFI, on which the choice of host depends.
     */
    private void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void theInformationCallsAnswerFromTheServersData() throws Exception {
        assertTrue(mHelper.dispositivoRegistrado());
        assertEquals("1.20200811.1", mHelper.obtenerUltimaVersionApp());

        // The registration answer is read both as a typed object and as a table whose first row
        // holds the same BaseDatos column.
        DispositivoAplicacion registro = mHelper.informacionRegistroAsObject();
        assertEquals("PlanCorte", registro.mBaseDatos);
        assertEquals("PlanCorte", mHelper.informacionRegistroAsDataTable().get(0).get("BaseDatos"));

        // The table list comes back as four rows in the server's order; the field list of table 1
        // has Version as its fourth row, at index 3.
        Map<Integer, Map<String, Object>> tablas = mHelper.informacionTablasAsDataTable();
        assertEquals(List.of("Trabajadores", "Sujetos", "TrabajadoresDatosComplementarios", "Incidencias"),
                tablas.values().stream().map(t -> t.get("Nombre")).toList());
        assertEquals("Version", mHelper.informacionCamposAsDataTable(1).get(3).get("Nombre"));

        // Pulls the rows of table 2; the map's values are read in row order, so Carla comes before
        // Diego.
        Map<Integer, Map<String, Object>> pulled = mHelper.pull(2, "2");
        assertEquals(List.of("Carla", "Diego"), pulled.values().stream().map(r -> r.get("Nombre")).toList());
        // a null value is left out of the row, so it reads as null
        assertEquals(null, pulled.get(1).get("SegundoApellido"));

        // After eliminarBorrado with the arguments 1 and 5, the stub's deletions list is empty.
        mHelper.eliminarBorrado(1, 5);
        assertTrue(mServer.dataBaseSync.deletions.isEmpty());
    }

    @Test
    public void aDeviceThatIsNotRegisteredIsToldSo() throws Exception {
        // Gives the device an ANDROID_ID the stub does not know. A helper built after the change
        // is used, not mHelper from setUp.
        android.provider.Settings.Secure.putString(mApp.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "dev-de-baja");
        DataBaseSyncWebServiceHelper helper = new DataBaseSyncWebServiceHelper(mApp, DataBaseSyncWebServiceHelper.DEFAULT_REMOTE_HOST);

        // An unknown device gets false and an empty table list, not an exception.
        assertFalse(helper.dispositivoRegistradoParaAplicacion());
        assertEquals(0, helper.informacionTablasAsArray().length);
    }

    @Test
    public void theDefaultSynchronizerTakesTheInternalHostOnWifi() throws Exception {
        // On Wi-Fi the default synchronizer is expected to take the internal host preference,
        // which is set here to the loopback address.
        network(ConnectivityManager.TYPE_WIFI);
        App.mPreferences.edit().putString(DataBaseSyncWebServiceHelper.INTERNAL_REMOTE_HOST_PREFERENCE, "127.0.0.1").commit();

        new SQLiteSync(mApp).synchronize();

        // The first completion is [INFO], and Trabajadores then holds four rows pulled from the
        // stub.
        assertEquals("[INFO]", awaitCompletion(mApp, 1));
        assertEquals(4, TestData.column(mApp, "SELECT Id FROM Trabajadores").size());
    }

    @Test
    public void withoutANetworkThereIsNoSynchronizer() {
        // With no active network getDefaultSynchronizer gives null, and synchronize still records
        // a completion: [ERROR], read at once with no wait.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertEquals(null, DataBaseSyncWebServiceHelper.getDefaultSynchronizer(mApp));

        new SQLiteSync(mApp).synchronize();

        assertEquals("[ERROR]", TestData.completions(mApp).get(0));
    }
}

/*
 * Robolectric tests for the e-mail call of ToolsWebServiceHelper against a stub server, which
 * records each message it accepts as a map of its parameters as text.
 */
package com.aldatro.framework.soap.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.aldatro.framework.ui.app.SQLiteSyncApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubs.StubServer;

/** E-mail through the tools service. */
@RunWith(RobolectricTestRunner.class)
public class ToolsWebServiceHelperTest {

    private StubServer mServer;
    private ToolsWebServiceHelper mTools;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start();
        // The host is read from the preferences, with the default host as fallback.
        mTools = new ToolsWebServiceHelper(RuntimeEnvironment.getApplication(),
                SQLiteSyncApplication.mPreferences.getString(ToolsWebServiceHelper.REMOTE_HOST_PREFERENCE, ToolsWebServiceHelper.DEFAULT_REMOTE_HOST));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void aMailReachesTheToolsService() throws Exception {
        // HTML tags and an ampersand arrive unchanged, the addresses stay one semicolon-separated
        // string, and the boolean style flag arrives as the text true.
        mTools.enviarEmail("Producción", "<b>60 cajas</b> & más", "jefe@example.com;turno@example.com", true);

        assertEquals(Map.of("asunto", "Producción", "mensaje", "<b>60 cajas</b> & más", "direccionesEnvio", "jefe@example.com;turno@example.com",
                "aplicaEstilo", "true"), mServer.tools.messages.get(0));
    }

    @Test
    public void aMailWithNoAddressesIsRefused() {
        // An empty address list makes the call throw, and the stub records no message.
        assertThrows(Exception.class, () -> mTools.enviarEmail("Producción", "x", "", false));
        assertEquals(0, mServer.tools.messages.size());
    }
}

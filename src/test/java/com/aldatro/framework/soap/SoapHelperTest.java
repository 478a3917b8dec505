/*
 * Robolectric tests for SoapHelper and the XSD type conversions it uses. One test calls an ERP
 * method on the stub server and reads the DataSet answer as a DataTable, once with column types
 * and once as plain text. The other feeds text to each XSD type and checks the Java value it gives
 * back. The stub is started before every test and stopped after it.
 */
package com.aldatro.framework.soap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.aldatro.framework.soap.wrappers.DataTable;
import com.aldatro.framework.soap.wrappers.XSDDataTypes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.PropertyInfo;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import stubs.StubServer;

/** Typed data tables read from a DataSet. */
@RunWith(RobolectricTestRunner.class)
public class SoapHelperTest {

    private StubServer mServer;
    /**
     * Built once per test instance with the endpoint, the namespace and true as its third
     * argument; the stub started in setUp answers it in these tests.
     */
    private final SoapHelper mErp = new SoapHelper("http://erp-server.example:6970/ERPAgroDataBaseProxy/ERPAgroDataBaseProxy.asmx",
            "http://www.erp-namespace.example/", true);

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Turns alternating names and values into PropertyInfo parameters: ("fecha", today,
     * "diasAtras", 0) gives two entries. An odd count fails on the last name's missing value with
     * an ArrayIndexOutOfBoundsException.
     */
    private static ArrayList<PropertyInfo> parameters(Object... namesAndValues) {
        ArrayList<PropertyInfo> parameters = new ArrayList<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            PropertyInfo parameter = new PropertyInfo();
            parameter.setName((String) namesAndValues[i]);
            parameter.setValue(namesAndValues[i + 1]);
            parameters.add(parameter);
        }
        return parameters;
    }

    @Test
    public void aDataSetReadsAsADataTableWithAndWithoutItsTypes() throws Exception {
        // Today's date in day/month/year form, as the fecha parameter takes it.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
        ArrayList<PropertyInfo> query = parameters("fecha", today, "diasAtras", 0, "codigoEncargado", "ENC02", "idPlanCorte", 0, "terminados", 0);

        // The third argument true asks for typed values; without it every value is kept as text.
        // So IdPlanCorte reads as the Integer 201 in one table and as the String "201" in the
        // other.
        DataTable typed = mErp.getDataTableAsDataTable("GetPlanCorteOnline", query, true);
        DataTable text = mErp.getDataTableAsDataTable("GetPlanCorteOnline", query);

        assertEquals(1, typed.size());
        // The column type is looked up with a lower-case name and the values with mixed case; both
        // find the same column.
        assertEquals("xs:int", typed.getColumnDataType("idplancorte"));
        assertEquals(201, typed.getFieldValue(0, "IdPlanCorte"));
        assertEquals("201", text.getFieldValue(0, "IdPlanCorte"));
        assertEquals("Cash Levante", typed.getFieldValue(0, "NombreCliente"));
        // a blank brand is an empty text; an unknown column or row reads as anyType{}
        assertEquals("", typed.getFieldValue(0, "NombreMarca"));
        assertEquals(SoapHelper.ANY_TYPE, typed.getFieldValue(0, "NoSuchColumn"));
        assertEquals(SoapHelper.ANY_TYPE, typed.getFieldValue(1, "IdPlanCorte"));
        assertEquals(-1, typed.getColumnIndex("NoSuchColumn"));
    }

    @Test
    public void eachXsdTypeTurnsTextIntoItsValue() throws Exception {
        assertEquals(true, XSDDataTypes.getXSDDataType("xs:boolean").getTransformedValue("true"));
        assertEquals(7L, XSDDataTypes.getXSDDataType("xs:long").getTransformedValue("7"));
        // BigDecimal.equals compares scale as well, so this checks that 2.50 keeps its two decimal
        // places.
        assertEquals(new BigDecimal("2.50"), XSDDataTypes.getXSDDataType("xs:decimal").getTransformedValue("2.50"));
        assertEquals(1.5, XSDDataTypes.getXSDDataType("xs:double").getTransformedValue("1.5"));
        // The expected date is the same wall-clock time, parsed in the default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2020-08-11 10:30"),
                XSDDataTypes.getXSDDataType("xs:dateTime").getTransformedValue("2020-08-11T10:30:00.000+02:00"));
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) XSDDataTypes.getXSDDataType("xs:base64Binary").getTransformedValue("AQID"));
        // empty numbers are null, empty text stays, unknown types keep the text
        assertNull(XSDDataTypes.INT.getTransformedValue(""));
        assertEquals("", XSDDataTypes.STRING.getTransformedValue(""));
        assertEquals("x", XSDDataTypes.getXSDDataType("xs:anyURI").getTransformedValue("x"));
    }
}

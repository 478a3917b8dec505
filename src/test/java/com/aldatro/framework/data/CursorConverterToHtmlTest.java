/*
 * Pins the exact HTML that CursorConverterToHtml.convert builds: a title table, then a header row
 * and one row per record. Text is HTML-escaped, a null cell is empty, and the cursor is closed
 * afterwards. It also covers an empty cursor and one whose read throws.
 */
package com.aldatro.framework.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A cursor as an HTML table. */
@RunWith(RobolectricTestRunner.class)
public class CursorConverterToHtmlTest {

    @Test
    public void aCursorBecomesAnEncodedHtmlTableAndIsClosed() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"Id", "Nombre"});
        cursor.addRow(new Object[]{1, "Ana <García>"});
        cursor.addRow(new Object[]{2, null});

        // The ampersand in the title and the angle brackets in the data are escaped, and the null
        // name of row 2 becomes an empty cell.
        assertEquals("<table><tr><td class=\"title\">Encargados &amp; turnos</td></tr></table>"
                        + "<table><tr><td class=\"header\">Id</td><td class=\"header\">Nombre</td></tr>"
                        + "<tr><td>1</td><td>Ana &lt;García&gt;</td></tr><tr><td>2</td><td></td></tr></table>",
                CursorConverterToHtml.convert(cursor, "Encargados & turnos"));
        assertEquals(true, cursor.isClosed());
    }

    @Test
    public void anEmptyCursorGivesOnlyItsTitleAndACursorThatFailsGivesNull() {
        // No rows and a blank title give an empty string.
        assertEquals("", CursorConverterToHtml.convert(new MatrixCursor(new String[]{"Id"}), " "));
        MatrixCursor failing = new MatrixCursor(new String[]{"Id"}) {
            @Override
            public String getString(int column) {
                throw new IllegalStateException("unreadable");
            }
        };
        failing.addRow(new Object[]{1});
        // A read that throws makes convert return null instead of passing the exception on.
        assertNull(CursorConverterToHtml.convert(failing, "x"));
    }
}

package com.aldatro.framework.data;

import android.database.Cursor;
import android.text.TextUtils;

// <summary>
// Clase que permitirá manejar el proceso de conversión de cursor a HTML.
// </summary>
public class CursorConverterToHtml
{
    // <summary>
    // Polimorfismo de convert.
    // </summary>
    // <param name="cursor">Cursor que se convertirá a HTML.</param>
    // <param name="title">Título.</param>
    // <returns>Tabla HTML.</returns>
    public static String convert(Cursor cursor, String title) { return convert(cursor, title, true); }

    // <summary>
    // Convierte un cursor en una tabla HTML.
    // </summary>
    // <param name="cursor">Cursor que se convertirá a HTML.</param>
    // <param name="title">Título.</param>
    // <param name="close">Si es TRUE, se cerrará el cursor después del proceso de conversión.</param>
    // <returns>String con la tabla creada a partir del cursor. String vacío no se obtiene registros o NULL si falla.</returns>
    public static String convert(Cursor cursor, String title, boolean close)
    {
        // Html table string result.
        String html = "";

        // A null cursor yields an empty string rather than null, because null is kept to signal a
        // failure while reading.
        if (cursor != null)
        {
            // Any failure while reading the cursor makes the conversion return null.
            try
            {
                // A null, empty or whitespace-only title produces no title table.
                if (title != null && title.trim().length() > 0)
                    html += String.format("<table><tr><td class=\"title\">%s</td></tr></table>", TextUtils.htmlEncode(title));

                // Check if we have any data records.
                if (cursor.moveToFirst())
                {
                    // The header and data rows are written only when the cursor has at least one
                    // row, so an empty result gives just the title table, or "" without a title.
                    html += "<table>";
                    html += "<tr>";

                    String[] columnNames = cursor.getColumnNames();
                    for (String columnName : columnNames)
                        html += String.format("<td class=\"header\">%s</td>", TextUtils.htmlEncode(columnName));

                    html += "</tr>";

                    // Iterate cursor rows to write html data.
                    do
                    {
                        html += "<tr>";

                        for (int i = 0; i < cursor.getColumnCount(); i++)
                        {
                            // SQL NULL cells become empty cells, and every value is HTML-encoded
                            // so cell text is shown as text, not parsed as markup.
                            String data = cursor.getString(i);
                            if (data == null)
                                data = "";

                            html += String.format("<td>%s</td>", TextUtils.htmlEncode(data));
                        }

                        html += "</tr>";
                    }
                    while (cursor.moveToNext());

                    html += "</table>";
                }
            }
            catch (Exception e)
            {
                // Any partial HTML built before the failure is discarded.
                html = null; // Returns null to indicate there was an error.
            }
            finally
            {
                // The cursor is closed on success and on failure alike, but only when the caller
                // asked for it.
                if (cursor != null && close)
                    cursor.close();
            }
        }

        return html;
    }
}

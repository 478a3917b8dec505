package com.aldatro.framework;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.MatrixCursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.aldatro.framework.data.CursorConverterToHtml;
import com.aldatro.framework.data.adapters.DropDownItemAdapter;
import com.aldatro.framework.data.wrappers.Item;
import com.aldatro.framework.soap.file.FileTransferWebServiceHelper;
import com.aldatro.framework.soap.util.ToolsWebServiceHelper;
import com.aldatro.framework.ui.controls.SpinnerWithSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import stubs.StubServer;

/**
 * The library used as another app would use it, run by the README's example command: a pick in a
 * SpinnerWithSearch through its search dialog, a cursor printed as an HTML table, and a mail sent
 * and a file uploaded then downloaded through the stand-in services.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void example() throws Exception {
        StubServer server = StubServer.start();
        try {
            AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

            // Items from a cursor in a spinner; the user searches "bró" and picks the match
            MatrixCursor cursor = new MatrixCursor(new String[]{"Id", "Nombre"});
            cursor.addRow(new Object[]{"1", "Lechuga"});
            cursor.addRow(new Object[]{"2", "Brócoli"});
            cursor.addRow(new Object[]{"3", "Coliflor"});
            SpinnerWithSearch spinner = new SpinnerWithSearch(activity);
            activity.setContentView(spinner);
            spinner.setAdapter(new DropDownItemAdapter(activity, Item.getItems(cursor)));
            spinner.setFragmentManager(activity.getSupportFragmentManager());
            spinner.findViewById(R.id.btnSearch).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog search = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dlgSearch")).getDialog();
            ((EditText) search.findViewById(R.id.txtFilter)).setText("bró");
            ((ListView) search.findViewById(R.id.lstItems)).performItemClick(null, 0, 0);
            search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Picked: " + spinner.getSelectedItem().getName());

            // A cursor as an HTML table
            MatrixCursor produccion = new MatrixCursor(new String[]{"Artículo", "Cajas"});
            produccion.addRow(new Object[]{spinner.getSelectedItem().getName(), 20});
            String html = CursorConverterToHtml.convert(produccion, "Producción");
            System.out.println("HTML: " + html);

            // The table by mail, and as a file up and down again, through the stand-ins
            new ToolsWebServiceHelper(activity, "tools-server.example:6970").enviarEmail("Producción", html, "jefe@example.com", true);
            System.out.println("Mail kept by the tools stand-in: " + server.tools.messages.get(0).get("asunto"));

            FileTransferWebServiceHelper files = new FileTransferWebServiceHelper(activity, "files.example:6970");
            String upload = files.beginUploadFile("produccion.html", true);
            files.uploadFile(upload, html.getBytes(StandardCharsets.UTF_8));
            files.endUploadFile(upload);
            String download = files.beginDownloadFile("produccion.html");
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            for (byte[] chunk; (chunk = files.downloadFile(download, 64)) != null; )
                content.write(chunk);
            files.endDownloadFile(download);
            System.out.println("Downloaded " + files.howManyBytesToDownload("produccion.html") + " bytes, the same: "
                    + content.toString(StandardCharsets.UTF_8).equals(html));
        } finally {
            server.stop();
        }
    }
}

/*
 * Robolectric tests for chunked file transfer through a web-service helper against a stub server.
 * A transfer begins with a file name and gets a guid back, sends or reads chunks of at most 500
 * bytes under that guid, and finishes with the matching end call. The upload and download helpers
 * below keep that begin, chunks, end order. The tests check round trips, trays kept apart from
 * plain files, refused requests and what a read past the end gives.
 */
package com.aldatro.framework.soap.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.aldatro.framework.ui.app.SQLiteSyncApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import stubs.StubServer;

/** Chunked file transfer, plain and in a tray. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferWebServiceHelperTest {

    /**
     * Thirty copies of one line in the default charset; its non-ASCII letters make the byte count
     * larger than the character count, and the content spans several 500-byte chunks.
     */
    private static final byte[] CONTENT = "Parte de producción del turno de mañana\n".repeat(30).getBytes();
    private StubServer mServer;
    private FileTransferWebServiceHelper mFiles;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start();
        // The host comes from the preferences, or the default host when none is stored.
        mFiles = new FileTransferWebServiceHelper(RuntimeEnvironment.getApplication(),
                SQLiteSyncApplication.mPreferences.getString(FileTransferWebServiceHelper.REMOTE_HOST_PREFERENCE, FileTransferWebServiceHelper.DEFAULT_REMOTE_HOST));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Downloads in chunks until the service has nothing left. */
    private byte[] download(String guid) throws Exception {
        // The loop stops at the first null from downloadFile, and endDownloadFile is called only
        // after that null.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] chunk; (chunk = mFiles.downloadFile(guid, 500)) != null; )
            out.write(chunk);
        mFiles.endDownloadFile(guid);
        return out.toByteArray();
    }

    private void upload(String guid) throws Exception {
        // Sends the slices [0,500), [500,1000) and so on, with the last one cut at CONTENT.length;
        // 1230 bytes, for example, would go as three chunks, the last of 230 bytes.
        for (int from = 0; from < CONTENT.length; from += 500)
            mFiles.uploadFile(guid, Arrays.copyOfRange(CONTENT, from, Math.min(from + 500, CONTENT.length)));
        mFiles.endUploadFile(guid);
    }

    @Test
    public void aFileUploadedInChunksDownloadsTheSame() throws Exception {
        // beginUploadFile gives the guid that every chunk and the end call use; with false, an
        // existing name is refused, as the refusal test shows.
        upload(mFiles.beginUploadFile("parte.txt", false));

        assertTrue(mFiles.exists("parte.txt"));
        assertEquals(CONTENT.length, mFiles.howManyBytesToDownload("parte.txt"));
        assertArrayEquals(CONTENT, download(mFiles.beginDownloadFile("parte.txt")));
    }

    @Test
    public void aTrayKeepsItsOwnFiles() throws Exception {
        // A file uploaded to a tray is found in that tray only, not among the plain files.
        upload(mFiles.beginUploadFileToTray("turnos", "parte.txt", true));

        assertTrue(mFiles.existsInTray("turnos", "parte.txt"));
        assertFalse(mFiles.exists("parte.txt"));
        assertEquals(CONTENT.length, mFiles.howManyBytesToDownloadFromTray("turnos", "parte.txt"));
        assertArrayEquals(CONTENT, download(mFiles.beginDownloadFileFromTray("turnos", "parte.txt")));
    }

    @Test
    public void aFileThatDoesNotExistCannotBeDownloadedNorAnExistingOneOverwrittenUnasked() throws Exception {
        assertFalse(mFiles.exists("nada.txt"));
        assertThrows(Exception.class, () -> mFiles.beginDownloadFile("nada.txt"));
        upload(mFiles.beginUploadFile("parte.txt", false));
        // Once the first upload has ended, a second plain upload of the same name with false is
        // refused.
        assertThrows(Exception.class, () -> mFiles.beginUploadFile("parte.txt", false));
    }

    @Test
    public void theLastChunkEndsTheDownload() throws Exception {
        upload(mFiles.beginUploadFile("parte.txt", false));
        String guid = mFiles.beginDownloadFile("parte.txt");

        // Asking for more than is left gives only the remaining bytes, here all of CONTENT in one
        // read; the next read gives null.
        assertEquals(CONTENT.length, mFiles.downloadFile(guid, CONTENT.length + 10).length);
        assertNull(mFiles.downloadFile(guid, 10));
    }
}

/*
 * Checks "Auswahl senden". The menu starts a chooser around a mail whose subject is the event and
 * date and whose text lists the wished songs as semicolon-separated rows with the guests in wish
 * order. It also uploads wdw.db3 to the Stubs FTP home under a name built from time digits, the
 * event and its date. The second test points the FTP port property at a port with nothing
 * listening and expects the error toast.
 */
package torvolio.de_.wuenschdirwas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

/** Job 14: "Auswahl senden" builds the e-mail and uploads wdw.db3 to the FTP server. */
public class SendTest extends AppTest {

    @Test
    public void sendMailsTheWishesAndUploadsTheDatabase() throws Exception {
        File ftpHome = Stubs.ftpHome();
        // Emptying the FTP home lets the test find the single upload.
        for (File old : ftpHome.listFiles()) {
            old.delete();
        }
        MainActivity main = startWithEvent(" ", "Anna\tBen");
        LiederlisteActivity list = openSongList(main);
        // Row 0 is wished first by the second guest and then by the other one; row 3 is wished
        // once.
        tap(list, 0);
        MainActivity.aktuellerGast = "Anna";
        tap(list, 0);
        tap(list, 3);

        menu(main, R.id.menuAuswahlSenden);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Sommerfest 24.12.2030", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only wished songs appear, as kennung;titel;artist;guests with the guests tab-separated,
        // and every line ends in CRLF.
        assertEquals("Nr;Titel;Interpret;Name\r\nT001;Let It Be;The Beatles;Ben\tAnna\r\nT003;Über den Wolken;Reinhard Mey;Anna\r\n",
                mail.getStringExtra(Intent.EXTRA_TEXT));

        File[] received = ftpHome.listFiles();
        assertEquals(1, received.length);
        // Groups of two digits joined by "-" and "_", then the event name and its date.
        assertTrue(received[0].getName(), received[0].getName().matches("\\d\\d-\\d\\d-\\d\\d_\\d\\d-\\d\\d_Sommerfest_24.12.2030.db3"));
        File local = RuntimeEnvironment.getApplication().getDatabasePath("wdw.db3");
        // The upload matches the local database file byte for byte.
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(received[0].toPath()));
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(received[0].getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = copy.rawQuery("SELECT wuensche FROM lieder WHERE kennung = 'T001'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Ben\tAnna", c.getString(0));
        }
        copy.close();
    }

    @Test
    public void aFailedUploadIsReported() throws Exception {
        int closedPort;
        // Port 0 makes the system choose a free port; once the socket is closed, nothing listens
        // there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // setProperty returns the old value, which finally restores, or 21 when none was set, so
        // later tests keep their FTP port.
        String ftpPort = System.setProperty("wdw.ftp.port", Integer.toString(closedPort));
        try {
            menu(startWithEvent(" ", "Anna"), R.id.menuAuswahlSenden);
            assertEquals("Fehler !\r\nUploade Liederliste zum Server", ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("wdw.ftp.port", ftpPort == null ? "21" : ftpPort);
        }
    }
}

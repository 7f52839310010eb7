/*
 * Starts the app once as a user would and prints what the screen then shows: the FTP address and
 * home and the song list URL from Stubs, the action bar title, each options menu item, the event
 * and guest, the titles loaded into lieder, and the activity that the start launched. It extends
 * AppTest, so resetApp has already reset MainActivity's statics and pointed the import at the stub
 * list before startApp runs.
 */
package torvolio.de_.wuenschdirwas;

import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;

/**
 * The README's start command, not a test: starts the launcher MainActivity under Robolectric, with
 * the song-list web server and the FTP server of {@link Stubs}, and prints what the screen shows.
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        // Switches off CloseGuard's reports on objects that are dropped without being closed.
        dalvik.system.CloseGuard.setEnabled(false);
        String ftpHome = Stubs.ftpHome().getPath();
        System.out.println("FTP server: 127.0.0.1:" + System.getProperty("wdw.ftp.port") + ", home " + ftpHome);
        System.out.println("Song list: " + Stubs.songListUrl());
        // startApp drains the main looper, so the start's AsyncTasks and their results have run
        // before anything is read.
        MainActivity main = startApp();
        System.out.println("Action bar: " + main.getSupportActionBar().getTitle());
        Menu menu = optionsMenu(main);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("  Menu: " + menu.getItem(i).getTitle());
        }
        System.out.println("Veranstaltung: " + ((TextView) main.findViewById(R.id.textViewVeranstaltung)).getText());
        System.out.println("Gast: " + ((TextView) main.findViewById(R.id.textViewGast)).getText());
        System.out.println("Songs loaded: " + query("SELECT titel FROM lieder"));
        // The oldest intent that the start queued, or null; without a stored event this is the
        // new-event screen.
        System.out.println("Next screen: " + shadowApp().getNextStartedActivity());
    }
}

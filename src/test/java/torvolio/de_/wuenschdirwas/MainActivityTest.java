/*
 * Checks the launcher: what a start with a stored event shows and which tables the app creates,
 * the new-event screen that a start without an event opens, the first import of the song list from
 * the URL in the setup row, and the menu's new-event entry. That entry is refused unless the
 * rights contain V1; otherwise it asks first, then reloads the list, clears wishes and plays, and
 * empties the event table.
 */
package torvolio.de_.wuenschdirwas;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Jobs 1, 2 and 13: the start, the song list download and a new event from the menu. */
public class MainActivityTest extends AppTest {

    @Test
    public void startShowsEventAndLastGuest() {
        // "M1 " in the rights shows the musician button.
        MainActivity main = startWithEvent("M1 ", "Anna\tBen");
        assertEquals("Sommerfest 24.12.2030", ((TextView) main.findViewById(R.id.textViewVeranstaltung)).getText().toString());
        assertEquals("Ben", ((TextView) main.findViewById(R.id.textViewGast)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_MusikerOption).getVisibility());
        // Only the app's own tables count; names starting with android are left out.
        assertEquals(Arrays.asList("info", "lieder", "setup"),
                query("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'android%' ORDER BY name"));
    }

    @Test
    public void startWithoutEventOpensTheNewEventScreenAndHidesTheMusicianButton() {
        MainActivity main = startApp();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.button_MusikerOption).getVisibility());
        assertEquals("neu", nextStarted(NeuerNameActivity.class).getStringExtra("auswahl"));
    }

    @Test
    public void firstStartImportsTheSongListFromTheSetupRowsUrl() {
        // The setup row's import URL is the app's own setting; the start reads it before the download.
        // The stub list has a blank line between its groups, which the import skips.
        String url = ReflectionHelpers.getStaticField(MainActivity.class, "importdateiname");
        // A URL with nothing behind it leaves lieder empty after the first start.
        ReflectionHelpers.setStaticField(MainActivity.class, "importdateiname", "http://127.0.0.1:9/nothing.txt");
        startApp();
        assertEquals(0, query("SELECT titel FROM lieder").size());
        // The setup row now holds the stub URL; the next start, still with lieder empty, imports
        // from it.
        sql("INSERT INTO setup VALUES ('S001', ' ', '-', ?, '0000', ' ', ' ', ' ')", url);
        MainActivity main = startApp();
        assertEquals(8, query("SELECT titel FROM lieder").size());
        assertEquals(Arrays.asList("T003|Über den Wolken|Reinhard Mey|-|-"),
                query("SELECT kennung || '|' || titel || '|' || artist || '|' || wuensche || '|' || lastplaydatum FROM lieder WHERE artist LIKE 'Reinhard%'"));
        assertEquals("Ferig !\r\nAlle Liederlsite geladen", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Let It Be", "Mensch", "Yesterday", "Über den Wolken"), titles(openSongList(main)));
    }

    @Test
    public void newEventWithoutRightV1IsLocked() {
        // The rights " " lack V1.
        MainActivity main = startWithEvent(" ", "Anna");
        menu(main, R.id.menueNeueVeranstaltung);
        assertEquals("Diese Funktion steht nur mit Zugangsberechtigung zur Verfügung.", dialogText(dialog()));
        assertEquals(Arrays.asList("Sommerfest"), query("SELECT veranstaltung FROM info"));
    }

    @Test
    public void newEventReloadsTheListClearsWishesAndAsksForTheEvent() {
        MainActivity main = startWithEvent("V1 ", "Anna");
        sql("UPDATE lieder SET wuensche = 'Anna', lastwunschdatum = '1000', lastplaydatum = '2000' WHERE kennung = 'T001'");
        // With one song deleted, the reload has to bring all eight back.
        sql("DELETE FROM lieder WHERE kennung = 'W002'");
        menu(main, R.id.menueNeueVeranstaltung);
        assertEquals("Alle Benutzereingaben (Veranstaltung, Wünsche, Gäste, ... werden gelöscht.", dialogText(dialog()));
        clickDialog(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Every song is back with "-" in both wuensche and lastplaydatum.
        assertEquals(8, query("SELECT titel FROM lieder WHERE wuensche = '-' AND lastplaydatum = '-'").size());
        assertEquals(0, query("SELECT * FROM info").size());
        assertEquals("neu", nextStarted(NeuerNameActivity.class).getStringExtra("auswahl"));
    }
}

/*
 * Drives the guest's side of the app: the new-event screen that a start without an event opens,
 * its input checks, the calendar that fills its date field, the next-guest flow on an existing
 * event, and the song list's filters, search and wish taps. Each test begins from AppTest's fresh
 * state and reads its results from screens, toasts and the info and lieder tables. In lieder,
 * wuensche and lastwunschdatum are parallel tab-separated lists: the nth time belongs to the nth
 * guest.
 */
package torvolio.de_.wuenschdirwas;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/** Jobs 3 to 8: a new event, its date, the next guest, the song list, the search and a wish. */
public class GuestTest extends AppTest {

    /** The first start without an event opens this screen for a new event. */
    private static NeuerNameActivity newEventScreen() {
        // The start leaves the new-event intent queued, and openNext takes it.
        startApp();
        return openNext(NeuerNameActivity.class);
    }

    @Test
    public void newEventIsSavedAndOpensTheSongList() {
        NeuerNameActivity screen = newEventScreen();
        type(screen, R.id.editTextVeranstaltung, "Hochzeit");
        type(screen, R.id.editTextDatum, "05.03.2030");
        type(screen, R.id.editTextGast, "Anna");
        clickButton(screen, "Weiter");
        // The first event gets kennung I001 and keeps the fields as typed.
        assertEquals(Arrays.asList("I001|Hochzeit|05.03.2030|Anna"), query("SELECT kennung || '|' || veranstaltung || '|' || datum || '|' || gaeste FROM info"));
        // The main screen joins event name and date with a space.
        assertEquals("Hochzeit 05.03.2030", MainActivity.textViewVeranstalung.getText().toString());
        assertEquals("Anna", MainActivity.textViewGast.getText().toString());
        // The song list that follows receives the extra "suchen" set to "start".
        assertEquals("start", nextStarted(LiederlisteActivity.class).getStringExtra("suchen"));
    }

    @Test
    public void newEventRefusesEmptyNameShortDateAndEmptyGuest() {
        NeuerNameActivity screen = newEventScreen();
        // Each case has exactly one bad field; a refusal keeps the screen open, so the next case
        // types into the same screen.
        String[][] cases = {
                {"  ", "05.03.2030", "Anna", "Eingabe fehlt!\r\nVeranstaltungsname muss eigegeben werden"},
                {"Hochzeit", "05.03.30", "Anna", "Ungültige Eingabe!\r\nVeranstaltungsdatum muss eigegeben werden"},
                {"Hochzeit", "05.03.2030", " ", "Eingabe fehlt!\r\nGast muss eigegeben werden"},
        };
        for (String[] input : cases) {
            type(screen, R.id.editTextVeranstaltung, input[0]);
            type(screen, R.id.editTextDatum, input[1]);
            type(screen, R.id.editTextGast, input[2]);
            clickButton(screen, "Weiter");
            assertEquals(input[3], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused inputs wrote an event row.
        assertEquals(0, query("SELECT * FROM info").size());
        // Only the refused date moved the focus to its field, which opens the calendar.
        nextStarted(activity_kalender.class);
        assertNull(shadowApp().getNextStartedActivity());
    }

    @Test
    public void calendarGivesTodayAPickedDayOrTheOldDate() {
        NeuerNameActivity screen = newEventScreen();
        EditText datum = screen.findViewById(R.id.editTextDatum);
        // Each case is the old field text, a tapped day as year-month-day or null, and the
        // expected field. CalendarView counts months from 0, so "2030-2-5" gives 05.03.2030; an
        // empty field with no tap gives today's date.
        String[][] cases = {
                {"", null, new SimpleDateFormat("dd.MM.yyyy").format(new Date())},
                {"", "2030-2-5", "05.03.2030"},
                {"24.12.2030", null, "24.12.2030"},
        };
        for (String[] input : cases) {
            datum.setText(input[0]);
            // Focusing the date field starts activity_kalender.
            datum.requestFocus();
            activity_kalender kalender = openNext(activity_kalender.class);
            // Focus moves on to the guest field at once.
            assertTrue(screen.findViewById(R.id.editTextGast).hasFocus());
            if (input[1] != null) {
                // The listener that the calendar calls when a day is tapped.
                CalendarView cv = kalender.findViewById(R.id.calendarView);
                // The listener sits in the CalendarView's private delegate; reflection fetches it
                // so the test can call it as a tap would.
                CalendarView.OnDateChangeListener picked = ReflectionHelpers.getField(ReflectionHelpers.getField(cv, "mDelegate"), "mOnDateChangeListener");
                String[] day = input[1].split("-");
                picked.onSelectedDayChange(cv, Integer.parseInt(day[0]), Integer.parseInt(day[1]), Integer.parseInt(day[2]));
            }
            // Accepting finishes the calendar and writes the date into the field; with no tap the
            // old non-empty date stays.
            clickButton(kalender, "Datum übernehmen");
            assertTrue(kalender.isFinishing());
            assertEquals(input[2], datum.getText().toString());
        }
    }

    /** The main menu's "next guest" on an event with the guests Anna and Ben. */
    private static NeuerNameActivity nextGuestScreen() {
        // An event with two tab-separated guests; its menu entry for the next guest queues
        // NeuerNameActivity.
        menu(startWithEvent(null, "Anna\tBen"), R.id.menueNaechsterGast);
        return openNext(NeuerNameActivity.class);
    }

    @Test
    public void nextGuestIsAppendedAndOpensTheSongList() {
        NeuerNameActivity screen = nextGuestScreen();
        // The stored guests are listed and the event field is locked.
        assertEquals(2, ((ListView) screen.findViewById(R.id.listviewGaeste)).getAdapter().getCount());
        assertFalse(screen.findViewById(R.id.editTextVeranstaltung).isEnabled());
        type(screen, R.id.editTextGast, "Clara");
        clickButton(screen, "Weiter");
        // A new guest is appended after a tab and becomes the current guest.
        assertEquals(Arrays.asList("Anna\tBen\tClara"), query("SELECT gaeste FROM info"));
        assertEquals("Clara", MainActivity.textViewGast.getText().toString());

        // The song list's guest entry, titled with the current guest, opens the same screen.
        LiederlisteActivity list = openNext(LiederlisteActivity.class);
        // The menu item is titled with the current guest, and choosing it starts NeuerNameActivity
        // with "auswahl" set to "name".
        assertEquals("Clara", menu(list, R.id.menuLiederlisteAddGast).getTitle().toString());
        assertEquals("name", nextStarted(NeuerNameActivity.class).getStringExtra("auswahl"));
    }

    @Test
    public void existingGuestIsAskedBeforeGoingOn() {
        NeuerNameActivity screen = nextGuestScreen();
        ((ListView) screen.findViewById(R.id.listviewGaeste)).performItemClick(null, 0, 0);
        // Tapping a listed guest copies that name into the guest field.
        assertEquals("Anna", ((EditText) screen.findViewById(R.id.editTextGast)).getText().toString());
        clickButton(screen, "Weiter");
        assertEquals("Name schon vorhanen", ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Declining starts nothing and keeps the screen open.
        clickDialog(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowApp().getNextStartedActivity());

        // The name check ignores case: "anna" matches the stored "Anna" and brings the dialog
        // again.
        type(screen, R.id.editTextGast, "anna");
        clickButton(screen, "Weiter");
        clickDialog(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Going on leaves the stored guest list unchanged but makes the typed name the current
        // guest.
        assertEquals(Arrays.asList("Anna\tBen"), query("SELECT gaeste FROM info"));
        assertEquals("anna", MainActivity.aktuellerGast);
        nextStarted(LiederlisteActivity.class);
    }

    @Test
    public void songListMenuShowsAllWishedAndEachKennung() {
        MainActivity main = startWithEvent(null, "Anna");
        // Two songs from different groups get a wish, so the wished-only filter below shows one of
        // each.
        sql("UPDATE lieder SET wuensche = 'Ben', lastwunschdatum = '1000' WHERE kennung IN ('K002', 'W001')");
        LiederlisteActivity list = openSongList(main);
        // The list opens on the four entertainment songs.
        assertEquals(Arrays.asList("Let It Be", "Mensch", "Yesterday", "Über den Wolken"), titles(list));
        menu(list, R.id.menuLiederlistesKirche);
        assertEquals(Arrays.asList("Ave Maria", "Großer Gott, wir loben dich"), titles(list));
        menu(list, R.id.menuLiederlistesWeihnachtenAnzeigen);
        assertEquals(Arrays.asList("O Tannenbaum", "Stille Nacht"), titles(list));
        menu(list, R.id.menuLiederlisteAuswahlAnzeigen);
        assertEquals(Arrays.asList("Ave Maria", "Stille Nacht"), titles(list));
        menu(list, R.id.menuLiederlisteAllesAnzeigen);
        // All groups together hold eight songs.
        assertEquals(8, titles(list).size());
        menu(list, R.id.menuLiederlistesUnterhaltungsmusikAnzeigen);
        assertEquals(4, titles(list).size());
    }

    @Test
    public void searchFindsSongsByArtistInEveryKennung() {
        MainActivity main = startWithEvent(null, "Anna");
        menu(openSongList(main), R.id.menuLiederlistesuchen);
        SucheEingebenActivity suche = openNext(SucheEingebenActivity.class);
        // The lower-case "franz" still finds songs, and the results span several groups.
        type(suche, R.id.editTextSuchText, "franz");
        clickButton(suche, "Suchen");
        LiederlisteActivity found = openNext(LiederlisteActivity.class);
        assertEquals(Arrays.asList("Ave Maria", "Großer Gott, wir loben dich", "Stille Nacht"), titles(found));
    }

    @Test
    public void tapAddsTheGuestsWishAndShowsTheCount() {
        MainActivity main = startWithEvent(null, "Anna\tBen");
        // A second row with kennung T002 shows that a tap changes only the tapped row, not every
        // row with that kennung.
        sql("INSERT INTO lieder VALUES ('T002', 'Yesterday Once More', 'Carpenters', '-', '-', '-', '-', '-', '-')");
        LiederlisteActivity list = openSongList(main);
        // Row 2 is Yesterday, and the current guest is the last one stored.
        tap(list, 2);
        View row = row(list, 2);
        assertEquals("1", text(row, R.id.wuensche));
        // A wished row is painted green, 0xFF00FF00.
        assertEquals(0xFF00FF00, ((ColorDrawable) row.findViewById(R.id.Zeile1Container).getBackground()).getColor());
        // Switching the current guest lets the same song gather a second wish.
        MainActivity.aktuellerGast = "Anna";
        tap(list, 2);
        assertEquals("2", text(row(list, 2), R.id.wuensche));
        assertEquals(Arrays.asList("Ben\tAnna", "-"), query("SELECT wuensche FROM lieder WHERE kennung = 'T002' ORDER BY titel"));
        // Each wish stores its time as 13 digits of epoch milliseconds, tab-joined in wish order.
        assertTrue(query("SELECT lastwunschdatum FROM lieder WHERE titel = 'Yesterday'").get(0).matches("\\d{13}\t\\d{13}"));
    }

    @Test
    public void withdrawingAWishKeepsTheOtherGuestsAndTheirTimes() {
        MainActivity main = startWithEvent(null, "Anna");
        // The guest lists and time lists are parallel, so a guest's time sits at that guest's
        // index.
        sql("UPDATE lieder SET wuensche = 'Clara\tAnna\tBen', lastwunschdatum = '1000\t2000\t3000' WHERE titel = 'Let It Be'");
        sql("UPDATE lieder SET wuensche = 'Ben\tAnna', lastwunschdatum = '1000\t2000' WHERE titel = 'Yesterday'");
        sql("UPDATE lieder SET wuensche = 'Anna', lastwunschdatum = '1000' WHERE titel = 'Mensch'");
        LiederlisteActivity list = openSongList(main);
        // Each tap with the current guest withdraws that guest's wish from rows 0 to 2.
        tap(list, 0);
        tap(list, 1);
        tap(list, 2);
        // Removing the middle guest drops the middle time, 1000\t2000\t3000 becoming 1000\t3000; a
        // song left without wishes gets "-" in both columns.
        assertEquals(Arrays.asList("Let It Be|Clara\tBen|1000\t3000", "Mensch|-|-", "Yesterday|Ben|1000"),
                query("SELECT titel || '|' || wuensche || '|' || lastwunschdatum FROM lieder WHERE kennung IN ('T001', 'T002', 'T004') ORDER BY titel"));
        assertEquals("2", text(row(list, 0), R.id.wuensche));
        // A row whose wishes are all gone shows "-" as its count.
        assertEquals("-", text(row(list, 1), R.id.wuensche));
    }
}

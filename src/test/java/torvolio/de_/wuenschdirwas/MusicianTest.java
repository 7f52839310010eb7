/*
 * Covers the musician screen AuswahlAnzeigen2Activity, opened by the main button that M1 rights
 * show. It lists only wished songs with a "wishes/ plays" count, colours each row by how its last
 * play relates to its wishes, sorts the rows, records a play on tap, takes a recent play back on a
 * second tap, and shows each wish with its time on a long tap. The settings tests answer the
 * password dialog, check which boxes show and that Speichern writes rights and password to the
 * setup row, which the next start reads.
 */
package torvolio.de_.wuenschdirwas;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;

/** Jobs 9 to 12: the musician view, a play, the wish details and the settings. */
public class MusicianTest extends AppTest {

    /** Three wished songs: never played, wished after its play, played after every wish. */
    private static AuswahlAnzeigen2Activity musicianView(String lastPlays) {
        // Times are plain millisecond strings in tab-separated lists that run parallel to the
        // guests in wuensche.
        MainActivity main = startWithEvent("M1 ", "Anna\tBen");
        sql("UPDATE lieder SET wuensche = 'Anna\tBen', lastwunschdatum = '1000\t5000' WHERE titel = 'Let It Be'");
        // The caller sets Yesterday's play times, so each test chooses how long ago its last play
        // was.
        sql("UPDATE lieder SET wuensche = 'Anna', lastwunschdatum = '3000', lastplaydatum = ? WHERE titel = 'Yesterday'", lastPlays);
        sql("UPDATE lieder SET wuensche = 'Ben', lastwunschdatum = '1000', lastplaydatum = '2000\t4000' WHERE titel = 'Ave Maria'");
        // Drops earlier intents so openNext gets the musician view.
        clearStarted();
        main.findViewById(R.id.button_MusikerOption).performClick();
        return openNext(AuswahlAnzeigen2Activity.class);
    }

    private static String shown(AuswahlAnzeigen2Activity view, int position) {
        View row = row(view, position);
        int colour = ((ColorDrawable) row.findViewById(R.id.Zeile1Container).getBackground()).getColor();
        // Turns the background into a word so one string compares title, count and colour; any
        // other colour reads "?".
        String name = colour == Color.YELLOW ? "gelb" : colour == Color.GREEN ? "grün" : colour == Color.LTGRAY ? "grau" : "?";
        return text(row, R.id.titel) + " " + text(row, R.id.wuensche) + " " + name;
    }

    @Test
    public void musicianViewShowsWishedSongsWithCountsAndColoursAndSorts() {
        AuswahlAnzeigen2Activity view = musicianView("2000");
        // Ave Maria, wished at 1000 and played at 4000, is grey; Let It Be, never played, is
        // yellow; Yesterday, wished at 3000 after a play at 2000, is green. The count reads
        // wishes/ plays.
        assertEquals(Arrays.asList("Ave Maria 1/ 2 grau", "Let It Be 2/ 0 gelb", "Yesterday 1/ 1 grün"),
                Arrays.asList(shown(view, 0), shown(view, 1), shown(view, 2)));
        // By count: two wishes come first, and the two single-wish songs keep title order.
        menu(view, R.id.menuAuswahlAnzeigenAnzahl);
        assertEquals(Arrays.asList("Let It Be", "Ave Maria", "Yesterday"), titles(view));
        // Open first: never played, then wished since the last play, then played after every wish.
        menu(view, R.id.menuAuswahlAnzeigenOffen);
        assertEquals(Arrays.asList("Let It Be", "Yesterday", "Ave Maria"), titles(view));
        menu(view, R.id.menuAuswahlAnzeigenTitel);
        assertEquals(Arrays.asList("Ave Maria", "Let It Be", "Yesterday"), titles(view));
    }

    @Test
    public void tapMarksPlayedAndASecondTapTakesItBack() {
        AuswahlAnzeigen2Activity view = musicianView("2000");
        // Another T001 row shows that a play is stored only on the tapped song.
        sql("INSERT INTO lieder VALUES ('T001', 'Hey Jude', 'The Beatles', '-', '-', '-', '-', '-', '-')");
        tap(view, 1);
        // The first play turns the yellow row grey at 2/ 1.
        assertEquals("Let It Be 2/ 1 grau", shown(view, 1));
        assertTrue(query("SELECT lastplaydatum FROM lieder WHERE kennung = 'T001' ORDER BY titel").toString().matches("\\[-, \\d{13}\\]"));
        // A second tap right away removes that play, back to "-" and yellow.
        tap(view, 1);
        assertEquals("Let It Be 2/ 0 gelb", shown(view, 1));
        assertEquals(Arrays.asList("-"), query("SELECT lastplaydatum FROM lieder WHERE titel = 'Let It Be'"));
    }

    @Test
    public void onlyAPlayWithinTenSecondsIsTakenBack() {
        long now = System.currentTimeMillis();
        // Yesterday's last play is 11 s old; Ave Maria's is set to 5 s old below.
        AuswahlAnzeigen2Activity view = musicianView("2000\t" + (now - 11000));
        sql("UPDATE lieder SET lastplaydatum = ? WHERE titel = 'Ave Maria'", "2000\t" + (now - 5000));
        // In title order row 0 is Ave Maria and row 2 Yesterday.
        menu(view, R.id.menuAuswahlAnzeigenTitel);
        tap(view, 2);
        tap(view, 0);
        // At 11 s old the last play is outside the window, so the tap adds a third play instead of
        // taking it back.
        assertEquals("Yesterday 1/ 3 grau", shown(view, 2));
        assertTrue(query("SELECT lastplaydatum FROM lieder WHERE titel = 'Yesterday'").get(0).startsWith("2000\t" + (now - 11000) + "\t"));
        // At 5 s old the last play is inside the window and is removed, leaving 2000.
        assertEquals(Arrays.asList("2000"), query("SELECT lastplaydatum FROM lieder WHERE titel = 'Ave Maria'"));
    }

    @Test
    public void longTapShowsEachWishWithItsTime() {
        AuswahlAnzeigen2Activity view = musicianView("2000");
        ListView list = view.findViewById(R.id.listViewAuswahl2);
        // Calls the long-click listener directly with Let It Be's row.
        list.getOnItemLongClickListener().onItemLongClick(list, row(view, 1), 1, 1);
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy   HH:mm");
        // One line per wish: the local time as dd.MM.yyyy   HH:mm, a tab, the guest and CRLF.
        assertEquals(format.format(1000L) + "\tAnna\r\n" + format.format(5000L) + "\tBen\r\n", dialogText(dialog()));
        // With both columns set to empty strings rather than "-", Mensch is still listed, as row 2
        // in title order, and its dialog is empty.
        sql("UPDATE lieder SET wuensche = '', lastwunschdatum = '' WHERE titel = 'Mensch'");
        menu(view, R.id.menuAuswahlAnzeigenTitel);
        list.getOnItemLongClickListener().onItemLongClick(list, row(view, 2), 2, 2);
        assertEquals("", dialogText(dialog()));
    }

    /** The main menu's settings, answering the password dialog. */
    private static void settingsWithPassword(MainActivity main, String password) {
        // The password dialog's only EditText takes the answer.
        menu(main, R.id.menuEinstellungen);
        ((EditText) find(dialog().getWindow().getDecorView(), v -> v instanceof EditText)).setText(password);
        clickDialog(dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void settingsAfterTheDefaultPasswordSaveRightsAndPassword() {
        MainActivity main = startWithEvent(null, "Anna");
        settingsWithPassword(main, "0000");
        EinstellungenActivity settings = openNext(EinstellungenActivity.class);
        // The password dialog is still the latest dialog; its message ends with the default hint
        // here, while password 4711 in a later test shows none.
        assertEquals("Geben Sie das Zugangspasswort ein!\r\nVorgabe 0000", dialogText(dialog()));
        // The musician box is hidden here.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.checkBoxMusiker).getVisibility());
        ((CheckBox) settings.findViewById(R.id.checkBoxVeranstaltungen)).setChecked(true);
        type(settings, R.id.editTextPasswort1, "4711");
        type(settings, R.id.editTextPasswort2, "4711");
        clickButton(settings, "Speichern");
        assertTrue(settings.isFinishing());
        // Saving gives the setup row kennung S001, the rights " V1 " from the event box, and the
        // new password.
        assertEquals(Arrays.asList("S001| V1 |4711"), query("SELECT kennung || '|' || rechte || '|' || pass FROM setup"));
    }

    @Test
    public void wrongPasswordAndTwoDifferentPasswordsAreRefused() {
        MainActivity main = startWithEvent(" V1 ", "Anna");
        settingsWithPassword(main, "1234");
        // A wrong password gives this toast and starts no settings.
        assertEquals("Fehler, Zugangspasswort!\r\nDas eingegeben Passwort ist falsch.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowApp().getNextStartedActivity());
        // A second wrong answer starts nothing either.
        settingsWithPassword(main, "MASTER_PASSWORD");
        assertNull(shadowApp().getNextStartedActivity());

        settingsWithPassword(main, "0000");
        EinstellungenActivity settings = openNext(EinstellungenActivity.class);
        ((CheckBox) settings.findViewById(R.id.checkBoxadmin)).setChecked(true);
        type(settings, R.id.editTextPasswort1, "4711");
        // Two different passwords are refused and the screen stays open.
        type(settings, R.id.editTextPasswort2, "4712");
        clickButton(settings, "Speichern");
        assertEquals("Fehler, Passworteingabe\r\nDie beiden Passwörter stimmen nicht überein!", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        clickButton(settings, "Abbrechen");
        assertTrue(settings.isFinishing());
        // Neither the refused save nor Abbrechen changed the setup row.
        assertEquals(Arrays.asList(" V1 |0000"), query("SELECT rechte || '|' || pass FROM setup"));
    }

    @Test
    public void savedRightsAreReadAtTheNextStart() {
        MainActivity main = startWithEvent(" ", "Anna");
        sql("UPDATE setup SET pass = '4711'");
        main = startApp();
        settingsWithPassword(main, "4711");
        EinstellungenActivity settings = openNext(EinstellungenActivity.class);
        assertEquals("Geben Sie das Zugangspasswort ein!", dialogText(dialog()));
        ((CheckBox) settings.findViewById(R.id.checkBoxadmin)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.checkBoxMusiker)).setChecked(true);
        clickButton(settings, "Speichern");
        // Admin and musician give "A1 M1 ", and the password stays 4711 when both password fields
        // are left alone.
        assertEquals(Arrays.asList("A1 M1 |4711"), query("SELECT rechte || '|' || pass FROM setup"));

        // Clearing the static flags means the next start's state comes only from the setup row.
        MainActivity.flag_administrator = false;
        MainActivity.flag_musiker = false;
        main = startApp();
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_MusikerOption).getVisibility());
        // With A1 the settings open without the password dialog.
        AlertDialog before = dialog();
        menu(main, R.id.menuEinstellungen);
        assertSame(before, dialog());
        nextStarted(EinstellungenActivity.class);
    }
}

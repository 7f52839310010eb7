/*
 * Holds the steps every test shares. resetApp runs before each test: it makes AsyncTasks run
 * inline and restores MainActivity's statics. startApp and startWithEvent build the launcher under
 * Robolectric, and other helpers click, type, choose menu items, read dialogs and list rows, and
 * query the app's SQLite file wdw.db3 directly. Screens share state only through that database,
 * the statics and ShadowApplication's queue of started intents, which openNext consumes to build
 * the next activity. Work triggered by a step shows only after idle(), which the click, menu and
 * tap helpers call themselves.
 */
package torvolio.de_.wuenschdirwas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Shared steps of the tests: the app as a user starts it, on data that each test makes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetApp() throws Exception {
        // The app's AsyncTasks run at once; their onPostExecute waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // MainActivity's statics outlive a test; this is their state at a fresh start.
        MainActivity.flag_administrator = false;
        MainActivity.flag_neueVeranstaltung = false;
        MainActivity.flag_musiker = false;
        MainActivity.zugangspasswort = "0000";
        MainActivity.aktuelleVeranstaltung = "";
        MainActivity.aktuellesVeranstaltungDatuum = "";
        MainActivity.aktuellerGast = "";
        MainActivity.sucheEingabe = "";
        // The import URL is a private static, so reflection sets it; every start that finds lieder
        // empty then downloads the Stubs list.
        ReflectionHelpers.setStaticField(MainActivity.class, "importdateiname", Stubs.songListUrl());
    }

    /** Starts the launcher; with an empty song list it loads the list from the stub server. */
    static MainActivity startApp() {
        // setup() takes the activity through create, start, resume and visible; idle() then runs
        // what the start posted to the main looper, such as a download's result.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** A first start that loads the song list, then an event with its guests, then the restart. */
    static MainActivity startWithEvent(String rechte, String gaeste) {
        // The first start creates wdw.db3 with its tables and fills lieder, so the inserts below
        // have tables to write to.
        startApp();
        // Drops the new-event screen that a start without an event queued, so later steps read
        // only their own intents.
        clearStarted();
        // One event row with kennung I001; several guests are separated by tabs, and with
        // "Anna\tBen" the main screen shows the second name.
        sql("INSERT INTO info VALUES ('I001', 'Sommerfest', '24.12.2030', ?, '-', '-', '-')", gaeste);
        // With null no setup row is written. Otherwise rights are space-separated tokens such as
        // "V1 " or "M1 ", and the row also keeps the current import URL and password 0000.
        if (rechte != null) {
            sql("INSERT INTO setup VALUES ('S001', ?, '-', ?, '0000', ' ', ' ', ' ')", rechte,
                    ReflectionHelpers.getStaticField(MainActivity.class, "importdateiname"));
        }
        // The second start reads the event, guests and rights from the database.
        return startApp();
    }

    /** The main screen's song list button. */
    static LiederlisteActivity openSongList(MainActivity main) {
        // Emptying the queue first makes openNext see the intent of this click and no older one.
        clearStarted();
        main.findViewById(R.id.button_ShowLiederliste).performClick();
        return openNext(LiederlisteActivity.class);
    }

    static void idle() {
        // Runs every task queued on the paused main looper, including results that AsyncTasks post
        // there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void sql(String sql, Object... args) {
        // Each call opens and closes its own connection to the app's file, so no handle stays open
        // between steps.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("wdw.db3", 0, null);
        db.execSQL(sql, args);
        db.close();
    }

    /** The first column of each row of a query on wdw.db3. */
    static List<String> query(String sql, String... args) {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("wdw.db3", 0, null);
        List<String> values = new ArrayList<>();
        // Rows come in the order the SQL gives; a NULL in the first column adds null to the list.
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        db.close();
        return values;
    }

    static ShadowApplication shadowApp() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    static void clearStarted() {
        // getNextStartedActivity removes and returns the oldest queued intent, so the loop ends
        // once the queue is empty.
        while (shadowApp().getNextStartedActivity() != null) {
            // drops the activities that earlier steps started
        }
    }

    static Intent nextStarted(Class<? extends Activity> expected) {
        Intent intent = shadowApp().getNextStartedActivity();
        // Fails if the oldest intent is for another class; when nothing was started the intent is
        // null and this line throws.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the activity that the previous step started, with the intent that it was sent. */
    static <T extends Activity> T openNext(Class<T> expected) {
        // The new activity gets the intent with the extras the earlier screen set, such as
        // "suchen" or "auswahl".
        T activity = Robolectric.buildActivity(expected, nextStarted(expected)).setup().get();
        idle();
        return activity;
    }

    /** The activity's own options menu, inflated as the action bar does. */
    static Menu optionsMenu(Activity activity) {
        // A PopupMenu supplies an empty menu tied to this activity, which onCreateOptionsMenu
        // fills without an action bar.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Selects an item of the activity's options menu. */
    static MenuItem menu(Activity activity, int id) {
        // The menu is rebuilt on every call, so titles reflect the state at this moment, for
        // example the current guest.
        MenuItem item = optionsMenu(activity).findItem(id);
        activity.onOptionsItemSelected(item);
        idle();
        return item;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Clicks the button that shows this text, as its layout wires it. */
    static void clickButton(Activity activity, String text) {
        // Takes the first matching Button in the view tree; with no match find returns null and
        // performClick throws.
        find(activity.getWindow().getDecorView(), v -> v instanceof Button && ((Button) v).getText().toString().equals(text)).performClick();
        idle();
    }

    /**
     * Depth first in layout order: a view is tested before its children, the first hit wins, and
     * null means no view matched.
     */
    static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static AlertDialog dialog() {
        // The most recent dialog of the test; the cast fails if that dialog is not an androidx
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String dialogText(AlertDialog dialog) {
        // android.R.id.message is the view that holds the dialog's message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void clickDialog(AlertDialog dialog, int which) {
        // which is DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
        dialog.getButton(which).performClick();
        idle();
    }

    static View row(Activity activity, int position) {
        // The song list and the musician view both use this id, so these helpers serve both
        // screens.
        ListView list = activity.findViewById(R.id.listViewAuswahl2);
        // Builds a fresh row from the adapter, so it shows the adapter's current data whether or
        // not the list has laid out its children.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The titles that the song list rows show, top to bottom. */
    static List<String> titles(Activity activity) {
        ListView list = activity.findViewById(R.id.listViewAuswahl2);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(text(row(activity, i), R.id.titel));
        }
        return titles;
    }

    static void tap(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.listViewAuswahl2);
        // Calls the list's OnItemClickListener with this row and with the position also given as
        // the id.
        list.performItemClick(row(activity, position), position, position);
        idle();
    }
}

/*
 * Shows the songs that have wishes as a list, colours each row by whether its latest wish is newer
 * than its latest play, and lets a tap record or undo a play. LiederlisteAuswahlLadenundAnzeigen
 * reads the lieder table, has datenuntersuchen parse each row's tab-separated wish and play
 * timestamps, sorts the summaries and fills two lists that stay parallel by position and feed
 * MyItemAdapter. A tap rewrites the row's play string in memory and in the database, using the
 * connection that stays open from the last load until onDestroy. A long press opens a dialog with
 * the row's wishes, and the options menu reloads the list in another order. myAdapter is created
 * by each load, and both onResume and the tap handler use it.
 */
package torvolio.de_.wuenschdirwas;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class AuswahlAnzeigen2Activity extends AppCompatActivity {
    /**
     * Row texts shown by the adapter; index i here and in ArrayListKomplett always describes the
     * same song, so both lists are rebuilt together in the same order.
     */
    private final ArrayList<DatensatzView> ArrayListView = new ArrayList<>();
    /**
     * Raw database strings per displayed row; these are the same objects ArrayListMusiker
     * references, and the tap handler changes their lastplaydatum in place, so bindView sees the
     * change without a reload.
     */
    private final ArrayList<Datensatzkomplett> ArrayListKomplett = new ArrayList<>();
    /**
     * Parsed summaries of every loaded row; this list is sorted and then copied into the two
     * display lists.
     */
    private final ArrayList<DatensatzMusiker> ArrayListMusiker = new ArrayList<>();
    private MyItemAdapter myAdapter;
    /**
     * Kept open after a load so the tap handler can write updates; closed on the next load and in
     * onDestroy.
     */
    private SQLiteDatabase sqLLiederListe;

    // null-Werte werden ans Ende sortiert
    private static <T extends Comparable<? super T>> int doCompare(T s1, T s2) {
        if(s1 == null) {
            return (s2==null) ? 0: 1;
        }
        else if(s2 == null) {
            return -1;
        }
        else {
            return s1.compareTo(s2);
        }
    }

    /**
     * Ascending by latest play time; songs never played carry 0 and so come first, followed by
     * those unplayed the longest.
     */
    private static final Comparator<DatensatzMusiker> BY_LASTPLAY = new Comparator<DatensatzMusiker>() {
        @Override
        public int compare(final DatensatzMusiker s1, final DatensatzMusiker s2) {
            return doCompare(s1.lastplaydatum, s2.lastplaydatum);
        }
    };

    private static final Comparator<DatensatzMusiker> BY_ANZAHLWUENSCHE = new Comparator<DatensatzMusiker>() {
        @Override
        public int compare(final DatensatzMusiker s1, final DatensatzMusiker s2) {
            // absteigend nach Anzahl der Wuensche
            return doCompare(s2.anzahlWuensche, s1.anzahlWuensche);
        }
    };

    private static final Comparator<DatensatzMusiker> BY_ANZAHLPLAYED = new Comparator<DatensatzMusiker>() {
        @Override
        public int compare(final DatensatzMusiker s1, final DatensatzMusiker s2) {
            return doCompare(s1.anzahlPlayed, s2.anzahlPlayed);
        }
    };

    /**
     * Returns true when the list was loaded and shown, and false when any step threw; the
     * exception is printed, and the lists may already be cleared by then. Sortierung "Offen" sorts
     * by oldest latest play and "Anzahl" by most wishes; any other value, such as "*" from
     * onCreate or "Titel" from the menu, keeps the SQL title order.
     */
    private Boolean LiederlisteAuswahlLadenundAnzeigen(String Sortierung) {
        try {
            // Datenbank mit allen Liedern oeffnen, die vom letzten Laden vorher schliessen
            if (sqLLiederListe != null) {
                sqLLiederListe.close();
            }
            sqLLiederListe = this.openOrCreateDatabase("wdw.db3", MODE_PRIVATE, null);

            // Rows whose wuensche column is exactly "-" are left out; titles arrive sorted, which
            // is the display order unless a sort below changes it.
            String sql = "SELECT * FROM lieder WHERE wuensche != '-'  ORDER BY TITEL";
            Cursor c = sqLLiederListe.rawQuery(sql, null);
            int kennungIndex = c.getColumnIndex("kennung");
            int titelIndex = c.getColumnIndex("titel");
            int artistIndex = c.getColumnIndex("artist");
            int wuenscheIndex = c.getColumnIndex("wuensche");
            int lastwunschdatumIndex = c.getColumnIndex("lastwunschdatum");
            int lastplaydatumIndex = c.getColumnIndex("lastplaydatum");

            // Listen loeschen
            ArrayListView.clear();
            ArrayListKomplett.clear();
            ArrayListMusiker.clear();

            // On an empty result getCount is 0, so the loop does not run and an empty list is
            // shown.
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                // Datensatz lesen
                Datensatzkomplett DatenKomplett = new Datensatzkomplett(
                        c.getString(kennungIndex),
                        c.getString(titelIndex),
                        c.getString(artistIndex),
                        c.getString(wuenscheIndex),
                        c.getString(lastwunschdatumIndex),
                        c.getString(lastplaydatumIndex));

                // A malformed timestamp makes parsing throw, which aborts the whole load through
                // the catch below.
                ArrayListMusiker.add(datenuntersuchen(DatenKomplett));
                c.moveToNext();
            }
            c.close();

            // Collections.sort is stable, so songs with equal keys keep their title order.
            if (Sortierung.equals("Offen")) {
                Collections.sort(ArrayListMusiker, BY_LASTPLAY );
            }
            else if (Sortierung.equals("Anzahl")) {
                Collections.sort(ArrayListMusiker, BY_ANZAHLWUENSCHE );
            }

            // Copies in sorted order so that a list position maps to the same song in both display
            // lists.
            for (int i=0; i<ArrayListMusiker.size(); i++) {
                DatensatzView DatenView = new DatensatzView(
                        ArrayListMusiker.get(i).datenkomplett.kennung,
                        ArrayListMusiker.get(i).datenkomplett.titel,
                        ArrayListMusiker.get(i).datenkomplett.artist,
                        ArrayListMusiker.get(i).datenkomplett.wuensche);
                Datensatzkomplett DatenKomplett=ArrayListMusiker.get(i).datenkomplett;
                ArrayListView.add(DatenView);
                ArrayListKomplett.add(DatenKomplett);
            }

            // Liste anzeigen
            final ListView listView = findViewById(R.id.listViewAuswahl2);
            // A new adapter on each load; it reads the shared lists directly, not copies of them.
            myAdapter = new MyItemAdapter();
            listView.setAdapter(myAdapter);
            myAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liederliste);

        Intent intent = getIntent();
        String message = intent.getStringExtra("suchen");

        // getStringExtra returns null when the extra is absent, and contains would then throw, so
        // callers must pass "suchen". A message containing both words loads twice.
        if (message.contains("suchen")) {
            LiederlisteAuswahlLadenundAnzeigen("*");
        }

        if (message.contains("start")) {
            LiederlisteAuswahlLadenundAnzeigen("*");
        }

        ListView listview = findViewById(R.id.listViewAuswahl2);
        // Returning true consumes the long press, so no item click follows it.
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // position ist die anzuzeigende Zeile
                wunschInfoAnzeigen(position);
                return true;
            }
        });

        // A tap toggles a play record: it appends the current time in milliseconds, or, when the
        // last recorded play is under 10 seconds old, removes that entry as an undo.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position ist die anzuzeigende Zeile
                DatensatzView datensatz = ArrayListView.get(position);
                Datensatzkomplett datenkomplett = ArrayListKomplett.get(position);

                String wuensche = datenkomplett.wuensche;
                String lastwunschdatum = datenkomplett.lastwunschdatum;
                String lastPlayed = datenkomplett.lastplaydatum;
                SimpleDateFormat ausgabeformat= new SimpleDateFormat("dd-MM-yyyy HH:mm" );
                SimpleDateFormat eingabeformatbackup= new SimpleDateFormat("dd-MM-yyyy HH:mm:ss" );
                Date aktuellesDatum = Calendar.getInstance().getTime();
                long aktuellplaytime = aktuellesDatum.getTime();
                int x;
                int anzahlplayed;
                String kennung = "";
                String sql = "";

                // An empty string or "-" means never played, so the current time becomes the only
                // entry.
                if(lastPlayed.equals("") | lastPlayed.equals("-")){
                    datenkomplett.lastplaydatum = Long.toString(aktuellplaytime);
                } else {
                    // Abspielzeiten auftrennen
                    String[] splitLastPlayed = lastPlayed.split("\t");

                    anzahlplayed=splitLastPlayed.length;

                    // letztes Abspielen weniger als 10 Sekunden her: wieder zuruecknehmen
                    long lastplaytime=Long.parseLong(splitLastPlayed[anzahlplayed-1]);
                    // Example: with a last entry of 50000 and now 55000, 50000 >= 45000, so the
                    // entry is removed; at now 70000 the test fails and "\t70000" is appended
                    // instead.
                    if(lastplaytime >= (aktuellplaytime - 10000)){
                        if(anzahlplayed==1) {
                            datenkomplett.lastplaydatum = "-";
                        }else {
                            // Rebuilds the string from every entry except the last, e.g.
                            // "100\t200\t300" becomes "100\t200".
                            datenkomplett.lastplaydatum = splitLastPlayed[0];
                            for (x = 1; x < anzahlplayed - 1; x++) {
                                datenkomplett.lastplaydatum = datenkomplett.lastplaydatum + "\t" + splitLastPlayed[x];
                            }
                        }
                    } else {
                        datenkomplett.lastplaydatum = datenkomplett.lastplaydatum + "\t" + aktuellplaytime;
                    }
                }

                // Anzeige updaten
                ArrayListView.set(position,datensatz);
                myAdapter.notifyDataSetChanged();

                // SQL-Satz ausfuehren
                kennung = datensatz.kennung;
                // Matches by kennung through LIKE, so % or _ in it act as wildcards, plus title
                // and artist; every matching row gets the new play string.
                sql = "UPDATE lieder SET lastplaydatum = ? WHERE kennung LIKE ? AND titel = ? AND artist = ?";
                sqLLiederListe.execSQL(sql, new Object[]{datenkomplett.lastplaydatum, kennung, datensatz.titel, datensatz.artist});
            }
        });
    }

    // Ereignis-Handler ...
    @Override
    protected void onResume() {
        // Refreshes the rows when the screen returns to the foreground.
        myAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        sqLLiederListe.close();
        super.onDestroy();
    }

    /**
     * Wishes and their times are parallel tab-separated strings: wish x needs a parseable
     * millisecond value at index x of lastwunschdatum, otherwise the exception reaches the caller.
     * Example: wuensche "a\tb" with lastwunschdatum "300\t200" gives anzahlWuensche 2, wuensche
     * "a, b" and lastwunschdatum 300.
     */
    private DatensatzMusiker datenuntersuchen(Datensatzkomplett dat){
        DatensatzMusiker datmus = new DatensatzMusiker("","","","",0L,0L,0,0,dat);
        String wuensche = dat.wuensche;
        String lastwunschdatum = dat.lastwunschdatum;
        String lastplaydatum = dat.lastplaydatum;
        SimpleDateFormat ProgrammDatumformat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        // "-" becomes "" so that split yields one empty part, which the count check below treats
        // as zero plays.
        if (lastplaydatum.equals("-")) {lastplaydatum = "";}

        String[] lastplayarray = lastplaydatum.split("\t");
        String[] lastwunscharray = lastwunschdatum.split("\t");

        String[] wunschearray = wuensche.split("\t");
        // split always returns at least one element, so "-" and "" must be checked explicitly to
        // get zero wishes.
        if (wuensche.equals("-") | wuensche.equals(""))
            datmus.anzahlWuensche = 0;
        else
            datmus.anzahlWuensche = wunschearray.length;
        if (lastplaydatum.equals("-") | lastplaydatum.equals("")) {
            datmus.anzahlPlayed=0;
        } else {
            datmus.anzahlPlayed = lastplayarray.length;
        }

        Date ProgrammZeit = new Date();

        datmus.kennung = dat.kennung;
        datmus.titel = dat.titel;
        datmus.artist = dat.artist;
        datmus.lastplaydatum = 0L;
        datmus.lastwunschdatum = 0L;
        datmus.wuensche = "";
        int x;
        long wertl;

        for (x=0; x<datmus.anzahlWuensche;x++) {
            if (x != 0) {datmus.wuensche += ", ";}
            datmus.wuensche += wunschearray[x];
            wertl = Long.parseLong(lastwunscharray[x]);
            if (wertl> datmus.lastwunschdatum){
                datmus.lastwunschdatum = wertl;
            }
        }
        // The latest play is the largest value, not simply the last entry; it stays 0 when nothing
        // was played.
        for (x=0; x<datmus.anzahlPlayed;x++) {
            wertl = Long.parseLong(lastplayarray[x]);
            if (wertl> datmus.lastplaydatum){
                datmus.lastplaydatum = wertl;
            }
        }
        return datmus;
    }

    /**
     * Builds each row from the two parallel lists by position; the item id is the position itself.
     */
    class MyItemAdapter extends BaseAdapter  implements AdapterView.OnItemClickListener {
        private final LayoutInflater mInflater;

        MyItemAdapter() {
            super();
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return ArrayListView.size();
        }

        @Override
        public DatensatzView getItem(int position) {
            return ArrayListView.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call; convertView is not reused.
            LinearLayout itemView = (LinearLayout) mInflater.inflate(R.layout.mylistlayout, parent, false);
            bindView(itemView, position);
            return itemView;
        }

        /**
         * Colours: yellow when never played, green when the latest wish is newer than the latest
         * play, light grey otherwise. The count text reads "wishes/ plays", e.g. "2/ 1". The row
         * is parsed again on every bind, so a tap shows at once.
         */
        private void bindView(LinearLayout view, int position) {
            Datensatzkomplett datenkomplett = ArrayListKomplett.get(position);
            DatensatzView datensatz = this.getItem(position);
            DatensatzMusiker datmus = new DatensatzMusiker("","","","", 0L,
                    0L,0,0,datenkomplett);

            // Determine the items we want to show
            view.setId((int) this.getItemId(position));
            TextView kennungTextView = view.findViewById(R.id.kennung);
            TextView titelTextView = view.findViewById(R.id.titel);
            TextView wuenscheTextView = view.findViewById(R.id.wuensche);
            TextView artistTextView = view.findViewById(R.id.artist);
            LinearLayout zeile1 = view.findViewById(R.id.Zeile1Container);
            LinearLayout zeile2 = view.findViewById(R.id.Zeile2Container);

            // Fill in our items with the correct data
            kennungTextView.setText(datensatz.kennung);
            titelTextView.setText(datensatz.titel);
            wuenscheTextView.setBackgroundColor(Color.YELLOW);
            zeile1.setBackgroundColor(Color.YELLOW);
            zeile2.setBackgroundColor(Color.YELLOW);

            datmus = datenuntersuchen(datenkomplett);

            if(datmus.anzahlPlayed != 0) {
                if (datmus.lastwunschdatum>datmus.lastplaydatum){
                    wuenscheTextView.setBackgroundColor(Color.GREEN);
                    zeile1.setBackgroundColor(Color.GREEN);
                    zeile2.setBackgroundColor(Color.GREEN);
                } else {
                    wuenscheTextView.setBackgroundColor(Color.LTGRAY);
                    zeile1.setBackgroundColor(Color.LTGRAY);
                    zeile2.setBackgroundColor(Color.LTGRAY);
                }
            }
            String wuensche = datmus.anzahlWuensche.toString() + "/ " + datmus.anzahlPlayed.toString();
            wuenscheTextView.setText(wuensche);
            artistTextView.setText(datensatz.artist);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DatensatzView datensatz = ArrayListView.get(position);
        }
    }

    /**
     * Text fields for one row, fixed at construction.
     */
    static class DatensatzView {
        final String kennung;
        final String titel;
        final String artist;
        final String wuensche;

        DatensatzView(String kennung, String titel, String artist, String wuensche){
            this.kennung = kennung;
            this.titel = titel;
            this.artist = artist;
            this.wuensche = wuensche;
        }
    }

    /**
     * Strings exactly as stored in the table; lastplaydatum is not final because the tap handler
     * replaces it.
     */
    static class Datensatzkomplett {
        final String kennung;
        final String titel;
        final String artist;
        final String wuensche;
        final String lastwunschdatum;
        String lastplaydatum;

        Datensatzkomplett(String kennung, String titel, String artist, String wuensche, String lastwunschdatum, String lastplaydatum){
            this.kennung = kennung;
            this.titel = titel;
            this.artist = artist;
            this.wuensche = wuensche;
            this.lastwunschdatum = lastwunschdatum;
            this.lastplaydatum = lastplaydatum;
        }
    }

    /**
     * Parsed summary: wuensche is the comma-joined wish list, the two Long fields are the largest
     * millisecond timestamps (0 when there are none), and the counts are the number of
     * tab-separated parts.
     */
    static class DatensatzMusiker {
        String kennung;
        String titel;
        String artist;
        String wuensche;
        Long lastwunschdatum;
        Long  lastplaydatum;
        Integer anzahlWuensche;
        Integer anzahlPlayed;
        final Datensatzkomplett datenkomplett;

        DatensatzMusiker(String kennung, String titel, String artist, String wuensche, Long lastwunschdatum,
                         Long lastplaydatum, Integer anzahlWuensche, Integer anzahlPlayed, Datensatzkomplett datenkomplett){
            this.kennung = kennung;
            this.titel = titel;
            this.artist = artist;
            this.wuensche = wuensche;
            this.lastwunschdatum = lastwunschdatum;
            this.lastplaydatum = lastplaydatum;
            this.anzahlWuensche = anzahlWuensche;
            this.anzahlPlayed = anzahlPlayed;
            this.datenkomplett = datenkomplett;
        }
    }

    /**
     * Lists each wish with the time at the same index of lastwunschdatum; SimpleDateFormat.format
     * takes the Long as milliseconds since the epoch.
     */
    private void wunschInfoAnzeigen(int position){
        Datensatzkomplett daten =ArrayListKomplett.get(position);
        SimpleDateFormat zeitformat = new SimpleDateFormat("dd.MM.yyyy   HH:mm" );

        String wuensche = daten.wuensche;
        String lastWunsch = daten.lastwunschdatum;

        String[] splitWuensche = wuensche.split("\t");
        String[] splitLastWunsch = lastWunsch.split("\t");

        String datum_Zeit;

        // An empty wish text splits into one empty part, which is no wish.
        int anzahlwuensche = wuensche.equals("") ? 0 : splitWuensche.length;
        String meldung = "";

        for (int x=0;x<anzahlwuensche; x++) {
            Long wunschzeit = Long.parseLong(splitLastWunsch[x]);
            datum_Zeit = zeitformat.format(wunschzeit);
            meldung += datum_Zeit + "\t" + splitWuensche[x] + "\r\n";
        }

        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(daten.titel)
                .setMessage(meldung)
                .show()
        ;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.auswahlanzeigen_menu, menu);
        return true;
    }

    /**
     * Each item reloads from the database with its sort key and returns whether the load
     * succeeded; "Titel" matches no sort branch and so keeps the SQL title order.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menuAuswahlAnzeigenAnzahl:
                return LiederlisteAuswahlLadenundAnzeigen("Anzahl");
            case R.id.menuAuswahlAnzeigenOffen:
                return LiederlisteAuswahlLadenundAnzeigen("Offen");
            case R.id.menuAuswahlAnzeigenTitel:
                return LiederlisteAuswahlLadenundAnzeigen("Titel");
            default:
                return false;
        }
    }
}

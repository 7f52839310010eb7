package torvolio.de_.wuenschdirwas;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Shows the song list from wdw.db3 and lets the current guest add or withdraw a wish for a song by
 * tapping its row.
 */
public class LiederlisteActivity extends AppCompatActivity {
    private final ArrayList<DatensatzView> ArrayListView = new ArrayList<>();
    private final ArrayList<Datensatzkomplett> ArrayListKomplett = new ArrayList<>();
    private MyItemAdapter myAdapter;
    private SQLiteDatabase sqLLiederListe;

    //############################################################################
    private Boolean LiederlisteAuswahlLadenundAnzeigen(String kennung, String search) {
        DatensatzView DatenView;
        Datensatzkomplett DatenKomplett;

        //sehr umständliche Konstrukt um mit einem Wert alles zu suchen, um eine bestimmte Datengruppe zu suchen sowie um gemischt mit bestimmter Datengruppe und search zu suchen.
        //Eventl. Aufgeräumt werden wenn eine schönere Lösung gefunden.
        //Wichtig: Damit ein Wert damit gesucht wird, darf dieser keine Zeichen haben die im SQL verwendet werden (z.B. den SQL-Selector %)
        String whereTitol, sqlQuery;
        String[] sqlArgs = null;

        Log.i("Laden kennung", kennung);
        Log.i("Laden search", search);
        //Listview auffüllen
        String kennungAuswahl, suchAuswahl; //Es sollen nur bestimmte Daten ausgewählt werden, z.B. alle Lieder die vom Dj als "Kirche" gekennzeichnet sind
        try {
            // The handle is kept in the field because the click handler writes the wish updates
            // through it. The one from the previous load is closed first.
            if (sqLLiederListe != null) {
                sqLLiederListe.close();
            }
            sqLLiederListe = openOrCreateDatabase("wdw.db3", MODE_PRIVATE, null);                //Datenbank öffnen
            kennungAuswahl = ""; //welche Kennung bei Sonderlisten z.B. "auswahl", "unterhaltungsmusik", "kirche"

            //SQL-SELECT Kennung vorbreiten
            if ((kennung == "*") | (kennung == "")) {
                //Alle Daten der Liederliste heraussuchen
                kennungAuswahl = "";

            } else //Die Auswahlliste. Welche Lieder kommen drauf => nur die die gewünscht ist
                if (kennung == "auswahl") {
                    kennungAuswahl = " WHERE wuensche != '-'";

                } else //Übergeben ist ein einziger bestimmter Wert nach dem gesucht werden soll
                {
                    kennungAuswahl = " WHERE KENNUNG LIKE '%" + kennung + "%'";
                }

            //SQL-SELECT Title vorbreiten
            if ((search.equals("*")) | (search.equals(""))) {
                //Alle Daten der Liederliste heraussuchen
                suchAuswahl = "";
            } else //SQL-SELECT da, wir suchen nur nach bestimmten Liedern aus der Liederliste
            {
                whereTitol = "";
                if (kennungAuswahl == "") {
                    whereTitol = "  WHERE  TITEL LIKE ?";

                } // kennung is "*"
                suchAuswahl = whereTitol + " OR ARTIST LIKE ?";
                // The same pattern is bound to both placeholders, e.g. search "ave" becomes
                // "%ave%". Without a search sqlArgs stays null, which rawQuery accepts when the
                // SQL has no placeholders.
                sqlArgs = new String[]{"%" + search + "%", "%" + search + "%"};
            }

            //Zusammenbauen
            sqlQuery = "SELECT * FROM lieder " + kennungAuswahl + suchAuswahl + " ORDER BY TITEL";
            Log.i("########## SQL String", sqlQuery);
            Cursor c = sqLLiederListe.rawQuery(sqlQuery, sqlArgs);

            //Abfragen der Spaltennamen
            int kennungIndex = c.getColumnIndex("kennung");
            int titelIndex = c.getColumnIndex("titel");
            int artistIndex = c.getColumnIndex("artist");
            int wuenscheIndex = c.getColumnIndex("wuensche");
            int lastwunschdatumIndex = c.getColumnIndex("lastwunschdatum");
            int lastplaydatumIndex = c.getColumnIndex("lastplaydatum");

            String smJSONKennung, smJSONTitel, smJSONArtist, smJSONWuensche, smJSONLastwunschdatum, smJSONLastplaydatum;

            Log.i("Daten import start", Integer.toString(c.getCount()));

            // Both lists are filled in the same order from one cursor, and the click handler reads
            // both with the list position, so they must stay index-aligned.
            ArrayListView.clear();
            ArrayListKomplett.clear();

            // On an empty result the loop does not run and the list is shown empty.
            c.moveToFirst();
            Log.i("Daten import start", "nach move First");

            for (int i = 0; i < c.getCount(); i++) {
                smJSONKennung = c.getString(kennungIndex);
                smJSONTitel = c.getString(titelIndex);
                smJSONArtist = c.getString(artistIndex);
                smJSONWuensche = c.getString(wuenscheIndex);

                DatenView = new DatensatzView(smJSONKennung, smJSONTitel, smJSONArtist, smJSONWuensche);

                //Werte werden in der ArrayList gespeichert
                smJSONKennung = c.getString(kennungIndex);
                smJSONTitel = c.getString(titelIndex);
                smJSONArtist = c.getString(artistIndex);
                smJSONWuensche = c.getString(wuenscheIndex);
                smJSONLastwunschdatum = c.getString(lastwunschdatumIndex);
                smJSONLastplaydatum = c.getString(lastplaydatumIndex);
                DatenKomplett = new Datensatzkomplett(smJSONKennung, smJSONTitel, smJSONArtist, smJSONWuensche, smJSONLastwunschdatum, smJSONLastplaydatum);

                ArrayListView.add(DatenView);
                ArrayListKomplett.add(DatenKomplett);
                c.moveToNext();
            }
            c.close();

            //Listview fertig zusammenbasteln
            ListView listview = findViewById(R.id.listViewAuswahl2);
            // Each load sets a fresh adapter, which reads the lists just refilled.
            listview.setAdapter(myAdapter = new MyItemAdapter());
            myAdapter.notifyDataSetChanged();
            Log.i("notifyDataSetChanged", "#############################");
            return true;

        } catch (Exception e) {
            Log.i("Liederliste", "Exception #############");
            e.printStackTrace();
        }
        return false;
    } //LiederlisteAuswahlLadenundAnzeigen

//############################################################################
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String message;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liederliste);

        //Warum wird die Liederliste aufgerufen?
        message = getIntent().getStringExtra("suchen");
        // Both branches run if the extra contains both words; the second load then replaces the
        // first.
        if (message.contains("suchen")) {
            // A search looks through all kennungen, while the start view shows only kennung "T".
            LiederlisteAuswahlLadenundAnzeigen("*", MainActivity.sucheEingabe);
        }
        if (message.contains("start")) {
            LiederlisteAuswahlLadenundAnzeigen("T", "*");
        }

        //Tabelle
        ListView listview = findViewById(R.id.listViewAuswahl2);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SimpleDateFormat smeDateFormat, smeDateFormat2;
                Date smeDate;
                //Daten für die Anzeige geändert
                DatensatzView datensatz;
                datensatz = ArrayListView.get(position);

                //Daten für die Datenbank geändert
                Datensatzkomplett datenkomplett;
                datenkomplett = ArrayListKomplett.get(position);

                //Array aufteilen {}
                String[] smJSONwuensche;
                String[] smJSONlastwunschdatum;
                //Aktuelles Datum
                smeDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                smeDateFormat2 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                Calendar cal = Calendar.getInstance();
                smeDate = cal.getTime();

                // wuensche is "-" when nobody has wished the song, otherwise guest names joined by
                // tabs; lastwunschdatum holds one millisecond timestamp per name at the same tab
                // position, so both strings are always changed together.
                String wuensche = datenkomplett.wuensche;
                String lastWunsch = datenkomplett.lastwunschdatum;

                // Keeps a tab from being put in front of the first kept part.
                boolean flagNichtErster = false; //Am Anfang des Array kommt kein Tab vor diesen Eintrag
//**************************************************************************************************************
//**************************************************************************************************************
//**************************************************************************************************************
                if (wuensche.equals("-")) {
                    //In diesem Eintrag ist noch kein Wunsch enthalten. Der erste kommt jetzt rein
                    //Kein weiterer Wunsch - also ist hier der erste Wunsch
                    datenkomplett.wuensche = MainActivity.aktuellerGast;
                    // Stored as milliseconds since 1970 in decimal, the same form the append
                    // branch writes.
                    datenkomplett.lastwunschdatum = Long.toString(smeDate.getTime());
                } else {
                    //zerlegen des bestehenden Wunsch-Strings
                    smJSONwuensche = wuensche.split("\t");
                    smJSONlastwunschdatum = lastWunsch.split("\t");
//**************************************************************************************************************
                    if (Arrays.asList(smJSONwuensche).contains(MainActivity.aktuellerGast)) {
                        //aktuellerGast ist bereits enthalten: der Eintrag wird gelöscht
                        int anzahlwuensche = smJSONwuensche.length;
                        // With a single wish the song goes back to the "-" marker in both columns,
                        // which also keeps it out of the "auswahl" list on the next load.
                        if (anzahlwuensche == 1) {
                            //Einen  Wunsch gefunden, der gleich gelöscht wird
                            datenkomplett.wuensche = "-";
                            datenkomplett.lastwunschdatum = "-";
                        } else {
                            //Mehrere wünsche gefunden

                            datenkomplett.wuensche = "";
                            datenkomplett.lastwunschdatum = "";
                            for (int x = 0; x < anzahlwuensche; x++) {
                                if (flagNichtErster && !smJSONwuensche[x].equals(MainActivity.aktuellerGast)) {
                                    //Vorhanden verbinden mit Tab
                                    datenkomplett.wuensche = datenkomplett.wuensche + "\t";
                                    datenkomplett.lastwunschdatum = datenkomplett.lastwunschdatum + "\t";
                                }
                                // The current guest's part is left out, and the timestamp at the
                                // same index x goes with it.
                                if (!smJSONwuensche[x].equals(MainActivity.aktuellerGast)) {
                                    flagNichtErster = true;
                                    datenkomplett.wuensche = datenkomplett.wuensche + smJSONwuensche[x];
                                    datenkomplett.lastwunschdatum = datenkomplett.lastwunschdatum + smJSONlastwunschdatum[x];
                                }
                            } //endfor

                        } //(anzahlwünsche == 1)

//-----------------------------------------------------------------------------------------------------------
                    } else { //aktuellerGast nicht in smJSONwuensche
                        // A new guest is appended at the end together with a timestamp, e.g. "A"
                        // becomes "A\tB" and the counter in the list then shows 2.
                        datenkomplett.wuensche = datenkomplett.wuensche + "\t" + MainActivity.aktuellerGast;
                        datenkomplett.lastwunschdatum = datenkomplett.lastwunschdatum + "\t" + smeDate.getTime();
                        Log.i("##### lastwunschdatum", datenkomplett.lastwunschdatum);
                    } //aktuellerGast nicht in smJSONwuensche

//##############################################################################################
//##############################################################################################
//##############################################################################################
//##############################################################################################
//##############################################################################################
                } //wuensche.equals("-")

                //ohne Array-Wünsche
                datensatz.wuensche = datenkomplett.wuensche;
                //Aktuelle Zelle der Liste mit Daten
                ArrayListView.set(position, datensatz);
                myAdapter.notifyDataSetChanged();

                //Der Eintrag wird in der Liederliste mit den neuen Werten geändert
                String kennung = datensatz.kennung;
                // kennung is bound without wildcards, so LIKE compares the whole value, ignoring
                // ASCII case in SQLite; titel and artist keep other songs with this kennung apart.
                String smeString = "UPDATE lieder SET wuensche = ?, lastwunschdatum = ? WHERE kennung LIKE ? AND titel = ? AND artist = ?";
                sqLLiederListe.execSQL(smeString, new Object[]{datenkomplett.wuensche, datenkomplett.lastwunschdatum, kennung, datensatz.titel, datensatz.artist});
            }
        });

    } //onCreate

//#########################################################################

    @Override
    protected void onResume() {
        // myAdapter is only set by a load, so this relies on onCreate having loaded a list.
        myAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        sqLLiederListe.close();
        super.onDestroy();
    }

//##############################################################################################################

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.liederliste_menu, menu);
        MenuItem item = menu.findItem(R.id.menuLiederlisteAddGast);
        // The add-guest entry shows the current guest's name as its title.
        item.setTitle(MainActivity.aktuellerGast);

        return true;
    }

//#########################################################################
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ergebnis = false;
        int id = item.getItemId();
        Intent intent;
        switch (id) {
            case R.id.menuLiederlisteAddGast:
                intent = new Intent(this.getApplicationContext(), NeuerNameActivity.class);
                intent.putExtra("auswahl", "name");
                // finish() takes this activity off the back stack; the new activity is still
                // started.
                finish();
                startActivity(intent);
                ergebnis = true;
                break;
            case R.id.menuLiederlisteAllesAnzeigen:
                ergebnis = LiederlisteAuswahlLadenundAnzeigen("*", "*");
                break;
            case R.id.menuLiederlisteAuswahlAnzeigen:
                //Kennung = auswahl
                ergebnis = LiederlisteAuswahlLadenundAnzeigen("auswahl", "*");
                break;
            case R.id.menuLiederlistesKirche:
                //Kirche K
                ergebnis = LiederlisteAuswahlLadenundAnzeigen("K", "*");
                break;
            case R.id.menuLiederlistesUnterhaltungsmusikAnzeigen:
                //Unterhaltungsmusik T
                ergebnis = LiederlisteAuswahlLadenundAnzeigen("T", "*");
                break;
            case R.id.menuLiederlistesWeihnachtenAnzeigen:
                //Weihnachten W
                ergebnis = LiederlisteAuswahlLadenundAnzeigen("W", "*");
                break;
            case R.id.menuLiederlistesuchen:
                intent = new Intent(this.getApplicationContext(), SucheEingebenActivity.class);
                finish();
                startActivity(intent);
                ergebnis = true;
                break;
        }//switch
        return ergebnis;
    }

//#########################################################################
    class MyItemAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private final LayoutInflater mInflater;

        MyItemAdapter() {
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
            // The position doubles as id, and bindView also uses it as the row's view id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Es wird immer eine neue Zeile erzeugt
            final LinearLayout ll = (LinearLayout) mInflater.inflate(R.layout.mylistlayout, parent, false);
            bindView(ll, position);
            return ll;
        }

        private void bindView(LinearLayout ll, int position) {
            DatensatzView datensatz = getItem(position);
            ll.setId((int) getItemId(position));

            TextView sme_kennung = ll.findViewById(R.id.kennung);
            TextView sme_titel = ll.findViewById(R.id.titel);
            TextView sme_wuensche = ll.findViewById(R.id.wuensche);
            TextView sme_artist = ll.findViewById(R.id.artist);
            LinearLayout sme_z1 = ll.findViewById(R.id.Zeile1Container);
            LinearLayout sme_z2 = ll.findViewById(R.id.Zeile2Container);

            sme_kennung.setText(datensatz.kennung);
            sme_titel.setText(datensatz.titel);
            String wuensche = datensatz.wuensche;
            //Default Farben setzen
            sme_wuensche.setBackgroundColor(Color.WHITE);
            sme_z1.setBackgroundColor(Color.WHITE);
            sme_z2.setBackgroundColor(Color.WHITE);
            //ist bereits ein Eintraf vorhanden?
            if (!wuensche.equals("-")) {
                //Ändern der Hintergund Farben
                sme_wuensche.setBackgroundColor(Color.GREEN);

                //Array in ein leserliches Ergebnis umsetzen
                String[] smJSONwuensche = wuensche.split("\t");

                // Matches whole names, the same rule as the tap handler; the whole row turns opaque
                // green for the current guest's own wishes.
                if (Arrays.asList(smJSONwuensche).contains(MainActivity.aktuellerGast)) {
                    //Hintergund Farben der ROW
                    sme_z1.setBackgroundColor(Color.GREEN);
                    sme_z2.setBackgroundColor(Color.GREEN);
                }

                // The cell shows the number of tab-separated wishes, not the names, e.g. "A\tB\tC"
                // shows 3.
                wuensche = Integer.toString(smJSONwuensche.length);
            }//if wuensche
            sme_wuensche.setText(wuensche);
            sme_artist.setText(datensatz.artist);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DatensatzView datensatz = ArrayListView.get(position);
            Log.i("onItemClick #####", "MyItemAdapter #####");
        }
    }

//##############################################################################
    static class DatensatzView {
        /**
         * Only the fields a row shows; wuensche is replaced when the guest taps the row.
         */
        final String kennung;
        final String titel;
        final String artist;
        String wuensche;

        //Konstruktor
        DatensatzView(String vKennung, String vTitel, String vArtist, String vWuensche) {
            kennung = vKennung;
            titel = vTitel;
            artist = vArtist;
            wuensche = vWuensche; //Der geänderte Eintrag
        }
    }

//##############################################################################
    static class Datensatzkomplett {
        /**
         * Full table row including both date columns; wuensche and lastwunschdatum are rewritten
         * on every tap and then written back to the table.
         */
        final String kennung;
        final String titel;
        final String artist;
        final String lastplaydatum;
        String wuensche;
        String lastwunschdatum;

        //Konstruktor
        Datensatzkomplett(String vKennung, String vTitel, String vArtist, String vWuensche, String vLastwunschdatum, String vLastplaydatum) {
            kennung = vKennung;
            titel = vTitel;
            artist = vArtist;
            wuensche = vWuensche;
            lastwunschdatum = vLastwunschdatum;
            lastplaydatum = vLastplaydatum;

        }
    }
}

/*
 * Lets the user either start a new event with a name, date and first guest, or add a guest to the
 * event already stored, then opens the song list for that guest. onCreate reads the info row from
 * the wdw.db3 database and, for an existing event, fills the guest list from it.
 * buttonNameWaehlen_Click validates the input and checks for a repeated guest, possibly through a
 * yes/no dialog. datenspeichern then writes the result to the database and publishes it through
 * static fields of MainActivity. The date field is static so the calendar screen can write the
 * picked date straight into it.
 */
package torvolio.de_.wuenschdirwas;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class NeuerNameActivity extends AppCompatActivity {

    // Wuenschelistedb
    private SQLiteDatabase sqLLiederListe;

    /**
     * Static so activity_kalender can set the chosen date directly; it holds the view of the most
     * recently created instance of this screen.
     */
    static EditText editTextDatum;
    private EditText editTextVeranstaltung;
    private EditText editTextGast;

    private String mVeranstaltung;
    private String mDatum;
    private String mGast;
    private String sql;

    private final ArrayList<String> arrayListgaeste = new ArrayList<>();
    /**
     * Guest names split from the stored tab-separated string; stays null when starting a new
     * event, which makes the button handler skip the duplicate check.
     */
    private String[] arrayGaeste;
    /**
     * Raw tab-separated guest string as read from the info row; datenspeichern appends the new
     * guest to exactly this value.
     */
    private String vorhandeneGaeste;
    private ListView listviewGaeste;
    private ArrayAdapter arrayAdapterGaeste;
    private Cursor cinfo;
    private String message;
    /**
     * True when the intent extra "auswahl" equals "neu"; decides whether saving replaces the info
     * table or appends a guest.
     */
    private Boolean flag_neueVeranstaltung;
    private Boolean flag_gastvorhanden;
    private String aktuellesDatum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neuer_name);

        Intent intent = getIntent();

        // Callers must pass this extra; a missing one is null and the equals check below throws.
        message = intent.getStringExtra("auswahl");

        editTextVeranstaltung = findViewById(R.id.editTextVeranstaltung);
        editTextDatum = findViewById(R.id.editTextDatum);
        editTextGast = findViewById(R.id.editTextGast);
        listviewGaeste = findViewById(R.id.listviewGaeste);


        // db erstellen und öffnen
        sqLLiederListe = openOrCreateDatabase("wdw.db3", MODE_PRIVATE, null);
        // Only the first row is read; datenspeichern keeps the table at one row with kennung I001.
        cinfo = sqLLiederListe.rawQuery("SELECT * FROM info", null);
        int index_kennung = cinfo.getColumnIndex("kennung");
        int index_veranstaltung = cinfo.getColumnIndex("veranstaltung");
        int index_datum = cinfo.getColumnIndex("datum");
        int index_gaste = cinfo.getColumnIndex("gaeste");
        cinfo.moveToFirst();


        // Any value other than "neu" means adding a guest to the stored event, whose name and date
        // come from MainActivity and are locked.
        if (message.equals("neu")) {
            flag_neueVeranstaltung = true;
            listviewGaeste.setVisibility(ListView.INVISIBLE);
            editTextVeranstaltung.setEnabled(true);
            editTextDatum.setEnabled(true);
            editTextVeranstaltung.requestFocus();

        } else {
            flag_neueVeranstaltung = false;
            listviewGaeste.setVisibility(ListView.VISIBLE);

            editTextVeranstaltung.setText(MainActivity.aktuelleVeranstaltung);
            editTextDatum.setText(MainActivity.aktuellesVeranstaltungDatuum);
            editTextVeranstaltung.setEnabled(false);
            editTextDatum.setEnabled(false);

            // Guests are kept in one text column separated by tabs, so "g1\tg2" becomes the list
            // entries g1 and g2.
            vorhandeneGaeste = cinfo.getString(index_gaste);

            // Gästeliste am Tabulator in ein Array aufteilen
            arrayGaeste = vorhandeneGaeste.split("\t");

            arrayListgaeste.clear();

            if (arrayGaeste != null) {
                listviewGaeste.setVisibility(ListView.VISIBLE);
                for (int i = 0; i < arrayGaeste.length; i++) {
                    arrayListgaeste.add(arrayGaeste[i]);

                }
                // The adapter shows arrayListgaeste, filled in the same order as arrayGaeste, so
                // list positions match the array in the click handler.
                arrayAdapterGaeste = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arrayListgaeste);
                listviewGaeste.setAdapter(arrayAdapterGaeste);

            } else {
                listviewGaeste.setVisibility(ListView.INVISIBLE);

            }
            editTextGast.requestFocus();

        }
        // Cursor and database are closed here and reopened in datenspeichern.
        cinfo.close();
        sqLLiederListe.close();




        // Focusing the date field opens the calendar with the current text, or "-" when empty,
        // which the calendar cannot parse and so starts at today.
        editTextDatum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Kalender aufrufen und Datum wählen
                    aktuellesDatum = NeuerNameActivity.editTextDatum.getText().toString();
                    if (aktuellesDatum.length() < 1) {
                        // wenn kein Datum eingegeben
                        aktuellesDatum = "-";
                    }
                    Intent intent = new Intent(getApplicationContext(), activity_kalender.class);
                    intent.putExtra("altesdatum", aktuellesDatum);
                    startActivity(intent);
                    // Moving focus away lets the date field gain focus again, and so reopen the
                    // calendar, on a later tap.
                    editTextGast.requestFocus();
                }
            }
        });





        listviewGaeste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping an existing guest copies the name into the input, which then matches in
                // the duplicate check.
                editTextGast.setText(arrayGaeste[position]);
            }
        });

    }


    /**
     * Reads all three fields, validates them and either saves directly or first asks about a
     * repeated guest.
     */
    public void buttonNameWaehlen_Click(View view) {

        // Texte in Variablen lesen
        mVeranstaltung = editTextVeranstaltung.getText().toString();
        mDatum = editTextDatum.getText().toString();
        mGast = editTextGast.getText().toString();


        if (flag_neueVeranstaltung) {
            // neue Veranstaltungsangaben auf Gültigkeit überprüfen

            if (mVeranstaltung.length() < 3) {
                // Only inputs shorter than three characters lose their spaces, so a blank entry
                // such as "  " becomes empty and is rejected, while "a b" keeps its space.
                mVeranstaltung = mVeranstaltung.replace(" ", "");
            }
            if (mDatum.length() < 3) {
                mDatum = mDatum.replace(" ", "");
            }

            if (mVeranstaltung.length() < 1) {
                editTextVeranstaltung.requestFocus();
                Toast.makeText(this, "Eingabe fehlt!\r\nVeranstaltungsname muss eigegeben werden", Toast.LENGTH_SHORT).show();
                return;
            }

            // A date needs at least the ten characters of the dd.MM.yyyy format the calendar
            // writes.
            if (mDatum.length() < 10) {
                editTextDatum.requestFocus();
                Toast.makeText(this, "Ungültige Eingabe!\r\nVeranstaltungsdatum muss eigegeben werden", Toast.LENGTH_SHORT).show();
                return;

            }

        }

        // Gast überprüfen
        if (mGast.length() < 3) {
            mGast = mGast.replace(" ", "");
        }

        // Event name and date are checked only for a new event; the guest is always required.
        if (mGast.length() < 1) {
            editTextGast.requestFocus();
            Toast.makeText(this, "Eingabe fehlt!\r\nGast muss eigegeben werden", Toast.LENGTH_SHORT).show();
            return;
        }

        // überprüfen ob Gast schon in der Liste ist

        flag_gastvorhanden = false;
        Log.i("######### Anzahl Gäste", "Abfragen");

        // The comparison ignores case, so "ab" matches a stored "AB".
        if (arrayGaeste != null) {
            Log.i("######### Anzahl Gäste", "größer Null");
            for (int i = 0; i < arrayGaeste.length; i++) {
                if (mGast.equalsIgnoreCase(arrayGaeste[i])) {
                    flag_gastvorhanden = true;
                    break;
                }

            }

            // The dialog cannot be dismissed; "Ja" saves with the existing name and "Nein" returns
            // to the guest field without saving.
            if (flag_gastvorhanden) {
                // Ja Nein Abfrage, ob bereits vorhandener Name neu gegeben werden soll

                AlertDialog.Builder gleicherGast = new AlertDialog.Builder(this);
                gleicherGast.setIcon(android.R.drawable.ic_dialog_info);
                gleicherGast.setTitle("Name schon vorhanen");
                gleicherGast.setMessage("Wollen Sie mit diesem Namen weitere Wünsche eingeben?\"");
                gleicherGast.setCancelable(false);

                gleicherGast.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        datenspeichern();
                    }
                });

                gleicherGast.setNegativeButton("Nein, Name ändern", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        editTextGast.requestFocus();
                    }
                });
                AlertDialog alert = gleicherGast.create();
                alert.show();
                return;
            } else {
                datenspeichern();
                return;
            }
        } else {
            datenspeichern();
            return;
        }


    }

    /**
     * Publishes the input through MainActivity's static fields, persists it, updates
     * MainActivity's header views and opens LiederlisteActivity in start mode.
     */
    private void datenspeichern() {
        // globale Variablen füllen
        MainActivity.aktuelleVeranstaltung = mVeranstaltung;
        MainActivity.aktuellesVeranstaltungDatuum = mDatum;
        MainActivity.aktuellerGast = mGast;

        // db erstellen und öffnen
        sqLLiederListe = openOrCreateDatabase("wdw.db3", MODE_PRIVATE, null);

        // A new event clears the whole info table and inserts one row with kennung I001, the first
        // guest as the guest list and "-" in ze1 to ze3.
        if (flag_neueVeranstaltung) {
            // db initialisieren für neues Event
            sqLLiederListe.execSQL("delete from info");

            sql = "INSERT INTO info (kennung, veranstaltung, datum, gaeste, ze1, ze2, ze3) VALUES (?, ?, ?, ?, ?, ?, ?)";
            SQLiteStatement statment = sqLLiederListe.compileStatement(sql);
            statment.bindString(1, "I001");
            statment.bindString(2, mVeranstaltung);
            statment.bindString(3, mDatum);
            statment.bindString(4, mGast);
            statment.bindString(5, "-");
            statment.bindString(6, "-");
            statment.bindString(7, "-");

            statment.execute();




        } else {
            // Namen zu vorhandener Liste hinzufügen

            if (!flag_gastvorhanden) {
                // falls Gast ein neuer ist, wird er angefügt
                sql = "UPDATE info SET gaeste = ? WHERE kennung LIKE 'I001'";
                // Appends with a tab separator, so "g1\tg2" plus g3 gives "g1\tg2\tg3"; a repeated
                // guest leaves the row unchanged.
                sqLLiederListe.execSQL(sql, new Object[]{vorhandeneGaeste + "\t" + mGast});


            }
        }

        sqLLiederListe.close();


        MainActivity.textViewVeranstalung.setText(MainActivity.aktuelleVeranstaltung+
                                   " "+
                                   MainActivity.aktuellesVeranstaltungDatuum);
        MainActivity.textViewGast.setText(MainActivity.aktuellerGast);

        Intent intent = new Intent(getApplicationContext(), LiederlisteActivity.class);
        intent.putExtra("suchen", "start");
        // Finishing before the start keeps this screen out of the back stack, so going back from
        // the song list skips it.
        finish();
        startActivity(intent);
    }




}

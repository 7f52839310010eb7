/*
 * The app's start screen. On start it creates the SQLite file wdw.db3 with its lieder, info and
 * setup tables, then loads the setup row into static fields: the password, the import source and
 * the rights flags. It shows the current event and the last guest, and when the song table is
 * empty it downloads a tab-separated song list over HTTP and writes it into lieder. The options
 * menu puts settings behind a password and a new event behind a rights flag. Sending exports the
 * requested songs as email text and uploads the database file over FTP, both off the UI thread.
 */
package torvolio.de_.wuenschdirwas;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class MainActivity extends AppCompatActivity {

    /**
     * Raw downloaded text. DownloadTask.onPostExecute sets it just before importLiederlsite splits
     * it into rows, so it only holds data between those two calls.
     */
    private String importString = "";
    /**
     * Static, so the last views bound by onCreate stay reachable after this activity instance is
     * gone.
     */
    static TextView textViewVeranstalung;
    static TextView textViewGast;

    /**
     * Field separator of the info.gaeste value, which holds guest names joined by tabs.
     */
    static final String tab = "\t";
    static final String relf = "\r\n";

    /**
     * Rights flags, all false until sql_Table_setup_lesen finds a setup row whose kennung is
     * "S001". As non-private statics they keep their values for the whole process.
     */
    static Boolean  flag_administrator = false;
    static Boolean  flag_neueVeranstaltung = false;
    static Boolean  flag_musiker = false;
    /**
     * Only a setup row with kennung "S001" replaces this default; with no such row the menu prompt
     * accepts "0000" and shows that hint.
     */
    static String zugangspasswort = "0000";   // Vorgabe 0000, bei Programmstart aus der Datenbank lesen.

    /**
     * Address passed to DownloadTask; sql_Table_setup_lesen replaces it with the setup.import
     * column when the "S001" row exists.
     */
    private static String importdateiname = "http://www.liederliste.example/media/Repertoire/liederliste.txt";  // wird aus der Datenbank gelesen
    private static Boolean  flag_downloadok = false;

    /**
     * Current event name and date plus the last guest name. onCreate fills them from the first
     * info row, and the email subject and FTP file name are built from them.
     */
    static String aktuelleVeranstaltung = "";
    static String aktuellesVeranstaltungDatuum = "";
    static String aktuellerGast = "";
    static String sucheEingabe = "";
    /**
     * Set here from getPath and reset in the FTP task from getDatabasePath, so it always names the
     * local wdw.db3 file.
     */
    private static String  datenbankpfad =  "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Button      button = findViewById(R.id.button_ShowLiederliste);
        Button      button_musikerOption = findViewById(R.id.button_MusikerOption);
        ImageView   logo = findViewById(R.id.imageViewLogo);
        textViewVeranstalung = findViewById(R.id.textViewVeranstaltung);
        textViewGast = findViewById(R.id.textViewGast);


        // Rotating to 1800 degrees over 5000 ms turns the logo five full times in five seconds,
        // starting from 0.
        logo.animate().rotation(0f).setDuration(0);
        logo.animate().rotation(1800f).setDuration(5000);

        // Database
        try {
            SQLiteDatabase sqLLiederListe = this.openOrCreateDatabase("wdw.db3", MODE_PRIVATE, null);

            // CREATE TABLE IF NOT EXISTS makes each start idempotent. Every column is VARCHAR, so
            // dates and counts are stored as text.
            sqLLiederListe.execSQL("CREATE TABLE IF NOT EXISTS lieder(kennung VARCHAR, titel VARCHAR, artist VARCHAR, wuensche VARCHAR, lastwunschdatum VARCHAR, lastplaydatum VARCHAR, ze1 VARCHAR, ze2 VARCHAR, ze3 VARCHAR)");
            sqLLiederListe.execSQL("CREATE TABLE IF NOT EXISTS info(kennung VARCHAR, veranstaltung VARCHAR, datum VARCHAR, gaeste VARCHAR, ze1 VARCHAR, ze2 VARCHAR, ze3 VARCHAR)");
            sqLLiederListe.execSQL("CREATE TABLE IF NOT EXISTS setup(kennung VARCHAR, rechte VARCHAR, email VARCHAR, import VARCHAR, pass VARCHAR, ze1 VARCHAR, ze2 VARCHAR, ze3 VARCHAR)");

            datenbankpfad = sqLLiederListe.getPath();
            // Setup lsen
            sql_Table_setup_lesen();
            // This must follow sql_Table_setup_lesen, because flag_musiker is only loaded there;
            // with no "S001" row the musician button stays invisible.
            if (flag_musiker) {
                button_musikerOption.setVisibility(View.VISIBLE);
            } else {
                button_musikerOption.setVisibility(View.INVISIBLE);
            }

            // Info - Veranstalung und Gast
            Cursor cinfo = sqLLiederListe.rawQuery("SELECT * FROM info", null);
            int idxInfoKennung = cinfo.getColumnIndex("kennung");
            int idxInfoBezeichnung = cinfo.getColumnIndex("veranstaltung");
            int idxInfoDatum = cinfo.getColumnIndex("datum");
            int idxInfoNamen = cinfo.getColumnIndex("gaeste");
            Log.i("Datenbank Info Anzahl =", Integer.toString(cinfo.getCount()));

            // Only the first info row is read. An empty table means no event has been set up yet,
            // so the new-event dialog opens with auswahl "neu".
            if (cinfo.getCount() > 0) {
                cinfo.moveToFirst();
                aktuelleVeranstaltung = cinfo.getString(idxInfoBezeichnung);
                aktuellesVeranstaltungDatuum = cinfo.getString(idxInfoDatum);
                String namen = cinfo.getString(idxInfoNamen);  // letzten Namen anschauen

                // The last tab-separated name is taken as the current guest, e.g. "Anna\tBen"
                // gives "Ben", and a value without tabs gives the whole string. A null gaeste
                // value throws, and the outer catch stops the rest of the start-up steps.
                String[] ArrayNamen = namen.split(tab);
                aktuellerGast = ArrayNamen[ArrayNamen.length -1 ]; //aletzten Gast anzeigen

                cinfo.close();
            } else {
                cinfo.close();   //wenn keine veranstaltung vorhanden ist.
                Intent verwenderGast = new Intent(getApplicationContext(), NeuerNameActivity.class);
                verwenderGast.putExtra("auswahl", "neu");
                startActivity(verwenderGast);
            }

            textViewVeranstalung.setText(aktuelleVeranstaltung + " " + aktuellesVeranstaltungDatuum);
            textViewGast.setText(aktuellerGast);

            //Liederlsite
            Cursor c = sqLLiederListe.rawQuery("SELECT * FROM lieder", null);
            c.close();
            c = sqLLiederListe.rawQuery("SELECT * FROM lieder", null);
            // Both branches close the cursor and the database before any download starts, because
            // the import later opens its own connection.
            if(c.getCount() > 0) {
                Log.i("Datenabk - ", "gefunden");
                c.close();
                sqLLiederListe.close();
            } else {
                Log.i("Datenabk - ", "leer");
                c.close();
                sqLLiederListe.close();

                if (!downloadLiederlisten()) {
                    Toast.makeText(this, "Fehler !\r\nLiederlsite laden", Toast.LENGTH_SHORT);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the asynchronous download. The task itself imports the text into the database once it
     * finishes, in onPostExecute on the UI thread.
     */
    private boolean downloadLiederlisten() {
        DownloadTask task = new DownloadTask();
        flag_downloadok = false;
        try {
            Toast.makeText(this, "Bitte warten ...\r\nLiederlsite", Toast.LENGTH_LONG).show();
            task.execute(importdateiname);
        } catch (Exception e) {
            flag_downloadok = false;
            e.printStackTrace();
        }
        return flag_downloadok;
    }


    // Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // The "Vorgabe 0000" hint is appended only while the stored password is still the default.
        String meldungZugangspasswort = "Geben Sie das Zugangspasswort ein!";
        if (zugangspasswort.equals("0000")) {
            meldungZugangspasswort = meldungZugangspasswort + "\r\nVorgabe 0000";
        }
        AlertDialog.Builder passInput = new AlertDialog.Builder(this);
        passInput.setTitle("Zugangspasswort");
        passInput.setMessage(meldungZugangspasswort);


        final EditText input = new EditText(this);
        passInput.setView(input);

        // A correct password only opens the settings; it does not set flag_administrator, so the
        // prompt returns on the next visit unless the setup rights contain "A1".
        passInput.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String passwort = input.getText().toString();
                if (passwort.equals(zugangspasswort)) {
                    einstellungenActivityStarten();
                } else {
                    Toast.makeText(MainActivity.this, "Fehler, Zugangspasswort!\r\nDas eingegeben Passwort ist falsch.", Toast.LENGTH_LONG).show();

                }
            }
        });

         passInput.setNegativeButton("Abbruch", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                    flag_administrator = false;
            }
        });


        // Both dialogs are built on every menu selection, and each one is shown only by the case
        // that needs it.
        AlertDialog.Builder alertKeinZugang = new AlertDialog.Builder(this);

        alertKeinZugang.setIcon(android.R.drawable.ic_dialog_info);
        alertKeinZugang.setTitle("Zugang gesperrt!");
        alertKeinZugang.setMessage("Diese Funktion steht nur mit Zugangsberechtigung zur Verfügung.");
        alertKeinZugang.setNeutralButton("OK", null);



        // A true return marks the item as handled here; unknown ids return false so the framework
        // can process them.
        switch (item.getItemId()) {

            // The email export runs first and calls finish(); the FTP upload is started right
            // after it, from the same call.
            case R.id.menuAuswahlSenden:
                emailVersenden();
                ftpVersenden();

                return true;


            case R.id.menuEinstellungen:

                if (!flag_administrator ) {
                    passInput.show();

                } else {
                    einstellungenActivityStarten();
                }
                return true;

            case R.id.menueNaechsterGast:

                Intent verwenderGast = new Intent(getApplicationContext(), NeuerNameActivity.class);
                verwenderGast.putExtra("auswahl", "name");
                startActivity(verwenderGast);
                return true;

            case R.id.menueNeueVeranstaltung:
                // A new event needs the "V1" right from setup. Confirming downloads the list
                // again, and that import deletes every row in lieder and info before reinserting
                // songs, so requests and guests are lost.
                if (flag_neueVeranstaltung) {

                    new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Sind Sie sicher?")
                            .setMessage("Alle Benutzereingaben (Veranstaltung, Wünsche, Gäste, ... werden gelöscht.")
                            .setPositiveButton("Ja, alles löschen", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // löschen opermation
                                    downloadLiederlisten();

                                    //neue Eingabe Veranstaltung und Gastname
                                    Intent verwenderGast = new Intent(getApplicationContext(), NeuerNameActivity.class);
                                    verwenderGast.putExtra("auswahl", "neu");
                                    startActivity(verwenderGast);
                                }
                            })
                            .setNegativeButton("Nein, Funktion abbrechen.", null)
                            .show();
                } else {
                    alertKeinZugang.show();
                }
                return true;

            default:
                return false;
        }
    }

    private void einstellungenActivityStarten () {
        Intent intent = new Intent(getApplicationContext(), EinstellungenActivity.class);

        startActivity(intent);
    }


    /**
     * Opens the song list with extra suchen="start". The musician handler below does the same for
     * AuswahlAnzeigen2Activity.
     */
    public void butteon_auswahl_click(View view) {
            Intent intent = new Intent(getApplicationContext(), LiederlisteActivity.class);
            intent.putExtra("suchen","start");
            startActivity(intent);
    }

    public void butteon_musiker_click(View view) {
        Intent intent = new Intent(getApplicationContext(), AuswahlAnzeigen2Activity.class);
        intent.putExtra("suchen","start");
        startActivity(intent);
    }

    // Class - download Liedliste
    class DownloadTask extends AsyncTask<String, Void, String> {

        /**
         * Runs on a worker thread. Any failure in connecting or reading returns null instead of
         * throwing.
         */
        @Override
        protected String doInBackground(String... urls) {

            try {
                String result = "";
                URL url = new URL(urls[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = urlConnection.getInputStream();
                // The response body is decoded as Cp1252 character by character until read()
                // returns -1, which gives the whole file as one string.
                InputStreamReader reader = new InputStreamReader(in, "Cp1252");
                int data = reader.read();
                while (data != -1) {
                    char current = (char) data;
                    result += current;
                    data = reader.read();
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * A null result from a failed download throws at s.length(), so the catch shows the error
         * toast and leaves flag_downloadok false, and no import happens.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                Log.i("Download fertig - ", Integer.toString(s.length()));
                importString = s;
                flag_downloadok = true;
                Toast.makeText(MainActivity.this, "Ferig !\r\nAlle Liederlsite geladen", Toast.LENGTH_SHORT).show();
                importLiederlsite();
            } catch (Exception e) {
                flag_downloadok = false;
                Toast.makeText(MainActivity.this, "Fehler !\r\nLiederlsite laden", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Works only when onPostExecute has just set flag_downloadok. It then deletes all songs and
     * the event info and rebuilds lieder from importString.
     */
    private void importLiederlsite() {
        if (flag_downloadok) {
            SQLiteDatabase sqLLiederListe = this.openOrCreateDatabase("wdw.db3", MODE_PRIVATE, null);
            sqLLiederListe.execSQL("delete from lieder");
            sqLLiederListe.execSQL("delete from info");

            // String.split drops trailing empty strings, so a final line break adds no row.
            String strData[] = importString.split("\r\n");
            Log.i("Anzahl Datensätze", Integer.toString(strData.length));
            String liedrow[];
            String sql = "INSERT INTO lieder (kennung, titel, artist, wuensche, lastwunschdatum, lastplaydatum, ze1, ze2, ze3) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
            SQLiteStatement statment = sqLLiederListe.compileStatement(sql);

            for (int i = 0; i < strData.length; i++) {
                liedrow = strData[i].split("\t");
                // A row needs kennung, title and artist in its first three tab fields; extra
                // fields are ignored. For example "017\tTitel\tInterpret" stores kennung "017".
                if (liedrow.length < 3) {
                    continue;   // Leerzeile oder Zeile ohne Titel und Interpret
                }
                statment.bindString(1, liedrow[0]);
                statment.bindString(2, liedrow[1]);
                statment.bindString(3, liedrow[2]);
                // "-" marks an untouched field; the email export relies on this by selecting only
                // rows whose wuensche differs from "-".
                statment.bindString(4, "-");
                statment.bindString(5, "-");
                statment.bindString(6, "-");
                statment.bindString(7, "-");
                statment.bindString(8, "-");
                statment.bindString(9, "-");
                statment.execute();
            }
            sqLLiederListe.close();
        }
    }

    /**
     * Copies a file byte for byte through FileChannels. FileOutputStream creates or truncates the
     * target, and errors are only logged, never rethrown.
     */
    public void datenbankKopieren(String fileQuelle, String fileZiel){
        try{

            File file1 = new File(fileQuelle);
            File file2= new File(fileZiel);
            Log.i("Datenbank Quelle", file1.toString());
            Log.i("Datenbank Kopie", file2.toString());

                FileChannel src = new FileInputStream(fileQuelle).getChannel();
                FileChannel dst = new FileOutputStream(file2).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();

        } catch (Exception e){
            Log.i("datenbankKopieren", "Kopieren fgehlgeschalgen!");
            Log.i("datenbankKopieren", e.toString());
        }
    }

    /**
     * Opens its own connection and creates setup if it does not exist, so it can run before any
     * other table access.
     */
    private void sql_Table_setup_lesen() {
        SQLiteDatabase sqLLiederListe;

        sqLLiederListe = this.openOrCreateDatabase("wdw.db3", MODE_PRIVATE, null);
        sqLLiederListe.execSQL("CREATE TABLE IF NOT EXISTS setup(kennung VARCHAR, rechte VARCHAR, email VARCHAR, import VARCHAR, pass VARCHAR, ze1 VARCHAR, ze2 VARCHAR, ze3 VARCHAR)");
        Cursor c = sqLLiederListe.rawQuery("SELECT * FROM setup", null);
        int idxKennung = c.getColumnIndex("kennung");
        int idxRechte = c.getColumnIndex("rechte");
        int idxEmail = c.getColumnIndex("email");
        int idxImport = c.getColumnIndex("import");
        int idxPass = c.getColumnIndex("pass");
        int idxZe1 = c.getColumnIndex("ze1");
        int idxZe2 = c.getColumnIndex("ze2");
        int idxZe3 = c.getColumnIndex("ze3");

        // Only the first setup row counts, and only when its kennung is "S001"; otherwise all
        // static defaults stay as they are.
        if (c.getCount() > 0) {          //finden Datensatz zur auswertun - muss vorhanden sein
            c.moveToFirst();
            if (c.getString(idxKennung).equals("S001")) {
                String rechte = c.getString(idxRechte);
                importdateiname = c.getString(idxImport);
                zugangspasswort = c.getString(idxPass);
                Log.i("##### Zugangspasswort", "gelesen");

                // Rights are substring tests on one string, e.g. "A1V1" grants administrator and
                // new event but not musician.
                flag_administrator = rechte.contains("A1");
                flag_neueVeranstaltung = rechte.contains("V1");
                flag_musiker = rechte.contains("M1");
            }
        }
        sqLLiederListe.close();
        c.close();

    }

    /**
     * Builds a semicolon-separated text from all requested songs, addresses it to a fixed
     * recipient and hands it to a mail app through a chooser.
     */
    private void emailVersenden() {
        String email = "wdw@liederliste.example";
        String emailtext = "";
        String sql ="";
        SQLiteDatabase sqLLiederListe;



        Log.i("##### Email #####", "Start Email PRG #####");
        try {
            //Liederlsite
            sqLLiederListe = this.openOrCreateDatabase("wdw.db3", MODE_PRIVATE, null);

            // In SQLite a NULL wuensche fails the != test too, so only rows holding a real value
            // other than "-" are exported.
            sql ="SELECT * FROM lieder WHERE wuensche != '-'  ORDER BY KENNUNG";
            Cursor c = sqLLiederListe.rawQuery(sql, null);
            int idxKennungColl = c.getColumnIndex("kennung");
            int idxTitelColl = c.getColumnIndex("titel");
            int idxKuenstlerColl = c.getColumnIndex("artist");
            int idxWünscheColl = c.getColumnIndex("wuensche");
            int idxLastWunschColl = c.getColumnIndex("lastwunschdatum");
            int idxLastPlayColl = c.getColumnIndex("lastplaydatum");

            // Header and rows use ";" between fields and CRLF between lines; the fourth column is
            // filled from wuensche.
            emailtext = "Nr;Titel;Interpret;Name\r\n";
            c.moveToFirst();

            for (int i = 0; i < c.getCount(); i++) {
                // Each row goes through AuswahlAnzeigen2Activity.Datensatzkomplett built from six
                // columns, and only four of its fields are written out.
                AuswahlAnzeigen2Activity.Datensatzkomplett DatenKomplett = new AuswahlAnzeigen2Activity.Datensatzkomplett(c.getString(idxKennungColl),
                        c.getString(idxTitelColl), c.getString(idxKuenstlerColl),
                        c.getString(idxWünscheColl), c.getString(idxLastWunschColl),
                        c.getString(idxLastPlayColl));

                emailtext = emailtext + DatenKomplett.kennung + ";" + DatenKomplett.titel + ";" + DatenKomplett.artist + ";" + DatenKomplett.wuensche +"\r\n";
                c.moveToNext();
            }
            c.close();
            sqLLiederListe.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        String[] TO = {email};

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, aktuelleVeranstaltung + " " + aktuellesVeranstaltungDatuum);
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailtext);

        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            // finish() runs right after the chooser opens, so this screen closes while the user
            // picks a mail app. It is skipped only when no activity handles the intent.
            finish();
            Log.i("##### Email #####", "Fertig Email senden #####");
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Fehler - Email senden.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Starts the upload task. It gets importdateiname as an argument, but the task only uploads
     * the local database file.
     */
    private void ftpVersenden() {

        ftpVersendentask task = new ftpVersendentask();
        try {
            Toast.makeText(this, "Bitte warten ...\r\nLiederlsite wird gespiechert", Toast.LENGTH_LONG).show();
            task.execute(importdateiname);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Upload file to FTP
    class ftpVersendentask extends AsyncTask<String, Void, String> {
        /**
         * Runs on a worker thread and returns "OK" only when storeFile reports success; every
         * other outcome returns "Fehler".
         */
        @Override
        protected String doInBackground(String... urls) {
            String user = "FTP_USER";
            String pass = "FTP_PASSWORD";


            datenbankpfad = getApplication().getDatabasePath("wdw.db3").toString();       // lokale Datenbankdatei

            Calendar kalender = Calendar.getInstance();
            // The remote name is day-month-two-digit-year_hour-minute_, then the event, "_" and
            // the event date, then ".db3". For an event "Fest" with date "X", the name ends in
            // "Fest_X.db3".
            SimpleDateFormat zeitformat = new SimpleDateFormat("dd-MM-yy_HH-mm_");
            String aktuelleZeit = zeitformat.format(kalender.getTime());
            String remoteFile = aktuelleZeit + aktuelleVeranstaltung + "_" + aktuellesVeranstaltungDatuum + ".db3";       // remote file

            FTPClient ftpClient = new FTPClient();
            String ergebnis = "Fehler";

            Log.i( "##### FTP #####","File " + datenbankpfad );

            try {

                // Host and port come from system properties wdw.ftp.host and wdw.ftp.port, with
                // fallback defaults when they are unset.
                ftpClient.connect(System.getProperty("wdw.ftp.host", "203.0.113.10"), Integer.getInteger("wdw.ftp.port", 21));
                ftpClient.login(user, pass);
                // Binary mode keeps FTP from rewriting line endings, which would corrupt the
                // SQLite file.
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

                File firstLocalFile = new File(datenbankpfad);
                InputStream inputStream = new FileInputStream(firstLocalFile);
                Log.i( "##### FTP #####","Start uploading FTP #####" );
                boolean done = ftpClient.storeFile(remoteFile, inputStream);
                inputStream.close();
                if (done) {
                    Log.i( "##### FTP #####","done FTP #####" );
                    ergebnis = "OK";
                }
            } catch (IOException ex) {
                Log.i( "##### FTP #####","Error: " + ex.getMessage() );
                ex.printStackTrace();
            } finally {
                // Logout and disconnect run whether the upload worked or not, but only while a
                // connection is still open.
                try {
                    if (ftpClient.isConnected()) {
                        ftpClient.logout();
                        ftpClient.disconnect();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            return ergebnis;
        }


        /**
         * Runs on the UI thread and maps the task result to a success or failure toast.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                Log.i("##### FTP #####", "Fertig upload FTP #####");
                if (s.equals("OK")) {
                    Toast.makeText(MainActivity.this, "Ferig !\r\nUploade Liederliste zum Server", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, "Fehler !\r\nUploade Liederliste zum Server", Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

}

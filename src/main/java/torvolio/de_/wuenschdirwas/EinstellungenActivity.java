/*
 * Edits the app-wide flags and access password held as static fields of MainActivity and stores
 * them as the single row of the setup table in wdw.db3. onCreate shows the current flags and
 * creates the setup table if it is missing, so the delete and insert in sql_Table_setup_schreiben
 * later find it. Saving first checks the password fields, then copies the checkbox states into
 * MainActivity, then rewrites the table; cancel leaves everything unchanged.
 */
package torvolio.de_.wuenschdirwas;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class EinstellungenActivity extends AppCompatActivity {

    private CheckBox checkBoxadmin;
    private CheckBox checkBoxVeranstaltungen;
    private CheckBox checkBoxMusiker;

    // Textfelder Passwort
    private EditText editTextPasswort1;
    private EditText editTextPasswort2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_einstellungen);

        //referencing
        checkBoxadmin = findViewById(R.id.checkBoxadmin);
        checkBoxVeranstaltungen = findViewById(R.id.checkBoxVeranstaltungen);
        checkBoxMusiker = findViewById(R.id.checkBoxMusiker);

        // Textfelder Passwort
        editTextPasswort1 = findViewById(R.id.editTextPasswort1);
        editTextPasswort2 = findViewById(R.id.editTextPasswort2);

        checkBoxadmin.setChecked(MainActivity.flag_administrator);
        checkBoxVeranstaltungen.setChecked(MainActivity.flag_neueVeranstaltung);
        checkBoxMusiker.setChecked(MainActivity.flag_musiker);

        // Passworttabelle pruefen/schreiben
        SQLiteDatabase sqLLiederListe = this.openOrCreateDatabase("wdw.db3", MODE_PRIVATE, null);
        sqLLiederListe.execSQL("CREATE TABLE IF NOT EXISTS setup("
                +"kennung VARCHAR, rechte VARCHAR, email VARCHAR, import VARCHAR, pass VARCHAR, "
                +"ze1 VARCHAR, ze2 VARCHAR, ze3 VARCHAR)");
        sqLLiederListe.close();

        // The musician checkbox is only hidden while the password is "0000"; its checked state is
        // still read on save.
        if(MainActivity.zugangspasswort.equals("0000")){
            checkBoxMusiker.setVisibility(View.INVISIBLE);
        } else {
            checkBoxMusiker.setVisibility(View.VISIBLE);
        }
    }

    public void butteon_speichern_click(View view) {
        // paßwortänderung
        String pass1 = editTextPasswort1.getText().toString();
        String pass2 = editTextPasswort2.getText().toString();

        // Leaving both fields empty keeps the current password; any input requires both entries to
        // match, and a mismatch stays on the screen without saving anything.
        if ((pass1.length() + pass2.length()) > 0) {
            if (!pass1.equals(pass2)) {
                Toast toast = Toast.makeText(this, "Fehler, Passworteingabe\r\nDie beiden Passwörter stimmen nicht überein!", Toast.LENGTH_SHORT);
                toast.show();
                editTextPasswort1.requestFocus();
                return;
            } else {
                MainActivity.zugangspasswort = pass1;
            }
        }

        // The static fields change before the database write, so after a failed write the settings
        // are updated in memory but not stored.
        MainActivity.flag_administrator = checkBoxadmin.isChecked();
        MainActivity.flag_neueVeranstaltung = checkBoxVeranstaltungen.isChecked();
        MainActivity.flag_musiker = checkBoxMusiker.isChecked();

        // Datenbank Setup Table erstellen/aendern
        if(!sql_Table_setup_schreiben( //true bei Erfolg, sonst false
            MainActivity.flag_administrator,
            MainActivity.flag_neueVeranstaltung,
            MainActivity.flag_musiker,
            "info@lieder.example",
            "http://www.lieder.example/media/Repertoire/liederliste.txt",
            MainActivity.zugangspasswort,
            " ", // reserve
            " ", // reserve
            " "  // reserve
        )) {
            Toast.makeText(this,"Fehler !\r\nEinstellungen speichern",Toast.LENGTH_SHORT).show();
        }
        // The screen closes whether or not the write succeeded.
        finish();
    }

    public void butteon_abbrechen_click(View view) {
        finish();
    }

    /**
     * Replaces the whole table with one row keyed "S001", so after a successful call there is
     * exactly one setup row. Returns true on success; on an exception it prints it, closes the
     * database and returns false. The delete and insert run without a transaction, so a failure
     * after the delete leaves the table empty.
     */
    private Boolean sql_Table_setup_schreiben(
            Boolean fa,
            Boolean fv,
            Boolean fm,
            String email,
            String importstring,
            String pass,
            String z1,
            String z2,
            String z3
    ) {
        // Rights are space-separated tokens: with fa false and fv, fm true this gives " V1 M1 ";
        // fa true replaces the leading space, e.g. "A1 M1 ".
        String rechteString = " ";
        // Datenbank oeffnen
        SQLiteDatabase sqLLiederListe = this.openOrCreateDatabase("wdw.db3", MODE_PRIVATE, null);

        try {
            // Tabelle loeschen
            sqLLiederListe.execSQL("delete from setup");

            // Tabelle schreiben
            String sql = "INSERT INTO setup (kennung, rechte, email, import, pass, ze1, ze2, ze3) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
            SQLiteStatement statment = sqLLiederListe.compileStatement(sql);
            // Rechte-Werte binden
            if(fa){rechteString="A1 ";}
            if(fv){rechteString+="V1 ";}
            if(fm){rechteString+="M1 ";}

            statment.bindString(1, "S001");
            statment.bindString(2, rechteString);
            statment.bindString(3, email);
            statment.bindString(4, importstring);
            statment.bindString(5, pass);
            statment.bindString(6, z1);
            statment.bindString(7, z2);
            statment.bindString(8, z3);
            statment.execute();

            // Datenbank schliessen
            sqLLiederListe.close();
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            // Datenbank schliessen
            sqLLiederListe.close();
            return false;
        }
    }
}

/*
 * Takes a search text, stores it in MainActivity.sucheEingabe and opens LiederlisteActivity with
 * "suchen" as the search mode, closing itself.
 */
package torvolio.de_.wuenschdirwas;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class SucheEingebenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suche_eingeben);
    }

    public void buttonSuche_click(View view) {

        EditText editTextSuchText = findViewById(R.id.editTextSuchText);
        MainActivity.sucheEingabe = editTextSuchText.getText().toString();
        Intent intent = new Intent(getApplicationContext(), LiederlisteActivity.class);
        intent.putExtra("suchen","suchen");
        // Finishing first keeps this screen out of the back stack.
        finish();
        startActivity(intent);
    }
}

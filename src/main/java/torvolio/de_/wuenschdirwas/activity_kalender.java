/*
 * Shows a calendar for picking an event date no earlier than today and writes the chosen day as
 * dd.MM.yyyy into NeuerNameActivity's static date field. onCreate parses the passed old date,
 * falling back to the current moment, and preselects it. The change listener keeps gewaehltesDatum
 * in step with the selection, and the button handler copies it back and closes the screen.
 */
package torvolio.de_.wuenschdirwas;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CalendarView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class activity_kalender extends AppCompatActivity {
    private CalendarView calendarView;
    private String gewaehltesDatum;
    private Date aktuellesDatum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kalender);

        Log.i("##### Kalender Aufrufen", "gestartet ######################");
        calendarView = findViewById(R.id.calendarView);

        // Must be set before datumgueltig runs, since it is the fallback for unparsable input.
        aktuellesDatum = Calendar.getInstance().getTime();

        Intent intent = getIntent();
        String mdate = intent.getStringExtra("altesdatum");

        // requireNonNull throws if the caller passed no altesdatum extra.
        Log.i("##### Kalender Datum", Objects.requireNonNull(mdate));

        Date d = datumgueltig(mdate);
        SimpleDateFormat fullDate = new SimpleDateFormat("dd.MM.yyyy");
        // Formatting the start date here means pressing the button without touching the calendar
        // returns the old date or today.
        gewaehltesDatum = fullDate.format(d);

        // Days before the current moment cannot be selected.
        calendarView.setMinDate(aktuellesDatum.getTime());
        calendarView.setDate(d.getTime());


        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView calendarView, int year, int month, int dayOfMonth) {
                // month is zero-based, hence the +1; day 5 of month index 0 in year Y becomes
                // "05.01.Y".
                gewaehltesDatum = String.format("%02d",dayOfMonth)+"."+String.format("%02d",month+1)+"."+String.format("%04d",year);
            }
        });
   }

    public void button_datum_click(View view) {
        NeuerNameActivity.editTextDatum.setText(gewaehltesDatum);
        finish();
   }


   private Date datumgueltig(String testdate) {

        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        // Strict parsing rejects impossible days such as 31.02 instead of rolling them into the
        // next month; "-" also fails and yields today.
        sdf.setLenient(false);
        try {
            Date d = sdf.parse(testdate);
            Log.i("##### Datum test ", "gültig ######################");
            return d;
        } catch (ParseException e) {
            e.printStackTrace();
            Log.i("##### Datum test ", "fehler ######################");
            return aktuellesDatum;
        }

    }

}

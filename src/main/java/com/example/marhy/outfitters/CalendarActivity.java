/*
 * Shows a calendar above a list and, each time the user picks a day, refills the list through
 * OutfitsActivity.listarOutfits with that day, month and year as strings, so only the signed-in
 * user's outfits saved for exactly that date appear. onCreate makes no query of its own, so the
 * list stays empty until a day is picked.
 */
package com.example.marhy.outfitters;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CalendarView;
import android.widget.ListView;

/**
 * A calendar: picking a day lists the signed-in user's outfits saved for it.
 */
public class CalendarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        // Final so the date listener can capture it; each picked day sets a new adapter on it,
        // replacing the previous day's rows.
        final ListView lista = (ListView) findViewById(R.id.listView);
        CalendarView calendario = (CalendarView) findViewById(R.id.calendarView);

        calendario.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // CalendarView's month is zero-based, as the outfits store it.
                OutfitsActivity.listarOutfits(CalendarActivity.this, lista, Integer.toString(dayOfMonth),
                        Integer.toString(month), Integer.toString(year));
            }
        });
    }
}

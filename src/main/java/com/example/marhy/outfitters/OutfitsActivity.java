/*
 * Lists the dates of the signed-in user's outfits and opens the one tapped. listarOutfits makes a
 * single one-shot query on outfits, filtered by usuario in the database, and can also filter by
 * date on the client. CalendarActivity reuses it for one day, while this screen passes nulls to
 * show everything. Keys and date labels are built in the same order, so a row's position leads to
 * its outfit key.
 */
package com.example.marhy.outfitters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Lists the signed-in user's outfits by their date; tapping one opens ShowOutfitActivity.
 */
public class OutfitsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outfits);

        // Nulls for all three date parts mean no date filter.
        listarOutfits(this, (ListView) findViewById(R.id.listView), null, null, null);
    }

    /**
     * Fills lista with the dates of the signed-in user's outfits, only those saved for dia, mes
     * (zero-based) and anno when dia is not null; tapping one opens ShowOutfitActivity with its key.
     */
    static void listarOutfits(final Activity activity, final ListView lista, final String dia, final String mes, final String anno) {
        String usuario = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // A one-time read, so outfits saved later appear only when the list is filled again.
        FirebaseDatabase.getInstance().getReference("outfits").orderByChild("usuario").equalTo(usuario).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // claves and fechas grow together, so adapter position i is claves.get(i); final
                // so the click listener can read it.
                final ArrayList<String> claves = new ArrayList<String>();
                ArrayList<String> fechas = new ArrayList<String>();
                for (DataSnapshot messageSnapshot : dataSnapshot.getChildren()) {
                    OutfitElement outfit = messageSnapshot.getValue(OutfitElement.class);
                    // When dia is given, mes and anno must be non-null too, since they are
                    // dereferenced. Comparison is on text, so dia "5" does not match a stored
                    // "05".
                    if (dia == null || (dia.equals(outfit.getDia()) && mes.equals(outfit.getMes()) && anno.equals(outfit.getAnno()))) {
                        claves.add(messageSnapshot.getKey());
                        fechas.add(ShowOutfitActivity.fecha(outfit));
                    }
                }
                // A new adapter on each call replaces the earlier rows.
                lista.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, fechas));
                lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(activity, ShowOutfitActivity.class);
                        intent.putExtra("outfit", claves.get(position));
                        activity.startActivity(intent);
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}

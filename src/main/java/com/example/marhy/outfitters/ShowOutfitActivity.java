/*
 * Rebuilds a saved outfit on a FrameLayout canvas and lets the user edit it. A single read of
 * outfits/<key> gives an OutfitElement. Its date is formatted by the static fecha, which
 * OutfitsActivity also uses for its list labels. Each garment becomes an ImageView sized and
 * placed from its stored strings, with its photo loaded asynchronously by
 * ShowItemActivity.mostrarFoto. The key is kept in outfitkey so the edit button can pass it on.
 */
package com.example.marhy.outfitters;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Shows the outfit whose key arrives in the "outfit" extra: each garment's photo at its saved
 * position and size, and the outfit's date. editar opens it in EditOutfitActivity.
 */
public class ShowOutfitActivity extends AppCompatActivity {

    // Database
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference("outfits");

    /**
     * Set in onCreate from the outfit extra and passed unchanged to EditOutfitActivity.
     */
    String outfitkey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_outfit);

        final FrameLayout canvas = (FrameLayout) findViewById(R.id.canvasView);
        final TextView fecha = (TextView) findViewById(R.id.fecha);
        Button editar = (Button) findViewById(R.id.editar);

        outfitkey = getIntent().getStringExtra("outfit");

        ref.child(outfitkey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                OutfitElement outfit = dataSnapshot.getValue(OutfitElement.class);
                fecha.setText(fecha(outfit));
                // The saved x/y become the left and top margins, as EditOutfitActivity places them.
                for (PrendaOutfitElement prenda : outfit.getPrendas()) {
                    // The stored strings must be whole numbers, or parseInt throws
                    // NumberFormatException; for example width "300", height "300", x "40" and y
                    // "120" give a 300x300 view 40 pixels from the left and 120 from the top.
                    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(Integer.parseInt(prenda.getWidth()), Integer.parseInt(prenda.getHeight()));
                    param.leftMargin = Integer.parseInt(prenda.getPositionx());
                    param.topMargin = Integer.parseInt(prenda.getPositiony());
                    ImageView imagen = new ImageView(ShowOutfitActivity.this);
                    // Added before its photo arrives, so the canvas holds empty boxes of the right
                    // size until each download finishes.
                    canvas.addView(imagen, param);
                    ShowItemActivity.mostrarFoto(prenda.getPrenda(), imagen);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        editar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the editor does not refresh this screen, which was filled by a single
                // read.
                Intent intent = new Intent(ShowOutfitActivity.this, EditOutfitActivity.class);
                intent.putExtra("outfit", outfitkey);
                startActivity(intent);
            }
        });
    }

    /**
     * The outfit's date as day/month/year; the month is stored zero-based.
     */
    static String fecha(OutfitElement outfit) {
        // Adds one to the stored month, so mes "0" shows as 1; for example dia "5" and mes "2"
        // give 5/3/ followed by the year.
        return outfit.getDia() + "/" + (Integer.parseInt(outfit.getMes()) + 1) + "/" + outfit.getAnno();
    }
}

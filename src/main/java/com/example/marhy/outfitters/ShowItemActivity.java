/*
 * Loads one garment by key and shows its category text and photo. onCreate reads the record once,
 * and mostrarFoto then fetches the photo: it resolves the storage path to a download URL and hands
 * that to ItemsCategoryActivity.descargarImagen. The bitmap is set only when both asynchronous
 * steps succeed. ShowOutfitActivity reuses mostrarFoto for every garment on an outfit canvas.
 */
package com.example.marhy.outfitters;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

/**
 * Shows the garment whose key arrives in the "prenda" extra: its photo and its category.
 */
public class ShowItemActivity extends AppCompatActivity {

    // Database
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference("prendas");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_item);

        final ImageView imagen = (ImageView) findViewById(R.id.imagen);
        final TextView categoria = (TextView) findViewById(R.id.categoria);

        // Read once, so changes to the garment made while this screen is open are not shown.
        ref.child(getIntent().getStringExtra("prenda")).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The record must have both categoria and foto, since their values are
                // dereferenced.
                categoria.setText(dataSnapshot.child("categoria").getValue().toString());
                mostrarFoto(dataSnapshot.child("foto").getValue().toString(), imagen);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Downloads the garment photo prendas/<foto>.jpg into imagen.
     */
    static void mostrarFoto(String foto, final ImageView imagen) {
        // Builds its own storage reference so the static method works without an instance.
        FirebaseStorage.getInstance().getReferenceFromUrl("gs://app-bucket.example").child("prendas/" + foto + ".jpg")
                .getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri downloadUrl) {
                ItemsCategoryActivity.descargarImagen(downloadUrl.toString()).addOnSuccessListener(new OnSuccessListener<Bitmap>() {
                    @Override
                    public void onSuccess(Bitmap foto) {
                        // Runs only when both steps succeed; if either fails, imagen keeps
                        // whatever it already showed.
                        imagen.setImageBitmap(foto);
                    }
                });
            }
        });
    }
}

/*
 * Lets the user pick a gallery image, shows it as a preview, and on save uploads it as a JPEG
 * before recording the garment. The image goes from the gallery intent to onActivityResult, which
 * decodes it into the foto field and the preview. The save button reads that field, compresses it
 * and uploads it under a random name. Only in the upload's success callback does it push the
 * {usuario, categoria, foto} record and close the screen. The category is read from the launching
 * intent once, in onCreate.
 */
package com.example.marhy.outfitters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Adds a garment to the category in the "categoria" extra: a photo picked from the gallery is
 * uploaded to prendas/<foto>.jpg, and prendas gets {usuario, categoria, foto} under a new key.
 */
public class NuevaPrendaActivity extends AppCompatActivity {

    /**
     * Request code for the gallery, checked in onActivityResult.
     */
    private static final int GALERIA_REQUEST_CODE = 1;

    // Storage
    StorageReference storageRef = FirebaseStorage.getInstance().getReferenceFromUrl("gs://app-bucket.example");
    // Database
    DatabaseReference ref = FirebaseDatabase.getInstance().getReference("prendas");

    ImageView imagen;

    /**
     * The picked photo; null until one is picked, and save writes nothing while it is.
     */
    Bitmap foto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nueva_prenda);

        // Read once and captured by the upload callback, which stores it as it is.
        final String categoria = getIntent().getStringExtra("categoria");
        imagen = (ImageView) findViewById(R.id.imagen);
        Button galeria = (Button) findViewById(R.id.galeria);
        Button guardar = (Button) findViewById(R.id.guardar);

        galeria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("image/*");
                startActivityForResult(i, GALERIA_REQUEST_CODE);
            }
        });

        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (foto == null) {
                    return;
                }
                ByteArrayOutputStream datos = new ByteArrayOutputStream();
                // Quality 90 of 100; the picked image is always stored as a re-encoded JPEG,
                // whatever format it had.
                foto.compress(Bitmap.CompressFormat.JPEG, 90, datos);
                // A random UUID keeps photo names from clashing; the same string is both the
                // storage file name (without .jpg) and the foto value, which readers turn back
                // into prendas/<foto>.jpg.
                final String nombreFoto = UUID.randomUUID().toString();
                // The garment is written once its photo is stored, so the grids can download it.
                storageRef.child("prendas/" + nombreFoto + ".jpg").putBytes(datos.toByteArray())
                        .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        Map<String, String> prenda = new HashMap<String, String>();
                        prenda.put("usuario", FirebaseAuth.getInstance().getCurrentUser().getUid());
                        prenda.put("categoria", categoria);
                        prenda.put("foto", nombreFoto);
                        // push() makes a new unique key on the client, so each save adds a garment
                        // and never replaces one.
                        String key = ref.push().getKey();
                        ref.child(key).setValue(prenda);
                        // Reached only after a successful upload; if the upload fails, the screen
                        // stays open and no garment is written.
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns RESULT_CANCELED and leaves foto and the preview as they were.
        if (requestCode == GALERIA_REQUEST_CODE && resultCode == RESULT_OK) {
            try {
                // A missing content item throws FileNotFoundException, caught below, which leaves
                // foto unchanged; content that is not a decodable image makes decodeStream return
                // null, so foto becomes null again and save does nothing.
                foto = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                imagen.setImageBitmap(foto);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

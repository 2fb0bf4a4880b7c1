/*
 * Loads one stored outfit, found by the key passed as the "outfit" extra, and rebuilds each of its
 * garments as a sticker on the canvas at its stored position and size. The user can then add
 * garments through a picker, move them, choose a date and save. The lists stickers and images are
 * filled together whenever a sticker is added, so an index in one matches the other. Save walks
 * the stickers, turns their screen positions into canvas-relative coordinates and writes them,
 * with the date, under the outfit's key before opening ShowOutfitActivity.
 */
package com.example.marhy.outfitters;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.Calendar;

public class EditOutfitActivity extends AppCompatActivity {
    /**
     * Request code for the garment picker; onActivityResult only handles results carrying this
     * code.
     */
    private static final int SECOND_ACTIVITY_REQUEST_CODE = 0;
    static Uri downloadUri;
    StickerImageView iv_sticker;
    FrameLayout canvas;
    Button guardar;
    Button cancelar;
    Button nuevaprenda;
    String outfitkey;
    PrendaOutfitElement prenda;
    /**
     * Reused buffer for the canvas's on-screen position, filled by the save handler.
     */
    int[] loc = new int[2];
    String nombreFoto;
    String foto;
    /**
     * Download URLs of the garments loaded at start; garments added later are not appended here.
     */
    ArrayList<String> imagenes = new ArrayList<>();
    String usuario;
    OutfitElement outfit;

    //Firebase

    FirebaseStorage storage = FirebaseStorage.getInstance();
    StorageReference storageRef = storage.getReferenceFromUrl("gs://app-bucket.example");
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference ref = database.getReference("outfits");
    DatabaseReference ref_prendas = database.getReference("prendas");

    OutfitElement outfitelement;
    /**
     * Parallel to images: the sticker at index i shows the garment named at index i.
     */
    ArrayList<StickerView> stickers = new ArrayList<>();
    ArrayList<String> images = new ArrayList<>();
    /**
     * The current* values are what the date picker opens on (today when unset), while the *_
     * values are what save writes back.
     */
    int currentday = 0;
    int day_ = 0;
    int currentmonth;
    int month_;
    int currentyear;
    int year_;
    int size;
    /**
     * Garment records built by the save handler from the stickers on the canvas.
     */
    ArrayList<PrendaOutfitElement> prendas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_outfit);
        getSupportActionBar().setDisplayOptions( ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.estilo_navbar);

        canvas = (FrameLayout) findViewById(R.id.canvasView);
        guardar = (Button) findViewById(R.id.guardar);
        cancelar = (Button) findViewById(R.id.cancelar);
        nuevaprenda = (Button) findViewById(R.id.nuevaprenda);

        Bundle extras = getIntent().getExtras();

        if(extras != null){
            outfitkey = extras.getString("outfit");
            System.out.println("He cogido la key: " + outfitkey);
        }

        // Read once: the outfit's garments are added to the canvas and lists a single time.
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Every outfit is read and the one whose key equals outfitkey is used; with no
                // match, or no extra passed, nothing is loaded and the canvas stays empty.
                for(DataSnapshot messageSnapshot: dataSnapshot.getChildren()){
                    if(messageSnapshot.getKey().equals(outfitkey)){

                        outfitelement = messageSnapshot.getValue(OutfitElement.class);
                        ArrayList<PrendaOutfitElement> prendas = outfitelement.getPrendas();

                        // Dates are stored as strings, so a non-numeric value throws here. A
                        // stored "0" means unset and is replaced by today in the date picker. Save
                        // writes the stored date back unless the picker sets another.
                        currentday = Integer.parseInt(outfitelement.getDia());
                        day_ = currentday;
                        if(currentday == 0){
                            currentday = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                        }

                        // The month is zero-based, like Calendar.MONTH and DatePicker. A stored
                        // "0" is January, and unset only when the day is unset too.
                        currentmonth = Integer.parseInt(outfitelement.getMes());
                        month_ = currentmonth;
                        if(currentmonth == 0 && day_ == 0){
                            currentmonth = Calendar.getInstance().get(Calendar.MONTH);
                        }

                        currentyear = Integer.parseInt(outfitelement.getAnno());
                        year_ = currentyear;
                        if(currentyear == 0){
                            currentyear = Calendar.getInstance().get(Calendar.YEAR);
                        }


                        // Name of the outfit's photo in storage, which save deletes. A missing
                        // "foto" child makes getValue() null, and the toString() call throws.
                        foto = messageSnapshot.child("foto").getValue().toString();
                        size = prendas.size();

                        // Each garment starts its own URL request and download, and these finish
                        // in any order. The stickers therefore end up in completion order, not
                        // stored order, but stickers and images stay aligned because both are
                        // appended in the same callback.
                        for(int i = 0; i < prendas.size(); i++){
                            final String prenda = outfitelement.getPrendas().get(i).getPrenda();
                            String coordx = outfitelement.getPrendas().get(i).getPositionx();
                            String coordy = outfitelement.getPrendas().get(i).getPositiony();
                            String width = outfitelement.getPrendas().get(i).getWidth();
                            String height = outfitelement.getPrendas().get(i).getHeight();
                            // Parsed before the async calls and made final so the callbacks can
                            // capture them; a non-numeric stored value throws here and stops the
                            // loop.
                            final int coordx_ = Integer.parseInt(coordx);
                            final int coordy_ = Integer.parseInt(coordy);
                            final int width_ = Integer.parseInt(width);
                            final int height_ = Integer.parseInt(height);

                            // On load the photo path is built from the garment's stored name,
                            // "prendas/<name>.jpg".
                            StorageReference fotoRef = storageRef.child("prendas/" + prenda + ".jpg");
                            fotoRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri downloadUrl) {
                                    String struri = downloadUrl.toString();

                                    // The photo is downloaded on a worker thread, and the sticker
                                    // added back on the main thread.
                                    ItemsCategoryActivity.descargarImagen(struri).addOnSuccessListener(new OnSuccessListener<Bitmap>() {
                                        @Override
                                        public void onSuccess(Bitmap fotoprenda) {
                                            try {
                                                // The stored width and height set the sticker size,
                                                // and the stored x and y become the left and top
                                                // margins inside the canvas.
                                                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width_, height_);
                                                param.leftMargin = coordx_;
                                                param.topMargin = coordy_;

                                                iv_sticker = new StickerImageView(EditOutfitActivity.this);
                                                iv_sticker.setImageDrawable(new BitmapDrawable(fotoprenda));
                                                canvas.addView(iv_sticker, param);

                                                stickers.add(iv_sticker);
                                                images.add(prenda);
                                                imagenes.add(struri);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }

                            });
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read is only logged, and no stickers are loaded.
                Log.w("ShowITemActivity", "loadPost:onCancelled", databaseError.toException());
            }
        });

        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Borramos la foto antigua del outfit.
                StorageReference fotoRef = storageRef.child("outfits/" + foto + ".jpg");
                // The delete is not awaited: both listeners are empty, so save goes on at once and
                // a failed delete leaves no trace.
                fotoRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {

                    }
                });

                int[] posicion = new int[2];
                // The canvas position is taken once, and each sticker's screen position is reused
                // in posicion.
                canvas.getLocationOnScreen(loc);
                for(int i = 0; i < stickers.size(); i++){
                    StickerView prenda_ = stickers.get(i);
                    // The position is stored relative to the canvas, where the loader places it
                    // back as margins.
                    prenda_.getLocationOnScreen(posicion);
                    // These are the values on the view's layout params, not its measured size.
                    int width = prenda_.getLayoutParams().width;
                    int height = prenda_.getLayoutParams().height;
                    // Example: a sticker at screen (300, 500) on a canvas at (0, 200) is stored as
                    // x 300 and y 300.
                    int posx = posicion[0] - loc[0];
                    int posy = posicion[1] - loc[1];
                    // A sticker whose screen x or y is exactly 0 is skipped. For example, one at
                    // (0, 400) is not saved.
                    if(posicion[0] != 0 && posicion[1] != 0) {
                       prenda = new PrendaOutfitElement(images.get(i), Integer.toString(posx), Integer.toString(posy),
                               Integer.toString(width), Integer.toString(height));
                        prendas.add(prenda);
                    }
                }

                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                // With no signed-in user nothing is written, and the activity stays open.
                if(user != null) {
                    usuario = user.getUid();
                    outfit = new OutfitElement(usuario, prendas, Integer.toString(day_), Integer.toString(month_), Integer.toString(year_));
                    // These are four separate writes, not one atomic update. If the date picker was
                    // never used, the loaded date is written back.
                    ref.child(outfitkey).child("prendas").setValue(prendas);
                    ref.child(outfitkey).child("anno").setValue(Integer.toString(year_));
                    ref.child(outfitkey).child("mes").setValue(Integer.toString(month_));
                    ref.child(outfitkey).child("dia").setValue(Integer.toString(day_));

                    // The writes have been started but are not awaited before the next activity
                    // opens with the same key and this one finishes.
                    Intent intent = new Intent(EditOutfitActivity.this, ShowOutfitActivity.class);
                    intent.putExtra("outfit", outfitkey);
                    startActivity(intent);
                    finish();
                }

            }
        });

        //Gestión de cancelar
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no finish() here, so this activity stays on the back stack beneath the
                // list.
                Intent intent = new Intent(EditOutfitActivity.this, OutfitsActivity.class);
                startActivity(intent);
            }
        });

        nuevaprenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(EditOutfitActivity.this, SelectCategoryActivity.class);
                // The chosen garment comes back in onActivityResult as the "prenda" extra.
                startActivityForResult(mIntent, SECOND_ACTIVITY_REQUEST_CODE);
            }
        });

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on the current* values, and a chosen date only changes year_,
                // month_ and day_. Reopening the dialog therefore shows the loaded date, or today,
                // again.
                DatePickerDialog datePickerDialog = new DatePickerDialog(EditOutfitActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        year_ = view.getYear();
                        month_ = view.getMonth();
                        day_ = view.getDayOfMonth();
                        System.out.println("Year: " + view.getYear() + " Month: " + view.getMonth()  + " Day: " + view.getDayOfMonth());

                    }
                }, currentyear, currentmonth, currentday);
                datePickerDialog.show();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes and cancelled picks are ignored.
        if (requestCode == SECOND_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                final String prenda_ = data.getStringExtra("prenda");
                Log.d("NuevoOutfit", "La prenda es: " + prenda_);

                ref_prendas.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // If no garment key matches, nombreFoto keeps its previous value (null
                        // before any match), and the path below is built from that.
                        for(DataSnapshot messageSnapshot: dataSnapshot.getChildren()) {
                            if (messageSnapshot.getKey().equals(prenda_)) {
                                System.out.println("He encontrado la prenda");
                                nombreFoto = messageSnapshot.child("foto").getValue().toString();


                            }
                        }
                        // A later pick changes nombreFoto, so this pick's name is kept for its
                        // sticker.
                        final String fotoElegida = nombreFoto;
                        StorageReference fotoRef = storageRef.child("prendas/" + nombreFoto + ".jpg");
                        System.out.println("La referencia de la foto es: " + fotoRef);
                        fotoRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {

                            @Override
                            public void onSuccess(Uri downloadUrl) {
                                String struri = downloadUrl.toString();
                                System.out.println(struri);

                                // The photo is downloaded on a worker thread, and the sticker added
                                // back on the main thread.
                                ItemsCategoryActivity.descargarImagen(struri).addOnSuccessListener(new OnSuccessListener<Bitmap>() {
                                    @Override
                                    public void onSuccess(Bitmap fotoprenda) {
                                        try {
                                            iv_sticker = new StickerImageView(EditOutfitActivity.this);
                                            iv_sticker.setImageDrawable(new BitmapDrawable(fotoprenda));
                                            // The sticker is added without layout params, so its
                                            // first position and size come from the canvas
                                            // defaults; save stores wherever it was moved to.
                                            canvas.addView(iv_sticker);
                                            stickers.add(iv_sticker);
                                            // Here the photo name goes into images, whereas the
                                            // loader stores the garment's stored name; save writes
                                            // whichever value sits at that index.
                                            images.add(fotoElegida);


                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                        });
                    }
                    // A cancelled read is ignored, and no sticker is added.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        }
    }
}

/*
 * Builds an outfit on a canvas and saves it. Each garment picked through SelectCategoryActivity
 * has its photo name looked up, then its image is downloaded and added to the canvas as a
 * StickerImageView. On save, each sticker's screen position relative to the canvas and its layout
 * size are paired with its photo name in a PrendaOutfitElement. These are bundled with the date
 * from the floating button's picker into an OutfitElement. The outfit is pushed under "outfits",
 * ShowOutfitActivity is opened with its key, and this screen finishes. stickers and images are
 * parallel lists whose indices must stay in step.
 */
package com.example.marhy.outfitters;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;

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

public class NuevoOutfitActivity extends AppCompatActivity {

    /**
     * Matched in onActivityResult to recognise the garment picker's reply.
     */
    private static final int SECOND_ACTIVITY_REQUEST_CODE = 0;
    /**
     * Filled with the canvas's screen position during save.
     */
    int[] loc = new int[2];
    // Storage
    final FirebaseStorage storage = FirebaseStorage.getInstance();
    final StorageReference storageRef = storage.getReferenceFromUrl("gs://app-bucket.example");
    // Usuario
    String usuario;

    FrameLayout canvas;
    StickerImageView iv_sticker;

    /**
     * Stickers in the order their photos finished downloading; index i pairs with images.get(i).
     */
    ArrayList<StickerView> stickers ;

    Button nuevaprenda;
    Button guardar;

    ArrayList<String> images;

    // Database
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference ref = database.getReference("prendas");
    DatabaseReference ref_out = database.getReference("outfits");

    OutfitElement outfit;
    PrendaOutfitElement prenda;


    //Para el Calendar
    int currentyear = Calendar.getInstance().get(Calendar.YEAR);
    int currentmonth = Calendar.getInstance().get(Calendar.MONTH);
    int currentday = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    /**
     * Chosen date; until one is picked, all three fields are 0 and are saved as "0".
     */
    int year_;
    int month_;
    int day_ = 0;

    ArrayList<PrendaOutfitElement> prendas ;

    /**
     * Photo name of the latest pick, shared by all picks.
     */
    String nombreFoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuevo_outfit);

        // Get the action bar
        ActionBar actionBar = getSupportActionBar();

        // Set the action bar view to the custom navbar layout
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.estilo_navbar);

        stickers = new ArrayList<StickerView>();
        prendas  = new ArrayList<PrendaOutfitElement>();

        images = new ArrayList<String>();

        canvas = (FrameLayout) findViewById(R.id.canvasView);
        nuevaprenda = (Button) findViewById(R.id.nuevaprenda);
        guardar = (Button) findViewById(R.id.guardar);

        nuevaprenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(NuevoOutfitActivity.this, SelectCategoryActivity.class);
                // The picked garment key comes back to onActivityResult as the "prenda" extra.
                startActivityForResult(mIntent, SECOND_ACTIVITY_REQUEST_CODE);
            }

        });

        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] posicion = new int[2];
                canvas.getLocationOnScreen(loc);
                for(int i=0; i<stickers.size(); i++){
                    StickerView prenda_ = stickers.get(i);
                    prenda_.getLocationOnScreen(posicion);
                    // Uses the width and height from the layout params, not the measured size.
                    int width = prenda_.getLayoutParams().width;
                    int height = prenda_.getLayoutParams().height;
                    // The position is stored relative to the canvas, where the editors place it
                    // back as margins.
                    int posx = posicion[0]-loc[0];
                    // Example: canvas at (0, 210) and sticker at (120, 410) on screen give posx
                    // 120 and posy 200.
                    int posy = posicion[1]-loc[1];

                    // A sticker whose screen x or y is exactly 0 is left out of the saved outfit.
                    if (posicion[0] != 0 && posicion[1] != 0) {

                        System.out.println("Inserto la prenda");
                        // images.get(i) is the photo name that was recorded together with sticker
                        // i.
                        prenda = new PrendaOutfitElement(images.get(i),
                                Integer.toString(posx), Integer.toString(posy), Integer.toString(width), Integer.toString(height));
                        prendas.add(prenda);
                    }

                }

                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                // Without a signed-in user, nothing is saved and the screen stays open.
                if (user != null) {
                    usuario = user.getUid();
                    // OutfitElement clones the list, so the stored outfit keeps its own shallow
                    // copy of the list.
                    outfit = new OutfitElement(usuario, prendas, Integer.toString(day_), Integer.toString(month_), Integer.toString(year_));
                    // push creates a unique key, which also identifies the outfit for
                    // ShowOutfitActivity.
                    String key = ref_out.push().getKey();
                    ref_out.child(key).setValue(outfit);

                    // Lanzamos la siguiente ventana de mostrar las prendas del outfit
                    Intent intent = new Intent(NuevoOutfitActivity.this, ShowOutfitActivity.class);
                    intent.putExtra("outfit", key);
                    startActivity(intent);

                    // Finishing means Back from ShowOutfitActivity does not return to this editor.
                    finish();

                }
            }
        });

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // DatePicker months are zero-based, so a March pick stores month_ 2 and is saved
                // as "2".
                DatePickerDialog dpd = new DatePickerDialog(NuevoOutfitActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        year_ =   view.getYear();
                        month_ =   view.getMonth();
                        day_ =   view.getDayOfMonth();
                    }
                }, currentyear, currentmonth, currentday);
                dpd.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == SECOND_ACTIVITY_REQUEST_CODE) {
            if(resultCode == RESULT_OK) {
                final String prenda_ = data.getStringExtra("prenda");
                // Reads every garment once and scans for the picked key, so the time taken grows
                // with the whole node.
                ref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot messageSnapshot: dataSnapshot.getChildren()) {
                            String key = messageSnapshot.getKey();
                            if (key.equals(prenda_)) {
                                // The matched garment needs a foto child, or toString throws on
                                // null.
                                nombreFoto = messageSnapshot.child("foto").getValue().toString();
                            }
                        }
                        // If no key matched, nombreFoto keeps the previous pick's value, or null
                        // on the first pick. A later pick changes nombreFoto, so this pick's name is
                        // kept for its sticker.
                        final String fotoElegida = nombreFoto;
                        StorageReference fotoRef = storageRef.child("prendas/" + nombreFoto + ".jpg");
                        // Only success is handled; if the URL cannot be resolved, no sticker is
                        // added for this pick.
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
                                            // A new sticker is made for each pick, and iv_sticker
                                            // always refers to the newest one.
                                            iv_sticker = new StickerImageView(NuevoOutfitActivity.this);
                                            iv_sticker.setImageDrawable(new BitmapDrawable(fotoprenda));
                                            canvas.addView(iv_sticker);

                                            // Sticker and name are appended together on the main
                                            // thread, so their indices stay paired for the save
                                            // loop.
                                            stickers.add(iv_sticker);
                                            images.add(fotoElegida);

                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }
                        });
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        }
    }
}

/*
 * Keeps a live list of category names from two database nodes and handles a tap in one of two
 * modes. Each node has its own listener, which refills that node's array and then rebuilds the
 * shared adapter from both arrays, predefined names first, so a change on either node keeps the
 * combined order. The listeners are kept in a map so that onDestroy can detach them.
 * getCallingActivity chooses the mode: when the screen was started for a result, the list is
 * hidden and a grid of the chosen category's garments is built from their database keys and
 * downloaded photos.
 */
package com.example.marhy.outfitters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the category names, the predefined ones (categorias) and the users' own
 * (categorias_usuarios). Started normally, a tapped name opens ItemsCategoryActivity for it; started
 * for a result by the outfit editors, it shows that category's garments, and tapping one returns its
 * key in "prenda".
 */
public class SelectCategoryActivity extends AppCompatActivity {

    private ListView lista;
    private GridView imageGrid;
    private ArrayAdapter<String> adapter;
    /**
     * Two arrays rather than one, so a change on one node can be refilled without losing the other
     * node's names.
     */
    private ArrayList<String> predefinidas = new ArrayList<String>();
    private ArrayList<String> propias = new ArrayList<String>();
    /**
     * The live listeners on the category names, removed when the screen is destroyed.
     */
    private Map<DatabaseReference, ValueEventListener> escuchas = new HashMap<DatabaseReference, ValueEventListener>();

    // Storage
    StorageReference storageRef = FirebaseStorage.getInstance().getReferenceFromUrl("gs://app-bucket.example");
    // Database
    FirebaseDatabase database = FirebaseDatabase.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_category);

        lista = (ListView) findViewById(R.id.listView);
        imageGrid = (GridView) findViewById(R.id.gridView);
        // Created empty; the listeners fill it when their first snapshots arrive.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        lista.setAdapter(adapter);

        // The order of these two calls does not set the list order, because every refresh adds
        // predefinidas before propias.
        leerCategorias("categorias", predefinidas);
        leerCategorias("categorias_usuarios", propias);

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String categoria = adapter.getItem(position);
                // getCallingActivity is non-null only when the screen was started with
                // startActivityForResult, which is the picker mode.
                if (getCallingActivity() != null) {
                    mostrarPrendas(categoria);
                } else {
                    Intent i = new Intent(SelectCategoryActivity.this, ItemsCategoryActivity.class);
                    i.putExtra("categoria", categoria);
                    startActivity(i);
                }
            }
        });
    }

    /**
     * Keeps nombres filled with the names under nodo, and the list with both kinds of name.
     */
    private void leerCategorias(String nodo, final ArrayList<String> nombres) {
        DatabaseReference ref = database.getReference(nodo);
        // addValueEventListener returns the listener it was given, so the map holds exactly what
        // onDestroy must pass to removeEventListener; the listener fires once with the current
        // data and again on every change.
        escuchas.put(ref, ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Cleared first so a refresh replaces the names instead of appending them. Every
                // child needs a nombre, since its value is dereferenced.
                nombres.clear();
                for (DataSnapshot messageSnapshot : dataSnapshot.getChildren()) {
                    nombres.add(messageSnapshot.child("nombre").getValue().toString());
                }
                // Rebuilt from both arrays whichever node changed; with predefined Camisetas,
                // Pantalones and Zapatos and a user's Abrigos, the list shows those four in that
                // order.
                adapter.clear();
                adapter.addAll(predefinidas);
                adapter.addAll(propias);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches every live listener so that none of them fills this destroyed screen's adapter.
        for (Map.Entry<DatabaseReference, ValueEventListener> escucha : escuchas.entrySet()) {
            escucha.getKey().removeEventListener(escucha.getValue());
        }
    }

    /**
     * Replaces the list with a grid of the category's garments; ImageAdapter2 returns the tapped one.
     */
    private void mostrarPrendas(String categoria) {
        // Shared by all download callbacks; each finished photo appends one single-entry map from
        // garment key to bitmap.
        final ArrayList<Map<String, Bitmap>> prendas = new ArrayList<Map<String, Bitmap>>();
        lista.setVisibility(View.GONE);
        imageGrid.setVisibility(View.VISIBLE);
        // The query filters by categoria only.
        database.getReference("prendas").orderByChild("categoria").equalTo(categoria).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot messageSnapshot : dataSnapshot.getChildren()) {
                    final String idprenda = messageSnapshot.getKey();
                    String foto = messageSnapshot.child("foto").getValue().toString();
                    // Two asynchronous steps per garment, first the download URL and then the
                    // bitmap; they finish in any order, so the grid follows the order in which
                    // downloads complete, not database order.
                    storageRef.child("prendas/" + foto + ".jpg").getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri downloadUrl) {
                            ItemsCategoryActivity.descargarImagen(downloadUrl.toString()).addOnSuccessListener(new OnSuccessListener<Bitmap>() {
                                @Override
                                public void onSuccess(Bitmap foto) {
                                    Map<String, Bitmap> prenda = new HashMap<String, Bitmap>();
                                    prenda.put(idprenda, foto);
                                    prendas.add(prenda);
                                    // A new ImageAdapter2 is set after each photo, so the grid
                                    // grows one item at a time; a garment whose download fails
                                    // never appears.
                                    imageGrid.setAdapter(new ImageAdapter2(SelectCategoryActivity.this, prendas));
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}

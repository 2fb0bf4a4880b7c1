/*
 * Shows the signed-in user's garments in the category named by the launching intent's "categoria"
 * extra, and offers actions to add a category or open other screens. A live listener on the user's
 * garments starts a one-shot read of the category's garments whenever that data changes. Each
 * garment not yet shown has its photo URL resolved in Storage and downloaded on a worker thread
 * through descargarImagen. The result is appended to prendas, and the grid is given a new adapter.
 * itemsPrenda carries keys across listener firings so repeated refreshes download only new
 * garments, and onDestroy detaches the listener. The new-category dialog looks the typed name up
 * in "categorias" and "categorias_usuarios" and calls insertarCategoria to push it.
 */
package com.example.marhy.outfitters;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class ItemsCategoryActivity extends AppCompatActivity {

    private Button out;
    private Button rop;
    private Button per;
    private Button calen;

    /**
     * Read by the new-category dialog to decide whether the categorias_usuarios lookup is started.
     */
    private boolean encontrado = false;

    private GridView imageGrid;

    /**
     * Keys of the garments already in the grid.
     */
    private ArrayList<String> itemsPrenda;

    private ArrayList<Bitmap> bitmapList;

    /**
     * Category from the "categoria" extra; it stays null when the intent has no extras. It is also
     * forwarded to NuevaPrendaActivity.
     */
    String categoria;

    /**
     * One single-entry map per downloaded garment, from garment key to bitmap, in
     * download-completion order; the whole list is passed to a new ImageAdapter after each
     * download.
     */
    private ArrayList<Map<String,Bitmap>> prendas;

    private Map<String,Bitmap> prendasimages;

    /**
     * Shared state of the latest new-category check, reset on each OK press: enc becomes 1 when a
     * matching name is found and 0 when the categorias query returns nothing, and only 0 leads to
     * an insert whose result lands in insertado.
     */
    private  boolean insertado = false;
    private  int enc = 3;

    private  int i = 0;

    /**
     * This user's garments and the live listener on them, removed when the screen is destroyed.
     */
    private Query prendasUsuario;
    private ValueEventListener escuchaPrendas;

    // Storage
    FirebaseStorage storage = FirebaseStorage.getInstance();
    /**
     * Garment photos are stored under prendas/<foto>.jpg in this bucket.
     */
    StorageReference storageRef = storage.getReferenceFromUrl("gs://app-bucket.example");
    // Database
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * Garment records; the reads below use each child's usuario, categoria and foto fields.
     */
    DatabaseReference ref = database.getReference("prendas");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items_category);


        // Get the action bar
        ActionBar actionBar = getSupportActionBar();

        // Set the action bar view to the custom navbar layout
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // getSupportActionBar is dereferenced without a null check, so the activity's theme must
        // provide an action bar.
        actionBar.setCustomView(R.layout.estilo_navbar);

        //Obtenemos el intent con la categoría que se tiene que ver
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            categoria = extras.getString("categoria");
        }

        // Gridview y botones de la barra
        imageGrid = (GridView) findViewById(R.id.gridView);
        out = (Button) findViewById(R.id.outfits);
        rop = (Button) findViewById(R.id.ropa);
        calen = (Button) findViewById(R.id.calendar);
        per = (Button) findViewById(R.id.perfil);

        bitmapList = new ArrayList<Bitmap>();
        itemsPrenda = new ArrayList<String>();

        prendasimages = new HashMap<String,Bitmap>();

        prendas = new ArrayList<Map<String,Bitmap>>();

        //Obtenemos el usuario actual
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        String usuario = user.getUid();
        // Filters by owner; this query only triggers refreshes, and the rows shown come from the
        // category query inside it.
        prendasUsuario = ref.orderByChild("usuario").equalTo(usuario);
        // Firebase calls this once with the current data and again on every change to this user's
        // garments; the returned listener is kept so onDestroy can detach it.
        escuchaPrendas = prendasUsuario.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A Firebase query can order by only one child, so the category filter needs its
                // own query and ownership is checked in the loop.
                Query query = ref.orderByChild("categoria").equalTo(categoria);

                // Read once each time this user's garments change; the loop below skips other
                // users' garments and those already in the grid.
                query.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                       // dataSnapshot contiene todas las prendas con la misma categoria
                        // Recorremos todos los hijos de la query, es decir todas las prendas con la misma categoria
                        for (DataSnapshot messageSnapshot : dataSnapshot.getChildren()) {
                            // Example: when the user adds a garment, the outer listener fires
                            // again and this loop sees all of the category's garments, but keys
                            // already in itemsPrenda are skipped, so only the new garment is
                            // downloaded.
                            if (!usuario.equals(messageSnapshot.child("usuario").getValue()) || itemsPrenda.contains(messageSnapshot.getKey())) {
                                continue;
                            }
                            //Obtenemos los datos de MESSAGESNAPSHOT que es cada hijo de la query
                            //Obtenemos el nombre de la foto de la prenda
                            String foto = messageSnapshot.child("foto").getValue().toString();
                            //Obtenemos el id de la prenda
                            final String idprenda = messageSnapshot.getKey();
                            // The key is recorded before the download starts, so a refresh that
                            // arrives mid-download does not request it again; if the URL lookup
                            // fails, the garment stays out of the grid until the activity is
                            // recreated.
                            itemsPrenda.add(idprenda);

                            // Example: a foto value of "abc" gives the path prenda/abc.jpg with an
                            // "s" after prenda, that is prendas/abc.jpg.
                            StorageReference fotoRef = storageRef.child("prendas/" + foto + ".jpg");
                            // Only success is handled; if the download URL cannot be resolved,
                            // nothing is added for this garment.
                            fotoRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri downloadUrl) {

                                    String struri = downloadUrl.toString();

                                    // The photo is downloaded on a worker thread, and the grid
                                    // updated back on the main thread.
                                    descargarImagen(struri).addOnSuccessListener(new OnSuccessListener<Bitmap>() {
                                        @Override
                                        public void onSuccess(Bitmap bm) {
                                            try {
                                                Map<String,Bitmap> prenda = new HashMap<String,Bitmap>();
                                                prenda.put(idprenda,bm);

                                                // Downloads run in parallel, so grid order follows
                                                // completion order, not database order.
                                                prendas.add(prenda);

                                                // A fresh adapter over the whole list is set after
                                                // every download, so the grid redraws all items each
                                                // time.
                                                imageGrid.setAdapter(new ImageAdapter(getApplicationContext(), prendas));

                                            }catch(Exception e){
                                                e.printStackTrace();
                                            }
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

            // Read errors on either query are ignored and leave the grid unchanged.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // The garments button does nothing on this screen.
        rop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Each navbar button starts its screen on top of this one without finishing it.
        out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ItemsCategoryActivity.this, OutfitsActivity.class);
                startActivity(i);
            }
        });

        calen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ItemsCategoryActivity.this, CalendarActivity.class);
                startActivity(i);
            }
        });

        per.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ItemsCategoryActivity.this, UserActivity.class);
                startActivity(i);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, garment changes no longer fire callbacks on this activity; downloads already
        // started are not cancelled, and their listeners can still update the grid.
        prendasUsuario.removeEventListener(escuchaPrendas);
    }

    /**
     * Downloads and decodes the image on a worker thread; listeners added to the task run on the
     * main thread.
     */
    static Task<Bitmap> descargarImagen(final String imageUrl) {
        // If urlImageToBitmap throws an unchecked exception, the task fails and success listeners
        // are not called; a null bitmap still counts as success.
        return Tasks.call(AsyncTask.THREAD_POOL_EXECUTOR, new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                return urlImageToBitmap(imageUrl);
            }
        });
    }

    /**
     * Downloads and decodes an image, blocking the calling thread. Returns null if connecting or
     * reading throws IOException, or if the data cannot be decoded; other exceptions reach the
     * caller.
     */
    static Bitmap urlImageToBitmap(String imageUrl) {
        Bitmap result = null;
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            result = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_navigation, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        Intent k;

        // The new-category item opens a text-input dialog; the lookups run only after OK is
        // pressed.
        if (id == R.id.action_newcategory) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyAlertDialogTheme);

            alert.setTitle("Nueva Categoría");
            alert.setMessage("Introduce el nombre de la categoría");

            // Set an EditText view to get user input
            final EditText input = new EditText(this);
            alert.setView(input);

            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    // Buscar si la categoria existe, si no existe añadir categoria
                    final FirebaseDatabase database = FirebaseDatabase.getInstance();

                    // Reset on each press so the previous attempt's result does not carry over.
                    insertado = false;
                    enc = 3;

                    // The text is used exactly as typed, without trimming, and an empty name goes
                    // through the same checks.
                    final String nombre_cat = input.getText().toString();

                    // equalTo matches the exact stored string, so "Camisas" and "camisas" count as
                    // different names.
                    Query query = database.getReference("categorias").orderByChild("nombre").equalTo(nombre_cat);
                    query.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // One "already exists" dialog is shown for each matching child, so
                            // several matching rows show several dialogs.
                            for (DataSnapshot messageSnapshot: dataSnapshot.getChildren()) {
                                // Si la categoria introducida ya es considerada como una categoria predeterminada
                                insertado = false;
                                enc = 1;
                                AlertDialog.Builder adb = new AlertDialog.Builder(ItemsCategoryActivity.this,R.style.MyAlertDialogTheme);
                                adb.setTitle("Añadir Categoría \n");
                                adb.setMessage("La categoría "+nombre_cat+" ya existe.");
                                adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                adb.show();
                            }
                            // With no match, enc becomes 0; with one or more matches, the loop has
                            // set it to 1.
                            if(!dataSnapshot.hasChildren()) {
                                enc = 0;
                            }
                            if (enc == 0)
                            {
                                // The success dialog does not check insertado; insertarCategoria
                                // only queues the write.
                                insertado = insertarCategoria(nombre_cat);
                                AlertDialog.Builder adb = new AlertDialog.Builder(ItemsCategoryActivity.this,R.style.MyAlertDialogTheme);
                                adb.setTitle("Añadir Categoría \n");
                                adb.setMessage("Tu categoría se ha añadido correctamente");
                                adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                adb.show();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                    // The categorias_usuarios lookup starts right away, alongside the categorias
                    // query above, and both share enc and insertado.
                    if (!encontrado) {
                        final DatabaseReference ref_cu = database.getReference("categorias_usuarios");
                        //Obtenemos el usuario actual
                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                        String usuario = user.getUid();
                        Query query_usuario = ref_cu.orderByChild("user").equalTo(usuario);
                        query_usuario.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                Query query_cu = ref_cu.orderByChild("nombre").equalTo(nombre_cat);
                                query_cu.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        // Names already in categorias_usuarios show the same
                                        // "already exists" dialog as default categories.
                                        for (DataSnapshot messageSnapshot: dataSnapshot.getChildren()) {
                                            // Si la categoria introducida ya es considerada como una categoria predeterminada
                                            insertado = false;
                                            enc = 1;
                                            AlertDialog.Builder adb = new AlertDialog.Builder(ItemsCategoryActivity.this,R.style.MyAlertDialogTheme);
                                            adb.setTitle("Añadir Categoría \n");
                                            adb.setMessage("La categoría "+nombre_cat+" ya existe.");
                                            adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                            adb.show();
                                        }
                                        if(dataSnapshot.getChildren()==null) {
                                            enc = 0;
                                        }
                                        // Inserts only when enc is 0 at this point; enc is shared
                                        // with the categorias check.
                                        if (enc == 0) {
                                            insertado = insertarCategoria(nombre_cat);
                                            AlertDialog.Builder adb = new AlertDialog.Builder(ItemsCategoryActivity.this,R.style.MyAlertDialogTheme);
                                            adb.setTitle("Añadir Categoría \n");
                                            adb.setMessage("Tu categoría se ha añadido correctamente");
                                            adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                            adb.show();
                                        }
                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                }
            });

            alert.setNegativeButton("Cancelar",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });

            alert.show();
            // Returns true so the dialog branch consumes the event; the other branches fall
            // through to the superclass result.
            return true;
        } else if (id == R.id.action_newoutfit) {
            // A failure to start NuevoOutfitActivity is caught and ignored, so the user stays on
            // this screen.
            try {
                k = new Intent(ItemsCategoryActivity.this, NuevoOutfitActivity.class);
                startActivity(k);
            } catch (Exception e) {

            }
        } else if (id == R.id.action_newitem) {
            k = new Intent(ItemsCategoryActivity.this, NuevaPrendaActivity.class);
            // The new-garment screen receives the current category under the same "categoria" key
            // this screen reads.
            k.putExtra("categoria", categoria);
            startActivity(k);
        } else if (id == R.id.action_perfil) {
            k = new Intent(ItemsCategoryActivity.this, UserActivity.class);
            startActivity(k);
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Método que se usa para insertar la categoría creada al usuario
     * */
    public boolean insertarCategoria(String nombrecategoria)
    {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        //Obtenemos el usuario actual
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Returns true once the write is queued for a signed-in user; the setValue task is not
        // observed, so true does not mean the server accepted it.
        boolean insertado  = false;
        if (user != null)
        {
            // User is signed in
            //Obtenemos el uid de Firebase
            String usuario = user.getUid();
            // Añadimos un nuevo elemento a la base de datos(categorias_usuarios)
            Categoria c = new Categoria(nombrecategoria);
            // Database
            DatabaseReference ref_cu = database.getReference("categorias_usuarios");
            // push generates a unique key on the client, so each call adds a new child even when
            // the name repeats.
            String key_cu = ref_cu.push().getKey();
            ref_cu.child(key_cu).setValue(c);
            insertado = true;
        } else {
            // No user is signed in
        }
        return insertado;
    }
}

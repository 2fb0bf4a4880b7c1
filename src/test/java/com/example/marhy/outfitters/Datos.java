/*
 * Helpers the Robolectric tests share: writers that put garments, photos and outfits into
 * Firebase, a reader that blocks until data arrives, and steps that start screens and tap list
 * rows as a user moves between them. idle ties these together by running the main looper until
 * background photo downloads are quiet, so every helper that starts a screen or reads data calls
 * it before returning. The helpers return the keys or screens that later assertions need.
 */
package com.example.marhy.outfitters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * What the tests share: data put in and read back through the stand-ins' own API, and the steps a
 * user takes between screens.
 */
final class Datos {

    /** Runs the main looper until the photo downloads on AsyncTask's pool are done and delivered. */
    static void idle() {
        // Cast so that the pool's active count and queue can be polled.
        ThreadPoolExecutor descargas = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Stops only after two quiet passes in a row, because one pass can see an empty pool just
        // before a callback on the looper starts a new download; any busy pass resets the count to
        // 0.
        for (int quietas = 0; quietas < 2; ) {
            shadowOf(Looper.getMainLooper()).idle();
            quietas = descargas.getActiveCount() == 0 && descargas.getQueue().isEmpty() ? quietas + 1 : 0;
            try {
                // A short pause lets background work progress between passes; an interrupt fails
                // the test.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static String usuario() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** A real JPEG of 7x5 pixels. */
    static byte[] jpeg() {
        ByteArrayOutputStream datos = new ByteArrayOutputStream();
        // Quality 90, as NuevaPrendaActivity uses; tests check for the decoded width of 7 and
        // height of 5.
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, datos);
        return datos.toByteArray();
    }

    /** Stores the photo prendas/<foto>.jpg and a garment of the signed-in user; returns its key. */
    static String prenda(String categoria, String foto) {
        // Uses the same path scheme as NuevaPrendaActivity, so screens can find the photo from the
        // foto value alone.
        FirebaseStorage.getInstance().getReferenceFromUrl("gs://app-bucket.example").child("prendas/" + foto + ".jpg").putBytes(jpeg());
        Map<String, String> prenda = new HashMap<>();
        prenda.put("usuario", usuario());
        prenda.put("categoria", categoria);
        prenda.put("foto", foto);
        // push gives a fresh key, so two calls with the same foto give two garments that share one
        // photo file.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("prendas").push();
        ref.setValue(prenda);
        return ref.getKey();
    }

    /** Stores an outfit; returns its key. */
    static String outfit(String usuario, String dia, String mes, String anno, PrendaOutfitElement... prendas) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("outfits").push();
        // With no prendas, the outfit gets an empty list.
        ref.setValue(new OutfitElement(usuario, new ArrayList<>(Arrays.asList(prendas)), dia, mes, anno));
        return ref.getKey();
    }

    static DataSnapshot leer(String path) {
        // A one-element array so the anonymous listener can set a value that the method returns
        // after idle; the result is null if the read has not been delivered by then.
        final DataSnapshot[] leido = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                leido[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return leido[0];
    }

    static void tocar(ListView lista, String texto) {
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // Matches a row with equals on its item, so texto must be the exact adapter value;
            // only the first match is clicked.
            if (lista.getAdapter().getItem(i).equals(texto)) {
                shadowOf(lista).performItemClick(i);
                return;
            }
        }
        // Fails the test instead of clicking nothing.
        throw new AssertionError(texto + " is not listed");
    }

    /** Starts the screen that the last started intent names, as Android does. */
    static <T extends Activity> T siguiente(Activity desde, Class<T> pantalla) {
        // Takes the next started intent, so call it once per started screen, in the order they
        // were started.
        Intent intent = shadowOf(desde).getNextStartedActivity();
        assertEquals(pantalla.getName(), intent.getComponent().getClassName());
        // Built with that intent so the new screen sees its extras.
        T activity = Robolectric.buildActivity(pantalla, intent).setup().get();
        idle();
        return activity;
    }

    /** The launcher, then a tap on categoria. */
    static ItemsCategoryActivity abrirCategoria(String categoria) {
        SelectCategoryActivity inicio = Robolectric.buildActivity(SelectCategoryActivity.class).setup().get();
        idle();
        tocar((ListView) inicio.findViewById(R.id.listView), categoria);
        return siguiente(inicio, ItemsCategoryActivity.class);
    }

    /** The picker that editor started for a result: categoria, then its first garment; returns the result. */
    static Intent elegir(Activity editor, String categoria) {
        // Uses the intent the editor started for a result, so the picker receives the same extras.
        ActivityController<SelectCategoryActivity> selector = Robolectric.buildActivity(SelectCategoryActivity.class,
                shadowOf(editor).getNextStartedActivityForResult().intent);
        // Set before setup so that getCallingActivity is non-null when a category is tapped, which
        // makes the picker show the garment grid.
        shadowOf(selector.get()).setCallingActivity(editor.getComponentName());
        SelectCategoryActivity picker = selector.setup().get();
        idle();
        tocar((ListView) picker.findViewById(R.id.listView), categoria);
        // The second idle waits for the grid's garment query and photo downloads.
        idle();
        GridView grid = picker.findViewById(R.id.gridView);
        // Clicks the first cell, which is the garment whose download finished first.
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }
}

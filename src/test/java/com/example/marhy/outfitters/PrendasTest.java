/*
 * Checks that a garment added from the gallery is stored with its user, its category and a photo
 * name whose file exists in storage, and that the category grid then shows it. Also checks that
 * saving without a photo writes nothing, and that both profile entry points show the signed-in
 * user's email. Screens are driven by clicks and simulated results, with idle() called before the
 * database is read.
 */
package com.example.marhy.outfitters;

import static com.example.marhy.outfitters.Datos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;

/** A new garment from the gallery, and the profile. */
@RunWith(RobolectricTestRunner.class)
public class PrendasTest {

    @Test
    public void aPhotoFromTheGalleryBecomesAGarmentOfTheCategory() {
        ItemsCategoryActivity pantalones = abrirCategoria("Pantalones");
        shadowOf(pantalones).clickMenuItem(R.id.action_newitem);
        NuevaPrendaActivity nueva = siguiente(pantalones, NuevaPrendaActivity.class);

        nueva.findViewById(R.id.galeria).performClick();
        // The gallery button must start, for a result, a GET_CONTENT request for any image type.
        ShadowActivity.IntentForResult galeria = shadowOf(nueva).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, galeria.intent.getAction());
        assertEquals("image/*", galeria.intent.getType());
        Uri foto = Uri.parse("content://galeria/vaqueros");
        // Registers JPEG bytes for the made-up content Uri so the activity can open it through the
        // ContentResolver.
        shadowOf(nueva.getContentResolver()).registerInputStream(foto, new ByteArrayInputStream(jpeg()));
        shadowOf(nueva).receiveResult(galeria.intent, Activity.RESULT_OK, new Intent().setData(foto));
        nueva.findViewById(R.id.guardar).performClick();
        idle();

        // Takes the first child under prendas; with no garments before the save, it is the new
        // one.
        DataSnapshot prenda = leer("prendas").getChildren().iterator().next();
        assertEquals(usuario(), prenda.child("usuario").getValue());
        assertEquals("Pantalones", prenda.child("categoria").getValue());
        String nombre = (String) prenda.child("foto").getValue();
        // The stored name must match an uploaded object at prendas/<name>.jpg in the bucket.
        assertTrue(FirebaseStorage.getInstance().getReferenceFromUrl("gs://app-bucket.example")
                .child("prendas/" + nombre + ".jpg").getDownloadUrl().isSuccessful());
        assertTrue(nueva.isFinishing());
        GridView grid = pantalones.findViewById(R.id.gridView);
        // The category grid updates to one item without being reopened.
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void savingWithNoPhotoWritesNothing() {
        NuevaPrendaActivity nueva = Robolectric.buildActivity(NuevaPrendaActivity.class,
                new Intent().putExtra("categoria", "Zapatos")).setup().get();
        nueva.findViewById(R.id.guardar).performClick();
        idle();
        assertFalse(leer("prendas").hasChildren());
        assertFalse(nueva.isFinishing());
    }

    @Test
    public void theProfileShowsTheUsersEmailFromTheBarAndTheMenu() {
        ItemsCategoryActivity zapatos = abrirCategoria("Zapatos");
        zapatos.findViewById(R.id.perfil).performClick();
        UserActivity perfil = siguiente(zapatos, UserActivity.class);
        assertEquals("usuario@outfitters.example", ((TextView) perfil.findViewById(R.id.email)).getText().toString());
        // The menu item must open the profile too, besides the bar button.
        shadowOf(zapatos).clickMenuItem(R.id.action_perfil);
        siguiente(zapatos, UserActivity.class);
    }
}

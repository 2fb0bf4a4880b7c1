/*
 * Robolectric tests that use the category screens the way a user would. They put data in through
 * Firebase, start the launcher, tap through the screens with the Datos helpers, and check what
 * each screen shows or saves. Every asynchronous read or download is flushed with idle before the
 * assertions run. The tests never write the predefined names Camisetas, Pantalones and Zapatos;
 * the categorias node is expected to hold them already.
 */
package com.example.marhy.outfitters;

import static com.example.marhy.outfitters.Datos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The launcher, a category's garments, one garment, new categories. */
@RunWith(RobolectricTestRunner.class)
public class CategoriasTest {

    @Test
    public void launcherListsPredefinedAndUserCategoriesAndOpensOne() {
        // Written before the launcher starts, so its first snapshot already holds the user
        // category.
        FirebaseDatabase.getInstance().getReference("categorias_usuarios").push().setValue(new Categoria("Abrigos"));
        SelectCategoryActivity inicio = Robolectric.buildActivity(SelectCategoryActivity.class).setup().get();
        idle();
        ListAdapter nombres = ((ListView) inicio.findViewById(R.id.listView)).getAdapter();
        List<Object> lista = new ArrayList<>();
        for (int i = 0; i < nombres.getCount(); i++) {
            lista.add(nombres.getItem(i));
        }
        // Predefined names come first, in node order, then user names, which is how the launcher's
        // adapter combines them.
        assertEquals(List.of("Camisetas", "Pantalones", "Zapatos", "Abrigos"), lista);

        ItemsCategoryActivity abrigos = abrirCategoria("Abrigos");
        // categoria is a field of ItemsCategoryActivity read directly, which the shared package
        // allows.
        assertEquals("Abrigos", abrigos.categoria);
    }

    @Test
    public void categoryGridShowsTheDownloadedPhotosOfItsGarments() {
        prenda("Camisetas", "roja");
        prenda("Zapatos", "botas");
        // A third Camisetas garment whose usuario is changed to another user; the count of 1 below
        // shows that the grid leaves it out, as it leaves out the Zapatos garment.
        FirebaseDatabase.getInstance().getReference("prendas/" + prenda("Camisetas", "ajena") + "/usuario").setValue("otro");
        GridView grid = abrirCategoria("Camisetas").findViewById(R.id.gridView);

        assertEquals(1, grid.getAdapter().getCount());
        Bitmap foto = ((BitmapDrawable) ((ImageView) grid.getAdapter().getView(0, null, grid)).getDrawable()).getBitmap();
        // 7x5 is the size of the jpeg() helper's image, so this proves the grid holds the decoded
        // download.
        assertEquals(7, foto.getWidth());
        assertEquals(5, foto.getHeight());
    }

    @Test
    public void tappingAGarmentShowsItsPhotoAndCategory() {
        String roja = prenda("Camisetas", "roja");
        ItemsCategoryActivity camisetas = abrirCategoria("Camisetas");
        GridView grid = camisetas.findViewById(R.id.gridView);
        // Clicks the cell view itself, so the view the adapter returns must handle the tap.
        grid.getAdapter().getView(0, null, grid).performClick();

        // siguiente flushes the garment screen's read and download before these checks.
        ShowItemActivity prenda = siguiente(camisetas, ShowItemActivity.class);
        assertEquals(roja, prenda.getIntent().getStringExtra("prenda"));
        assertEquals("Camisetas", ((TextView) prenda.findViewById(R.id.categoria)).getText().toString());
        assertEquals(7, ((BitmapDrawable) ((ImageView) prenda.findViewById(R.id.imagen)).getDrawable()).getBitmap().getWidth());
    }

    /** Types nombre into the new-category dialog, presses OK, and returns the messages shown after. */
    private List<String> nuevaCategoria(String nombre) {
        // Any category screen offers the new-category menu item; Camisetas is only the way in.
        ItemsCategoryActivity camisetas = abrirCategoria("Camisetas");
        shadowOf(camisetas).clickMenuItem(R.id.action_newcategory);
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's custom view sits in appcompat's custom frame, and the name field is
        // expected to be its first child.
        FrameLayout custom = dialogo.findViewById(android.support.v7.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(nombre);
        // Counts the dialogs shown before OK is pressed, so that only those caused by the press
        // are read.
        int antes = ShadowDialog.getShownDialogs().size();
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<String> mensajes = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs().subList(antes, ShadowDialog.getShownDialogs().size())) {
            mensajes.add(((TextView) d.findViewById(android.R.id.message)).getText().toString());
        }
        return mensajes;
    }

    @Test
    public void aNewCategoryIsSavedOnce() {
        // Exactly one stored entry, so the name is written only once.
        assertTrue(nuevaCategoria("Abrigos").contains("Tu categoría se ha añadido correctamente"));
        DataSnapshot guardadas = leer("categorias_usuarios");
        List<Object> nombres = new ArrayList<>();
        for (DataSnapshot c : guardadas.getChildren()) {
            nombres.add(c.child("nombre").getValue());
        }
        assertEquals(List.of("Abrigos"), nombres);
    }

    @Test
    public void aPredefinedCategoryIsNotSavedAgain() {
        // A predefined name produces exactly one message, the one saying it exists, and nothing is
        // stored.
        assertEquals(List.of("La categoría Zapatos ya existe."), nuevaCategoria("Zapatos"));
        assertFalse(leer("categorias_usuarios").hasChildren());
    }
}

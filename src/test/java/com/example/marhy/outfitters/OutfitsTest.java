/*
 * Drives the outfit screens end to end under Robolectric, with each test setting up its data
 * through the Datos helpers. Screens are opened by clicks and by simulated activity results, and
 * idle() is called after each step before anything is read back. Each test then checks what was
 * stored under outfits/ or what is on screen. Touches are built as MotionEvents and dates go
 * through the real DatePickerDialog. In the calendar, a day is tapped at bounds read from the
 * framework's month view.
 */
package com.example.marhy.outfitters;

import static com.example.marhy.outfitters.Datos.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.GregorianCalendar;
import java.util.Map;

/** New, shown, edited, listed and calendar outfits. */
@RunWith(RobolectricTestRunner.class)
public class OutfitsTest {

    /**
     * Sends one down, move and up sequence, from (10,10) to (10+dx,10+dy), all sharing downTime t
     * with event times 10 ms apart. The first test drags by 100,150 and expects positionx "100"
     * and positiony "150", so the sticker moves by the finger's offset, not to the touch point.
     */
    private static void arrastrar(View sticker, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        sticker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
        idle();
    }

    /**
     * Opens the date picker from the fab and confirms the given date; the latest dialog must be a
     * DatePickerDialog or the cast fails. The month is zero-based as in Calendar: 11 is December,
     * stored as "11" and shown as 24/12/2026.
     */
    private static void fecha(Activity editor, int anno, int mes, int dia) {
        editor.findViewById(R.id.fab).performClick();
        DatePickerDialog dialogo = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialogo.updateDate(anno, mes, dia);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Reads the outfit back under outfits/<key> and rebuilds it through the database's bean
     * mapping.
     */
    private static OutfitElement guardado(String key) {
        return leer("outfits/" + key).getValue(OutfitElement.class);
    }

    @Test
    public void aNewOutfitPlacesThePickedGarmentWhereItIsDraggedAndSavesItWithItsDate() {
        prenda("Camisetas", "roja");
        ItemsCategoryActivity camisetas = abrirCategoria("Camisetas");
        shadowOf(camisetas).clickMenuItem(R.id.action_newoutfit);
        NuevoOutfitActivity nuevo = siguiente(camisetas, NuevoOutfitActivity.class);

        nuevo.findViewById(R.id.nuevaprenda).performClick();
        // Stands in for the category picker returning, as if the started SelectCategoryActivity
        // finished with RESULT_OK and the data built by elegir.
        shadowOf(nuevo).receiveResult(new Intent(nuevo, SelectCategoryActivity.class), Activity.RESULT_OK, elegir(nuevo, "Camisetas"));
        idle();
        FrameLayout canvas = nuevo.findViewById(R.id.canvasView);
        assertEquals(1, canvas.getChildCount());
        arrastrar(canvas.getChildAt(0), 100, 150);
        fecha(nuevo, 2026, 11, 24);
        nuevo.findViewById(R.id.guardar).performClick();

        ShowOutfitActivity mostrado = siguiente(nuevo, ShowOutfitActivity.class);
        OutfitElement outfit = guardado(mostrado.outfitkey);
        assertEquals(usuario(), outfit.getUsuario());
        assertEquals("24", outfit.getDia());
        assertEquals("11", outfit.getMes());
        assertEquals("2026", outfit.getAnno());
        PrendaOutfitElement prenda = outfit.getPrendas().get(0);
        assertEquals("roja", prenda.getPrenda());
        assertEquals("100", prenda.getPositionx());
        assertEquals("150", prenda.getPositiony());
        assertEquals("300", prenda.getWidth());
        // Saving opens the shown outfit and closes the new-outfit screen behind it.
        assertTrue(nuevo.isFinishing());
    }

    @Test
    public void aShownOutfitPlacesEachPhotoAtItsPositionAndSizeAndAnEditSavedUnchangedKeepsThem() {
        prenda("Camisetas", "roja");
        // The garment's strings are name, x, y, width and height, as the layout asserts below
        // show.
        String key = outfit(usuario(), "24", "11", "2026", new PrendaOutfitElement("roja", "40", "60", "200", "250"));
        ShowOutfitActivity mostrado = Robolectric.buildActivity(ShowOutfitActivity.class,
                new Intent().putExtra("outfit", key)).setup().get();
        idle();

        // Stored month "11" is displayed as 12, and day and month are not zero-padded.
        assertEquals("24/12/2026", ((TextView) mostrado.findViewById(R.id.fecha)).getText().toString());
        ImageView foto = (ImageView) ((FrameLayout) mostrado.findViewById(R.id.canvasView)).getChildAt(0);
        FrameLayout.LayoutParams sitio = (FrameLayout.LayoutParams) foto.getLayoutParams();
        assertEquals(40, sitio.leftMargin);
        assertEquals(60, sitio.topMargin);
        assertEquals(200, sitio.width);
        assertEquals(250, sitio.height);
        assertNotNull(foto.getDrawable());

        mostrado.findViewById(R.id.editar).performClick();
        EditOutfitActivity editor = siguiente(mostrado, EditOutfitActivity.class);
        assertEquals(key, editor.outfitkey);
        // Saving with no changes must write back the same date and positions.
        editor.findViewById(R.id.guardar).performClick();
        idle();
        OutfitElement outfit = guardado(key);
        assertEquals("24/12/2026", ShowOutfitActivity.fecha(outfit));
        assertEquals("40", outfit.getPrendas().get(0).getPositionx());
        assertEquals("60", outfit.getPrendas().get(0).getPositiony());
    }

    @Test
    public void anEditedOutfitKeepsItsGarmentsAddsOneAndTakesTheNewDate() {
        prenda("Camisetas", "roja");
        prenda("Pantalones", "azul");
        String key = outfit(usuario(), "24", "11", "2026", new PrendaOutfitElement("roja", "40", "60", "200", "250"));
        EditOutfitActivity editor = Robolectric.buildActivity(EditOutfitActivity.class,
                new Intent().putExtra("outfit", key)).setup().get();
        idle();
        FrameLayout canvas = editor.findViewById(R.id.canvasView);
        // Another user's outfit, written after the editor loaded, must not redraw or duplicate the
        // stickers already on the canvas.
        outfit("otro", "1", "0", "2027");
        idle();
        assertEquals(1, canvas.getChildCount());

        editor.findViewById(R.id.nuevaprenda).performClick();
        shadowOf(editor).receiveResult(new Intent(editor, SelectCategoryActivity.class), Activity.RESULT_OK, elegir(editor, "Pantalones"));
        idle();
        assertEquals(2, canvas.getChildCount());
        // Child 1 is the sticker just added; child 0 keeps its stored place.
        arrastrar(canvas.getChildAt(1), 80, 120);
        fecha(editor, 2027, 0, 6);
        // Cancel starts OutfitsActivity, yet the editor is still usable here and its save below
        // still writes.
        editor.findViewById(R.id.cancelar).performClick();
        siguiente(editor, OutfitsActivity.class);
        editor.findViewById(R.id.guardar).performClick();

        // Editing keeps the same key rather than pushing a new outfit.
        assertEquals(key, siguiente(editor, ShowOutfitActivity.class).outfitkey);
        OutfitElement outfit = guardado(key);
        assertEquals("6", outfit.getDia());
        assertEquals("0", outfit.getMes());
        assertEquals("2027", outfit.getAnno());
        assertEquals(2, outfit.getPrendas().size());
        assertEquals("roja", outfit.getPrendas().get(0).getPrenda());
        assertEquals("azul", outfit.getPrendas().get(1).getPrenda());
        assertEquals("80", outfit.getPrendas().get(1).getPositionx());
    }

    @Test
    public void theOutfitsListShowsTheUsersOutfitsByDateAndOpensOne() {
        outfit(usuario(), "24", "11", "2026");
        String segundo = outfit(usuario(), "6", "0", "2027");
        // The outfit of user "otro" must not be listed, hence a count of 2.
        outfit("otro", "1", "0", "2027");
        ItemsCategoryActivity camisetas = abrirCategoria("Camisetas");
        camisetas.findViewById(R.id.outfits).performClick();
        OutfitsActivity outfits = siguiente(camisetas, OutfitsActivity.class);

        ListView lista = outfits.findViewById(R.id.listView);
        assertEquals(2, lista.getAdapter().getCount());
        // Items are date strings in date order; the first is 24/12/2026, from month "11".
        assertEquals("24/12/2026", lista.getAdapter().getItem(0));
        // Selects the row for 6/1/2027, built from stored day "6" and month "0".
        tocar(lista, "6/1/2027");
        assertEquals(segundo, siguiente(outfits, ShowOutfitActivity.class).outfitkey);
    }

    @Test
    public void pickingADayInTheCalendarListsThatDaysOutfits() {
        outfit(usuario(), "24", "11", "2026");
        String nochevieja = outfit(usuario(), "31", "11", "2026");
        ItemsCategoryActivity camisetas = abrirCategoria("Camisetas");
        camisetas.findViewById(R.id.calendar).performClick();
        CalendarActivity calendario = siguiente(camisetas, CalendarActivity.class);

        CalendarView dias = calendario.findViewById(R.id.calendarView);
        // Shows December (month 11) without animation and centred, so that month's page is the
        // visible one.
        dias.setDate(new GregorianCalendar(2026, 11, 1).getTimeInMillis(), false, true);
        idle();
        View mes = mesVisible(dias);
        Rect dia = new Rect();
        // getBoundsForDay is not public API, so it is called by reflection to fill dia with day
        // 31's cell; the tap below goes to the cell's centre.
        ReflectionHelpers.callInstanceMethod(mes, "getBoundsForDay", ClassParameter.from(int.class, 31), ClassParameter.from(Rect.class, dia));
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 10 ms apart, is read as a click on that day.
        mes.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, dia.centerX(), dia.centerY(), 0));
        mes.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, dia.centerX(), dia.centerY(), 0));
        idle();
        ListView lista = calendario.findViewById(R.id.listView);
        // Only the 31st is listed, though the 24th is in the same month.
        assertEquals(1, lista.getAdapter().getCount());
        tocar(lista, "31/12/2026");
        assertEquals(nochevieja, siguiente(calendario, ShowOutfitActivity.class).outfitkey);
    }

    /** The month page of a CalendarView that is on screen. */
    private static View mesVisible(View v) {
        // The month view is matched by simple class name because its class is internal to the
        // framework.
        if (v.getClass().getSimpleName().equals("SimpleMonthView")) {
            int[] sitio = new int[2];
            v.getLocationOnScreen(sitio);
            // Month pages beside the current one can be laid out off screen; a page counts only
            // when it is shown and its left edge lies in [0, width).
            return v.isShown() && sitio[0] >= 0 && sitio[0] < v.getWidth() ? v : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View mes = mesVisible(((ViewGroup) v).getChildAt(i));
                if (mes != null) {
                    return mes;
                }
            }
        }
        return null;
    }

    @Test
    public void withNoSignedInUserTheEditorsSaveNothing() {
        String key = outfit(usuario(), "24", "11", "2026");
        NuevoOutfitActivity nuevo = Robolectric.buildActivity(NuevoOutfitActivity.class).setup().get();
        EditOutfitActivity editor = Robolectric.buildActivity(EditOutfitActivity.class,
                new Intent().putExtra("outfit", key)).setup().get();
        idle();
        FirebaseAuth.getInstance().signOut();
        // The date change gives the editor something new to save.
        fecha(editor, 2027, 0, 6);
        nuevo.findViewById(R.id.guardar).performClick();
        editor.findViewById(R.id.guardar).performClick();
        idle();

        assertEquals(1, leer("outfits").getValue(Map.class).size());
        assertEquals("24", guardado(key).getDia());
        assertFalse(nuevo.isFinishing());
        assertFalse(editor.isFinishing());
    }
}

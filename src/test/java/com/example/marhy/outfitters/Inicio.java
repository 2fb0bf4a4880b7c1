/*
 * Builds the launcher activity through create, start and resume, runs what is still queued on the
 * main looper, then walks the window's view tree depth first and prints the text of every shown
 * TextView in layout order.
 */
package com.example.marhy.outfitters;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command, not a test: starts the app's launcher in Robolectric and prints the
 * texts that its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Inicio {

    @Test
    public void mostrarPantalla() {
        SelectCategoryActivity inicio = Robolectric.buildActivity(SelectCategoryActivity.class).setup().get();
        // Database callbacks are posted to the main looper, so texts filled in by them appear only
        // after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        imprimir(inicio.getWindow().getDecorView());
    }

    private static void imprimir(View vista) {
        if (vista instanceof TextView && vista.isShown()) {
            System.out.println(((TextView) vista).getText());
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                imprimir(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}

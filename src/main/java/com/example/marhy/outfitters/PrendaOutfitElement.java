/*
 * A serialisable record of one garment on an outfit canvas: the photo name and four pixel values
 * kept as strings, which ShowOutfitActivity turns into layout params with Integer.parseInt.
 * Firebase builds it through the no-argument constructor and writes it through the getters.
 */
package com.example.marhy.outfitters;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * One garment placed in an outfit: its photo name with the position and size it has on the canvas,
 * all stored as strings.
 */
@Keep
public class PrendaOutfitElement implements Serializable {

    /**
     * Photo name, the same string as a garment's foto value; ShowItemActivity.mostrarFoto turns it
     * into prendas/<prenda>.jpg.
     */
    String prenda;
    String positionx;
    String positiony;
    String width;
    String height;

    /**
     * No-argument constructor that Firebase uses to build instances when reading.
     */
    PrendaOutfitElement()
    {

    }

    PrendaOutfitElement(String prenda_, String positionx_, String positiony_, String width_, String height_)
    {
        this.prenda = prenda_;
        this.positionx = positionx_;
        this.positiony = positiony_;
        this.width = width_;
        this.height = height_;
    }

    public String getPrenda() {
        return prenda;
    }

    public String getPositionx() {
        return positionx;
    }

    public String getPositiony() {
        return positiony;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }
}

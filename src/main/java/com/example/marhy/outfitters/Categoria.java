/*
 * Holds the one field written for a user category; Firebase writes it through getNombre as the
 * nombre child that SelectCategoryActivity reads back.
 */
package com.example.marhy.outfitters;

import android.support.annotation.Keep;

/**
 * A category that a user created, stored under categorias_usuarios as {nombre}.
 */
@Keep
public class Categoria {

    String nombre;

    Categoria(String nombre_)
    {
        this.nombre = nombre_;
    }

    public String getNombre() {
        return nombre;
    }
}

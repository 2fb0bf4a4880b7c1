/*
 * Serializable holder for a saved outfit: the owner's uid, the garment placements, and the day,
 * month and year as strings, plus a photo name that the constructor sets to empty. Firebase object
 * mapping uses the no-argument constructor and the getter/setter pairs to write and read outfits.
 * @Keep stops code shrinking from removing them.
 */
package com.example.marhy.outfitters;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class OutfitElement implements Serializable {

    ArrayList<PrendaOutfitElement> prendas = new ArrayList<PrendaOutfitElement>();
    String usuario;
    String dia;
    String mes;
    String anno;
    String foto;

    /**
     * Needed to rebuild outfits from database snapshots.
     */
    OutfitElement()
    {

    }

    OutfitElement(String usuario_, ArrayList<PrendaOutfitElement> prendas_,String dia_,String mes_,String anno_)
    {
        this.usuario = usuario_;
        this.dia = dia_;
        this.mes = mes_;
        this.anno = anno_;
        // clone makes a shallow copy, so later changes to the caller's list leave this outfit
        // unchanged, but the PrendaOutfitElement objects are shared.
        this.prendas = (ArrayList<PrendaOutfitElement>) prendas_.clone();
        this.foto = "";
    }

    public String getUsuario() {
        return usuario;
    }

    public String getDia() {
        return dia;
    }

    public String getMes() {
        return mes;
    }

    public String getAnno() {
        return anno;
    }

    public String getFoto() {
        return foto;
    }

    public ArrayList<PrendaOutfitElement> getPrendas() {
        return prendas;
    }

    public void setUsuario(String usuario_) {
        this.usuario = usuario_;
    }

    public void setDia(String dia) {
        this.dia = dia;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }

    public void setAnno(String anno) {
        this.anno = anno;
    }

    public void setPrendas(ArrayList<PrendaOutfitElement> prendas_) {
        // Same shallow copy as the constructor; a null argument throws.
        this.prendas = (ArrayList<PrendaOutfitElement>) prendas_.clone();
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

}

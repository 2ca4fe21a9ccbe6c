/*
 * Holds a menu category parsed from JSON and carries it across Parcels; the JSON constructor fills
 * the five fields once, and afterwards only the getters read them.
 */
package com.tormetra.foodstar.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormetra.foodstar.Utils.Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * The "categoria" object of a menu item (ItemMenuModel). Read with the same keys as
 * CategoriaComItensModel, which PhotoUploadManager fills from it: id, codigo, codigoMnemonico,
 * titulo, ordem. It travels inside ItemMenuModel's Parcel.
 */
public class CategoriaModel implements Parcelable {

    private long id;
    private long codigo;
    private long codigoMnemonico;
    private String titulo;
    private int ordem;

    /**
     * A missing numeric key gives 0 and a missing titulo gives an empty string; if the charset
     * conversion throws, titulo stays null and is parcelled as null.
     */
    public CategoriaModel(JSONObject jsonObject) {
        this.id = jsonObject.optLong("id");
        this.codigo = jsonObject.optLong("codigo");
        this.codigoMnemonico = jsonObject.optLong("codigoMnemonico");
        try {
            this.titulo = Utils.getEncodedString(jsonObject.optString("titulo"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.ordem = jsonObject.optInt("ordem");
    }

    public long getId() {
        return id;
    }

    public long getCodigo() {
        return codigo;
    }

    public long getCodigoMnemonico() {
        return codigoMnemonico;
    }

    public String getTitulo() {
        return titulo;
    }

    public int getOrdem() {
        return ordem;
    }

    //--------------------------------- Parcelable ------------------------------------

    protected CategoriaModel(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them (three longs, a string,
        // an int); changing one side without the other shifts every later value.
        id = in.readLong();
        codigo = in.readLong();
        codigoMnemonico = in.readLong();
        titulo = in.readString();
        ordem = in.readInt();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<CategoriaModel> CREATOR = new Creator<CategoriaModel>() {
        @Override
        public CategoriaModel createFromParcel(Parcel in) {
            return new CategoriaModel(in);
        }

        @Override
        public CategoriaModel[] newArray(int size) {
            return new CategoriaModel[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(codigo);
        dest.writeLong(codigoMnemonico);
        dest.writeString(titulo);
        dest.writeInt(ordem);
    }
}

/*
 * Represents a menu category with an id, codes, a title, a display order and a list of
 * ItemMenuModel entries, and can be parcelled for passing between components. The JSON constructor
 * fills only the scalar fields and starts with an empty item list. Items are attached afterwards,
 * one at a time, through addItem.
 */
package com.tormetra.foodstar.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormetra.foodstar.Utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoriaComItensModel implements Parcelable {
    private long id;
    private long codigo;
    private long codigoMnemonico;
    private String titulo;
    private ArrayList<ItemMenuModel> itens;
    private int ordem;

    /**
     * Missing numeric keys become 0 through optLong and optInt. Items are not read from the JSON.
     */
    public CategoriaComItensModel(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.optLong("id");
        this.codigo = jsonObject.optLong("codigo");
        this.codigoMnemonico = jsonObject.optLong("codigoMnemonico");

        this.itens = new ArrayList<>();
        try {
            // If decoding throws UnsupportedEncodingException, titulo stays null while the other
            // fields are still set.
            titulo = Utils.getEncodedString(jsonObject.optString("titulo"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.ordem = jsonObject.optInt("ordem");
    }

    /**
     * Leaves itens null until addItem or setItens supplies a list.
     */
    public CategoriaComItensModel() {

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCodigo() {
        return codigo;
    }

    public void setCodigo(long codigo) {
        this.codigo = codigo;
    }

    public long getCodigoMnemonico() {
        return codigoMnemonico;
    }

    public void setCodigoMnemonico(long codigoMnemonico) {
        this.codigoMnemonico = codigoMnemonico;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public ArrayList<ItemMenuModel> getItens() {
        return itens;
    }

    public void setItens(ArrayList<ItemMenuModel> itens) {
        this.itens = itens;
    }

    public int getOrdem() {
        return ordem;
    }

    public void setOrdem(int ordem) {
        this.ordem = ordem;
    }

    /**
     * Creates the list on first use, so adding works after the no-argument constructor or after
     * setItens(null).
     */
    public void addItem(ItemMenuModel item) {

        if (itens == null) {
            itens = new ArrayList<ItemMenuModel>();
        }
        itens.add(item);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.codigo);
        dest.writeLong(this.codigoMnemonico);
        dest.writeString(this.titulo);
        // writeList stores each element through Parcel's generic value writing, so the elements
        // must be types Parcel can write.
        dest.writeList(this.itens);
        dest.writeInt(this.ordem);
    }

    protected CategoriaComItensModel(Parcel in) {
        this.id = in.readLong();
        this.codigo = in.readLong();
        this.codigoMnemonico = in.readLong();
        this.titulo = in.readString();
        // The list is created before readList, so the restored itens is never null.
        this.itens = new ArrayList<ItemMenuModel>();
        // Elements are resolved with this class's class loader.
        in.readList(this.itens, getClass().getClassLoader());
        this.ordem = in.readInt();
    }

    public static final Parcelable.Creator<CategoriaComItensModel> CREATOR = new Parcelable.Creator<CategoriaComItensModel>() {
        @Override
        public CategoriaComItensModel createFromParcel(Parcel source) {
            return new CategoriaComItensModel(source);
        }

        @Override
        public CategoriaComItensModel[] newArray(int size) {
            return new CategoriaComItensModel[size];
        }
    };
}

/*
 * Describes a menu category that can point to a parent category and carries an icon, a selection
 * flag and a list of MenuItemModel entries. It can be rebuilt from JSON or from a Parcel. Parsing
 * recurses into the "categoriaPai" object, so a nested chain of parents becomes a chain of
 * CategoriaMenuModel instances, and writeToParcel walks that same chain through writeValue. Items
 * are never read from JSON; they start as an empty list and are added with addItem.
 */
package com.tormetra.foodstar.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormetra.foodstar.Utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoriaMenuModel implements Parcelable {

    private long codigo;
    private String titulo;
    private String codigoMnemonico;
    private CategoriaMenuModel categoriaPai;
    private int ordem;
    private ImageModel icone;
    private long id;

    /**
     * Set to false by the JSON constructor and changed only by setSelected; it is carried through
     * the Parcel.
     */
    private boolean isSelected;
    /**
     * Starts empty for both the no-argument and the JSON constructors; only setItens and the
     * Parcel constructor can make it null.
     */
    private ArrayList<MenuItemModel> itens = new ArrayList<>();

    //Construtores
    public CategoriaMenuModel() {
    }

    public CategoriaMenuModel(JSONObject jsonObject) throws JSONException {
        // Every exception is caught and printed, including those from nested parent or icon
        // parsing. Fields assigned before the failure keep their values and the rest keep
        // defaults, so the declared JSONException never escapes.
        try {
            this.id = jsonObject.optLong("id");
            this.codigo = jsonObject.optLong("codigo");
            this.ordem = jsonObject.optInt("ordem");
            this.titulo = Utils.getEncodedString(jsonObject.optString("titulo"));
            this.codigoMnemonico = Utils.getEncodedString(jsonObject.optString("codigoMnemonico"));

            // A parent is parsed only when "categoriaPai" is a JSON object; absent or non-object
            // values leave categoriaPai null.
            if (jsonObject.optJSONObject("categoriaPai") != null)
                this.categoriaPai = new CategoriaMenuModel(jsonObject.optJSONObject("categoriaPai"));

            if (jsonObject.optJSONObject("icone") != null)
                this.icone = new ImageModel(jsonObject.optJSONObject("icone"));

            isSelected = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getCodigo() {
        return codigo;
    }

    public void setCodigo(long codigo) {
        this.codigo = codigo;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getCodigoMnemonico() {
        return codigoMnemonico;
    }

    public void setCodigoMnemonico(String codigoMnemonico) {
        this.codigoMnemonico = codigoMnemonico;
    }

    public CategoriaMenuModel getCategoriaPai() {
        return categoriaPai;
    }

    public void setCategoriaPai(CategoriaMenuModel categoriaPai) {
        this.categoriaPai = categoriaPai;
    }

    public int getOrdem() {
        return ordem;
    }

    public void setOrdem(int ordem) {
        this.ordem = ordem;
    }

    public ImageModel getIcone() {
        return icone;
    }

    public void setIcone(ImageModel icone) {
        this.icone = icone;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public ArrayList<MenuItemModel> getItens() {
        return itens;
    }

    public void setItens(ArrayList<MenuItemModel> itens) {
        this.itens = itens;
    }

    /**
     * Requires itens to be non-null; after setItens(null) or unparcelling a null list, this throws
     * NullPointerException.
     */
    public void addItem(MenuItemModel item) {
        itens.add(item);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.codigo);
        dest.writeString(this.titulo);
        dest.writeString(this.codigoMnemonico);
        // writeValue tags the value with its type and accepts null, so a missing parent or icon
        // round-trips as null. A parent is written recursively together with its own parent.
        dest.writeValue(this.categoriaPai);
        dest.writeInt(this.ordem);
        dest.writeValue(this.icone);
        dest.writeLong(this.id);
        // The boolean is stored as one byte, and the reader treats any non-zero byte as true.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        // A marker byte tells the reader whether a list follows, so a null itens is restored as
        // null instead of as an empty list.
        if (itens == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(this.itens);
        }
    }

    protected CategoriaMenuModel(Parcel in) {
        this.codigo = in.readLong();
        this.titulo = in.readString();
        this.codigoMnemonico = in.readString();
        this.categoriaPai = (CategoriaMenuModel) in.readValue(CategoriaMenuModel.class.getClassLoader());
        this.ordem = in.readInt();
        this.icone = (ImageModel) in.readValue(ImageModel.class.getClassLoader());
        this.id = in.readLong();
        this.isSelected = in.readByte() != 0;
        // Reads must mirror writeToParcel exactly in order and type; any change on one side must
        // be made on the other.
        if (in.readByte() == 1) {
            itens = new ArrayList<>();
            // Elements are resolved with MenuItemModel's class loader.
            in.readList(this.itens, MenuItemModel.class.getClassLoader());
        } else {
            itens = null;
        }
    }

    public static final Parcelable.Creator<CategoriaMenuModel> CREATOR = new Parcelable.Creator<CategoriaMenuModel>() {
        @Override
        public CategoriaMenuModel createFromParcel(Parcel source) {
            return new CategoriaMenuModel(source);
        }

        @Override
        public CategoriaMenuModel[] newArray(int size) {
            return new CategoriaMenuModel[size];
        }
    };
}

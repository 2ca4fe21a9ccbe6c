/*
 * Parses one recommendation: its text, its type and an optional ItemMenuModel whose code is copied
 * into a separate field. The object is passed as a Parcelable, whose read and write orders must
 * stay identical.
 */
package com.tormetra.foodstar.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormetra.foodstar.Utils.Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendationModel implements Parcelable{
    private String recomendacao;
    private String tipo;
    private ItemMenuModel itemMenu;
    /**
     * Copy of itemMenu's code; it stays 0 when the JSON has no "itemMenu" object.
     */
    private long codigo;

    public RecommendationModel(JSONObject jsonRecommendations) throws JSONException {
        try {
            // If encoding fails, recomendacao stays null, but parsing continues with tipo and
            // itemMenu.
            setRecomendacao(Utils.getEncodedString(jsonRecommendations.optString("recomendacao")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        setTipo(jsonRecommendations.optString("tipo"));
        if(jsonRecommendations.optJSONObject("itemMenu") != null){
            this.itemMenu = new ItemMenuModel(jsonRecommendations.optJSONObject("itemMenu"));
            // The code is read from the freshly built item, so it is whatever ItemMenuModel parsed
            // from that object.
            this.codigo = itemMenu.getCodigo();
        }
    }

    public String getRecomendacao() {
        return recomendacao;
    }

    public void setRecomendacao(String recomendacao) {
        this.recomendacao = recomendacao;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public ItemMenuModel getItemMenu() {
        return itemMenu;
    }

    public void setItemMenu(ItemMenuModel itemMenu) {
        this.itemMenu = itemMenu;
    }

    public long getCodigo() {
        return codigo;
    }

    public void setCodigo(long codigo) {
        this.codigo = codigo;
    }

    /**
     * Returns the same static CREATOR used by Android.
     */
    public static Creator<RecommendationModel> getCREATOR() {
        return CREATOR;
    }

    protected RecommendationModel(Parcel in) {
        recomendacao = in.readString();
        tipo = in.readString();
        // readValue reads back the type-tagged value that writeValue produced, so the cast holds
        // only for an ItemMenuModel or null. Its position between tipo and codigo must match
        // writeToParcel.
        itemMenu = (ItemMenuModel) in.readValue(ItemMenuModel.class.getClassLoader());
        codigo = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(recomendacao);
        dest.writeString(tipo);
        // writeValue tags the value with its type, so a null itemMenu is written and read back as
        // null.
        dest.writeValue(itemMenu);
        dest.writeLong(codigo);
    }

    public static final Creator<RecommendationModel> CREATOR = new Creator<RecommendationModel>() {
        @Override
        public RecommendationModel createFromParcel(Parcel in) {
            return new RecommendationModel(in);
        }

        @Override
        public RecommendationModel[] newArray(int size) {
            return new RecommendationModel[size];
        }
    };
}

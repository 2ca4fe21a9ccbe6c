/*
 * Parses an establishment's cuisine from JSON and copies its two strings to and from a Parcel.
 */
package com.tormetra.foodstar.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormetra.foodstar.Utils.Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * The "tipoComida" object of an establishment: the cuisine name shown on its page and the kind of
 * establishment ("RESTAURANTE", "COMIDINHA", "BAR") that picks its map marker. It travels inside
 * RestaurantModel's Parcel.
 */
public class FoodTypeModel implements Parcelable {

    private String nome;
    private String tipoEstabelecimento;

    /**
     * Only nome goes through the charset conversion; tipoEstabelecimento is kept exactly as
     * received. If the conversion throws, nome stays null, and a missing key gives an empty
     * string.
     */
    public FoodTypeModel(JSONObject jsonObject) {
        try {
            this.nome = Utils.getEncodedString(jsonObject.optString("nome"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.tipoEstabelecimento = jsonObject.optString("tipoEstabelecimento");
    }

    public String getNome() {
        return nome;
    }

    public String getTipoEstabelecimento() {
        return tipoEstabelecimento;
    }

    //--------------------------------- Parcelable ------------------------------------

    protected FoodTypeModel(Parcel in) {
        // The read order must match writeToParcel: nome first, then tipoEstabelecimento.
        nome = in.readString();
        tipoEstabelecimento = in.readString();
    }

    public static final Creator<FoodTypeModel> CREATOR = new Creator<FoodTypeModel>() {
        @Override
        public FoodTypeModel createFromParcel(Parcel in) {
            return new FoodTypeModel(in);
        }

        @Override
        public FoodTypeModel[] newArray(int size) {
            return new FoodTypeModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nome);
        dest.writeString(tipoEstabelecimento);
    }
}

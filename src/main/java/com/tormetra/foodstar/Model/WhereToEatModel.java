/*
 * Holds one named list of restaurants parsed from JSON, marked as a section through the inherited
 * isSection flag. The JSON constructor reads ordenacao and nome, then builds each RestaurantModel
 * and tags it with this list's nome. A Parcel carries ordenacao, nome and the restaurant list.
 */
package com.tormetra.foodstar.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormetra.foodstar.Utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WhereToEatModel extends WhatToEatSection
        implements Parcelable{

    private   int ordenacao;
    private   String nome;
    private   ArrayList<RestaurantModel> estabelecimentos;

    public WhereToEatModel(JSONObject itemJson) throws JSONException {
        this.estabelecimentos = new ArrayList<>();
        this.nome = "";
        super.isSection = true;
        this.ordenacao = itemJson.optInt("ordenacao");
        try {
            this.nome = Utils.getEncodedString(itemJson.optString("nome"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Must run after nome is assigned, because every restaurant gets
        // setCategoriaList(this.nome); if the list were built first, every restaurant would get
        // the empty default.
        this.criaListaDeEstabelecimentos(itemJson);
    }

    /**
     * Appends to the estabelecimentos field in place and returns null, which the constructor
     * ignores. getJSONArray throws JSONException when the key is missing or does not hold an
     * array, and that exception propagates out of the constructor.
     */
    private ArrayList<RestaurantModel> criaListaDeEstabelecimentos(JSONObject itemJson) throws JSONException {

        for (int i = 0; i < itemJson.getJSONArray("estabelecimentos").length(); i++) {
           // Passes the zero-based index to RestaurantModel, so the first restaurant gets 0 and
           // the third gets 2.
           RestaurantModel estabelecimento =
                   new RestaurantModel((JSONObject) itemJson.getJSONArray("estabelecimentos").get(i), i);
           estabelecimento.setCategoriaList(this.nome);
            this.estabelecimentos.add(estabelecimento);
        }
        return null;
    }

    /**
     * Reads in writeToParcel's order; isSection is restored here because it is not parcelled.
     */
    protected WhereToEatModel(Parcel in) {
        super.isSection = true;
        ordenacao = in.readInt();
        nome = in.readString();
        estabelecimentos = in.createTypedArrayList(RestaurantModel.CREATOR);
    }

    public int getOrdenacao() {
        return ordenacao;
    }

    public void setOrdenacao(int ordenacao) {
        this.ordenacao = ordenacao;
    }

    /**
     * Returns the same list as getEstabelecimentos; both getter and setter pairs read and write
     * the one field.
     */
    public ArrayList<RestaurantModel> getEstabelecimento() {
        return estabelecimentos;
    }

    public void setEstabelecimento(ArrayList<RestaurantModel> estabelecimento) {
        this.estabelecimentos = estabelecimento;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public ArrayList<RestaurantModel> getEstabelecimentos() {
        return estabelecimentos;
    }

    public void setEstabelecimentos(ArrayList<RestaurantModel> estabelecimentos) {
        this.estabelecimentos = estabelecimentos;
    }

    // PARCELABLE BUILD

    public static Creator<WhereToEatModel> getCREATOR() {
        return CREATOR;
    }

    public static final Creator<WhereToEatModel> CREATOR = new Creator<WhereToEatModel>() {
        @Override
        public WhereToEatModel createFromParcel(Parcel in) {
            return new WhereToEatModel(in);
        }

        @Override
        public WhereToEatModel[] newArray(int size) {
            return new WhereToEatModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordenacao);
        dest.writeString(nome);
        dest.writeTypedList(estabelecimentos);
    }
}

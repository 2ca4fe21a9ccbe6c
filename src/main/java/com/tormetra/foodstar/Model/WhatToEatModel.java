/*
 * Holds one category of menu item types parsed from a JSON object, marked as a section through the
 * inherited isSection flag. The JSON constructor reads text fields through Utils.getEncodedString,
 * keeps the raw estabelecimentos value, and builds a ranked list of MenuItemTypeModel. Only nome,
 * lista, legenda, ordenacao, id, codigo and tiposItemMenu cross a Parcel, so after a round trip
 * estabelecimentos, isMenuItemType and hideRanking come back as null, 0 and false.
 */
package com.tormetra.foodstar.Model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.tormetra.foodstar.Utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhatToEatModel extends WhatToEatSection
        implements Parcelable{

    /**
     * Defaults to 0 and changes only through its setter; it is not parcelled.
     */
    private int isMenuItemType = 0;
    private String nome;
    private String lista;
    private String legenda;
    private int ordenacao;
    /**
     * Holds whatever opt returns for the key: a JSONArray, a JSONObject, another JSON value, or
     * null when the key is absent.
     */
    private Object estabelecimentos;
    private int id;
    private int codigo;
    private ArrayList<MenuItemTypeModel> tiposItemMenu;

    public WhatToEatModel(JSONObject itemJson) throws JSONException {
        this.tiposItemMenu = new ArrayList<>();
        // nome and lista start as empty strings, so a failed conversion leaves "" rather than
        // null. legenda has no such default and stays null in that case.
        this.nome = "";
        this.lista = "";
        try {
            this.nome = Utils.getEncodedString(itemJson.optString("nome"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            this.lista = Utils.getEncodedString(itemJson.optString("lista"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            this.legenda = Utils.getEncodedString(itemJson.optString("legenda"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.ordenacao = itemJson.optInt("ordenacao");
        this.estabelecimentos = itemJson.opt("estabelecimentos");
        this.id = itemJson.optInt("id");
        this.codigo = itemJson.optInt("codigo");
        this.createListaTiposItemMenu(itemJson.optJSONArray("tiposItemMenu"));
        // isSection is set after parsing. The Parcel constructor sets it again because it is not
        // part of the parcel.
        super.isSection = true;
    }

    /**
     * Expects a JSON array whose elements are all objects, since the loop reads length() directly
     * and casts each element. Positions are 1-based, so the first element gets posicaoTrendingList
     * 1 and the third gets 3.
     */
    @SuppressLint("LongLogTag")
    private  void  createListaTiposItemMenu(JSONArray tiposItemMenu) throws JSONException {
        for (int i = 0; i < tiposItemMenu.length(); i++) {
            MenuItemTypeModel menuItemType = new MenuItemTypeModel((JSONObject)tiposItemMenu.get(i));
            menuItemType.setPosicaoTrendingList(i + 1);
            this.tiposItemMenu.add(menuItemType);
        }
    }

    /**
     * Mirrors writeToParcel's order; tiposItemMenu is rebuilt with MenuItemTypeModel.CREATOR to
     * match writeTypedList.
     */
    protected WhatToEatModel(Parcel in) {
        nome = in.readString();
        lista = in.readString();
        legenda = in.readString();
        ordenacao = in.readInt();
        id = in.readInt();
        codigo = in.readInt();
        tiposItemMenu = in.createTypedArrayList(MenuItemTypeModel.CREATOR);
        this.isSection = true;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getLista() {
        return lista;
    }

    public void setLista(String lista) {
        this.lista = lista;
    }

    public String getLegenda() {
        return legenda;
    }

    public void setLegenda(String legenda) {
        this.legenda = legenda;
    }

    public int getOrdenacao() {
        return ordenacao;
    }

    public void setOrdenacao(int ordenacao) {
        this.ordenacao = ordenacao;
    }

    public Object getEstabelecimentos() {
        return estabelecimentos;
    }

    public void setEstabelecimentos(Object estabelecimentos) {
        this.estabelecimentos = estabelecimentos;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public ArrayList<MenuItemTypeModel> getTiposItemMenu() {
        return tiposItemMenu;
    }

    public void setTiposItemMenu(ArrayList<MenuItemTypeModel> tiposItemMenu) {
        this.tiposItemMenu = tiposItemMenu;
    }

    public int getIsMenuItemType() {
        return isMenuItemType;
    }

    public void setIsMenuItemType(int isMenuItemType) {
        this.isMenuItemType = isMenuItemType;
    }

    // PARCELABLE BUILD

    public static Creator<WhatToEatModel> getCREATOR() {
        // Static accessor for the CREATOR field that Parcelable requires.
        return CREATOR;
    }

    public static final Creator<WhatToEatModel> CREATOR = new Creator<WhatToEatModel>() {
        @Override
        public WhatToEatModel createFromParcel(Parcel in) {
            return new WhatToEatModel(in);
        }

        @Override
        public WhatToEatModel[] newArray(int size) {
            return new WhatToEatModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nome);
        dest.writeString(lista);
        dest.writeString(legenda);
        dest.writeInt(ordenacao);
        dest.writeInt(id);
        dest.writeInt(codigo);
        dest.writeTypedList(tiposItemMenu);
    }
}

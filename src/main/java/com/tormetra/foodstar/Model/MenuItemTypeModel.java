/*
 * Groups a list of MenuItemModel objects under a nome and legenda, with an optional icon, as a
 * WhatToEatSection whose inherited isSection flag is false. The JSON constructor reads id and the
 * itensMenu array strictly, builds one MenuItemModel per array element and takes the icon from the
 * first element of iconesIOS. The Parcel constructor and writeToParcel move id, nome, legenda,
 * posicaoTrendingList, the item list and the icon in one fixed order.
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

public class MenuItemTypeModel extends WhatToEatSection implements Parcelable {

    private int id;
    private String nome = "";
    private String legenda = "";
    private int posicaoTrendingList;
    private ArrayList<MenuItemModel> itensMenu = new ArrayList<>();
    private ImageModel icone;
    /**
     * Starts at 1 and is not written to the parcel, so an object rebuilt from a Parcel also holds
     * 1 unless it is set again.
     */
    private int isMenuItemType = 1;

    /**
     * Reads in the same order writeToParcel writes. The list is read with MenuItemModel's class
     * loader so its elements can be rebuilt, and the icon comes back null if it was written as
     * null.
     */
    protected MenuItemTypeModel(Parcel in) {
        id = in.readInt();
        nome = in.readString();
        legenda = in.readString();
        posicaoTrendingList = in.readInt();
        itensMenu = in.readArrayList(MenuItemModel.class.getClassLoader());
        icone = in.readParcelable(ImageModel.class.getClassLoader());
    }

    @SuppressLint("LongLogTag")
    public MenuItemTypeModel(JSONObject menuItemType) throws JSONException {

        setId(menuItemType.getInt("id"));

        try {
            setNome(Utils.getEncodedString(menuItemType.optString("nome")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            setLegenda(Utils.getEncodedString(menuItemType.optString("legenda")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        isSection = false;

        createListaItensMenu(menuItemType.getJSONArray("itensMenu"));

        // The icon is built only when iconesIOS exists and its first element is an object; an
        // empty array makes optJSONObject(0) return null and leaves icone null.
        if (menuItemType.optJSONArray("iconesIOS") != null && menuItemType.optJSONArray("iconesIOS").optJSONObject(0) != null) {
            this.icone = new ImageModel(menuItemType.optJSONArray("iconesIOS").optJSONObject(0));
        }
    }

    /**
     * Appends to the existing itensMenu list rather than replacing it, and an empty array adds
     * nothing. Each element is cast to JSONObject, so a non-object element throws
     * ClassCastException.
     */
    private void createListaItensMenu(JSONArray itensMenuArray) throws JSONException {

        JSONObject menuItem;
        MenuItemModel menuItemType;

        for (int i = 0; i < itensMenuArray.length(); i++) {
            menuItem = (JSONObject) itensMenuArray.get(i);
            menuItemType = new MenuItemModel(menuItem);
            itensMenu.add(menuItemType);
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getLegenda() {
        return legenda;
    }

    public void setLegenda(String legenda) {
        this.legenda = legenda;
    }

    public int getPosicaoTrendingList() {
        return posicaoTrendingList;
    }

    public void setPosicaoTrendingList(int posicaoTrendingList) {
        this.posicaoTrendingList = posicaoTrendingList;
    }

    public ArrayList<MenuItemModel> getItensMenu() {
        return itensMenu;
    }

    public ImageModel getIcone() {
        return icone;
    }

    public void setIcone(ImageModel icone) {
        this.icone = icone;
    }

    public void setItensMenu(ArrayList<MenuItemModel> itensMenu) {
        this.itensMenu = itensMenu;
    }

    public int getIsMenuItemType() {
        return isMenuItemType;
    }

    public void setIsMenuItemType(int isMenuItemType) {
        this.isMenuItemType = isMenuItemType;
    }

    public static Creator<MenuItemTypeModel> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(nome);
        dest.writeString(legenda);
        dest.writeInt(posicaoTrendingList);
        // writeList writes each MenuItemModel through its own writeToParcel, which the
        // readArrayList call in the Parcel constructor relies on.
        dest.writeList(itensMenu);
        dest.writeParcelable(icone, flags);
    }

    public static final Creator<MenuItemTypeModel> CREATOR = new Creator<MenuItemTypeModel>() {
        @Override
        public MenuItemTypeModel createFromParcel(Parcel in) {
            return new MenuItemTypeModel(in);
        }

        @Override
        public MenuItemTypeModel[] newArray(int size) {
            return new MenuItemTypeModel[size];
        }
    };
}

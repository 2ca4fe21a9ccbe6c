/*
 * Represents one search category, with its display attributes and the restaurants listed under it.
 * It is built either from a JSON object or from a Parcel. The JSON constructor uses org.json
 * defaults for absent keys and turns each element of "estabelecimentos" into a RestaurantModel.
 * writeToParcel and the Parcel constructor must keep the same field order, including the presence
 * byte that comes before the restaurant list.
 */
package com.tormetra.foodstar.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormetra.foodstar.Utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchModel implements Parcelable {

    private int codigo;
    private String nome;
    private String lista;
    private int ordenacao;
    private String cor;
    private String iconeIOS;
    private String iconeAndroid;
    private String iconeBadge;
    private String nomeBadge;
    private String corBadge;
    private String tiposItemMenu;
    private String codigoCidade;
    private int id;
    /**
     * Starts as an empty list so the JSON constructor can append to it directly. The Parcel
     * constructor replaces it and may set it to null.
     */
    private ArrayList<RestaurantModel> estabelecimentos = new ArrayList<>();

    /**
     * Fields are read back in the order writeToParcel writes them. The byte before the list is
     * 0x01 when a list follows and 0x00 when it was null, so a null list stays null and an empty
     * list stays empty.
     */
    protected SearchModel(Parcel in) {
        codigo = in.readInt();
        nome = in.readString();
        lista = in.readString();
        ordenacao = in.readInt();
        cor = in.readString();
        iconeIOS = in.readString();
        iconeAndroid = in.readString();
        iconeBadge = in.readString();
        nomeBadge = in.readString();
        corBadge = in.readString();
        tiposItemMenu = in.readString();
        codigoCidade = in.readString();
        id = in.readInt();
        if (in.readByte() == 0x01) {
            estabelecimentos = new ArrayList<RestaurantModel>();
            // readList fills the new list, using RestaurantModel's class loader to rebuild each
            // element.
            in.readList(estabelecimentos, RestaurantModel.class.getClassLoader());
        } else {
            estabelecimentos = null;
        }
    }

    public static final Creator<SearchModel> CREATOR = new Creator<SearchModel>() {
        @Override
        public SearchModel createFromParcel(Parcel in) {
            return new SearchModel(in);
        }

        @Override
        public SearchModel[] newArray(int size) {
            return new SearchModel[size];
        }
    };

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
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

    public int getOrdenacao() {
        return ordenacao;
    }

    public void setOrdenacao(int ordenacao) {
        this.ordenacao = ordenacao;
    }

    public String getCor() {
        return cor;
    }

    public void setCor(String cor) {
        this.cor = cor;
    }

    public String getIconeIOS() {
        return iconeIOS;
    }

    public void setIconeIOS(String iconeIOS) {
        this.iconeIOS = iconeIOS;
    }

    public String getIconeAndroid() {
        return iconeAndroid;
    }

    public void setIconeAndroid(String iconeAndroid) {
        this.iconeAndroid = iconeAndroid;
    }

    public String getIconeBadge() {
        return iconeBadge;
    }

    public void setIconeBadge(String iconeBadge) {
        this.iconeBadge = iconeBadge;
    }

    public String getNomeBadge() {
        return nomeBadge;
    }

    public void setNomeBadge(String nomeBadge) {
        this.nomeBadge = nomeBadge;
    }

    public String getCorBadge() {
        return corBadge;
    }

    public void setCorBadge(String corBadge) {
        this.corBadge = corBadge;
    }

    public String getTiposItemMenu() {
        return tiposItemMenu;
    }

    public void setTiposItemMenu(String tiposItemMenu) {
        this.tiposItemMenu = tiposItemMenu;
    }

    public String getCodigoCidade() {
        return codigoCidade;
    }

    public void setCodigoCidade(String codigoCidade) {
        this.codigoCidade = codigoCidade;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ArrayList<RestaurantModel> getEstabelecimentos() {
        return estabelecimentos;
    }

    public void setEstabelecimentos(ArrayList<RestaurantModel> estabelecimentos) {
        this.estabelecimentos = estabelecimentos;
    }

    /**
     * Absent keys give org.json defaults: 0 for the ints and "" for the strings. Only the name
     * passes through Utils.getEncodedString; if that throws UnsupportedEncodingException, the
     * trace is printed and nome stays null.
     */
    public SearchModel(JSONObject jsonObject) throws JSONException {

        this.codigo = jsonObject.optInt("codigo");

        try {
            this.nome = Utils.getEncodedString(jsonObject.optString("nome"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        this.lista = jsonObject.optString("lista");
        this.ordenacao = jsonObject.optInt("ordenacao");
        this.cor = jsonObject.optString("cor");
        this.iconeIOS = jsonObject.optString("iconeIOS");
        this.iconeAndroid = jsonObject.optString("iconeAndroid");
        this.iconeBadge = jsonObject.optString("iconeBadge");
        this.nomeBadge = jsonObject.optString("nomeBadge");
        this.corBadge = jsonObject.optString("corBadge");
        this.tiposItemMenu = jsonObject.optString("tiposItemMenu");
        this.codigoCidade = jsonObject.optString("codigoCidade");
        this.id = jsonObject.optInt("id");

        // The JSON must contain an "estabelecimentos" array, because its length is read directly.
        // Each element must be a JSON object, because opt(i) is cast without a check. An empty
        // array leaves the list empty.
        for(int i = 0; i < jsonObject.optJSONArray("estabelecimentos").length(); i ++){

            this.estabelecimentos.add(new RestaurantModel((JSONObject) jsonObject.optJSONArray("estabelecimentos").opt(i)));

        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(codigo);
        dest.writeString(nome);
        dest.writeString(lista);
        dest.writeInt(ordenacao);
        dest.writeString(cor);
        dest.writeString(iconeIOS);
        dest.writeString(iconeAndroid);
        dest.writeString(iconeBadge);
        dest.writeString(nomeBadge);
        dest.writeString(corBadge);
        dest.writeString(tiposItemMenu);
        dest.writeString(codigoCidade);
        dest.writeInt(id);
        // Writes the presence byte that the Parcel constructor checks before reading the list.
        // writeList then sends each RestaurantModel through Parcel.writeValue.
        if (estabelecimentos == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(estabelecimentos);
        }
    }


}

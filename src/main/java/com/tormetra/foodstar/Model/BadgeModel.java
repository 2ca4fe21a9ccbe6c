/*
 * Holds one badge's name, image, progress counts and color, built from a server JSON object or
 * restored from a Parcel so it can travel in Intents or Bundles. The JSON constructor reads values
 * by position from a "list" array. writeToParcel and the Parcel constructor must keep the same
 * field order as each other.
 */
package com.tormetra.foodstar.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormetra.foodstar.Utils.Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BadgeModel implements Parcelable {
    private String nome;
    private String cor;
    private int atual;
    private int total;
    private String imagem;
    /**
     * Set only by JSON parsing and not parcelled, so an unparcelled badge has it null.
     */
    private JSONArray list;

    public BadgeModel(JSONObject jsonObject) throws JSONException {
        try {
            // Positions are fixed: entries 0 to 4 give nome, imagem, atual, total and cor, each
            // from its "value" key. Fewer than five entries makes list.get throw JSONException to
            // the caller.
            list = jsonObject.getJSONArray("list");
            this.nome = Utils.getEncodedString(((JSONObject) list.get(0)).optString("value"));
            this.imagem = Utils.getEncodedString(((JSONObject) list.get(1)).optString("value"));
            // A decoded value that is not a decimal integer makes Integer.valueOf throw
            // NumberFormatException, which is not caught here.
            this.atual = Integer.valueOf(Utils.getEncodedString(((JSONObject) list.get(2)).optString("value")));
            this.total = Integer.valueOf(Utils.getEncodedString(((JSONObject) list.get(3)).optString("value")));
            this.cor = Utils.getEncodedString(((JSONObject) list.get(4)).optString("value"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCor() {
        return cor;
    }

    public void setCor(String cor) {
        this.cor = cor;
    }

    public int getAtual() {
        return atual;
    }

    public void setAtual(int atual) {
        this.atual = atual;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getImagem() {
        return imagem;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is nome, cor, atual, total, imagem, which differs from the JSON order; the
        // Parcel constructor reads in this same order.
        dest.writeString(this.nome);
        dest.writeString(this.cor);
        dest.writeInt(this.atual);
        dest.writeInt(this.total);
        dest.writeString(this.imagem);
    }

    protected BadgeModel(Parcel in) {
        this.nome = in.readString();
        this.cor = in.readString();
        this.atual = in.readInt();
        this.total = in.readInt();
        this.imagem = in.readString();
    }

    public static final Parcelable.Creator<BadgeModel> CREATOR = new Parcelable.Creator<BadgeModel>() {
        @Override
        public BadgeModel createFromParcel(Parcel source) {
            return new BadgeModel(source);
        }

        @Override
        public BadgeModel[] newArray(int size) {
            return new BadgeModel[size];
        }
    };
}

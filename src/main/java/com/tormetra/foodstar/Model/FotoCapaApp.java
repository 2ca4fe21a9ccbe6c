/*
 * Holds one cover image record with three resolution variants, each described by a storage key and
 * a URL, plus a name, content type and creation time. The JSON constructor copies the fields
 * directly with opt* calls, so absent keys become empty strings or 0. Only the name is passed
 * through Utils.getEncodedString. The same ten fields are written to and read from a Parcel in one
 * fixed order.
 */
package com.tormetra.foodstar.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormetra.foodstar.Utils.Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model Image
 */
public class FotoCapaApp implements Parcelable {

    private long id;
    private String nome;
    private String contentType;
    private String highResKey;
    private String mediumResKey;
    private String lowResKey;
    private long dataCriacao;

    private String highResUrl;
    private String mediumResUrl;
    private String lowResUrl;

    /**
     * Only an UnsupportedEncodingException from the name conversion is handled here: it is printed
     * and nome stays null, while every other field is still filled.
     */
    public FotoCapaApp(JSONObject capa) throws JSONException {

        this.id = capa.optLong("id");
        try {
            this.nome = Utils.getEncodedString(capa.optString("nome"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Keys and URLs are stored exactly as received, with no check that they are well formed or
        // non-empty.
        this.contentType = capa.optString("contentType");
        this.highResKey = capa.optString("highResKey");
        this.mediumResKey = capa.optString("mediumResKey");
        this.lowResKey = capa.optString("lowResKey");
        // dataCriacao is read as a number; a missing or non-numeric value gives 0.
        this.dataCriacao = capa.optLong("dataCriacao");
        this.highResUrl = capa.optString("highResUrl");
        this.mediumResUrl = capa.optString("mediumResUrl");
        this.lowResUrl = capa.optString("lowResUrl");

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getHighResKey() {
        return highResKey;
    }

    public void setHighResKey(String highResKey) {
        this.highResKey = highResKey;
    }

    public String getMediumResKey() {
        return mediumResKey;
    }

    public void setMediumResKey(String mediumResKey) {
        this.mediumResKey = mediumResKey;
    }

    public long getDataCriacao() {
        return dataCriacao;
    }

    public void setDataCriacao(long dataCriacao) {
        this.dataCriacao = dataCriacao;
    }

    public String getLowResKey() {
        return lowResKey;
    }

    public void setLowResKey(String lowResKey) {
        this.lowResKey = lowResKey;
    }

    public String getHighResUrl() {
        return highResUrl;
    }

    public void setHighResUrl(String highResUrl) {
        this.highResUrl = highResUrl;
    }

    public String getMediumResUrl() {
        return mediumResUrl;
    }

    public void setMediumResUrl(String mediumResUrl) {
        this.mediumResUrl = mediumResUrl;
    }

    public String getLowResUrl() {
        return lowResUrl;
    }

    public void setLowResUrl(String lowResUrl) {
        this.lowResUrl = lowResUrl;
    }

    /**
     * CREATOR hands incoming parcels to the protected constructor below and builds empty arrays on
     * request.
     */
    public static final Creator<FotoCapaApp> CREATOR = new Creator<FotoCapaApp>() {
        @Override
        public FotoCapaApp createFromParcel(Parcel source) {
            return new FotoCapaApp(source);
        }

        @Override
        public FotoCapaApp[] newArray(int size) {
            return new FotoCapaApp[size];
        }
    };

    /**
     * Must read in the same order and types as writeToParcel: id, name, content type, the three
     * keys, creation time, then the three URLs. Any mismatch shifts every later field.
     */
    protected FotoCapaApp(Parcel in) {
        this.id = in.readLong();
        this.nome = in.readString();
        this.contentType = in.readString();
        this.highResKey = in.readString();
        this.mediumResKey = in.readString();
        this.lowResKey = in.readString();
        this.dataCriacao = in.readLong();
        this.highResUrl = in.readString();
        this.mediumResUrl = in.readString();
        this.lowResUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings may be null here, for example nome after an encoding failure; writeString and
     * readString carry null through unchanged.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.nome);
        dest.writeString(this.contentType);
        dest.writeString(this.highResKey);
        dest.writeString(this.mediumResKey);
        dest.writeString(this.lowResKey);
        dest.writeLong(this.dataCriacao);
        dest.writeString(this.highResUrl);
        dest.writeString(this.mediumResUrl);
        dest.writeString(this.lowResUrl);
    }
}

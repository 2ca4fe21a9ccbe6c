package com.tormetra.foodstar.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormetra.foodstar.Utils.Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * A city the app works in. It is listed by info.Cidade/listar, nested as "cidade" in an
 * establishment, travels in Intents as a Parcelable and is kept in the preferences under
 * kFSSharedPreferences_Cidade as Gson JSON. Gson writes and reads the field names, so they are the
 * same as the server's keys: id, codigo, ativo, nome, pais, sigla.
 */
public class CityModel implements Parcelable {

    private long id;
    private long codigo;
    private boolean ativo;
    private String nome;
    private String pais;
    private String sigla;

    public CityModel(long id, long codigo, boolean ativo, String nome, String pais, String sigla) {
        this.id = id;
        this.codigo = codigo;
        this.ativo = ativo;
        this.nome = nome;
        this.pais = pais;
        this.sigla = sigla;
    }

    public CityModel(JSONObject jsonObject) {
        this.id = jsonObject.optLong("id");
        this.codigo = jsonObject.optLong("codigo");
        this.ativo = jsonObject.optBoolean("ativo");
        try {
            this.nome = Utils.getEncodedString(jsonObject.optString("nome"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            this.pais = Utils.getEncodedString(jsonObject.optString("pais"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            this.sigla = Utils.getEncodedString(jsonObject.optString("sigla"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public long getId() {
        return id;
    }

    public long getCodigo() {
        return codigo;
    }

    public boolean isAtivo() {
        return ativo;
    }

    public String getNome() {
        return nome;
    }

    public String getPais() {
        return pais;
    }

    public String getSigla() {
        return sigla;
    }

    //--------------------------------- Parcelable ------------------------------------

    protected CityModel(Parcel in) {
        id = in.readLong();
        codigo = in.readLong();
        ativo = in.readByte() != 0;
        nome = in.readString();
        pais = in.readString();
        sigla = in.readString();
    }

    public static final Creator<CityModel> CREATOR = new Creator<CityModel>() {
        @Override
        public CityModel createFromParcel(Parcel in) {
            return new CityModel(in);
        }

        @Override
        public CityModel[] newArray(int size) {
            return new CityModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(codigo);
        dest.writeByte((byte) (ativo ? 1 : 0));
        dest.writeString(nome);
        dest.writeString(pais);
        dest.writeString(sigla);
    }
}

/*
 * Holds a sponsored post read from a wrapper object that nests the post under "postPatrocinado"
 * and the restaurant under "estabelecimento". The JSON constructor takes the code, text and
 * publish time from the inner post, the saved-photo date from the wrapper, and only the name from
 * the nested restaurant. Five fields then travel through a Parcel in one shared order.
 */
package com.tormetra.foodstar.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormetra.foodstar.Utils.Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modelo módulo patrocinado
 */
public class FreePostModel implements Parcelable {

    private int codigo;
    private long dataPublicacao;
    private String dataFotoSalva;
    private String nomeRestaurante;
    private String texto;

    /**
     * Constructor
     *
     * @param postPatrocinado
     * @throws JSONException
     */
    public FreePostModel(JSONObject postPatrocinado) throws JSONException {

        // The wrapper must contain a "postPatrocinado" object; otherwise optJSONObject returns
        // null and the next line throws a NullPointerException.
        JSONObject postSponsored = postPatrocinado.optJSONObject("postPatrocinado");
        this.codigo = postSponsored.optInt("codigo");
        try {
            this.texto = Utils.getEncodedString(postSponsored.optString("texto"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.dataPublicacao = postSponsored.optLong("dataPublicacao");
        // dataFotoSalva comes from the wrapper, not the inner post, and is kept as text, while
        // dataPublicacao is a number.
        this.dataFotoSalva = postPatrocinado.optString("dataFotoSalva");

        JSONObject restaurantJson = postPatrocinado.optJSONObject("estabelecimento");
        // Without an "estabelecimento" object, nomeRestaurante stays null; an encoding failure on
        // the name also leaves it null after printing the error.
        if (restaurantJson != null) {
            try {
                this.nomeRestaurante = Utils.getEncodedString(restaurantJson.optString("nome"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reads codigo, texto, dataPublicacao, dataFotoSalva and nomeRestaurante in that order. This
     * matches writeToParcel rather than the field declaration order, so both must change together.
     */
    protected FreePostModel(Parcel in) {
        this.codigo = in.readInt();
        this.texto = in.readString();
        this.dataPublicacao = in.readLong();
        this.dataFotoSalva = in.readString();
        this.nomeRestaurante = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.codigo);
        dest.writeString(this.texto);
        dest.writeLong(this.dataPublicacao);
        dest.writeString(this.dataFotoSalva);
        dest.writeString(this.nomeRestaurante);
    }

    public static final Parcelable.Creator<FreePostModel> CREATOR = new Parcelable.Creator<FreePostModel>() {
        @Override
        public FreePostModel createFromParcel(Parcel source) {
            return new FreePostModel(source);
        }

        @Override
        public FreePostModel[] newArray(int size) {
            return new FreePostModel[size];
        }
    };

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public long getDataPublicacao() {
        return dataPublicacao;
    }

    public void setDataPublicacao(long dataPublicacao) {
        this.dataPublicacao = dataPublicacao;
    }

    public String getDataFotoSalva() {
        return dataFotoSalva;
    }

    public void setDataFotoSalva(String dataFotoSalva) {
        this.dataFotoSalva = dataFotoSalva;
    }

    public String getNomeRestaurante() {
        return nomeRestaurante;
    }

    public void setNomeRestaurante(String nomeRestaurante) {
        this.nomeRestaurante = nomeRestaurante;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }
}

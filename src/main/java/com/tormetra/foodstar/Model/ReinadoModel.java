/*
 * Converts a reinado-type notification into a Parcelable object. All five fields come from
 * key/value pairs in the metaDados array, matched case-insensitively. The two ID fields that are
 * longs use optLong, while the login, the establishment name and one ID are passed through
 * Utils.getEncodedString and kept as Strings. The Parcel constructor and writeToParcel share one
 * fixed field order.
 */
package com.tormetra.foodstar.Model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.tormetra.foodstar.Utils.Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReinadoModel implements Parcelable {
    /**
     * Filled from ID_USUARIO_MUDANCA_REINADO_RELACIONADO; it is 0 when that key is absent or its
     * value cannot be read as a number.
     */
    private long metaIdUsuarioMudancaReinadoRelacionado;
    private String metaLoginUsuarioMudancaReinadoRelacionado;
    private long metaIdEstabelecimento;
    private String metaNomeEstabelecimento;
    /**
     * Unlike the other ID fields, this one is stored as text after Utils.getEncodedString, not
     * parsed as a long.
     */
    private String metaIdUsuarioMudancaReinado;

    /**
     * Construtor para ler o json com as informacoes de uma notificacao do tipo reinado e convete-lo para um modelo do tipo ReinadoModel.
     *
     * @param jsonReinado
     * @param metaDados
     * @throws JSONException
     */
    public ReinadoModel(JSONObject jsonReinado, JSONArray metaDados) throws JSONException {
        //Pegando os meta dados da Notificacao
        if(metaDados != null && metaDados.length() > 0) {
            // Each entry is checked against the five known keys in turn. A repeated key overwrites
            // the earlier value.
            for(int i = 0; i < metaDados.length(); i++) {
                //IdUsuarioMudancaReinadoRelacionado
                if (metaDados.optJSONObject(i).optString("chave").equalsIgnoreCase("ID_USUARIO_MUDANCA_REINADO_RELACIONADO")) {
                    this.metaIdUsuarioMudancaReinadoRelacionado = metaDados.optJSONObject(i).optLong("valor");

                    //LoginUsuarioMudancaReinadoRelacionado
                } else if (metaDados.optJSONObject(i).optString("chave").equalsIgnoreCase("LOGIN_USUARIO_MUDANCA_REINADO_RELACIONADO")) {
                    try {
                        // The encoding failure is caught for this entry only, so this field stays
                        // null while the loop goes on to the next entry.
                        this.metaLoginUsuarioMudancaReinadoRelacionado = Utils.getEncodedString(metaDados.optJSONObject(i).optString("valor"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    //IdEstabelecimento
                } else if (metaDados.optJSONObject(i).optString("chave").equalsIgnoreCase("ID_ESTABELECIMENTO")) {
                    // optLong gives 0 when "valor" is missing or cannot be read as a number.
                    this.metaIdEstabelecimento = metaDados.optJSONObject(i).optLong("valor");

                    //NomeEstabelecimento
                } else if (metaDados.optJSONObject(i).optString("chave").equalsIgnoreCase("NOME_ESTABELECIMENTO")) {
                    try {
                        this.metaNomeEstabelecimento = Utils.getEncodedString(metaDados.optJSONObject(i).optString("valor"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    //IdUsuarioMudancaReinado
                } else if (metaDados.optJSONObject(i).optString("chave").equalsIgnoreCase("ID_USUARIO_MUDANCA_REINADO")) {
                    try {
                        // The value is kept as a String, so a numeric ID arrives here in text
                        // form.
                        this.metaIdUsuarioMudancaReinado = Utils.getEncodedString(metaDados.optJSONObject(i).optString("valor"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    //Chave desconhecida
                } else {
                    // Unknown keys are logged and ignored; they never change any field.
                    Log.d("REINADO NOTIFICATION - CHAVE INCORRETA", metaDados.optJSONObject(i).optString("chave"));
                }
            }
        }
    }


    /**
     * Reads long, String, long, String, String in the same sequence writeToParcel writes them; any
     * reorder must be made in both places.
     */
    protected ReinadoModel(Parcel in) {
        metaIdUsuarioMudancaReinadoRelacionado = in.readLong();
        metaLoginUsuarioMudancaReinadoRelacionado = in.readString();
        metaIdEstabelecimento = in.readLong();
        metaNomeEstabelecimento = in.readString();
        metaIdUsuarioMudancaReinado = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the layout that the Parcel constructor expects.
        dest.writeLong(metaIdUsuarioMudancaReinadoRelacionado);
        dest.writeString(metaLoginUsuarioMudancaReinadoRelacionado);
        dest.writeLong(metaIdEstabelecimento);
        dest.writeString(metaNomeEstabelecimento);
        dest.writeString(metaIdUsuarioMudancaReinado);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getMetaIdUsuarioMudancaReinadoRelacionado() {
        return metaIdUsuarioMudancaReinadoRelacionado;
    }

    public void setMetaIdUsuarioMudancaReinadoRelacionado(long metaIdUsuarioMudancaReinadoRelacionado) {
        this.metaIdUsuarioMudancaReinadoRelacionado = metaIdUsuarioMudancaReinadoRelacionado;
    }

    public String getMetaLoginUsuarioMudancaReinadoRelacionado() {
        return metaLoginUsuarioMudancaReinadoRelacionado;
    }

    public void setMetaLoginUsuarioMudancaReinadoRelacionado(String metaLoginUsuarioMudancaReinadoRelacionado) {
        this.metaLoginUsuarioMudancaReinadoRelacionado = metaLoginUsuarioMudancaReinadoRelacionado;
    }

    public long getMetaIdEstabelecimento() {
        return metaIdEstabelecimento;
    }

    public void setMetaIdEstabelecimento(long metaIdEstabelecimento) {
        this.metaIdEstabelecimento = metaIdEstabelecimento;
    }

    public String getMetaNomeEstabelecimento() {
        return metaNomeEstabelecimento;
    }

    public void setMetaNomeEstabelecimento(String metaNomeEstabelecimento) {
        this.metaNomeEstabelecimento = metaNomeEstabelecimento;
    }

    public String getMetaIdUsuarioMudancaReinado() {
        return metaIdUsuarioMudancaReinado;
    }

    public void setMetaIdUsuarioMudancaReinado(String metaIdUsuarioMudancaReinado) {
        this.metaIdUsuarioMudancaReinado = metaIdUsuarioMudancaReinado;
    }

    /**
     * Android uses this creator to rebuild ReinadoModel instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ReinadoModel> CREATOR = new Parcelable.Creator<ReinadoModel>() {
        @Override
        public ReinadoModel createFromParcel(Parcel in) {
            return new ReinadoModel(in);
        }

        @Override
        public ReinadoModel[] newArray(int size) {
            return new ReinadoModel[size];
        }
    };
}

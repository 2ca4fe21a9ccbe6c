/*
 * Converts a post-type notification into a Parcelable object. Key/value pairs in the metadata
 * array fill three long fields, and the notification's nested "foto" object becomes a PhotoModel.
 * The Parcel constructor and writeToParcel share one fixed field order.
 */
package com.tormetra.foodstar.Model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostNotificationModel implements Parcelable {
    /**
     * The three meta fields are filled only from matching metadata keys; each stays 0 when its key
     * is absent.
     */
    private long metaIdPoster;
    private long metaCodigoFoto;
    private long metaPontosGanhos;
    private PhotoModel photoModel;


    /**
     * Construtor para ler os dados de uma notificacao do tipo post e converte-la em um objeto do tipo PostNotificationModel.
     *
     * @param jsonPostNotification
     * @param metaDados
     * @throws JSONException
     */
    @SuppressLint("LongLogTag")
    public PostNotificationModel(JSONObject jsonPostNotification, JSONArray metaDados) throws JSONException {
        //Pegando os meta dados da Notificacao
        if(metaDados != null && metaDados.length() > 0){
            // Each entry's "chave" is compared case-insensitively. If a key repeats, the later
            // entry overwrites the earlier value.
            for(int i = 0; i < metaDados.length(); i++) {
                //CodigoFoto
                if (metaDados.optJSONObject(i).optString("chave").equalsIgnoreCase("CODIGO_FOTO")) {
                    // optLong gives 0 when "valor" is missing or cannot be read as a number.
                    this.metaCodigoFoto = metaDados.optJSONObject(i).optLong("valor");

                    //IdPoster
                } else if (metaDados.optJSONObject(i).optString("chave").equalsIgnoreCase("ID_POSTER")) {
                    this.metaIdPoster = metaDados.optJSONObject(i).optLong("valor");

                    //PontosGanhos
                } else if (metaDados.optJSONObject(i).optString("chave").equalsIgnoreCase("PONTOS_GANHOS")) {
                    this.metaPontosGanhos = metaDados.optJSONObject(i).optLong("valor");

                    //Chave desconhecida
                } else {
                    // Unrecognised keys are only logged; they do not stop parsing and do not
                    // change any field.
                    Log.d("POST NOTIFICATION - CHAVE INCORRETA", metaDados.optJSONObject(i).optString("chave"));
                }
            }
        }

        //Pegando as informacoes da Foto.
        if (jsonPostNotification.optJSONObject("foto") != null) {
            // photoModel stays null when the notification carries no "foto" object.
            this.photoModel = new PhotoModel(jsonPostNotification.optJSONObject("foto"));
        }
    }

    public long getMetaIdPoster() {
        return metaIdPoster;
    }

    public void setMetaIdPoster(long metaIdPoster) {
        this.metaIdPoster = metaIdPoster;
    }

    public long getMetaCodigoFoto() {
        return metaCodigoFoto;
    }

    public void setMetaCodigoFoto(long metaCodigoFoto) {
        this.metaCodigoFoto = metaCodigoFoto;
    }

    public long getMetaPontosGanhos() {
        return metaPontosGanhos;
    }

    public void setMetaPontosGanhos(long metaPontosGanhos) {
        this.metaPontosGanhos = metaPontosGanhos;
    }

    public PhotoModel getPhotoModel() {
        return photoModel;
    }

    public void setPhotoModel(PhotoModel photoModel) {
        this.photoModel = photoModel;
    }

    /**
     * Reads the three longs and then the photo, mirroring writeToParcel; changing one order
     * without the other corrupts the values read back.
     */
    protected PostNotificationModel(Parcel in) {
        metaIdPoster = in.readLong();
        metaCodigoFoto = in.readLong();
        metaPontosGanhos = in.readLong();
        photoModel = in.readParcelable(PhotoModel.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(metaIdPoster);
        dest.writeLong(metaCodigoFoto);
        dest.writeLong(metaPontosGanhos);
        dest.writeParcelable(photoModel, flags);
    }

    /**
     * Android uses this creator to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<PostNotificationModel> CREATOR = new Parcelable.Creator<PostNotificationModel>() {
        @Override
        public PostNotificationModel createFromParcel(Parcel in) {
            return new PostNotificationModel(in);
        }

        @Override
        public PostNotificationModel[] newArray(int size) {
            return new PostNotificationModel[size];
        }
    };
}

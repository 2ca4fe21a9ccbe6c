/*
 * Builds a like notification from two inputs: a list of key/value metadata entries that describe
 * who liked which photo, and a JSON object that carries the liked photo and the liker's avatar.
 * Known keys are matched case-insensitively and stored in typed fields, and unrecognised keys are
 * only logged. The Parcel constructor and writeToParcel handle the six metadata fields and the two
 * nested Parcelables in one shared order.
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

public class LikeModel implements Parcelable {

    /**
     * Each meta field is filled only when its key appears in metaDados. Otherwise it stays null,
     * or 0 for the two longs.
     */
    private String metaSobrenomeLiker;
    private String metaLoginLiker;
    private String metaPapelLiker;
    private long metaCodigoFoto;
    private String metaNomeLiker;
    private long metaIdLiker;

    /**
     * Both nested models stay null when their JSON object is absent.
     */
    private PhotoModel photoModel;
    private ImageModel imageModel;


    /**
     * metaDados is an array of objects, each with a "chave" name and a "valor" value. jsonObject
     * supplies the nested "foto" and "avatarUsuarioRelacionado" objects and is dereferenced
     * without a null check.
     */
    public LikeModel(JSONObject jsonObject, JSONArray metaDados) throws JSONException {

        // A null or empty metadata array skips parsing, so every meta field keeps its default.
        if (metaDados != null) {
            if (metaDados.length() > 0)
                for (int i = 0; i < metaDados.length(); i++) {
                    // Keys are compared ignoring case, so "nome_liker" matches "NOME_LIKER". If a
                    // key appears twice, the later entry overwrites the earlier one, because the
                    // loop runs in array order.
                    if (metaDados.optJSONObject(i).optString("chave").equalsIgnoreCase("SOBRENOME_LIKER")) {
                        try {
                            metaSobrenomeLiker = Utils.getEncodedString(metaDados.optJSONObject(i).optString("valor"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    } else
                    if (metaDados.optJSONObject(i).optString("chave").equalsIgnoreCase("LOGIN_LIKER")) {
                        try {
                            metaLoginLiker = Utils.getEncodedString(metaDados.optJSONObject(i).optString("valor"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else
                    if (metaDados.optJSONObject(i).optString("chave").equalsIgnoreCase("PAPEL_LIKER")) {
                        try {
                            metaPapelLiker = Utils.getEncodedString(metaDados.optJSONObject(i).optString("valor"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else
                    if (metaDados.optJSONObject(i).optString("chave").equalsIgnoreCase("CODIGO_FOTO")) {
                        // optLong gives 0 when "valor" is missing or not numeric. The same holds
                        // for ID_LIKER below.
                        metaCodigoFoto = metaDados.optJSONObject(i).optLong("valor");
                    } else
                    if (metaDados.optJSONObject(i).optString("chave").equalsIgnoreCase("NOME_LIKER")) {
                        try {
                            metaNomeLiker = Utils.getEncodedString(metaDados.optJSONObject(i).optString("valor"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else
                    if (metaDados.optJSONObject(i).optString("chave").equalsIgnoreCase("ID_LIKER")) {
                        metaIdLiker = metaDados.optJSONObject(i).optLong("valor");
                    } else
                    if (metaDados.optJSONObject(i).optString("chave").equalsIgnoreCase("AVATAR_LIKER")) {
                        // known key, intentionally ignored
                    } else {
                        // Any key outside the handled set, with AVATAR_LIKER excluded, is only
                        // logged at debug level and does not stop the loop.
                        Log.d("LIKE NOTIFICATION - CHAVE INCORRETA", metaDados.optJSONObject(i).optString("chave"));
                    }


                }
        }

        // The photo is built only when "foto" is a JSON object, and it stays null otherwise.
        if (jsonObject.optJSONObject("foto") != null) {
            photoModel = new PhotoModel(jsonObject.optJSONObject("foto"));
        }

        // The liker's avatar is parsed with the ImageModel JSON constructor, so its own field
        // rules apply.
        if (jsonObject.optJSONObject("avatarUsuarioRelacionado") != null) {
            imageModel = new ImageModel(jsonObject.optJSONObject("avatarUsuarioRelacionado"));
        }

    }


    public String getMetaSobrenomeLiker() {
        return metaSobrenomeLiker;
    }

    public void setMetaSobrenomeLiker(String metaSobrenomeLiker) {
        this.metaSobrenomeLiker = metaSobrenomeLiker;
    }

    public String getMetaLoginLiker() {
        return metaLoginLiker;
    }

    public void setMetaLoginLiker(String metaLoginLiker) {
        this.metaLoginLiker = metaLoginLiker;
    }

    public String getMetaPapelLiker() {
        return metaPapelLiker;
    }

    public void setMetaPapelLiker(String metaPapelLiker) {
        this.metaPapelLiker = metaPapelLiker;
    }

    public long getMetaCodigoFoto() {
        return metaCodigoFoto;
    }

    public void setMetaCodigoFoto(long metaCodigoFoto) {
        this.metaCodigoFoto = metaCodigoFoto;
    }

    public String getMetaNomeLiker() {
        return metaNomeLiker;
    }

    public void setMetaNomeLiker(String metaNomeLiker) {
        this.metaNomeLiker = metaNomeLiker;
    }

    public long getMetaIdLiker() {
        return metaIdLiker;
    }

    public void setMetaIdLiker(long metaIdLiker) {
        this.metaIdLiker = metaIdLiker;
    }


    public PhotoModel getPhotoModel() {
        return photoModel;
    }

    public void setPhotoModel(PhotoModel photoModel) {
        this.photoModel = photoModel;
    }

    public ImageModel getImageModel() {
        return imageModel;
    }

    public void setImageModel(ImageModel imageModel) {
        this.imageModel = imageModel;
    }

    /**
     * Reads in the order writeToParcel writes: three strings, a long, a string, a long, then the
     * two nested objects.
     */
    protected LikeModel(Parcel in) {
        metaSobrenomeLiker = in.readString();
        metaLoginLiker = in.readString();
        metaPapelLiker = in.readString();
        metaCodigoFoto = in.readLong();
        metaNomeLiker = in.readString();
        metaIdLiker = in.readLong();
        // readParcelable uses the given class loader to find the concrete class and returns null
        // if null was written.
        photoModel = in.readParcelable(PhotoModel.class.getClassLoader());
        imageModel = in.readParcelable(ImageModel.class.getClassLoader());
    }

    public static final Creator<LikeModel> CREATOR = new Creator<LikeModel>() {
        @Override
        public LikeModel createFromParcel(Parcel in) {
            return new LikeModel(in);
        }

        @Override
        public LikeModel[] newArray(int size) {
            return new LikeModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(metaSobrenomeLiker);
        dest.writeString(metaLoginLiker);
        dest.writeString(metaPapelLiker);
        dest.writeLong(metaCodigoFoto);
        dest.writeString(metaNomeLiker);
        dest.writeLong(metaIdLiker);
        // writeParcelable accepts null and records it, so either nested model can be absent and
        // still read back as null.
        dest.writeParcelable(photoModel, flags);
        dest.writeParcelable(imageModel, flags);
    }
}

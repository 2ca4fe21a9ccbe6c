/*
 * Holds a follower notification: the follower's details arrive as a list of key/value metadata
 * entries, and the related photo and avatar come from the notification object itself. The JSON
 * constructor scans the metadata once and maps each recognised key to a field, then builds the
 * optional PhotoModel and ImageModel. The object travels between components as a Parcelable, and
 * writeToParcel and the Parcel constructor share one field order.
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

/**
 * Model para notificação
 */
public class FollowingModel implements Parcelable {

    private String metaNomeSeguidor;
    private String metaSobrenomeSeguidor;
    private String metaPapelSeguidor;
    /**
     * This is a boxed Long so that it stays null when no ID_SEGUIDOR entry is present; a primitive
     * would read as 0.
     */
    private Long metaIdSeguidor;
    private String metaLoginSeguidor;
    private boolean metaSeguindoSeguidor;
    private PhotoModel photoModel;
    private ImageModel imageModel;

    /**
     * Constructor
     *
     * @param following
     * @throws JSONException
     */
    public FollowingModel(JSONObject following, JSONArray metaData) throws JSONException {

        // A null or empty metaData array skips the scan and leaves every meta field null or false.
        // following is dereferenced below without a check, so it must be non-null.
        if (metaData != null && metaData.length() > 0) {

            // Each entry is an object with "chave" and "valor". Keys match case-insensitively, so
            // "nome_seguidor" also sets metaNomeSeguidor, and if a key repeats, the last entry
            // wins.
            for (int i = 0; i < metaData.length(); i++) {
                if (metaData.optJSONObject(i).optString("chave").equalsIgnoreCase("NOME_SEGUIDOR")) {
                    try {
                        // Text values go through Utils.getEncodedString; an encoding failure is
                        // printed and leaves that field null while the scan continues.
                        this.metaNomeSeguidor = Utils.getEncodedString(metaData.optJSONObject(i)
                                .optString("valor"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if (metaData.optJSONObject(i).optString("chave").equalsIgnoreCase("SOBRENOME_SEGUIDOR")) {
                    try {
                        this.metaSobrenomeSeguidor = Utils.getEncodedString(metaData.optJSONObject(i)
                                .optString("valor"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if (metaData.optJSONObject(i).optString("chave").equalsIgnoreCase("PAPEL_SEGUIDOR")) {
                    try {
                        this.metaPapelSeguidor = Utils.getEncodedString(metaData.optJSONObject(i)
                                .optString("valor"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if (metaData.optJSONObject(i).optString("chave").equalsIgnoreCase("ID_SEGUIDOR")) {
                    // optLong yields 0 when valor is missing or cannot be read as a number, so a
                    // present but unreadable ID becomes 0 rather than null.
                    this.metaIdSeguidor = metaData.optJSONObject(i)
                            .optLong("valor");
                } else if (metaData.optJSONObject(i).optString("chave").equalsIgnoreCase("LOGIN_SEGUIDOR")) {
                    try {
                        this.metaLoginSeguidor = Utils.getEncodedString(metaData.optJSONObject(i)
                                .optString("valor"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if (metaData.optJSONObject(i).optString("chave").equalsIgnoreCase("SEGUINDO_SEGUIDOR")) {
                    // optString turns both a JSON boolean true and the string "true" in any case
                    // into text equal to "true", so either form sets the flag. Anything else,
                    // including a missing valor, gives false.
                    this.metaSeguindoSeguidor = metaData.optJSONObject(i)
                            .optString("valor").equalsIgnoreCase("true");
                } else {
                    // Unrecognised keys are only logged at debug level and are otherwise ignored.
                    Log.d("POST NOTIFICATION - CHAVE INCORRETA", metaData.optJSONObject(i)
                            .optString("chave"));
                }
            }
        }

        // The photo and avatar are built only when their keys hold JSON objects; otherwise the
        // fields stay null.
        if (following.optJSONObject("foto") != null) {
            photoModel = new PhotoModel(following.optJSONObject("foto"));
        }

        if (following.optJSONObject("avatarUsuarioRelacionado") != null) {
            imageModel = new ImageModel(following.optJSONObject("avatarUsuarioRelacionado"));
        }

    }

    public String getMetaNomeSeguidor() {
        return metaNomeSeguidor;
    }

    public void setMetaNomeSeguidor(String metaNomeSeguidor) {
        this.metaNomeSeguidor = metaNomeSeguidor;
    }

    public String getMetaSobrenomeSeguidor() {
        return metaSobrenomeSeguidor;
    }

    public void setMetaSobrenomeSeguidor(String metaSobrenomeSeguidor) {
        this.metaSobrenomeSeguidor = metaSobrenomeSeguidor;
    }

    public String getMetaPapelSeguidor() {
        return metaPapelSeguidor;
    }

    public void setMetaPapelSeguidor(String metaPapelSeguidor) {
        this.metaPapelSeguidor = metaPapelSeguidor;
    }

    public Long getMetaIdSeguidor() {
        return metaIdSeguidor;
    }

    public void setMetaIdSeguidor(Long metaIdSeguidor) {
        this.metaIdSeguidor = metaIdSeguidor;
    }

    public String getMetaLoginSeguidor() {
        return metaLoginSeguidor;
    }

    public void setMetaLoginSeguidor(String metaLoginSeguidor) {
        this.metaLoginSeguidor = metaLoginSeguidor;
    }

    public boolean isMetaSeguindoSeguidor() {
        return metaSeguindoSeguidor;
    }

    public void setMetaSeguindoSeguidor(boolean metaSeguindoSeguidor) {
        this.metaSeguindoSeguidor = metaSeguindoSeguidor;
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
     * Reads back exactly the sequence written by writeToParcel. readValue restores a null
     * metaIdSeguidor, and readParcelable uses each class's loader to rebuild the nested models.
     */
    protected FollowingModel(Parcel in) {
        this.metaNomeSeguidor = in.readString();
        this.metaSobrenomeSeguidor = in.readString();
        this.metaPapelSeguidor = in.readString();
        this.metaIdSeguidor = (Long) in.readValue(Long.class.getClassLoader());
        this.metaLoginSeguidor = in.readString();
        this.metaSeguindoSeguidor = in.readByte() != 0;
        this.photoModel = in.readParcelable(PhotoModel.class.getClassLoader());
        this.imageModel = in.readParcelable(ImageModel.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.metaNomeSeguidor);
        dest.writeString(this.metaSobrenomeSeguidor);
        dest.writeString(this.metaPapelSeguidor);
        // writeValue is used rather than writeLong so that a null boxed ID survives the round
        // trip. writeParcelable likewise records a null photo or avatar model.
        dest.writeValue(this.metaIdSeguidor);
        dest.writeString(this.metaLoginSeguidor);
        dest.writeByte(this.metaSeguindoSeguidor ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.photoModel, flags);
        dest.writeParcelable(this.imageModel, flags);
    }

    /**
     * Lets the platform recreate instances and empty arrays when unparcelling.
     */
    public static final Parcelable.Creator<FollowingModel> CREATOR = new Parcelable.Creator<FollowingModel>() {
        @Override
        public FollowingModel createFromParcel(Parcel source) {
            return new FollowingModel(source);
        }

        @Override
        public FollowingModel[] newArray(int size) {
            return new FollowingModel[size];
        }
    };
}

/*
 * Holds the metadata of one stored image (name, content type, three resolution keys and URLs,
 * creation time) and moves it between a server JSON object, getters and setters, and an Android
 * Parcel. The JSON constructor fills each string field through Utils, and the Parcel constructor
 * and writeToParcel rebuild or flatten the same fields in one fixed order. Fields not found in the
 * JSON keep their Java defaults, except dataCriacao, which starts at the object's construction
 * time.
 */
package com.tormetra.foodstar.Model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.tormetra.foodstar.Utils.Utils;

import java.io.UnsupportedEncodingException;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageModel implements Parcelable {
    private long id;
    private String nome;
    private String contentType;
    private String highResKey;
    private String mediumResKey;
    private String lowResKey;
    /**
     * Defaults to the current time when the object is built, so an instance whose JSON has no
     * usable dataCriacao still holds a non-null date.
     */
    private DateTime dataCriacao = new DateTime();
    private String highResUrl;
    private String mediumResUrl;
    public String lowResUrl;

    public ImageModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: long id, five strings, the date
     * string, then three URL strings. Changing the order on one side only would shift every later
     * field.
     */
    protected ImageModel(Parcel in) {
        id = in.readLong();
        nome = in.readString();
        contentType = in.readString();
        highResKey = in.readString();
        mediumResKey = in.readString();
        lowResKey = in.readString();
        // Reads back the ISO-8601 text that writeToParcel produced with DateTime.toString(), so
        // the instant round-trips through the Parcel.
        dataCriacao = DateTime.parse(in.readString());
        highResUrl = in.readString();
        mediumResUrl = in.readString();
        lowResUrl = in.readString();
    }

    public static final Creator<ImageModel> CREATOR = new Creator<ImageModel>() {
        @Override
        public ImageModel createFromParcel(Parcel in) {
            return new ImageModel(in);
        }

        @Override
        public ImageModel[] newArray(int size) {
            return new ImageModel[size];
        }
    };

    /**
     * Each string field is passed through Utils, and each has its own try block. An
     * UnsupportedEncodingException only prints a stack trace and leaves that one field null, while
     * the other fields are still read.
     */
    public ImageModel(JSONObject jsonObject) throws JSONException {
        String TAG = "";

        if (jsonObject == null) {
            Log.w(TAG, "ImageModel: ");
        }

        // optLong returns 0 when "id" is missing or not numeric.
        id = jsonObject.optLong("id");

        try {
            // The name goes through Utils.removeImageType instead of getEncodedString, unlike
            // every other string field here.
            nome = Utils.removeImageType(jsonObject.optString("nome"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            contentType = Utils.getEncodedString(jsonObject.optString("contentType"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            highResKey = Utils.getEncodedString(jsonObject.optString("highResKey"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            mediumResKey = Utils.getEncodedString(jsonObject.optString("mediumResKey"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            mediumResUrl = Utils.getEncodedString(jsonObject.optString("mediumResUrl"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            lowResKey = Utils.getEncodedString(jsonObject.optString("lowResKey"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Takes only the first ten characters as Unix seconds, and only when the text is longer
        // than ten characters. Example: "1500000000123" becomes "1500000000", then 1500000000 *
        // 1000 ms. A value of ten characters or fewer leaves the construction-time default.
        // Long.valueOf throws NumberFormatException if those ten characters are not digits.
        try {
            String unixString = Utils.getEncodedString(jsonObject.optString("dataCriacao"));
            if (unixString.length() > 10) {
                Long unix = Long.valueOf(unixString.substring(0, 10));
                dataCriacao = new DateTime(unix * 1000);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            highResUrl = Utils.getEncodedString(jsonObject.optString("highResUrl"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            lowResUrl = Utils.getEncodedString(jsonObject.optString("lowResUrl"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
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

    public String getLowResKey() {
        return lowResKey;
    }

    public void setLowResKey(String lowResKey) {
        this.lowResKey = lowResKey;
    }

    public DateTime getDataCriacao() {
        return dataCriacao;
    }

    public void setDataCriacao(DateTime dataCriacao) {
        this.dataCriacao = dataCriacao;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(nome);
        dest.writeString(contentType);
        dest.writeString(highResKey);
        dest.writeString(mediumResKey);
        dest.writeString(lowResKey);
        // dataCriacao must be non-null here, because toString() is called on it. The text written
        // is what the Parcel constructor parses.
        dest.writeString(dataCriacao.toString());
        dest.writeString(highResUrl);
        dest.writeString(mediumResUrl);
        dest.writeString(lowResUrl);
    }
}

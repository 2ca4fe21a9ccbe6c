/*
 * Holds a photo id and a flag for whether its tables are empty, parsed from JSON or carried
 * through a Parcel as an int followed by one byte.
 */
package com.tormetra.foodstar.Model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TablePhotoModel implements Parcelable {

    private int id;
    private boolean mesasVazias;

    /**
     * The boolean travels as a byte: writeToParcel writes 1 or 0, and any non-zero byte reads back
     * as true.
     */
    protected TablePhotoModel(Parcel in) {
        id = in.readInt();
        mesasVazias = in.readByte() != 0;
    }

    /**
     * Missing keys give id 0 and mesasVazias false.
     */
    public TablePhotoModel(JSONObject jsonObject) throws JSONException {

        this.id = jsonObject.optInt("id");
        this.mesasVazias = jsonObject.optBoolean("mesasVazias");

    }

    public static final Creator<TablePhotoModel> CREATOR = new Creator<TablePhotoModel>() {
        @Override
        public TablePhotoModel createFromParcel(Parcel in) {
            return new TablePhotoModel(in);
        }

        @Override
        public TablePhotoModel[] newArray(int size) {
            return new TablePhotoModel[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean getMesasVazias() {
        return mesasVazias;
    }

    public void setMesasVazias(boolean mesasVazias) {
        this.mesasVazias = mesasVazias;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeByte((byte) (mesasVazias ? 1 : 0));
    }
}

/*
 * Groups three lists of RecommendationModel objects and passes them between components as a
 * Parcelable. Each list is written as a presence byte followed, when non-null, by its contents.
 * The Parcel constructor reads the three lists in the same order, so null and empty lists both
 * survive a round trip unchanged.
 */
package com.tormetra.foodstar.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TipsModel implements Parcelable {

    private ArrayList<RecommendationModel> pedir;
    private ArrayList<RecommendationModel> porque;
    private ArrayList<RecommendationModel> anote;

    /**
     * Keeps the given list references themselves, so later changes to those lists show through the
     * getters. Any argument may be null.
     */
    public TipsModel(ArrayList<RecommendationModel> pedir, ArrayList<RecommendationModel> porque, ArrayList<RecommendationModel> anote) {
        this.pedir = pedir;
        this.porque = porque;
        this.anote = anote;
    }

    public ArrayList<RecommendationModel> getPedir() {
        return pedir;
    }

    public void setPedir(ArrayList<RecommendationModel> pedir) {
        this.pedir = pedir;
    }

    public ArrayList<RecommendationModel> getPorque() {
        return porque;
    }

    public void setPorque(ArrayList<RecommendationModel> porque) {
        this.porque = porque;
    }

    public ArrayList<RecommendationModel> getAnote() {
        return anote;
    }

    public void setAnote(ArrayList<RecommendationModel> anote) {
        this.anote = anote;
    }

    /**
     * Returns the same static CREATOR instance declared below.
     */
    public static Creator<TipsModel> getCREATOR() {
        return CREATOR;
    }

    /**
     * For each list, a byte of 0x01 means a list follows and any other value means it was null.
     * readList uses RecommendationModel's class loader for the elements.
     */
    protected TipsModel(Parcel in) {
        if (in.readByte() == 0x01) {
            pedir = new ArrayList<RecommendationModel>();
            in.readList(pedir, RecommendationModel.class.getClassLoader());
        } else {
            pedir = null;
        }
        if (in.readByte() == 0x01) {
            porque = new ArrayList<RecommendationModel>();
            in.readList(porque, RecommendationModel.class.getClassLoader());
        } else {
            porque = null;
        }
        if (in.readByte() == 0x01) {
            anote = new ArrayList<RecommendationModel>();
            in.readList(anote, RecommendationModel.class.getClassLoader());
        } else {
            anote = null;
        }
    }

    public static final Creator<TipsModel> CREATOR = new Creator<TipsModel>() {
        @Override
        public TipsModel createFromParcel(Parcel in) {
            return new TipsModel(in);
        }

        @Override
        public TipsModel[] newArray(int size) {
            return new TipsModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is pedir, porque, anote, and the Parcel constructor expects exactly this
        // sequence of presence bytes and lists.
        if (pedir == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(pedir);
        }
        if (porque == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(porque);
        }
        if (anote == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(anote);
        }
    }
}

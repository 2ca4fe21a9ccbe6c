package com.tormetra.foodstar.Model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One of today's opening intervals of an establishment ("horarioFuncionamentoHoje"), with start
 * and end as HHMM integers: 1130 is 11:30, and an end lower than the start means the interval
 * runs past midnight (RestaurantModel.isOpen). It travels in RestaurantModel's Parcel list.
 */
public class OperationTimeModel implements Parcelable {

    private int horaInicio;
    private int horaFim;

    public OperationTimeModel(JSONObject jsonObject) {
        this.horaInicio = jsonObject.optInt("horaInicio");
        this.horaFim = jsonObject.optInt("horaFim");
    }

    public int getHoraInicio() {
        return horaInicio;
    }

    public int getHoraFim() {
        return horaFim;
    }

    //--------------------------------- Parcelable ------------------------------------

    protected OperationTimeModel(Parcel in) {
        horaInicio = in.readInt();
        horaFim = in.readInt();
    }

    public static final Creator<OperationTimeModel> CREATOR = new Creator<OperationTimeModel>() {
        @Override
        public OperationTimeModel createFromParcel(Parcel in) {
            return new OperationTimeModel(in);
        }

        @Override
        public OperationTimeModel[] newArray(int size) {
            return new OperationTimeModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(horaInicio);
        dest.writeInt(horaFim);
    }
}

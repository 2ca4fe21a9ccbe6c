/*
 * Holds a requested table reservation, filled from JSON or from a Parcel. Day, time, party size
 * and table number are kept as text, and the restaurant code and id as ints. The Parcel
 * constructor reads the six fields in the same order writeToParcel writes them, so the two must
 * change together.
 */
package com.tormetra.foodstar.Model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TableReservationModel implements Parcelable {

    /**
     * These fields have package access, so other classes in this package can read them without the
     * getters.
     */
    String diaDesejado;
    String horaDesejada;
    String numeroPessoas;
    String numeroMesa;
    int codigoRestaurante;
    int id;

    /**
     * getCodigo and setCodigo act on codigoRestaurante; there is no separate codigo field.
     */
    public int getCodigo() {
        return codigoRestaurante;
    }

    public void setCodigo(int codigo) {
        this.codigoRestaurante = codigo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDiaDesejado() {
        return diaDesejado;
    }

    public void setDiaDesejado(String diaDesejado) {
        this.diaDesejado = diaDesejado;
    }

    public String getHoraDesejada() {
        return horaDesejada;
    }

    public void setHoraDesejada(String horaDesejada) {
        this.horaDesejada = horaDesejada;
    }

    public String getNumeroPessoas() {
        return numeroPessoas;
    }

    public void setNumeroPessoas(String numeroPessoas) {
        this.numeroPessoas = numeroPessoas;
    }

    public String getNumeroMesa() {
        return numeroMesa;
    }

    public void setNumeroMesa(String numeroMesa) {
        this.numeroMesa = numeroMesa;
    }

    /**
     * Absent keys become "" for the four text fields and 0 for codigoRestaurante and id. Nothing
     * is validated or converted, so a party size stays text such as "4".
     */
    public TableReservationModel(JSONObject jsonObject) throws JSONException {

        this.diaDesejado = jsonObject.optString("diaDesejado");
        this.horaDesejada = jsonObject.optString("horaDesejada");
        this.numeroPessoas = jsonObject.optString("numeroPessoas");
        this.numeroMesa = jsonObject.optString("numeroMesa");
        this.codigoRestaurante = jsonObject.optInt("codigoRestaurante");
        this.id = jsonObject.optInt("id");
    }

    /**
     * Strings come first, then the two ints, matching writeToParcel. Swapping any two reads would
     * shift every value after them.
     */
    protected TableReservationModel(Parcel in) {
        diaDesejado = in.readString();
        horaDesejada = in.readString();
        numeroPessoas = in.readString();
        numeroMesa = in.readString();
        codigoRestaurante = in.readInt();
        id = in.readInt();
    }

    public static final Creator<TableReservationModel> CREATOR = new Creator<TableReservationModel>() {
        @Override
        public TableReservationModel createFromParcel(Parcel in) {
            return new TableReservationModel(in);
        }

        @Override
        public TableReservationModel[] newArray(int size) {
            return new TableReservationModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(diaDesejado);
        dest.writeString(horaDesejada);
        dest.writeString(numeroPessoas);
        dest.writeString(numeroMesa);
        dest.writeInt(codigoRestaurante);
        dest.writeInt(id);
    }
}

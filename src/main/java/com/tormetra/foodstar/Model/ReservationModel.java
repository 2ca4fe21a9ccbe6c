/*
 * Holds one restaurant reservation and carries it between Android components as a Parcelable.
 * Three constructors fill the same fields from different sources: a reservation JSON object with a
 * nested restaurant, a notification's metadata list plus an extras object, or a Parcel written by
 * writeToParcel. After construction the fields are only read or replaced through getters and
 * setters, with no validation. The Parcel constructor and writeToParcel share one fixed field
 * order, so adding or reordering a field means changing both together.
 */
package com.tormetra.foodstar.Model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.tormetra.foodstar.Utils.Utils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservationModel implements Parcelable {


    private String metaNomeRestaurante;
    private String metaCodigoRestaurante;
    private String metaNumPessoas;
    private String metaHorarioReserva;
    private String metaDataReserva;
    private String metaNumMesa;
    private String Status;
    private Long metaCodigoReserva;
    private PhotoModel photoModel;
    private ImageModel imageModel;

    /**
     * Gson converts the nested "restaurante" object into a RestaurantModel, and only its name and
     * code are kept. That key must hold an object, because its toString is called directly. Absent
     * top-level keys fall back to org.json defaults: the strings become "" and the confirmation
     * code becomes 0, never null.
     */
    public ReservationModel(JSONObject jsonObject) throws JSONException {

        Gson gson = new Gson();
        RestaurantModel restaurantModel = new RestaurantModel();
        restaurantModel = gson.fromJson(jsonObject.optJSONObject("restaurante").toString(), RestaurantModel.class);

        this.metaNomeRestaurante = restaurantModel.getNome();
        // String.valueOf stores the restaurant code as text, so the field stays a String whatever
        // getCodigo returns.
        this.metaCodigoRestaurante = String.valueOf(restaurantModel.getCodigo());
        this.metaNumPessoas = jsonObject.optString("numeroPessoas");
        this.metaHorarioReserva = jsonObject.optString("hora");
        this.metaNumMesa = jsonObject.optString("mesas");
        this.metaCodigoReserva = jsonObject.optLong("codigoConfirmacao");
        this.metaDataReserva = jsonObject.optString("data");
        this.Status = jsonObject.optString("status");

    }

    /**
     * Each metadata entry is matched on its key ignoring case, and its value is copied into one
     * field. Fields whose key never appears stay null, and metaNumMesa is not set by this
     * constructor. If a key appears twice, the later entry wins because the loop simply overwrites
     * the field.
     */
    public ReservationModel(JSONObject extras, JSONArray metaDados) throws JSONException {



        // Metadata arrives as a list of "chave"/"valor" pairs
        if (metaDados != null && metaDados.length() > 0){



        // Each element must be a JSON object, since the result of optJSONObject(i) is dereferenced
        // at once.
        for (int i = 0; i < metaDados.length(); i ++){

            if (metaDados.optJSONObject(i).optString("chave").equalsIgnoreCase("NOME_RESTAURANTE_RESERVA")){


                try {
                    // Text values pass through Utils.getEncodedString. If that throws
                    // UnsupportedEncodingException, the trace is printed and the field keeps its
                    // previous value, which is null for a first occurrence.
                    this.metaNomeRestaurante = Utils.getEncodedString(metaDados.optJSONObject(i).optString("valor"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
            else if (metaDados.optJSONObject(i).optString("chave").equalsIgnoreCase("CODIGO_RESTAURANTE_RESERVA")){

                try {
                    this.metaCodigoRestaurante = Utils.getEncodedString(metaDados.optJSONObject(i).optString("valor"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
            else if(metaDados.optJSONObject(i).optString("chave").equalsIgnoreCase("NUMERO_PESSOAS_RESERVA")){

                // The party size is copied as-is, without the getEncodedString step that the text
                // fields get.
                this.metaNumPessoas = metaDados.optJSONObject(i).optString("valor");

            }
            else if (metaDados.optJSONObject(i).optString("chave").equalsIgnoreCase("HORA_RESERVA")){


                try {
                    this.metaHorarioReserva = Utils.getEncodedString(metaDados.optJSONObject(i).optString("valor"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
            else if (metaDados.optJSONObject(i).optString("chave").equalsIgnoreCase("CODIGO_RESERVA")){

                // optLong gives 0 for a missing or non-numeric value, while a numeric string such
                // as "1234" still yields 1234.
                this.metaCodigoReserva = metaDados.optJSONObject(i).optLong("valor");

            }
            else if (metaDados.optJSONObject(i).optString("chave").equalsIgnoreCase("STATUS")){

                try {
                    this.Status = Utils.getEncodedString(metaDados.optJSONObject(i).optString("valor"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
            else if (metaDados.optJSONObject(i).optString("chave").equalsIgnoreCase("DATA_RESERVA")){

                try {
                    this.metaDataReserva = Utils.getEncodedString(metaDados.optJSONObject(i).optString("valor"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            } else if (metaDados.optJSONObject(i).optString("chave").equalsIgnoreCase("NOME_RESTAURANTE_RESERVA")){

                try {
                    this.metaNomeRestaurante = Utils.getEncodedString(metaDados.optJSONObject(i).optString("valor"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
            else {

                // Unrecognised keys are only logged at debug level, so they do not stop the loop.
                Log.d("RESERVATION NOTIFICATION - CHAVE INCORRETA", metaDados.optJSONObject(i).optString("chave"));

            }
        }

        }

        // The extras object must not be null, because it is read even when metaDados is empty. The
        // photo and the avatar are optional and stay null when absent.
        if (extras.optJSONObject("foto") != null)
            this.photoModel = new PhotoModel(extras.optJSONObject("foto"));

        if (extras.optJSONObject("avatarUsuarioRelacionado") != null)
            this.imageModel = new ImageModel(extras.optJSONObject("avatarUsuarioRelacionado"));

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. readValue restores a null
     * reservation code as null, because writeValue records each value's type.
     */
    public ReservationModel(Parcel in) {
        metaNomeRestaurante = in.readString();
        metaCodigoRestaurante = in.readString();
        metaNumPessoas = in.readString();
        metaHorarioReserva = in.readString();
        metaDataReserva = in.readString();
        metaNumMesa = in.readString();
        Status = in.readString();
        metaCodigoReserva = (Long) in.readValue(Long.class.getClassLoader());
        photoModel = in.readParcelable(PhotoModel.class.getClassLoader());
        imageModel = in.readParcelable(ImageModel.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray only allocates an empty array
     * of the requested length.
     */
    public static final Creator<ReservationModel> CREATOR = new Creator<ReservationModel>() {
        @Override
        public ReservationModel createFromParcel(Parcel in) {
            return new ReservationModel(in);
        }

        @Override
        public ReservationModel[] newArray(int size) {
            return new ReservationModel[size];
        }
    };

    public String getMetaNomeRestaurante() {
        return metaNomeRestaurante;
    }

    public void setMetaNomeRestaurante(String metaNomeRestaurante) {
        this.metaNomeRestaurante = metaNomeRestaurante;
    }

    public String getMetaCodigoRestaurante() {
        return metaCodigoRestaurante;
    }

    public void setMetaCodigoRestaurante(String metaCodigoRestaurante) {
        this.metaCodigoRestaurante = metaCodigoRestaurante;
    }

    public String getMetaNumPessoas() {
        return metaNumPessoas;
    }

    public void setMetaNumPessoas(String metaNumPessoas) {
        this.metaNumPessoas = metaNumPessoas;
    }

    public String getMetaHorarioReserva() {
        return metaHorarioReserva;
    }

    public void setMetaHorarioReserva(String metaHorarioReserva) {
        this.metaHorarioReserva = metaHorarioReserva;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public Long getMetaCodigoReserva() {
        return metaCodigoReserva;
    }

    public void setMetaCodigoReserva(Long metaCodigoReserva) {
        this.metaCodigoReserva = metaCodigoReserva;
    }

    public String getMetaDataReserva() {
        return metaDataReserva;
    }

    public void setMetaDataReserva(String metaDataReserva) {
        this.metaDataReserva = metaDataReserva;
    }

    public String getMetaNumMesa() {
        return metaNumMesa;
    }

    public void setMetaNumMesa(String metaNumMesa) {
        this.metaNumMesa = metaNumMesa;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(metaNomeRestaurante);
        dest.writeString(metaCodigoRestaurante);
        dest.writeString(metaNumPessoas);
        dest.writeString(metaHorarioReserva);
        dest.writeString(metaDataReserva);
        dest.writeString(metaNumMesa);
        dest.writeString(Status);
        // writeValue is used rather than writeLong, so a null code can be written and read back as
        // null.
        dest.writeValue(metaCodigoReserva);
        // writeParcelable accepts a null photoModel or imageModel, and readParcelable turns it
        // back into null.
        dest.writeParcelable(photoModel, flags);
        dest.writeParcelable(imageModel, flags);
    }
}

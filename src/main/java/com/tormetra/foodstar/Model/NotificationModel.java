/*
 * Builds one notification entry from a server JSON object and carries it between Android
 * components as a Parcelable. The JSON constructor fills the common fields first. It then reads
 * the type string and builds at most one type-specific model from the same object plus its
 * "metadados" array, leaving the others null. writeToParcel and the Parcel constructor must handle
 * the fields in the same order, because CREATOR rebuilds instances through that constructor. The
 * ownership flag is not read from JSON; callers set it afterwards through its setter.
 */
package com.tormetra.foodstar.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormetra.foodstar.Utils.Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationModel implements Parcelable {

    /**
     * Defaults to false after JSON parsing and only setMyNotification changes it; it is the first
     * value parceled, stored as a single byte.
     */
    private boolean isMyNotification;
    private long id;
    private long codigo;
    private UserModel userModel;
    private String dataEnvio;
    private long idEntidadeRealcionada;
    private String tipo;
    /**
     * After JSON parsing the five typed models are mutually exclusive: the type switch assigns at
     * most one, and a type it does not recognise leaves all of them null.
     */
    private LikeModel likeModel;
    private FollowingModel followingModel;
    private ReservationModel reservationModel;
    private PostNotificationModel postNotificationModel;
    private ReinadoModel reinadoModel;
    private ImageModel avatarUsuarioRelacionado;
    private PhotoModel photoModel;

/**
 * createFromParcel delegates to the protected Parcel constructor, so the read order there decides
 * what comes back.
 */
public static final Parcelable.Creator<NotificationModel> CREATOR = new Parcelable.Creator<NotificationModel>() {
@Override
public NotificationModel createFromParcel(Parcel in) {
    return new NotificationModel(in);
}

@Override
public NotificationModel[] newArray(int size) {
        return new NotificationModel[size];
        }
        };

       /**
        * Fields missing from the JSON fall back to the opt* defaults: 0 for ids and null for
        * nested objects.
        */
       public  NotificationModel (JSONObject jsonObject) throws JSONException{

            id = jsonObject.optLong("id");
            codigo = jsonObject.optLong("codigo");
            // The nested user is built only when "usuario" holds a JSON object; otherwise
            // userModel stays null, so callers must check it.
            if(jsonObject.optJSONObject("usuario") != null){
                userModel = new UserModel(jsonObject.optJSONObject("usuario"));
            }

            // An UnsupportedEncodingException is printed and swallowed, which leaves dataEnvio
            // null instead of aborting the whole notification.
            try {
                dataEnvio = Utils.getEncodedString(jsonObject.optString("dataEnvio"));
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }
            idEntidadeRealcionada = jsonObject.optLong("idEntidadeRealcionada");


            try {
                tipo = Utils.getEncodedString(jsonObject.optString("tipo"));
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }

            // optJSONObject returns null both when the key is absent and when its value is not an
            // object, so either case leaves the avatar null.
            final JSONObject itemJson = jsonObject.optJSONObject("avatarUsuarioRelacionado");

            if (itemJson != null) {
                avatarUsuarioRelacionado = new ImageModel(itemJson);
            }

            // Matching is exact and case-sensitive. For example, "LIKE" builds only likeModel,
            // while "like" or an unknown value builds none. Each branch hands its model the whole
            // notification object plus the "metadados" array, which is null when that key is
            // missing.
            if(tipo.equals("RESERVA_FEITA") || tipo.equals("RESERVA_LEMBRETE_UM_DIA") || tipo.equals("RESERVA_CANCELADA")){
                //Retorna apenas uma reserva
               reservationModel = new ReservationModel(jsonObject, jsonObject.optJSONArray("metadados"));
            }else if(tipo.equals("LIKE")){
                likeModel = new LikeModel(jsonObject, jsonObject.optJSONArray("metadados"));
            }else if(tipo.equals("FOLLOW")){
                followingModel = new FollowingModel(jsonObject, jsonObject.optJSONArray("metadados"));
            }else if(tipo.equals("GANHOU_REINADO") || tipo.equals("PERDEU_REINADO")){
                reinadoModel = new ReinadoModel(jsonObject, jsonObject.optJSONArray("metadados"));
            }else if(tipo.equals("POST")){
                postNotificationModel = new PostNotificationModel(jsonObject, jsonObject.optJSONArray("metadados"));
            }


           // The photo is parsed independently of the type switch, so a notification of any type
           // can carry one.
           JSONObject fotoJSONObject = jsonObject.optJSONObject("foto");
           if(fotoJSONObject != null){
               photoModel = new PhotoModel(fotoJSONObject);
           }


        }

    public boolean isMyNotification() {
        return isMyNotification;
    }

    public void setMyNotification(boolean myNotification) {
        isMyNotification = myNotification;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCodigo() {
        return codigo;
    }

    public void setCodigo(long codigo) {
        this.codigo = codigo;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }

    public String getDataEnvio() {
        return dataEnvio;
    }

    public void setDataEnvio(String dataEnvio) {
        this.dataEnvio = dataEnvio;
    }

    public long getIdEntidadeRealcionada() {
        return idEntidadeRealcionada;
    }

    public void setIdEntidadeRealcionada(long idEntidadeRealcionada) {
        this.idEntidadeRealcionada = idEntidadeRealcionada;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public LikeModel getLikeModel() {
        return likeModel;
    }

    public void setLikeModel(LikeModel likeModel) {
        this.likeModel = likeModel;
    }

    public FollowingModel getFollowingModel() {
        return followingModel;
    }

    public void setFollowingModel(FollowingModel followingModel) {
        this.followingModel = followingModel;
    }

    public ReservationModel getReservationModel() {
        return reservationModel;
    }

    public void setReservationModel(ReservationModel reservationModel) {
        this.reservationModel = reservationModel;
    }

     public PostNotificationModel getPostNotificationModel() {
            return postNotificationModel;
     }

    public void setPostNotificationModel(PostNotificationModel postNotificationModel) {
            this.postNotificationModel = postNotificationModel;
     }

     public ReinadoModel getReinadoModel() {
            return reinadoModel;
     }

    public void setReinadoModel(ReinadoModel reinadoModel) {
            this.reinadoModel = reinadoModel;
     }

    public ImageModel getAvatarUsuarioRelacionado() {
        return avatarUsuarioRelacionado;
    }

    public void setAvatarUsuarioRelacionado(ImageModel avatarUsuarioRelacionado) {
        this.avatarUsuarioRelacionado = avatarUsuarioRelacionado;
    }

    public PhotoModel getPhotoModel() {
        return photoModel;
    }

    public void setPhotoModel(PhotoModel photoModel) {
        this.photoModel = photoModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each field's position in the Parcel is fixed by this sequence. Adding, removing or
     * reordering a write without the same change in the Parcel constructor shifts every later
     * read. Nested models go through writeValue, which writes a type tag so that null entries come
     * back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is stored as a byte of 1 or 0 and read back as true for any non-zero byte.
        dest.writeByte((byte) (isMyNotification ? 1 : 0));
        dest.writeLong(id);
        dest.writeLong(codigo);
        dest.writeValue(userModel);
        dest.writeString(dataEnvio);
        dest.writeLong(idEntidadeRealcionada);
        dest.writeString(tipo);
        dest.writeValue(likeModel);
        dest.writeValue(followingModel);
        dest.writeValue(reservationModel);
        dest.writeValue(reinadoModel);
        dest.writeValue(postNotificationModel);
        dest.writeValue(avatarUsuarioRelacionado);
        dest.writeValue(photoModel);
    }

/**
 * Reads must mirror writeToParcel exactly. reinadoModel comes before postNotificationModel on both
 * sides, even though the fields are declared the other way round.
 */
protected NotificationModel(Parcel in) {
    isMyNotification = in.readByte() != 0;
    id = in.readLong();
    codigo = in.readLong();
    userModel = (UserModel) in.readValue(UserModel.class.getClassLoader());
    dataEnvio = in.readString();
    idEntidadeRealcionada = in.readLong();
    tipo = in.readString();
    likeModel = (LikeModel) in.readValue(LikeModel.class.getClassLoader());
    followingModel = (FollowingModel) in.readValue(FollowingModel.class.getClassLoader());
    reservationModel = (ReservationModel) in.readValue(ReservationModel.class.getClassLoader());
    reinadoModel = (ReinadoModel) in.readValue(ReinadoModel.class.getClassLoader());
    postNotificationModel = (PostNotificationModel) in.readValue(PostNotificationModel.class.getClassLoader());
    // A ClassCastException here is printed and swallowed, so the avatar stays null while the rest
    // of the instance is kept.
    try {
        avatarUsuarioRelacionado = (ImageModel) in.readValue(ImageModel.class.getClassLoader());
    }catch (ClassCastException e){
        e.printStackTrace();
    }
    try {
        photoModel = (PhotoModel) in.readValue(PhotoModel.class.getClassLoader());
    }catch (ClassCastException e){
        e.printStackTrace();
    }

}

}

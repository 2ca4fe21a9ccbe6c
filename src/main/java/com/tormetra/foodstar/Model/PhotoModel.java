/*
 * Holds one photo record parsed from a server JSON object and moves it between Android components
 * as a Parcelable. The record carries counters, the viewer's flags and optional nested menu item,
 * user, image and establishment models. The JSON constructor reads every key with opt* accessors,
 * so absent keys become 0, false or null instead of throwing, and text fields pass through
 * Utils.getEncodedString. The two like counters come from different places in the JSON.
 * writeToParcel and the Parcel constructor must process the fields in the same order for CREATOR
 * to rebuild an equal instance.
 */
package com.tormetra.foodstar.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormetra.foodstar.Utils.Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoModel implements Parcelable{

    private long codigoItemMenu;
    private int totalQuero;
    /**
     * Each nested model field stays null unless its matching key holds a JSON object.
     */
    private ItemMenuModel itemMenuModel;
    private String nomeEstabelecimento;
    private String titulo;
    private UserModel userModel;
    private boolean fotoAdmin;
    private int totalJaProvei;
    private long codigoGuiaEstabelecimento;
    /**
     * Kept as the encoded text of "exibeModal" rather than parsed into a boolean.
     */
    private String exibeModal;
    private String legenda;
    private boolean usuarioDeuLike;
    private long codigoUsuario;
    private long id;
    private int totalFavorito;
    private long codigo;
    /**
     * Like count taken from the nested "fotoComMaisLike" object; it stays 0 when that object is
     * absent.
     */
    private int numeroLikes;
    /**
     * Like count taken from the top-level "numeroLikes" key of the same JSON.
     */
    private int numeroLikesNotification;
    private long codigoEstabelecimento;
    private int paginacao;
    private ImageModel imageModel;
    private boolean favorito;
    private boolean quero;
    private boolean jaProvei;
    private RestaurantModel restaurantModel;

    /**
     * Every read uses opt* accessors, which do not throw JSONException, so the declared exception
     * can come only from the nested model constructors.
     */
    public PhotoModel (JSONObject jsonObject) throws JSONException {

        codigoItemMenu = jsonObject.optLong("codigoItemMenu");
        totalQuero = jsonObject.optInt("totalQuero");
         // The item menu is built only when "itemMenu" exists and is a JSON object; the key is
         // looked up twice, once for the check and once for the build.
         if(jsonObject.optJSONObject("itemMenu") != null){
             itemMenuModel = new ItemMenuModel(jsonObject.optJSONObject("itemMenu"));
         }
        // Each encoded text field has its own try block, so a failure on one leaves only that
        // field null and the rest still parse.
        try {
            nomeEstabelecimento = Utils.getEncodedString(jsonObject.optString("nomeEstabelecimento"));
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }

        try {
            titulo = Utils.getEncodedString(jsonObject.optString("titulo"));
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        if(jsonObject.optJSONObject("usuario") != null){
            userModel = new UserModel(jsonObject.optJSONObject("usuario"));
        }
        // Missing booleans read as false and missing counters as 0, so an absent key cannot be
        // told apart from a real false or zero.
        fotoAdmin = jsonObject.optBoolean("fotoAdmin");
        totalJaProvei = jsonObject.optInt("totalJaProvei");
        codigoGuiaEstabelecimento = jsonObject.optLong("codigoGuiaEstabelecimento");
        try {
            exibeModal = Utils.getEncodedString(jsonObject.optString("exibeModal"));
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        try {
            legenda = Utils.getEncodedString(jsonObject.optString("legenda"));
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }

        usuarioDeuLike = jsonObject.optBoolean("usuarioDeuLike");
        codigoUsuario = jsonObject.optLong("codigoUsuario");
        id = jsonObject.optLong("id");
        totalFavorito = jsonObject.optInt("totalFavorito");
        codigo = jsonObject.optLong("codigo");

        // Example: {"numeroLikes":3, "fotoComMaisLike":{"numeroLikes":7}} gives
        // numeroLikesNotification 3 and numeroLikes 7. Without "fotoComMaisLike", numeroLikes
        // stays 0 even when the top-level count is present.
        numeroLikesNotification = jsonObject.optInt("numeroLikes");
        JSONObject fotoComMaisLike = jsonObject.optJSONObject("fotoComMaisLike");
        if(fotoComMaisLike != null){
            numeroLikes = fotoComMaisLike.optInt("numeroLikes");
        }

        codigoEstabelecimento = jsonObject.optLong("codigoEstabelecimento");
        paginacao = jsonObject.optInt("paginacao");
        // The image is built only from an "imagem" object; a missing or non-object value leaves
        // imageModel null.
        if(jsonObject.optJSONObject("imagem") != null){
            imageModel = new ImageModel(jsonObject.optJSONObject("imagem"));
        }
        favorito = jsonObject.optBoolean("favorito");
        quero = jsonObject.optBoolean("quero");
        jaProvei = jsonObject.optBoolean("jaProvei");

        // The establishment is built last; when "estabelecimento" is missing or not an object,
        // restaurantModel stays null.
        if(jsonObject.optJSONObject("estabelecimento") != null){
            restaurantModel = new RestaurantModel(jsonObject.optJSONObject("estabelecimento"));
        }
    }

    public long getCodigoItemMenu() {
        return codigoItemMenu;
    }

    public void setCodigoItemMenu(long codigoItemMenu) {
        this.codigoItemMenu = codigoItemMenu;
    }

    public int getTotalQuero() {
        return totalQuero;
    }

    public void setTotalQuero(int totalQuero) {
        this.totalQuero = totalQuero;
    }

    public ItemMenuModel getItemMenuModel() {
        return itemMenuModel;
    }

    public void setItemMenuModel(ItemMenuModel itemMenuModel) {
        this.itemMenuModel = itemMenuModel;
    }

    public String getNomeEstabelecimento() {
        return nomeEstabelecimento;
    }

    public void setNomeEstabelecimento(String nomeEstabelecimento) {
        this.nomeEstabelecimento = nomeEstabelecimento;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }

    public boolean isFotoAdmin() {
        return fotoAdmin;
    }

    public void setFotoAdmin(boolean fotoAdmin) {
        this.fotoAdmin = fotoAdmin;
    }

    public int getTotalJaProvei() {
        return totalJaProvei;
    }

    public void setTotalJaProvei(int totalJaProvei) {
        this.totalJaProvei = totalJaProvei;
    }

    public long getCodigoGuiaEstabelecimento() {
        return codigoGuiaEstabelecimento;
    }

    public void setCodigoGuiaEstabelecimento(long codigoGuiaEstabelecimento) {
        this.codigoGuiaEstabelecimento = codigoGuiaEstabelecimento;
    }

    public String getExibeModal() {
        return exibeModal;
    }

    public void setExibeModal(String exibeModal) {
        this.exibeModal = exibeModal;
    }

    public String getLegenda() {
        return legenda;
    }

    public void setLegenda(String legenda) {
        this.legenda = legenda;
    }

    public boolean isUsuarioDeuLike() {
        return usuarioDeuLike;
    }

    public void setUsuarioDeuLike(boolean usuarioDeuLike) {
        this.usuarioDeuLike = usuarioDeuLike;
    }

    public long getCodigoUsuario() {
        return codigoUsuario;
    }

    public void setCodigoUsuario(long codigoUsuario) {
        this.codigoUsuario = codigoUsuario;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getTotalFavorito() {
        return totalFavorito;
    }

    public void setTotalFavorito(int totalFavorito) {
        this.totalFavorito = totalFavorito;
    }

    public long getCodigo() {
        return codigo;
    }

    public void setCodigo(long codigo) {
        this.codigo = codigo;
    }

    public int getNumeroLikes() {
        return numeroLikes;
    }

    public void setNumeroLikes(int numeroLikes) {
        this.numeroLikes = numeroLikes;
    }

    public int getNumeroLikesNotification() {
        return numeroLikesNotification;
    }

    public void setNumeroLikesNotification(int numeroLikesNotification) {
        this.numeroLikesNotification = numeroLikesNotification;
    }

    public long getCodigoEstabelecimento() {
        return codigoEstabelecimento;
    }

    public void setCodigoEstabelecimento(long codigoEstabelecimento) {
        this.codigoEstabelecimento = codigoEstabelecimento;
    }

    public int getPaginacao() {
        return paginacao;
    }

    public void setPaginacao(int paginacao) {
        this.paginacao = paginacao;
    }

    public ImageModel getImageModel() {
        return imageModel;
    }

    public void setImageModel(ImageModel imageModel) {
        this.imageModel = imageModel;
    }

    public boolean isFavorito() {
        return favorito;
    }

    public void setFavorito(boolean favorito) {
        this.favorito = favorito;
    }

    public boolean isQuero() {
        return quero;
    }

    public void setQuero(boolean quero) {
        this.quero = quero;
    }

    public boolean isJaProvei() {
        return jaProvei;
    }

    public void setJaProvei(boolean jaProvei) {
        this.jaProvei = jaProvei;
    }

    public RestaurantModel getRestaurantModel() {
        return restaurantModel;
    }

    public void setRestaurantModel(RestaurantModel restaurantModel) {
        this.restaurantModel = restaurantModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order defines the Parcel layout. Longs, ints and strings are written raw, nested
     * models go through writeValue with a type tag, and the five booleans are written as bytes of
     * 1 or 0. Any change here needs the identical change in the Parcel constructor, or every later
     * field is read from the wrong position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(codigoItemMenu);
        dest.writeInt(totalQuero);
        dest.writeValue(itemMenuModel);
        dest.writeString(nomeEstabelecimento);
        dest.writeString(titulo);
        dest.writeValue(userModel);
        dest.writeByte((byte) (fotoAdmin ? 1 : 0));
        dest.writeInt(totalJaProvei);
        dest.writeLong(codigoGuiaEstabelecimento);
        dest.writeString(exibeModal);
        dest.writeString(legenda);
        dest.writeByte((byte) (usuarioDeuLike ? 1 : 0));
        dest.writeLong(codigoUsuario);
        dest.writeLong(id);
        dest.writeInt(totalFavorito);
        dest.writeLong(codigo);
        // numeroLikes precedes numeroLikesNotification here and in the reader. Because both are
        // ints, swapping only one side would silently exchange the two counts.
        dest.writeInt(numeroLikes);
        dest.writeInt(numeroLikesNotification);
        dest.writeLong(codigoEstabelecimento);
        dest.writeInt(paginacao);
        dest.writeValue(imageModel);
        dest.writeByte((byte) (favorito ? 1 : 0));
        dest.writeByte((byte) (quero ? 1 : 0));
        dest.writeByte((byte) (jaProvei ? 1 : 0));
        dest.writeValue(restaurantModel);
    }

    /**
     * Mirrors writeToParcel field by field. Each nested model is read with its own class loader so
     * readValue can instantiate it, and any non-zero byte is taken as true.
     */
    protected PhotoModel(Parcel in) {
        codigoItemMenu = in.readLong();
        totalQuero = in.readInt();
        itemMenuModel = (ItemMenuModel) in.readValue(ItemMenuModel.class.getClassLoader());
        nomeEstabelecimento = in.readString();
        titulo = in.readString();
        userModel = (UserModel) in.readValue(UserModel.class.getClassLoader());
        fotoAdmin = in.readByte() != 0;
        totalJaProvei = in.readInt();
        codigoGuiaEstabelecimento = in.readLong();
        exibeModal = in.readString();
        legenda = in.readString();
        usuarioDeuLike = in.readByte() != 0;
        codigoUsuario = in.readLong();
        id = in.readLong();
        totalFavorito = in.readInt();
        codigo = in.readLong();
        numeroLikes = in.readInt();
        numeroLikesNotification = in.readInt();
        codigoEstabelecimento = in.readLong();
        paginacao = in.readInt();
        imageModel = (ImageModel) in.readValue(ImageModel.class.getClassLoader());
        favorito = in.readByte() != 0;
        quero = in.readByte() != 0;
        jaProvei = in.readByte() != 0;
        restaurantModel = (RestaurantModel) in.readValue(RestaurantModel.class.getClassLoader());
    }

    /**
     * The platform calls this creator to rebuild PhotoModel instances, and arrays of them, from a
     * Parcel.
     */
    public static final Parcelable.Creator<PhotoModel> CREATOR = new Parcelable.Creator<PhotoModel>() {
        @Override
        public PhotoModel createFromParcel(Parcel in) {
            return new PhotoModel(in);
        }

        @Override
        public PhotoModel[] newArray(int size) {
            return new PhotoModel[size];
        }
    };
}

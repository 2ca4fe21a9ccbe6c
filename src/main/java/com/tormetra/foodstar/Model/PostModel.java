/*
 * Holds one post: a menu item, its image, the posting user, a like count, a type string and a
 * restaurant. It can be built from a server JSON object or from a PhotoModel, and it is passed
 * between Android components as a Parcelable. The Parcel constructor must read the fields in
 * exactly the order writeToParcel writes them, so the two change together. When building from
 * JSON, the nested "fotoComMaisLike" object is preferred for the image and the user, and the
 * post's own top-level "imagem" and "usuario" are used as fallbacks.
 */
package com.tormetra.foodstar.Model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PostModel implements Parcelable{
    private MenuItemModel menuItemModel;
    /**
     * Item code read from "itemMenu.codigo" in JSON or copied from the photo; it stays 0 when the
     * JSON has no "itemMenu" object.
     */
    private long codigoItemMenu;
    private ImageModel imagem;
    private UserModel usuario;
    private int numeroLikes;
    /**
     * Set only when the JSON's "fotoComMaisLike" carries an "imagem"; otherwise it stays 0,
     * including for posts built from a PhotoModel.
     */
    private long codigoFotoComMaisLike;
    private String tipo;
    private RestaurantModel restaurantModel;


    public PostModel() {
    }

    /**
     * Reads each nested Parcelable with its own class loader, in the same sequence writeToParcel
     * uses; a mismatch would shift every later value.
     */
    protected PostModel(Parcel in) {
        menuItemModel = in.readParcelable(MenuItemModel.class.getClassLoader());
        codigoItemMenu = in.readLong();
        imagem = in.readParcelable(ImageModel.class.getClassLoader());
        usuario = in.readParcelable(UserModel.class.getClassLoader());
        numeroLikes = in.readInt();
        codigoFotoComMaisLike = in.readLong();
        tipo = in.readString();
        restaurantModel = in.readParcelable(RestaurantModel.class.getClassLoader());
    }

    public static final Creator<PostModel> CREATOR = new Creator<PostModel>() {
        @Override
        public PostModel createFromParcel(Parcel in) {
            return new PostModel(in);
        }

        @Override
        public PostModel[] newArray(int size) {
            return new PostModel[size];
        }
    };

    /**
     * Every lookup uses opt* methods, so missing keys yield 0, an empty string or null rather than
     * throwing.
     */
    public PostModel(JSONObject jsonPost) throws JSONException {
        JSONObject itemMenu = jsonPost.optJSONObject("itemMenu");
        if(itemMenu != null){
            codigoItemMenu = itemMenu.optLong("codigo");
        }
        // The MenuItemModel is parsed from the whole post object, not from the nested "itemMenu"
        // object.
        menuItemModel = new MenuItemModel(jsonPost);
        menuItemModel.setCodigoEstabelecimento(jsonPost.optLong("codigoEstabelecimento"));
        numeroLikes = jsonPost.optInt("numeroLikes");
        tipo = jsonPost.optString("tipo");
        JSONObject fotoComMaisLike = jsonPost.optJSONObject("fotoComMaisLike");
        // Image source: for example, a "fotoComMaisLike" without "imagem" falls through to the
        // top-level "imagem", and codigoFotoComMaisLike stays 0. If neither object exists, imagem
        // stays null.
        if(fotoComMaisLike != null && fotoComMaisLike.optJSONObject("imagem") != null){
            codigoFotoComMaisLike = fotoComMaisLike.optLong("codigo");
            imagem = new ImageModel(fotoComMaisLike.optJSONObject("imagem"));
        }else if(jsonPost.optJSONObject("imagem") != null){
            imagem = new ImageModel(jsonPost.optJSONObject("imagem"));
        }

        // The user is chosen separately from the image, so the image can come from the top level
        // while the user comes from "fotoComMaisLike".
        if(fotoComMaisLike != null && fotoComMaisLike.optJSONObject("usuario") != null){
            usuario = new UserModel(fotoComMaisLike.optJSONObject("usuario"));
        }else if(jsonPost.optJSONObject("usuario") != null) {
            usuario = new UserModel(jsonPost.optJSONObject("usuario"));
        }
        // If "estabelecimento" is absent, optJSONObject gives null, and that null is handed to
        // RestaurantModel as is.
        restaurantModel = new RestaurantModel(jsonPost.optJSONObject("estabelecimento"));
    }

    /**
     * Construtor para pegar as informacoes de uma foto e transformar em um post.
     *
     * @param photoModel
     */
    public PostModel(PhotoModel photoModel) {
        // Copies the photo's fields into this post. It builds a new MenuItemModel from the photo's
        // item menu and then overwrites that item's counters and flags with the photo's values.
        // tipo and codigoFotoComMaisLike are not set here.
        this.codigoItemMenu = photoModel.getCodigoItemMenu();
        this.imagem = photoModel.getImageModel();
        this.usuario = photoModel.getUserModel();
        // The post-level count always uses the notification like count, whatever getNumeroLikes
        // returns.
        this.numeroLikes = photoModel.getNumeroLikesNotification();
        this.menuItemModel = new MenuItemModel(photoModel.getItemMenuModel());
        this.menuItemModel.setTotalFavorito(photoModel.getTotalFavorito());
        this.menuItemModel.setFavorito(photoModel.isFavorito());
        this.menuItemModel.setTotalJaProvei(photoModel.getTotalJaProvei());
        this.menuItemModel.setJaProvei(photoModel.isJaProvei());
        this.menuItemModel.setTotalQuero(photoModel.getTotalQuero());
        this.menuItemModel.setQuero(photoModel.isQuero());
        // The menu item's like count falls back to the notification count only when the photo's
        // own count is 0. For example, 0 and 5 gives 5, while 3 and 5 gives 3.
        if (photoModel.getNumeroLikes() == 0) {
            this.menuItemModel.setNumeroLikes(photoModel.getNumeroLikesNotification());
        } else {
            this.menuItemModel.setNumeroLikes(photoModel.getNumeroLikes());
        }
        this.menuItemModel.setUsuarioDeuLike(photoModel.isUsuarioDeuLike());
        // Expects the photo to have an image with a creation date; that date's toString() text is
        // what the menu item stores.
        this.menuItemModel.setDataCriacao(photoModel.getImageModel().getDataCriacao().toString());
        // The menu item's codigo becomes the photo's code; the item menu code itself is kept in
        // codigoItemMenu.
        this.menuItemModel.setCodigo(photoModel.getCodigo());
        this.restaurantModel = photoModel.getRestaurantModel();
    }

    public MenuItemModel getMenuItemModel() {
        return menuItemModel;
    }

    public void setMenuItemModel(MenuItemModel menuItemModel) {
        this.menuItemModel = menuItemModel;
    }

    public long getCodigoItemMenu() {
        return codigoItemMenu;
    }

    public void setCodigoItemMenu(long codigoItemMenu) {
        this.codigoItemMenu = codigoItemMenu;
    }

    public ImageModel getImagem() {
        return imagem;
    }

    public void setImagem(ImageModel imagem) {
        this.imagem = imagem;
    }

    public UserModel getUsuario() {
        return usuario;
    }

    public void setUsuario(UserModel usuario) {
        this.usuario = usuario;
    }

    public int getNumeroLikes() {
        return numeroLikes;
    }

    public void setNumeroLikes(int numeroLikes) {
        this.numeroLikes = numeroLikes;
    }

    public long getCodigoFotoComMaisLike() {
        return codigoFotoComMaisLike;
    }

    public void setCodigoFotoComMaisLike(long codigoFotoComMaisLike) {
        this.codigoFotoComMaisLike = codigoFotoComMaisLike;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the layout the Parcel constructor reads back.
        dest.writeParcelable(menuItemModel, flags);
        dest.writeLong(codigoItemMenu);
        dest.writeParcelable(imagem, flags);
        dest.writeParcelable(usuario, flags);
        dest.writeInt(numeroLikes);
        dest.writeLong(codigoFotoComMaisLike);
        dest.writeString(tipo);
        dest.writeParcelable(restaurantModel, flags);
    }

    /**
     * Returns the same static CREATOR instance that Android uses for unparceling.
     */
    public static Creator<PostModel> getCREATOR() {
        return CREATOR;
    }
}

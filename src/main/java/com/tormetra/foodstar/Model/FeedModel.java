/*
 * Holds one feed post built from a server JSON object and carried between Android components as a
 * Parcelable. The JSON constructor reads every scalar with opt* calls, so a missing key yields 0,
 * false or an empty string instead of an error. It builds the nested restaurant, image, menu-item
 * and user models only when those keys hold objects. Callers read the fields through getters and
 * may change flags and counters in place through setters. writeToParcel and the Parcel constructor
 * must write and read the same fields in the same order and types, and CREATOR routes the
 * platform's unparcelling to that constructor.
 */
package com.tormetra.foodstar.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormetra.foodstar.Utils.Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedModel implements Parcelable {

    private long id;
    private long codigo;
    private long codigoEstabelecimento;
    private long codigoUsuario;
    private RestaurantModel estabelecimento;
    private boolean favorito;
    private boolean fotoAdmin;
    private ImageModel imagem;
    private ItemMenuModel itemMenu;
    private boolean jaProvei;
    private String nomeEstabelecimento;
    private int numeroLikes;
    /**
     * paginacao is read from JSON and carried through parcels, but this class gives it no getter
     * or setter.
     */
    private int paginacao;
    private boolean quero;
    private int totalFavorito;
    private int totalJaProvei;
    private int totalQuero;
    private UserModel user;
    private boolean usuarioDeuLike;
    private String tipo;
    /**
     * saved is filled from the same "favorito" key as favorito, so the two start equal; setSaved
     * and setFavorito then change them independently.
     */
    private boolean saved;

    /**
     * postSalvo is kept as the raw string from the JSON and is not parsed into a boolean.
     */
    private String postSalvo;

    public FeedModel(JSONObject post) throws JSONException {

        // Any JSONException raised by a call in this block is printed and ends construction at
        // that point. Fields after the failing call keep their Java defaults (0, false, null), and
        // the exception does not reach the caller.
        try {
            this.id = post.optLong("id");
            this.codigo = post.optLong("codigo");
            this.codigoEstabelecimento = post.optLong("codigoEstabelecimento");
            this.codigoUsuario = post.optLong("codigoUsuario");
            // optJSONObject returns null for a missing key or a non-object value, so
            // estabelecimento stays null in those cases. The same check guards imagem, itemMenu
            // and user, so callers must null-check those getters.
            if (post.optJSONObject("estabelecimento") != null) {
                this.estabelecimento = new RestaurantModel(post.optJSONObject("estabelecimento"));
            }
            this.favorito = post.optBoolean("favorito");
            this.fotoAdmin = post.optBoolean("fotoAdmin");
            if (post.optJSONObject("imagem") != null) {
                this.imagem = new ImageModel(post.optJSONObject("imagem"));
            }
            if (post.optJSONObject("itemMenu") != null) {
                this.itemMenu = new ItemMenuModel(post.optJSONObject("itemMenu"));
            }
            this.jaProvei = post.optBoolean("jaProvei");
            // If encoding fails, the exception is only printed and nomeEstabelecimento stays null,
            // while the rest of the post still loads. A missing key passes an empty string to
            // getEncodedString.
            try {
                this.nomeEstabelecimento = Utils.getEncodedString(post.optString("nomeEstabelecimento"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            this.numeroLikes = post.optInt("numeroLikes");
            this.paginacao = post.optInt("paginacao");
            this.quero = post.optBoolean("quero");
            this.totalFavorito = post.optInt("totalFavorito");
            this.totalJaProvei = post.optInt("totalJaProvei");
            this.totalQuero = post.optInt("totalQuero");
            if (post.optJSONObject("usuario") != null) {
                this.user = new UserModel(post.optJSONObject("usuario"));
            }
            this.usuarioDeuLike = post.optBoolean("usuarioDeuLike");
            // tipo is an empty string, not null, when the key is absent.
            this.tipo = post.optString("tipo");

            this.saved = post.optBoolean("favorito");
            this.postSalvo = post.optString("postSalvo");
        } catch (JSONException e) {
            e.printStackTrace();
        }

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

    public long getCodigoEstabelecimento() {
        return codigoEstabelecimento;
    }

    public void setCodigoEstabelecimento(long codigoEstabelecimento) {
        this.codigoEstabelecimento = codigoEstabelecimento;
    }

    public long getCodigoUsuario() {
        return codigoUsuario;
    }

    public void setCodigoUsuario(long codigoUsuario) {
        this.codigoUsuario = codigoUsuario;
    }

    public RestaurantModel getEstabelecimento() {
        return estabelecimento;
    }

    public void setEstabelecimento(RestaurantModel estabelecimento) {
        this.estabelecimento = estabelecimento;
    }

    public boolean isFavorito() {
        return favorito;
    }

    public void setFavorito(boolean favorito) {
        this.favorito = favorito;
    }

    public boolean isFotoAdmin() {
        return fotoAdmin;
    }

    public void setFotoAdmin(boolean fotoAdmin) {
        this.fotoAdmin = fotoAdmin;
    }

    public ImageModel getImagem() {
        return imagem;
    }

    public void setImagem(ImageModel imagem) {
        this.imagem = imagem;
    }

    public ItemMenuModel getItemMenu() {
        return itemMenu;
    }

    public void setItemMenu(ItemMenuModel itemMenu) {
        this.itemMenu = itemMenu;
    }

    public boolean isJaProvei() {
        return jaProvei;
    }

    public void setJaProvei(boolean jaProvei) {
        this.jaProvei = jaProvei;
    }

    public String getNomeEstabelecimento() {
        return nomeEstabelecimento;
    }

    public void setNomeEstabelecimento(String nomeEstabelecimento) {
        this.nomeEstabelecimento = nomeEstabelecimento;
    }

    public int getNumeroLikes() {
        return numeroLikes;
    }

    public void setNumeroLikes(int numeroLikes) {
        this.numeroLikes = numeroLikes;
    }

    public boolean isQuero() {
        return quero;
    }

    public void setQuero(boolean quero) {
        this.quero = quero;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public int getTotalFavorito() {
        return totalFavorito;
    }

    public void setTotalFavorito(int totalFavorito) {
        this.totalFavorito = totalFavorito;
    }

    public int getTotalJaProvei() {
        return totalJaProvei;
    }

    public void setTotalJaProvei(int totalJaProvei) {
        this.totalJaProvei = totalJaProvei;
    }

    public int getTotalQuero() {
        return totalQuero;
    }

    public void setTotalQuero(int totalQuero) {
        this.totalQuero = totalQuero;
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    public boolean isUsuarioDeuLike() {
        return usuarioDeuLike;
    }

    public void setUsuarioDeuLike(boolean usuarioDeuLike) {
        this.usuarioDeuLike = usuarioDeuLike;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getPostSalvo() {
        return postSalvo;
    }

    public void setPostSalvo(String postSalvo) {
        this.postSalvo = postSalvo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format, and the Parcel constructor reads in exactly this
     * sequence. Adding or reordering a field needs the same change in both places, or every later
     * field is read misaligned.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.codigo);
        dest.writeLong(this.codigoEstabelecimento);
        dest.writeLong(this.codigoUsuario);
        // writeValue tags the value with its type and accepts null, so an absent restaurant,
        // image, menu item or user survives the round trip as null. The nested classes must be
        // types that Parcel.writeValue supports, such as Parcelable.
        dest.writeValue(this.estabelecimento);
        // Each boolean is written as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.favorito ? (byte) 1 : (byte) 0);
        dest.writeByte(this.fotoAdmin ? (byte) 1 : (byte) 0);
        dest.writeValue(this.imagem);
        dest.writeValue(this.itemMenu);
        dest.writeByte(this.jaProvei ? (byte) 1 : (byte) 0);
        dest.writeString(this.nomeEstabelecimento);
        dest.writeInt(this.numeroLikes);
        dest.writeInt(this.paginacao);
        dest.writeByte(this.quero ? (byte) 1 : (byte) 0);
        dest.writeInt(this.totalFavorito);
        dest.writeInt(this.totalJaProvei);
        dest.writeInt(this.totalQuero);
        dest.writeValue(this.user);
        dest.writeByte(this.usuarioDeuLike ? (byte) 1 : (byte) 0);
        dest.writeString(this.tipo);
        dest.writeByte(saved ? (byte) 1 : (byte) 0);
        dest.writeString(this.postSalvo);
    }

    /**
     * Rebuilds a post from a parcel written by writeToParcel. Each readValue needs the nested
     * class's class loader to create the object, and each cast assumes the value was written from
     * the matching field.
     */
    protected FeedModel(Parcel in) {
        this.id = in.readLong();
        this.codigo = in.readLong();
        this.codigoEstabelecimento = in.readLong();
        this.codigoUsuario = in.readLong();
        this.estabelecimento = (RestaurantModel) in.readValue(RestaurantModel.class.getClassLoader());
        this.favorito = in.readByte() != 0;
        this.fotoAdmin = in.readByte() != 0;
        this.imagem = (ImageModel) in.readValue(ImageModel.class.getClassLoader());
        this.itemMenu = (ItemMenuModel) in.readValue(ItemMenuModel.class.getClassLoader());
        this.jaProvei = in.readByte() != 0;
        this.nomeEstabelecimento = in.readString();
        this.numeroLikes = in.readInt();
        this.paginacao = in.readInt();
        this.quero = in.readByte() != 0;
        this.totalFavorito = in.readInt();
        this.totalJaProvei = in.readInt();
        this.totalQuero = in.readInt();
        this.user = (UserModel) in.readValue(UserModel.class.getClassLoader());
        this.usuarioDeuLike = in.readByte() != 0;
        this.tipo = in.readString();
        this.saved = in.readByte() != 0;
        this.postSalvo = in.readString();
    }

    /**
     * The platform uses this to unparcel FeedModel instances and arrays; newArray returns an array
     * of nulls for the framework to fill.
     */
    public static final Parcelable.Creator<FeedModel> CREATOR = new Parcelable.Creator<FeedModel>() {
        @Override
        public FeedModel createFromParcel(Parcel source) {
            return new FeedModel(source);
        }

        @Override
        public FeedModel[] newArray(int size) {
            return new FeedModel[size];
        }
    };
}

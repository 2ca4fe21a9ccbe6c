/*
 * Represents one menu item: its codes, flags, price text, title and description, an optional
 * nested category and most-liked photo, and the current user's taste flags with their totals. One
 * constructor fills it from a server JSON object, and another copies only the id from a
 * MenuItemModel. The Parcel constructor and writeToParcel must list the same fields in the same
 * order, because Parcel data carries no field names.
 */
package com.tormetra.foodstar.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormetra.foodstar.Utils.Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemMenuModel implements Parcelable {
    private long id;
    private boolean ativo;
    private CategoriaModel categoria;
    private long codigo;
    private long codigoEstabelecimento;
    private boolean destaque;
    private int limite;
    private String descricao;
    private String nomeEstabelecimento;
    private String preco;
    private String titulo;
    private PhotoModel fotoComMaisLike;
    private long codigoCategoria;
    private boolean jaProvei;
    private boolean quero;
    private boolean favorito;
    private int totalJaProvei;
    private int totalQuero;
    private int totalFavorito;
    private long codigoTipoItemMenu;

    /**
     * Missing keys do not throw. optInt and optLong give 0, optBoolean gives false and optString
     * gives "", so absent counts, codes and flags read as zero or false. Only the three text
     * fields below go through Utils.
     */
    public ItemMenuModel(JSONObject jsonObject) throws JSONException {
        limite = jsonObject.optInt("limite");
        id = jsonObject.optLong("id");
        // preco is kept as raw text from optString and is not passed through Utils, so a missing
        // price becomes "" rather than null.
        preco = jsonObject.optString("preco");
        codigo = jsonObject.optLong("codigo");
        codigoEstabelecimento = jsonObject.optLong("codigoEstabelecimento");
        destaque = jsonObject.optBoolean("destaque");
        ativo = jsonObject.optBoolean("ativo");
        // categoria stays null unless "categoria" is a JSON object. Any caller of getCategoria
        // must handle null.
        if (jsonObject.optJSONObject("categoria") != null)
            categoria = new CategoriaModel(jsonObject.optJSONObject("categoria"));
        // Each try block isolates one field. An UnsupportedEncodingException prints a stack trace
        // and leaves only that field null.
        try {
            descricao = Utils.getEncodedString(jsonObject.optString("descricao"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            nomeEstabelecimento = Utils.getEncodedString(jsonObject.optString("nomeEstabelecimento"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            titulo = Utils.getEncodedString(jsonObject.optString("titulo"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // fotoComMaisLike stays null when the key is absent or not an object.
        if (jsonObject.optJSONObject("fotoComMaisLike") != null)
            fotoComMaisLike = new PhotoModel(jsonObject.optJSONObject("fotoComMaisLike"));
        codigoCategoria = jsonObject.optLong("codigoCategoria");
        jaProvei = jsonObject.optBoolean("jaProvei");
        quero = jsonObject.optBoolean("quero");
        favorito = jsonObject.optBoolean("favorito");
        totalJaProvei = jsonObject.optInt("totalJaProvei");
        totalQuero = jsonObject.optInt("totalQuero");
        totalFavorito = jsonObject.optInt("totalFavorito");
        // Reads the key "codigoTupoItemMenu". When that key is absent, codigoTipoItemMenu is 0.
        codigoTipoItemMenu = jsonObject.optLong("codigoTupoItemMenu");
    }

    /**
     * Leaves every field at its Java default: 0, false or null.
     */
    public ItemMenuModel() {
    }

    /**
     * Copies the MenuItemModel id into both id and codigo. Every other field keeps its default, so
     * categoria, descricao, titulo and the other object fields are null.
     */
    public ItemMenuModel(MenuItemModel menuItem) {
        this.id = menuItem.getId();
        this.codigo = menuItem.getId();
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isAtivo() {
        return ativo;
    }

    public void setAtivo(boolean ativo) {
        this.ativo = ativo;
    }

    public CategoriaModel getCategoria() {
        return categoria;
    }

    public void setCategoria(CategoriaModel categoria) {
        this.categoria = categoria;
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

    public boolean isDestaque() {
        return destaque;
    }

    public void setDestaque(boolean destaque) {
        this.destaque = destaque;
    }

    public int getLimite() {
        return limite;
    }

    public void setLimite(int limite) {
        this.limite = limite;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getNomeEstabelecimento() {
        return nomeEstabelecimento;
    }

    public void setNomeEstabelecimento(String nomeEstabelecimento) {
        this.nomeEstabelecimento = nomeEstabelecimento;
    }

    public String getPreco() {
        return preco;
    }

    public void setPreco(String preco) {
        this.preco = preco;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public PhotoModel getFotoComMaisLike() {
        return fotoComMaisLike;
    }

    public void setFotoComMaisLike(PhotoModel fotoComMaisLike) {
        this.fotoComMaisLike = fotoComMaisLike;
    }

    public long getCodigoCategoria() {
        return codigoCategoria;
    }

    public void setCodigoCategoria(long codigoCategoria) {
        this.codigoCategoria = codigoCategoria;
    }

    public boolean isJaProvei() {
        return jaProvei;
    }

    public void setJaProvei(boolean jaProvei) {
        this.jaProvei = jaProvei;
    }

    public boolean isQuero() {
        return quero;
    }

    public void setQuero(boolean quero) {
        this.quero = quero;
    }

    public boolean isFavorito() {
        return favorito;
    }

    public void setFavorito(boolean favorito) {
        this.favorito = favorito;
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

    public int getTotalFavorito() {
        return totalFavorito;
    }

    public void setTotalFavorito(int totalFavorito) {
        this.totalFavorito = totalFavorito;
    }

    public long getCodigoTipoItemMenu() {
        return codigoTipoItemMenu;
    }

    public void setCodigoTipoItemMenu(long codigoTipoItemMenu) {
        this.codigoTipoItemMenu = codigoTipoItemMenu;
    }



    /**
     * Returns the same static CREATOR instance used by the Android Parcelable machinery.
     */
    public static Creator<ItemMenuModel> getCREATOR() {
        return CREATOR;
    }

    /**
     * Must mirror writeToParcel step by step. Booleans come back from single bytes, and the two
     * nested objects come back through readValue with their own class loaders.
     */
    protected ItemMenuModel(Parcel in) {
        id = in.readLong();
        // Any non-zero byte reads as true. writeToParcel only writes 1 or 0.
        ativo = in.readByte() != 0;
        // readValue returns null when null was written, so a missing category survives the round
        // trip as null. The cast relies on writeToParcel having stored a CategoriaModel in this
        // slot.
        categoria = (CategoriaModel) in.readValue(CategoriaModel.class.getClassLoader());
        codigo = in.readLong();
        codigoEstabelecimento = in.readLong();
        destaque = in.readByte() != 0;
        limite = in.readInt();
        descricao = in.readString();
        nomeEstabelecimento = in.readString();
        preco = in.readString();
        titulo = in.readString();
        fotoComMaisLike = (PhotoModel) in.readValue(PhotoModel.class.getClassLoader());
        codigoCategoria = in.readLong();
        jaProvei = in.readByte() != 0;
        quero = in.readByte() != 0;
        favorito = in.readByte() != 0;
        totalJaProvei = in.readInt();
        totalQuero = in.readInt();
        totalFavorito = in.readInt();
        codigoTipoItemMenu = in.readLong();
    }

    /**
     * Android uses this CREATOR to rebuild instances and typed arrays from a Parcel.
     */
    public static final Creator<ItemMenuModel> CREATOR = new Creator<ItemMenuModel>() {
        @Override
        public ItemMenuModel createFromParcel(Parcel in) {
            return new ItemMenuModel(in);
        }

        @Override
        public ItemMenuModel[] newArray(int size) {
            return new ItemMenuModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes twenty fields in the order the Parcel constructor reads them. When adding a field,
     * add it at the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeByte((byte) (ativo ? 1 : 0));
        // writeValue records a type tag with the object, and null is allowed, which matches
        // readValue in the Parcel constructor.
        dest.writeValue(categoria);
        dest.writeLong(codigo);
        dest.writeLong(codigoEstabelecimento);
        dest.writeByte((byte) (destaque ? 1 : 0));
        dest.writeInt(limite);
        dest.writeString(descricao);
        dest.writeString(nomeEstabelecimento);
        dest.writeString(preco);
        dest.writeString(titulo);
        dest.writeValue(fotoComMaisLike);
        dest.writeLong(codigoCategoria);
        dest.writeByte((byte) (jaProvei ? 1 : 0));
        dest.writeByte((byte) (quero ? 1 : 0));
        dest.writeByte((byte) (favorito ? 1 : 0));
        dest.writeInt(totalJaProvei);
        dest.writeInt(totalQuero);
        dest.writeInt(totalFavorito);
        dest.writeLong(codigoTipoItemMenu);
    }
}

/*
 * Holds one menu item as a Parcelable: its establishment, the user's jaProvei, quero, favorito and
 * like flags with their totals, and the keys and URLs of its most-liked photo. An instance is
 * filled in one of three ways: from a server JSON object, from an ItemMenuModel, or back from a
 * Parcel. Every string read from JSON first passes through Utils.getEncodedString. Title,
 * description and price are each kept twice. One copy comes from the JSON root (nome and the *WTE
 * fields) and one from the nested itemMenu object (titulo, descricao, preco). writeToParcel and
 * the Parcel constructor must keep the same field order and types.
 */
package com.tormetra.foodstar.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormetra.foodstar.Utils.Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuItemModel implements Parcelable {

    private long id;
    private long codigo;
    private String categoria;
    private String descricao;
    /**
     * Filled from the root descricao key, while descricao comes from itemMenu.descricao; the
     * ItemMenuModel constructor never sets this field.
     */
    private String descricaoWTE;
    private String nome;
    private String titulo;
    /**
     * Filled from the root titulo key; the nested itemMenu.titulo goes to titulo instead.
     */
    private String titulo_WTE;
    private String contentType;
    private String highResKey;
    private String mediumResKey;
    private String lowResKey;
    private String dataCriacao;
    private String highResUrl ;
    private String mediumResUrl;
    public String lowResUrl;
    private long codigoEstabelecimento;
    private String nomeEstabelecimento;
    private boolean jaProvei;
    private boolean quero;
    private boolean favorito;
    private boolean usuarioDeuLike;
    private int totalJaProvei;
    private int totalQuero;
    private int totalFavorito;
    /**
     * Like count of the most-liked photo, not of the item itself; it stays 0 when the JSON has no
     * fotoComMaisLike.
     */
    private int numeroLikes;
    private boolean destaque;
    private boolean ativo;
    /**
     * preco holds itemMenu.preco and preco_WTE holds the root preco, so the two can differ for
     * JSON input.
     */
    private String preco;
    private String preco_WTE;


    /**
     * Uses the opt* getters, so a missing key gives a default instead of an exception: 0 for
     * numbers, false for flags, an empty string for text and null for nested objects. Each string
     * conversion sits in its own try block. An UnsupportedEncodingException therefore leaves only
     * that one field at null, and the rest of the object still fills in.
     */
    public MenuItemModel(JSONObject imagem) throws JSONException {
        setId(imagem.optLong("id"));
        setCodigo(imagem.optLong("codigo"));
        setCodigoEstabelecimento(imagem.optLong("codigoEstabelecimento"));

        try {
            setNome(Utils.getEncodedString(imagem.optString("nome")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            setTituloWTE(Utils.getEncodedString(imagem.optString("titulo")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            setPrecoWTE(Utils.getEncodedString(imagem.optString("preco")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            // itemMenu is looked up again in each block that needs it; without it titulo stays
            // null, while titulo_WTE above still gets the root value.
            JSONObject itemMenu = imagem.optJSONObject("itemMenu");
            if (itemMenu != null) {
                this.titulo = Utils.getEncodedString(itemMenu.optString("titulo"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            setNomeEstabelecimento(Utils.getEncodedString(imagem.optString("nomeEstabelecimento")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        try {
            // Same lookup as for titulo; a missing itemMenu leaves descricao null but descricaoWTE
            // is still set from the root below.
            JSONObject itemMenu = imagem.optJSONObject("itemMenu");
            if (itemMenu != null) {
                this.descricao = Utils.getEncodedString(itemMenu.optString("descricao"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            setDescricaoWTE(Utils.getEncodedString(imagem.optString("descricao")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // These flags and totals are read from the root object, whereas the ItemMenuModel
        // constructor takes usuarioDeuLike from the photo instead.
        setUsuarioDeuLike(imagem.optBoolean("usuarioDeuLike"));
        setJaProvei(imagem.optBoolean("jaProvei"));
        setQuero(imagem.optBoolean("quero"));
        setFavorito(imagem.optBoolean("favorito"));

        setTotalJaProvei(imagem.optInt("totalJaProvei"));
        setTotalQuero(imagem.optInt("totalQuero"));
        setTotalFavorito(imagem.optInt("totalFavorito"));

        // Photo fields are set only when fotoComMaisLike is an object. Otherwise contentType,
        // dataCriacao and all keys and URLs stay null, and numeroLikes stays 0.
        JSONObject mostLikedPhoto = imagem.optJSONObject("fotoComMaisLike");
        if (mostLikedPhoto != null) {

            try {
                this.contentType = Utils.getEncodedString(mostLikedPhoto.optString("contentType"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            try {
                this.dataCriacao = Utils.getEncodedString(mostLikedPhoto.optString("dataCriacao"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            this.numeroLikes = mostLikedPhoto.optInt("numeroLikes");

            // Keys and URLs sit one level deeper, under fotoComMaisLike.imagem. A photo without
            // that object still sets contentType, dataCriacao and numeroLikes.
            JSONObject fotoImagem = mostLikedPhoto.optJSONObject("imagem");

            if (fotoImagem != null) {

                try {
                    this.highResKey = Utils.getEncodedString(fotoImagem.optString("highResKey"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    this.mediumResKey = Utils.getEncodedString(fotoImagem.optString("mediumResKey"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    this.lowResKey = Utils.getEncodedString(fotoImagem.optString("lowResKey"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    this.highResUrl = Utils.getEncodedString(fotoImagem.optString("highResUrl"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    this.mediumResUrl = Utils.getEncodedString(fotoImagem.optString("mediumResUrl"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    this.lowResUrl = Utils.getEncodedString(fotoImagem.optString("lowResUrl"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        }

        // categoria arrives as an object and only its titulo is kept; when the object is missing,
        // categoria stays null.
        JSONObject cat = imagem.optJSONObject("categoria");
        if (cat != null) {
            try {
                this.categoria = Utils.getEncodedString(cat.optString("titulo"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        this.destaque = imagem.optBoolean("destaque");
        this.ativo = imagem.optBoolean("ativo");

        // Example: {"preco":"10","itemMenu":{"preco":"12"}} leaves preco_WTE with the encoded form
        // of "10" and preco with the encoded form of "12".
        try {
            JSONObject itemMenu = imagem.optJSONObject("itemMenu");
            if (itemMenu != null) {
                this.preco = Utils.getEncodedString(itemMenu.optString("preco"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves every field at its Java default (0, false, null) for callers that fill it through the
     * setters.
     */
    public MenuItemModel() {

    }

    /**
     * Copies from an ItemMenuModel without passing strings through Utils.getEncodedString. Its
     * titulo fills nome, titulo and titulo_WTE, and its preco fills both preco and preco_WTE, so
     * each pair matches. descricaoWTE and categoria are not set and stay null.
     */
    public MenuItemModel(ItemMenuModel itemMenuModel) {
        setId(itemMenuModel.getId());
        setCodigo(itemMenuModel.getCodigo());
        setDescricao(itemMenuModel.getDescricao());
        setNome(itemMenuModel.getTitulo());
        setTitulo(itemMenuModel.getTitulo());
        setTituloWTE(itemMenuModel.getTitulo());
        // Photo data is copied only when getFotoComMaisLike() is non-null. Its image model is then
        // read directly, and getDataCriacao() is turned into text with toString().
        if (itemMenuModel.getFotoComMaisLike() != null) {
            setContentType(itemMenuModel.getFotoComMaisLike().getImageModel().getContentType());
            setHighResKey(itemMenuModel.getFotoComMaisLike().getImageModel().getHighResKey());
            setMediumResKey(itemMenuModel.getFotoComMaisLike().getImageModel().getMediumResKey());
            setLowResKey(itemMenuModel.getFotoComMaisLike().getImageModel().getLowResKey());

            setDataCriacao(itemMenuModel.getFotoComMaisLike().getImageModel().getDataCriacao().toString());
            setHighResUrl(itemMenuModel.getFotoComMaisLike().getImageModel().getHighResUrl());
            setMediumResUrl((itemMenuModel.getFotoComMaisLike().getImageModel().getMediumResUrl()));
            setLowResUrl((itemMenuModel.getFotoComMaisLike().getImageModel().getLowResUrl()));

            // Here usuarioDeuLike comes from the photo rather than from the item as in the JSON
            // constructor.
            setUsuarioDeuLike(itemMenuModel.getFotoComMaisLike().isUsuarioDeuLike());
            setNumeroLikes(itemMenuModel.getFotoComMaisLike().getNumeroLikes());
        }

        setCodigoEstabelecimento(itemMenuModel.getCodigoEstabelecimento());
        setNomeEstabelecimento(itemMenuModel.getNomeEstabelecimento());
        setJaProvei(itemMenuModel.isJaProvei());
        setQuero(itemMenuModel.isQuero());
        setFavorito(itemMenuModel.isFavorito());

        setTotalJaProvei(itemMenuModel.getTotalJaProvei());
        setTotalQuero(itemMenuModel.getTotalQuero());
        setTotalFavorito(itemMenuModel.getTotalFavorito());

        this.setDestaque(itemMenuModel.isDestaque());
        setPreco(itemMenuModel.getPreco());
        setPrecoWTE(itemMenuModel.getPreco());
        this.setAtivo(itemMenuModel.isAtivo());
    }

    /**
     * Reads the 30 fields in exactly the order writeToParcel writes them; each boolean comes back
     * from one byte, where any non-zero value means true. Adding, removing or reordering a field
     * needs the same change in both methods. Otherwise every later value is read from the wrong
     * position.
     */
    protected MenuItemModel(Parcel in) {
        id = in.readLong();
        codigo = in.readLong();
        categoria = in.readString();
        descricao = in.readString();
        descricaoWTE = in.readString();
        nome = in.readString();
        titulo = in.readString();
        titulo_WTE = in.readString();
        contentType = in.readString();
        highResKey = in.readString();
        mediumResKey = in.readString();
        lowResKey = in.readString();
        dataCriacao = in.readString();
        highResUrl = in.readString();
        mediumResUrl = in.readString();
        lowResUrl = in.readString();
        codigoEstabelecimento = in.readLong();
        nomeEstabelecimento = in.readString();
        jaProvei = in.readByte() != 0;
        quero = in.readByte() != 0;
        favorito = in.readByte() != 0;
        usuarioDeuLike = in.readByte() != 0;
        totalJaProvei = in.readInt();
        totalQuero = in.readInt();
        totalFavorito = in.readInt();
        numeroLikes = in.readInt();
        destaque = in.readByte() != 0;
        ativo = in.readByte() != 0;
        preco = in.readString();
        preco_WTE = in.readString();
    }

    /**
     * Android calls this to rebuild instances from a Parcel; newArray only allocates an array
     * whose slots are all null.
     */
    public static final Creator<MenuItemModel> CREATOR = new Creator<MenuItemModel>() {
        @Override
        public MenuItemModel createFromParcel(Parcel in) {
            return new MenuItemModel(in);
        }

        @Override
        public MenuItemModel[] newArray(int size) {
            return new MenuItemModel[size];
        }
    };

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

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getDescricaoWTE() {
        return descricaoWTE;
    }

    public void setDescricaoWTE(String descricaoWTE) {
        this.descricaoWTE = descricaoWTE;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getTituloWTE() {
        return titulo_WTE;
    }

    public void setTituloWTE(String titulo_WTE) {
        this.titulo_WTE = titulo_WTE;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getHighResKey() {
        return highResKey;
    }

    public void setHighResKey(String highResKey) {
        this.highResKey = highResKey;
    }

    public String getMediumResKey() {
        return mediumResKey;
    }

    public void setMediumResKey(String mediumResKey) {
        this.mediumResKey = mediumResKey;
    }

    public String getLowResKey() {
        return lowResKey;
    }

    public void setLowResKey(String lowResKey) {
        this.lowResKey = lowResKey;
    }

    public String getDataCriacao() {
        return dataCriacao;
    }

    public void setDataCriacao(String dataCriacao) {
        this.dataCriacao = dataCriacao;
    }

    public String getHighResUrl() {
        return highResUrl;
    }

    public void setHighResUrl(String highResUrl) {
        this.highResUrl = highResUrl;
    }

    public String getMediumResUrl() {
        return mediumResUrl;
    }

    public void setMediumResUrl(String mediumResUrl) {
        this.mediumResUrl = mediumResUrl;
    }

    public String getLowResUrl() {
        return lowResUrl;
    }

    public void setLowResUrl(String lowResUrl) {
        this.lowResUrl = lowResUrl;
    }

    public long getCodigoEstabelecimento() {
        return codigoEstabelecimento;
    }

    public void setCodigoEstabelecimento(long codigoEstabelecimento) {
        this.codigoEstabelecimento = codigoEstabelecimento;
    }

    public String getNomeEstabelecimento() {
        return nomeEstabelecimento;
    }

    public void setNomeEstabelecimento(String nomeEstabelecimento) {
        this.nomeEstabelecimento = nomeEstabelecimento;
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

    public boolean isUsuarioDeuLike() {
        return usuarioDeuLike;
    }

    public void setUsuarioDeuLike(boolean usuarioDeuLike) {
        this.usuarioDeuLike = usuarioDeuLike;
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

    public int getNumeroLikes() {
        return numeroLikes;
    }

    public void setNumeroLikes(int numeroLikes) {
        this.numeroLikes = numeroLikes;
    }

    public boolean isDestaque() {
        return destaque;
    }

    public void setDestaque(boolean destaque) {
        this.destaque = destaque;
    }

    public String getPreco() {
        return preco;
    }

    public void setPreco(String preco) {
        this.preco = preco;
    }

    public String getPrecoWTE() {
        return preco_WTE;
    }

    public void setPrecoWTE(String preco_WTE) {
        this.preco_WTE = preco_WTE;
    }

    public boolean isAtivo() {
        return ativo;
    }

    public void setAtivo(boolean ativo) {
        this.ativo = ativo;
    }

    /**
     * 0 declares that the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 30 fields: longs with writeLong, text with writeString (which also carries null),
     * counts with writeInt and booleans as single bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(codigo);
        dest.writeString(categoria);
        dest.writeString(descricao);
        dest.writeString(descricaoWTE);
        dest.writeString(nome);
        dest.writeString(titulo);
        dest.writeString(titulo_WTE);
        dest.writeString(contentType);
        dest.writeString(highResKey);
        dest.writeString(mediumResKey);
        dest.writeString(lowResKey);
        dest.writeString(dataCriacao);
        dest.writeString(highResUrl);
        dest.writeString(mediumResUrl);
        dest.writeString(lowResUrl);
        dest.writeLong(codigoEstabelecimento);
        dest.writeString(nomeEstabelecimento);
        // A boolean is stored as 1 for true and 0 for false, matching the != 0 test in the Parcel
        // constructor.
        dest.writeByte((byte) (jaProvei ? 1 : 0));
        dest.writeByte((byte) (quero ? 1 : 0));
        dest.writeByte((byte) (favorito ? 1 : 0));
        dest.writeByte((byte) (usuarioDeuLike ? 1 : 0));
        dest.writeInt(totalJaProvei);
        dest.writeInt(totalQuero);
        dest.writeInt(totalFavorito);
        dest.writeInt(numeroLikes);
        dest.writeByte((byte) (destaque ? 1 : 0));
        dest.writeByte((byte) (ativo ? 1 : 0));
        dest.writeString(preco);
        dest.writeString(preco_WTE);
    }
}

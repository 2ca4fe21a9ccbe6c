/*
 * Holds one user profile built either from a server JSON object or from an Android Parcel, and
 * writes itself back to a Parcel so it can be passed between components. The JSON constructor
 * reads scalar fields with the org.json opt* calls, passes most text fields through
 * Utils.getEncodedString, and builds nested UserModel lists for followed and following users
 * recursively. The Parcel constructor and writeToParcel must handle the same fields in the same
 * order, because a Parcel carries no field names. The list fields may be null, so the three size
 * helpers map null to 0.
 */
package com.tormetra.foodstar.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormetra.foodstar.Utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserModel implements Parcelable {

    private long id;
    private boolean ativo;
    private ImageModel avatar;
    private String dataRegistro;
    private String email;
    private String login;
    private String nome;
    /**
     * The JSON constructor does not read this field, so after JSON parsing it is null; only the
     * setter or a Parcel gives it a value.
     */
    private String nomeEmpresa;
    private String papel;
    private long pontos;
    private String sexo;
    private String sobrenome;
    private String telefoneCelular;
    private boolean usuarioDeuLike;
    private int contagemBadges;
    private int contagemReinos;
    private int contagemSeguidores;
    private int contagemSeguindo;
    private int contagemRecomendacoes;
    private String dataNascimento;
    private String dataUltimaVisualizacaoNotificacaoMobile;
    private boolean loginPrivado;
    private boolean modalAtivacaoJaVisto;
    private boolean pessoaJuridica;
    private boolean processarDonuts;
    private String tipoMobile;

    /**
     * These are raw lists. The element type is fixed only by the typed getters and setters and by
     * the class loaders passed in the Parcel constructor: UserModel for the first two lists and
     * RestaurantModel for recomendacoes.
     */
    private ArrayList seguindo;
    private ArrayList seguidores;
    private ArrayList recomendacoes;
    private long posicaoRanking;
    private boolean usuarioLogadoSeguindo;

    private RestaurantModel restauranteGerenciado;

    /**
     * Missing keys never throw here. optLong, optInt and optBoolean give 0 or false, and optString
     * gives an empty string, so a sparse object such as {"id": 7} yields id 7, pontos 0 and ativo
     * false.
     */
    public UserModel(JSONObject userModel) throws JSONException {
        this.id = userModel.optLong("id");
        this.ativo = userModel.optBoolean("ativo");
        this.usuarioLogadoSeguindo = userModel.optBoolean("usuarioLogadoSeguindo");
        // avatar is built only when the key holds a JSON object; otherwise it stays null, so
        // callers of getAvatar must handle null.
        if(userModel.optJSONObject("avatar") != null)
            this.avatar = new ImageModel(userModel.optJSONObject("avatar"));
        // The role arrives as a nested object and only its nome string is kept. Without that
        // object papel stays null, while a nested object that has no nome gives an empty string.
        if (userModel.optJSONObject("papel") != null) {
            this.papel = userModel.optJSONObject("papel").optString("nome");
        }
        // Each text field has its own try block, so a failing conversion leaves only that field at
        // null and parsing continues with the next field.
        try {
            this.dataRegistro = Utils.getEncodedString(userModel.optString("dataRegistro"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            this.email = Utils.getEncodedString(userModel.optString("email"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            this.login = Utils.getEncodedString(userModel.optString("login"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
        this.nome = Utils.getEncodedString(userModel.optString("nome")) ;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.pontos = userModel.optLong("pontos");
        // sexo, and dataNascimento below, are stored exactly as optString returns them, without
        // the getEncodedString pass the other text fields get.
        this.sexo = userModel.optString("sexo");
        try {
            this.sobrenome = Utils.getEncodedString(userModel.optString("sobrenome"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            this.telefoneCelular = Utils.getEncodedString(userModel.optString("telefoneCelular"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.usuarioDeuLike = userModel.optBoolean("usuarioDeuLike");
        this.contagemBadges = userModel.optInt("contagemBadges");
        this.contagemReinos = userModel.optInt("contagemReinos");
        this.contagemSeguidores = userModel.optInt("contagemSeguidores");
        this.contagemSeguindo = userModel.optInt("contagemSeguindo");
        this.contagemRecomendacoes = userModel.optInt("contagemRecomendacoes");
        this.dataNascimento = userModel.optString("dataNascimento");
        try {
            this.dataUltimaVisualizacaoNotificacaoMobile =
                    Utils.getEncodedString(userModel.optString("dataUltimaVisualizacaoNotificacaoMobile"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.loginPrivado = userModel.optBoolean("loginPrivado");
        this.modalAtivacaoJaVisto = userModel.optBoolean("modalAtivacaoJaVisto");
        this.pessoaJuridica = userModel.optBoolean("pessoaJuridica");
        this.processarDonuts = userModel.optBoolean("processarDonuts");
        try {
            this.tipoMobile = Utils.getEncodedString(userModel.optString("tipoMobile"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Followed users are parsed recursively into full UserModel objects, including their own
        // nested lists. When the key is absent the field stays null rather than becoming an empty
        // list, and getSeguindoSize treats that null as 0.
        JSONArray jsArray = userModel.optJSONArray("seguindo");
        if (jsArray != null) {
            this.seguindo = new ArrayList<UserModel>();
            for (int i = 0; i < jsArray.length(); i++) {
                this.seguindo.add(new UserModel(jsArray.optJSONObject(i)));
            }
        }
        // Followers use the same pattern: the field is null when the array is missing, and
        // otherwise holds one UserModel per element.
        jsArray = userModel.optJSONArray("seguidores");
        if (jsArray != null) {
            this.seguidores = new ArrayList<UserModel>();
            for (int i = 0; i < jsArray.length(); i++) {
                this.seguidores.add(new UserModel(jsArray.optJSONObject(i)));
            }
        }

        // The JSON key is posicaoRankingPosts, not posicaoRanking. If either side is renamed,
        // optLong quietly returns 0.
        this.posicaoRanking = userModel.optLong("posicaoRankingPosts");
        // Unlike avatar, this is built on every parse. RestaurantModel receives whatever
        // optJSONObject returns, which is null when the key is missing or does not hold an object.
        this.restauranteGerenciado = new RestaurantModel(userModel.optJSONObject("restauranteGerenciado"));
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

    public ImageModel getAvatar() {
        return avatar;
    }

    public void setAvatar(ImageModel avatar) {
        this.avatar = avatar;
    }

    public String getDataRegistro() {
        return dataRegistro;
    }

    public void setDataRegistro(String dataRegistro) {
        this.dataRegistro = dataRegistro;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getNomeEmpresa() {
        return nomeEmpresa;
    }

    public void setNomeEmpresa(String nomeEmpresa) {
        this.nomeEmpresa = nomeEmpresa;
    }

    public long getPontos() {
        return pontos;
    }

    public void setPontos(long pontos) {
        this.pontos = pontos;
    }

    public String getSexo() {
        return sexo;
    }

    public void setSexo(String sexo) {
        this.sexo = sexo;
    }

    public String getSobrenome() {
        return sobrenome;
    }

    public void setSobrenome(String sobrenome) {
        this.sobrenome = sobrenome;
    }

    public String getTelefoneCelular() {
        return telefoneCelular;
    }

    public void setTelefoneCelular(String telefoneCelular) {
        this.telefoneCelular = telefoneCelular;
    }

    public boolean isUsuarioDeuLike() {
        return usuarioDeuLike;
    }

    public void setUsuarioDeuLike(boolean usuarioDeuLike) {
        this.usuarioDeuLike = usuarioDeuLike;
    }

    public int getContagemBadges() {
        return contagemBadges;
    }

    public void setContagemBadges(int contagemBadges) {
        this.contagemBadges = contagemBadges;
    }

    public int getContagemReinos() {
        return contagemReinos;
    }

    public void setContagemReinos(int contagemReinos) {
        this.contagemReinos = contagemReinos;
    }

    public int getContagemSeguindo() {
        return contagemSeguindo;
    }

    public void setContagemSeguindo(int contagemSeguindo) {
        this.contagemSeguindo = contagemSeguindo;
    }

    public int getContagemSeguidores() {
        return contagemSeguidores;
    }

    public void setContagemSeguidores(int contagemSeguidores) {
        this.contagemSeguidores = contagemSeguidores;
    }

    public int getContagemRecomendacoes() {
        return contagemRecomendacoes;
    }

    public void setContagemRecomendacoes(int contagemRecomendacoes) {
        this.contagemRecomendacoes = contagemRecomendacoes;
    }

    public String getDataNascimento() {
        return dataNascimento;
    }

    public void setDataNascimento(String dataNascimento) {
        this.dataNascimento = dataNascimento;
    }

    public String getDataUltimaVisualizacaoNotificacaoMobile() {
        return dataUltimaVisualizacaoNotificacaoMobile;
    }

    public void setDataUltimaVisualizacaoNotificacaoMobile(String dataUltimaVisualizacaoNotificacaoMobile) {
        this.dataUltimaVisualizacaoNotificacaoMobile = dataUltimaVisualizacaoNotificacaoMobile;
    }

    public boolean isLoginPrivado() {
        return loginPrivado;
    }

    public void setLoginPrivado(boolean loginPrivado) {
        this.loginPrivado = loginPrivado;
    }

    public boolean isModalAtivacaoJaVisto() {
        return modalAtivacaoJaVisto;
    }

    public void setModalAtivacaoJaVisto(boolean modalAtivacaoJaVisto) {
        this.modalAtivacaoJaVisto = modalAtivacaoJaVisto;
    }

    public boolean isPessoaJuridica() {
        return pessoaJuridica;
    }

    public void setPessoaJuridica(boolean pessoaJuridica) {
        this.pessoaJuridica = pessoaJuridica;
    }

    public boolean isProcessarDonuts() {
        return processarDonuts;
    }

    public void setProcessarDonuts(boolean processarDonuts) {
        this.processarDonuts = processarDonuts;
    }

    public String getTipoMobile() {
        return tipoMobile;
    }

    public void setTipoMobile(String tipoMobile) {
        this.tipoMobile = tipoMobile;
    }

    public ArrayList<UserModel> getSeguindo() {
        return seguindo;
    }

    public void setSeguindo(ArrayList<UserModel> seguindo) {
        this.seguindo = seguindo;
    }

    public ArrayList<UserModel> getSeguidores() {
        return seguidores;
    }

    public void setSeguidores(ArrayList<UserModel> seguidores) {
        this.seguidores = seguidores;
    }

    public ArrayList<RestaurantModel> getRecomendacoes() {
        return recomendacoes;
    }

    public void setRecomendacoes(ArrayList<RestaurantModel> recomendacoes) {
        this.recomendacoes = recomendacoes;
    }

    public long getPosicaoRanking() {
        return posicaoRanking;
    }

    public void setPosicaoRanking(long posicaoRanking) {
        this.posicaoRanking = posicaoRanking;
    }

    public RestaurantModel getRestauranteGerenciado() {
        return restauranteGerenciado;
    }

    public void setRestauranteGerenciado(RestaurantModel restauranteGerenciado) {
        this.restauranteGerenciado = restauranteGerenciado;
    }

    /**
     * These are null-tolerant counts of the loaded lists, separate from the contagem* fields,
     * which hold counts read from JSON. The JSON constructor never fills recomendacoes, so
     * getRecomendacoesSize returns 0 unless a setter or a Parcel supplied a list.
     */
    public int getSeguidoresSize(){
        return seguidores == null ? 0 : seguidores.size();
    }

    public int getSeguindoSize(){
        return seguindo == null ? 0 : seguindo.size();
    }

    public int getRecomendacoesSize(){
        return recomendacoes == null ? 0 : recomendacoes.size();
    }

    public boolean isUsuarioLogadoSeguindo() {
        return usuarioLogadoSeguindo;
    }

    public void setUsuarioLogadoSeguindo(boolean usuarioLogadoSeguindo) {
        this.usuarioLogadoSeguindo = usuarioLogadoSeguindo;
    }

    public String getPapel() {
        return papel;
    }

    public void setPapel(String papel) {
        this.papel = papel;
    }


    // PARCELABLE BUILD

    public static Creator<UserModel> getCREATOR() {
        // Static accessor for the same CREATOR instance that the Parcelable mechanism looks up by
        // field name.
        return CREATOR;
    }

    /**
     * Required by Parcelable. createFromParcel delegates to the protected Parcel constructor, and
     * newArray allocates a typed array of nulls of the requested size.
     */
    public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel in) {
            return new UserModel(in);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side only shifts every later read; for example, reading seguindo before
     * seguidores would swap the two lists.
     */
    protected UserModel(Parcel in) {
        id = in.readLong();
        // Booleans travel as bytes. writeToParcel stores 1 for true and 0 for false, and the != 0
        // test turns the byte back, so 1 gives true and 0 gives false.
        ativo = in.readByte() != 0;
        // readValue pairs with writeValue and restores null when avatar was null; the ImageModel
        // class loader lets the Parcel find that class.
        avatar = (ImageModel) in.readValue(ImageModel.class.getClassLoader());
        dataRegistro = in.readString();
        email = in.readString();
        login = in.readString();
        nome = in.readString();
        nomeEmpresa = in.readString();
        papel = in.readString();
        pontos = in.readLong();
        sexo = in.readString();
        sobrenome = in.readString();
        telefoneCelular = in.readString();
        usuarioDeuLike = in.readByte() != 0;
        contagemBadges = in.readInt();
        contagemReinos = in.readInt();
        contagemSeguidores = in.readInt();
        contagemSeguindo = in.readInt();
        contagemRecomendacoes = in.readInt();
        dataNascimento = in.readString();
        dataUltimaVisualizacaoNotificacaoMobile = in.readString();
        loginPrivado = in.readByte() != 0;
        modalAtivacaoJaVisto = in.readByte() != 0;
        pessoaJuridica = in.readByte() != 0;
        processarDonuts = in.readByte() != 0;
        tipoMobile = in.readString();
        // readArrayList returns null when writeList was given null, so the difference between a
        // null list and an empty one survives, which the size helpers rely on.
        seguidores = in.readArrayList(UserModel.class.getClassLoader());
        seguindo = in.readArrayList(UserModel.class.getClassLoader());
        recomendacoes = in.readArrayList(RestaurantModel.class.getClassLoader());
        posicaoRanking = in.readLong();
        usuarioLogadoSeguindo = in.readByte() != 0;
        restauranteGerenciado = (RestaurantModel) in.readValue(RestaurantModel.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are flagged, so the contents mask is 0.
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them; keep both sequences aligned
     * when editing either one.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeByte((byte) (ativo ? 1 : 0));
        // writeValue accepts null and records the value's type, so readValue can rebuild either
        // null or an ImageModel.
        dest.writeValue(avatar);
        dest.writeString(dataRegistro);
        dest.writeString(email);
        dest.writeString(login);
        dest.writeString(nome);
        dest.writeString(nomeEmpresa);
        dest.writeString(papel);
        dest.writeLong(pontos);
        dest.writeString(sexo);
        dest.writeString(sobrenome);
        dest.writeString(telefoneCelular);
        dest.writeByte((byte) (usuarioDeuLike ? 1 : 0));
        dest.writeInt(contagemBadges);
        dest.writeInt(contagemReinos);
        dest.writeInt(contagemSeguidores);
        dest.writeInt(contagemSeguindo);
        dest.writeInt(contagemRecomendacoes);
        dest.writeString(dataNascimento);
        dest.writeString(dataUltimaVisualizacaoNotificacaoMobile);
        dest.writeByte((byte) (loginPrivado ? 1 : 0));
        dest.writeByte((byte) (modalAtivacaoJaVisto ? 1 : 0));
        dest.writeByte((byte) (pessoaJuridica ? 1 : 0));
        dest.writeByte((byte) (processarDonuts ? 1 : 0));
        dest.writeString(tipoMobile);
        // writeList marks a null list so the matching readArrayList yields null again. Each
        // element goes through writeValue, so nested users are written recursively.
        dest.writeList(seguidores);
        dest.writeList(seguindo);
        dest.writeList(recomendacoes);
        dest.writeLong(posicaoRanking);
        dest.writeByte((byte) (usuarioLogadoSeguindo ? 1 : 0));
        dest.writeValue(restauranteGerenciado);
    }
}

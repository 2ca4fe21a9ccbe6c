/*
 * Holds one restaurant as the app receives it from the back end and passes it between Android
 * components as a Parcelable. Two JSON constructors fill it. One reads a full record with colors,
 * payment flags, coordinates, city, cover photo and opening hours. The other reads a list entry
 * with name, address, category, avatar, most-liked images, icons and the entry's place in the
 * list. writeToParcel and the Parcel constructor move the same fields in one fixed order. isOpen
 * checks the device clock, as an HHMM integer, against a list of opening windows and stores which
 * window matched; formattedWorkingHours calls it and turns that stored result into a localized
 * status text.
 */
package com.tormetra.foodstar.Model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantModel extends WhatToEatSection implements Parcelable {
    private long id;
    private int codigo;
    private boolean ativoParaUsuario;
    private CityModel cidade;
    private String categoria;
    private String categoriaList;
    private String corFonteNome;
    private String corFundo;
    private String corFundoCabecalho;
    private String corFundoChef;
    private String corTexto;
    private String corTextoCabecalho;
    private String endereco;
    private String faixaPreco;
    private String fimVigencia;
    private String inicioVigencia;
    private String latitude;
    /**
     * Boxed so the parcel can carry a null with a flag byte. The full JSON constructor stores NaN
     * rather than null when the key is absent, because optDouble yields NaN in that case.
     */
    private Double latitudeDouble;
    private String longitude;
    private Double longitudeDouble;
    private String mensagemReservasLotadas;
    private String nome;
    private String nomeUnidade;
    /**
     * Boxed like the coordinates, so writeToParcel precedes it with a flag byte.
     */
    private Double notaFinal;
    private boolean pagamentoMastercard;
    private boolean pagamentoVisa;
    private boolean pagamentoAmex;
    private boolean pagamentoDinners;
    private boolean jaEstaNosFavoritos;
    private boolean jaEstaSeguindo;
    private boolean reservavel;
    private ImageModel imagemAvatar;
    /**
     * One-based position: the list constructor stores the index it is given plus one.
     */
    private int posicaoNaLista;
    private String telefone;
    private String reiLogin;
    private String reiNome;
    private String reiSobrenome;
    private String reiAvatar;
    private String reiSexo;
    private FotoCapaApp fotoCapaApp;
    private FoodTypeModel tipoComida;
    /**
     * Free-text schedule lines from the full JSON record. Left null, not empty, when the back end
     * sends no lines.
     */
    private ArrayList<String> horarioFuncionamento;
    /**
     * Today's opening windows with HHMM start and end integers, as read by isOpen. An empty JSON
     * array yields an empty list, which isOpen treats as closed.
     */
    private ArrayList<OperationTimeModel> horarioFuncionamentoHoje;
    /**
     * Starts empty so the list constructor can append without creating the list first. A parcel
     * read can still set this and iconesAndroid to null.
     */
    private ArrayList<ImageModel> imagensComMaisLike = new ArrayList<>();
    private ArrayList<ImageModel> iconesAndroid = new ArrayList<>();
    //Variavel que guarda se o estabelecimento está aberto
    private boolean isOpen = false;
    /**
     * Set by isOpen when the match was a start time still ahead by at most 30 minutes, rather than
     * a window that contains the current time.
     */
    private boolean openin30 = false;

    /**
     * Window behind the last positive isOpen result. formattedWorkingHours reads it right after
     * isOpen returns true, so it holds a usable value only after such a call.
     */
    private OperationTimeModel operationTimeModel;

    /**
     * The platform uses this to rebuild instances. createFromParcel hands off to the protected
     * Parcel constructor, which must read fields in the exact order writeToParcel writes them.
     */
    public static final Creator<RestaurantModel> CREATOR = new Creator<RestaurantModel>() {
        @Override
        public RestaurantModel createFromParcel(Parcel in) {
            return new RestaurantModel(in);
        }

        @Override
        public RestaurantModel[] newArray(int size) {
            return new RestaurantModel[size];
        }
    };

    /**
     * Leaves every field at its default: the two image lists are empty, and the hours lists and
     * nested models are null.
     */
    public RestaurantModel(){
        Log.d("testes", "teste");
    }

    /**
     * JSONObject vindo do back end
     * @throws JSONException Caso falte algum objeto essencial para o funcionamento do app
     */
    public RestaurantModel(JSONObject jsonObject) throws JSONException{

        // A null object yields an instance with default values instead of an exception. Missing
        // keys fall back to the opt defaults, such as 0, false, an empty string or NaN.
        if(jsonObject != null) {

            // Absent numeric keys give 0 through optLong and optInt, so 0 cannot be told apart
            // from a missing id or code.
            this.setId(jsonObject.optLong("id"));
            this.setCodigo(jsonObject.optInt("codigo"));
            this.setAtivoParaUsuario(jsonObject.optBoolean("ativoParaUsuario"));
            // Set only when the key holds a JSON object; otherwise cidade stays null.
            if (jsonObject.optJSONObject("cidade") != null)
                this.cidade = (new CityModel(jsonObject.optJSONObject("cidade")));
            // Each text field is decoded in its own try block. An encoding failure prints a trace
            // and leaves only that field null, while the remaining fields still load.
            try {
                this.setCorFonteNome(Utils.getEncodedString(jsonObject.optString("corFonteNome")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                this.setCorFundo(Utils.getEncodedString(jsonObject.optString("corFundo")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                this.setCorFundoCabecalho(Utils.getEncodedString(jsonObject.optString("corFundoCabecalho")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                this.setCorFundoChef(Utils.getEncodedString(jsonObject.optString("corFundoChef")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                this.setCorTexto(Utils.getEncodedString(jsonObject.optString("corTexto")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                this.setCorTextoCabecalho(Utils.getEncodedString(jsonObject.optString("corTextoCabecalho")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                this.setEndereco(Utils.getEncodedString(jsonObject.optString("endereco")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                this.setFaixaPreco(Utils.getEncodedString(jsonObject.optString("faixaPreco")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                this.setFimVigencia(Utils.getEncodedString(jsonObject.optString("fimVigencia")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                this.setInicioVigencia(Utils.getEncodedString(jsonObject.optString("inicioVigencia")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                this.setMensagemReservasLotadas(Utils.getEncodedString(jsonObject.optString("mensagemReservasLotadas")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                this.setNome(Utils.getEncodedString(jsonObject.optString("nome")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                this.setNomeUnidade(Utils.getEncodedString(jsonObject.optString("nomeFonetico")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            this.setNotaFinal(jsonObject.optDouble("nomeNormalizado"));
            this.setPagamentoMastercard(jsonObject.optBoolean("pagamentoMastercard"));
            this.setPagamentoVisa(jsonObject.optBoolean("pagamentoVisa"));
            this.setPagamentoAmex(jsonObject.optBoolean("pagamentoAmex"));
            this.setPagamentoDinners(jsonObject.optBoolean("pagamentoDiners"));
            // The phone and rei fields are stored as optString returns them, without the decoding
            // the fields above get.
            this.setTelefone(jsonObject.optString("telefone"));
            this.setReiLogin(jsonObject.optString("reiLogin"));
            this.setReiNome(jsonObject.optString("reiNome"));
            this.setReiSobrenome(jsonObject.optString("reiSobrenome"));
            this.setReiAvatar(jsonObject.optString("reiAvatar"));
            this.setReiSexo(jsonObject.optString("reiSexo"));

            // optDouble gives NaN for a missing or non-numeric key, and the parcel then writes NaN
            // with a present flag. The string forms below are kept alongside these values.
            this.setLatitudeDouble(jsonObject.optDouble("latitudeDouble"));
            this.setLongitudeDouble(jsonObject.optDouble("longitudeDouble"));

            this.setLatitude(jsonObject.optString("latitude"));
            this.setLongitude(jsonObject.optString("longitude"));

            // Missing flags read as false through optBoolean.
            this.setJaEstaNosFavoritos(jsonObject.optBoolean("jaEstaNosFavoritos"));
            this.setJaEstaSeguindo(jsonObject.optBoolean("jaEstaSeguindo"));
            this.setReservavel(jsonObject.optBoolean("reservavel"));

            // Nested objects are built only when present, so the matching field stays null
            // otherwise.
            if (jsonObject.optJSONObject("imagemAvatarApp") != null)
                this.setImagemAvatar(new ImageModel(jsonObject.optJSONObject("imagemAvatarApp")));

            if (jsonObject.optJSONObject("fotoCapaApp") != null)
                this.setFotoCapaApp(new FotoCapaApp(jsonObject.optJSONObject("fotoCapaApp")));

            if (jsonObject.optJSONObject("tipoComida")!= null)
                this.setTipoComida(new FoodTypeModel(jsonObject.optJSONObject("tipoComida")));

            // An empty array still produces an empty list here, unlike horarioFuncionamento below.
            if(jsonObject.optJSONArray("horarioFuncionamentoHoje") != null) {
                int count = jsonObject.optJSONArray("horarioFuncionamentoHoje").length();
                this.setHorarioFuncionamentoHoje(new ArrayList<OperationTimeModel>());
                for (int i = 0; i < count; i++) {
                    // Each element is passed to OperationTimeModel as a JSON object. optJSONObject
                    // returns null for an element that is not an object, and that null reaches the
                    // constructor.
                    this.getHorarioFuncionamentoHoje().add(new OperationTimeModel(jsonObject.optJSONArray("horarioFuncionamentoHoje").optJSONObject(i)));
                }
            }

            if(jsonObject.optJSONObject("horarioFuncionamento")!=null && jsonObject.optJSONObject("horarioFuncionamento").optJSONArray("horarios") != null){
                int count = jsonObject.optJSONObject("horarioFuncionamento").optJSONArray("horarios").length();
                // The list is created only when count is above zero, so an empty horarios array
                // leaves the field null.
                if(count > 0) {
                    this.setHorarioFuncionamento(new ArrayList<String>());
                    for (int i = 0; i < count; i++) {
                        this.getHorarioFuncionamento().add(jsonObject.optJSONObject("horarioFuncionamento").optJSONArray("horarios").optString(i));
                    }
                }
            }
        }
    }

    /**
     * Passo que fazemos tratativas com os dados vindo da API
     * @param estabelecimento Objeto Json com dados dos objetos vindos da API
     * @throws JSONException Caso falte algum objeto essencial para o funcionamento do app
     */
    @SuppressLint("LongLogTag")
    public RestaurantModel(JSONObject estabelecimento, int posicaoNaLista) throws JSONException {
        // Only name and address go through decoding here. On failure the field stays null and the
        // constructor continues.
        try {
            this.setNome(Utils.getEncodedString(estabelecimento.optString("nome")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            // Removes the city-and-state suffix from the address. If decoding throws, replace is
            // never reached, endereco stays null and getEndereco shows its placeholder.
            this.setEndereco(Utils.getEncodedString(estabelecimento.optString("endereco")).replace(" - São Paulo - SP",""));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // categoria takes the nested food type's name. Without a tipoComida object it stays null.
        if(estabelecimento.optJSONObject("tipoComida") != null && estabelecimento.optJSONObject("tipoComida").optString("nome") != null) {
            this.setCategoria(estabelecimento.optJSONObject("tipoComida").optString("nome"));
        }
        this.setCodigo(estabelecimento.optInt("codigo"));
        // The avatar is built whether or not imagemAvatarApp is present. Its medium-resolution URL
        // is then replaced with a relative consult path built from the avatar id; for example, id
        // 42 gives /rest/Imagem/consultar?id=42.
        this.setImagemAvatar(new ImageModel(estabelecimento.optJSONObject("imagemAvatarApp")));
        this.getImagemAvatar().setMediumResUrl("/rest/Imagem/consultar?id=" + this.getImagemAvatar().getId());
        // Stored one-based, so index 0 becomes position 1.
        this.setPosicaoNaLista(posicaoNaLista+1);

        // Both loops read their arrays without a null check, so this constructor needs
        // imagensComMaisLike and iconesIOS present in the JSON. Each element is cast to JSONObject
        // and appended to a list created at its field declaration.
        for (int i = 0; i < estabelecimento.optJSONArray("imagensComMaisLike").length(); i++){
            this.getImagensComMaisLike().add(new ImageModel((JSONObject) estabelecimento.optJSONArray("imagensComMaisLike").get(i)));
        }
        for (int j = 0; j < estabelecimento.optJSONArray("iconesIOS").length(); j++){
            // Skips JSON null entries, because the org.json NULL sentinel reports equality with
            // null. Only real objects are cast and added to iconesAndroid.
            if (!estabelecimento.optJSONArray("iconesIOS").get(j).equals(null)){
                this.getIconesAndroid().add(new ImageModel((JSONObject) estabelecimento.optJSONArray("iconesIOS").get(j)));
            }
        }

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public boolean isAtivoParaUsuario() {
        return ativoParaUsuario;
    }

    public void setAtivoParaUsuario(boolean ativoParaUsuario) {
        this.ativoParaUsuario = ativoParaUsuario;
    }

    public CityModel getCidade() {
        return cidade;
    }

    public void setCidade(CityModel cidade) {
        this.cidade = cidade;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getCorFonteNome() {
        return corFonteNome;
    }

    public void setCorFonteNome(String corFonteNome) {
        this.corFonteNome = corFonteNome;
    }

    public String getCorFundo() {
        return corFundo;
    }

    public void setCorFundo(String corFundo) {
        this.corFundo = corFundo;
    }

    public String getCorFundoCabecalho() {
        return corFundoCabecalho;
    }

    public void setCorFundoCabecalho(String corFundoCabecalho) {
        this.corFundoCabecalho = corFundoCabecalho;
    }

    public String getCorFundoChef() {
        return corFundoChef;
    }

    public void setCorFundoChef(String corFundoChef) {
        this.corFundoChef = corFundoChef;
    }

    public String getCorTexto() {
        return corTexto;
    }

    public void setCorTexto(String corTexto) {
        this.corTexto = corTexto;
    }

    public String getCorTextoCabecalho() {
        return corTextoCabecalho;
    }

    public void setCorTextoCabecalho(String corTextoCabecalho) {
        this.corTextoCabecalho = corTextoCabecalho;
    }

    public String getEndereco() {
        // Returns a fixed placeholder when the address is null or the literal text null, so
        // callers never get null from this getter.
        return endereco == null ? "Endereço não cadastrado" : endereco.equalsIgnoreCase("null") ? "Endereço não cadastrado" : endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getFaixaPreco() {
        return faixaPreco;
    }

    public void setFaixaPreco(String faixaPreco) {
        this.faixaPreco = faixaPreco;
    }

    public String getFimVigencia() {
        return fimVigencia;
    }

    public void setFimVigencia(String fimVigencia) {
        this.fimVigencia = fimVigencia;
    }

    public String getInicioVigencia() {
        return inicioVigencia;
    }

    public void setInicioVigencia(String inicioVigencia) {
        this.inicioVigencia = inicioVigencia;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public Double getLatitudeDouble() {
        return latitudeDouble;
    }

    public void setLatitudeDouble(Double latitudeDouble) {
        this.latitudeDouble = latitudeDouble;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public Double getLongitudeDouble() {
        return longitudeDouble;
    }

    public void setLongitudeDouble(Double longitudeDouble) {
        this.longitudeDouble = longitudeDouble;
    }

    public String getMensagemReservasLotadas() {
        return mensagemReservasLotadas;
    }

    public void setMensagemReservasLotadas(String mensagemReservasLotadas) {
        this.mensagemReservasLotadas = mensagemReservasLotadas;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getNomeUnidade() {
        return nomeUnidade;
    }

    public void setNomeUnidade(String nomeUnidade) {
        this.nomeUnidade = nomeUnidade;
    }

    public Double getNotaFinal() {
        return notaFinal;
    }

    public void setNotaFinal(Double notaFinal) {
        this.notaFinal = notaFinal;
    }

    public boolean isPagamentoMastercard() {
        return pagamentoMastercard;
    }

    public void setPagamentoMastercard(boolean pagamentoMastercard) {
        this.pagamentoMastercard = pagamentoMastercard;
    }

    public boolean isPagamentoVisa() {
        return pagamentoVisa;
    }

    public void setPagamentoVisa(boolean pagamentoVisa) {
        this.pagamentoVisa = pagamentoVisa;
    }

    public boolean isPagamentoAmex() {
        return pagamentoAmex;
    }

    public void setPagamentoAmex(boolean pagamentoAmex) {
        this.pagamentoAmex = pagamentoAmex;
    }

    public boolean isPagamentoDinners() {
        return pagamentoDinners;
    }

    public void setPagamentoDinners(boolean pagamentoDinners) {
        this.pagamentoDinners = pagamentoDinners;
    }

    public boolean isJaEstaNosFavoritos() {
        return jaEstaNosFavoritos;
    }

    public void setJaEstaNosFavoritos(boolean jaEstaNosFavoritos) {
        this.jaEstaNosFavoritos = jaEstaNosFavoritos;
    }

    public boolean isJaEstaSeguindo() {
        return jaEstaSeguindo;
    }

    public void setJaEstaSeguindo(boolean jaEstaSeguindo) {
        this.jaEstaSeguindo = jaEstaSeguindo;
    }

    public boolean isReservavel() {
        return reservavel;
    }

    public void setReservavel(boolean reservavel) {
        this.reservavel = reservavel;
    }

    public ImageModel getImagemAvatar() {
        return imagemAvatar;
    }

    public void setImagemAvatar(ImageModel imagemAvatar) {
        this.imagemAvatar = imagemAvatar;
    }

    public int getPosicaoNaLista() {
        return posicaoNaLista;
    }

    public void setPosicaoNaLista(int posicaoNaLista) {
        this.posicaoNaLista = posicaoNaLista;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getReiLogin() {
        return reiLogin;
    }

    public void setReiLogin(String reiLogin) {
        this.reiLogin = reiLogin;
    }

    public String getReiNome() {
        return reiNome;
    }

    public void setReiNome(String reiNome) {
        this.reiNome = reiNome;
    }

    public String getReiSobrenome() {
        return reiSobrenome;
    }

    public void setReiSobrenome(String reiSobrenome) {
        this.reiSobrenome = reiSobrenome;
    }

    public String getReiAvatar() {
        return reiAvatar;
    }

    public void setReiAvatar(String reiAvatar) {
        this.reiAvatar = reiAvatar;
    }

    public String getReiSexo() {
        return reiSexo;
    }

    public void setReiSexo(String reiSexo) {
        this.reiSexo = reiSexo;
    }

    public FotoCapaApp getFotoCapaApp() {
        return fotoCapaApp;
    }

    public void setFotoCapaApp(FotoCapaApp fotoCapaApp) {
        this.fotoCapaApp = fotoCapaApp;
    }

    public FoodTypeModel getTipoComida() {
        return tipoComida;
    }

    public void setTipoComida(FoodTypeModel tipoComida) {
        this.tipoComida = tipoComida;
    }

    public ArrayList<String> getHorarioFuncionamento() {
        return horarioFuncionamento;
    }

    public void setHorarioFuncionamento(ArrayList<String> horarioFuncionamento) {
        this.horarioFuncionamento = horarioFuncionamento;
    }

    public ArrayList<OperationTimeModel> getHorarioFuncionamentoHoje() { return horarioFuncionamentoHoje; }

    public void setHorarioFuncionamentoHoje(ArrayList<OperationTimeModel> horarioFuncionamentoHoje) { this.horarioFuncionamentoHoje = horarioFuncionamentoHoje; }

    public ArrayList<ImageModel> getImagensComMaisLike() { return imagensComMaisLike; }

    public void setImagensComMaisLike(ArrayList<ImageModel> imagensComMaisLike) { this.imagensComMaisLike = imagensComMaisLike; }

    public ArrayList<ImageModel> getIconesAndroid() { return iconesAndroid; }

    public void setIconesAndroid(ArrayList<ImageModel> iconesAndroid) { this.iconesAndroid = iconesAndroid; }

    public String getCategoriaList() {
        return categoriaList;
    }

    public void setCategoriaList(String categoriaList) {
        this.categoriaList = categoriaList;
    }

    public static Parcelable.Creator<RestaurantModel> getCREATOR() {
        return CREATOR;
    }

    //--------------------------------- Parcelable ------------------------------------

    protected RestaurantModel(Parcel in) {
        // Reads must follow writeToParcel field by field. Adding or moving a field on one side
        // without the other shifts every later value.
        id = in.readLong();
        codigo = in.readInt();
        // Booleans travel as one byte each, and any nonzero byte reads as true.
        ativoParaUsuario = in.readByte() != 0;
        // readValue needs the nested model's class loader to rebuild the object that writeValue
        // stored.
        cidade = (CityModel) in.readValue(CityModel.class.getClassLoader());
        categoria = in.readString();
        categoriaList = in.readString();
        corFonteNome = in.readString();
        corFundo = in.readString();
        corFundoCabecalho = in.readString();
        corFundoChef = in.readString();
        corTexto = in.readString();
        corTextoCabecalho = in.readString();
        endereco = in.readString();
        faixaPreco = in.readString();
        fimVigencia = in.readString();
        inicioVigencia = in.readString();
        latitude = in.readString();
        // A zero flag byte means the Double was null and no value follows; otherwise the double
        // comes next.
        latitudeDouble = in.readByte() == 0 ? null : in.readDouble();
        longitude = in.readString();
        longitudeDouble = in.readByte() == 0 ? null : in.readDouble();
        mensagemReservasLotadas = in.readString();
        nome = in.readString();
        nomeUnidade = in.readString();
        notaFinal = in.readByte() == 0 ? null : in.readDouble();
        pagamentoMastercard = in.readByte() != 0;
        pagamentoVisa = in.readByte() != 0;
        pagamentoAmex = in.readByte() != 0;
        pagamentoDinners = in.readByte() != 0;
        jaEstaNosFavoritos = in.readByte() != 0;
        jaEstaSeguindo = in.readByte() != 0;
        reservavel = in.readByte() != 0;
        imagemAvatar = (ImageModel) in.readValue(ImageModel.class.getClassLoader());
        posicaoNaLista = in.readInt();
        telefone = in.readString();
        reiLogin = in.readString();
        reiNome = in.readString();
        reiSobrenome = in.readString();
        reiAvatar = in.readString();
        reiSexo = in.readString();
        fotoCapaApp = (FotoCapaApp) in.readValue(FotoCapaApp.class.getClassLoader());
        tipoComida = (FoodTypeModel) in.readValue(FoodTypeModel.class.getClassLoader());
        // Lists use the same flag. 0x01 means a list follows; any other byte leaves the field
        // null, so a list written as null comes back as null, not as an empty list.
        if (in.readByte() == 0x01) {
            horarioFuncionamento = new ArrayList<String>();
            in.readList(horarioFuncionamento, String.class.getClassLoader());
        } else {
            horarioFuncionamento = null;
        }
        if (in.readByte() == 0x01) {
            horarioFuncionamentoHoje = new ArrayList<OperationTimeModel>();
            in.readList(horarioFuncionamentoHoje, OperationTimeModel.class.getClassLoader());
        } else {
            horarioFuncionamentoHoje = null;
        }
        if (in.readByte() == 0x01) {
            imagensComMaisLike = new ArrayList<ImageModel>();
            in.readList(imagensComMaisLike, ImageModel.class.getClassLoader());
        } else {
            imagensComMaisLike = null;
        }
        if (in.readByte() == 0x01) {
            iconesAndroid = new ArrayList<ImageModel>();
            in.readList(iconesAndroid, ImageModel.class.getClassLoader());
        } else {
            iconesAndroid = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the listed fields are written. isOpen, openin30 and operationTimeModel are left
        // out, so a rebuilt instance holds their defaults until isOpen runs again.
        dest.writeLong(id);
        dest.writeInt(codigo);
        dest.writeByte((byte) (ativoParaUsuario ? 0x01 : 0x00));
        // writeValue picks an encoding from the runtime type, so each nested model must be a type
        // Parcel can write.
        dest.writeValue(cidade);
        dest.writeString(categoria);
        dest.writeString(categoriaList);
        dest.writeString(corFonteNome);
        dest.writeString(corFundo);
        dest.writeString(corFundoCabecalho);
        dest.writeString(corFundoChef);
        dest.writeString(corTexto);
        dest.writeString(corTextoCabecalho);
        dest.writeString(endereco);
        dest.writeString(faixaPreco);
        dest.writeString(fimVigencia);
        dest.writeString(inicioVigencia);
        dest.writeString(latitude);
        // Flag byte first, then the value only when present, matching the conditional read in the
        // Parcel constructor.
        if (latitudeDouble == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(latitudeDouble);
        }
        dest.writeString(longitude);
        if (longitudeDouble == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(longitudeDouble);
        }
        dest.writeString(mensagemReservasLotadas);
        dest.writeString(nome);
        dest.writeString(nomeUnidade);
        if (notaFinal == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(notaFinal);
        }
        dest.writeByte((byte) (pagamentoMastercard ? 0x01 : 0x00));
        dest.writeByte((byte) (pagamentoVisa ? 0x01 : 0x00));
        dest.writeByte((byte) (pagamentoAmex ? 0x01 : 0x00));
        dest.writeByte((byte) (pagamentoDinners ? 0x01 : 0x00));
        dest.writeByte((byte) (jaEstaNosFavoritos ? 0x01 : 0x00));
        dest.writeByte((byte) (jaEstaSeguindo ? 0x01 : 0x00));
        dest.writeByte((byte) (reservavel ? 0x01 : 0x00));
        dest.writeValue(imagemAvatar);
        dest.writeInt(posicaoNaLista);
        dest.writeString(telefone);
        dest.writeString(reiLogin);
        dest.writeString(reiNome);
        dest.writeString(reiSobrenome);
        dest.writeString(reiAvatar);
        dest.writeString(reiSexo);
        dest.writeValue(fotoCapaApp);
        dest.writeValue(tipoComida);
        // Each list is written as a presence byte followed by writeList, in the same order the
        // Parcel constructor reads them back.
        if (horarioFuncionamento == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(horarioFuncionamento);
        }
        if (horarioFuncionamentoHoje == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(horarioFuncionamentoHoje);
        }
        if (imagensComMaisLike == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(imagensComMaisLike);
        }
        if (iconesAndroid == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(iconesAndroid);
        }
    }

    /**
     * Returns true when the current time falls inside any window, or when a window starts within
     * the next 30 minutes. It records which case matched in isOpen, openin30 and
     * operationTimeModel. Windows are checked in list order and the first match wins. Times are
     * HHMM integers, for example 1830 for 18:30.
     */
    public boolean isOpen(ArrayList<OperationTimeModel> arrayHoraFuncionamento) {
        //Se o horario do restaurante esta vazio, entao assume que ele esta fechado.
        if(arrayHoraFuncionamento == null || arrayHoraFuncionamento.size() == 0)
            return false;

        // Read once before the loop. The overnight branch below may add 2400 to it, and that
        // change carries into later iterations.
        int currentHour = getCurrentHour();

        //faz o loop ver em todos os horarios se esta aberto
        for(OperationTimeModel item : arrayHoraFuncionamento){
            int initialHour = item.getHoraInicio();
            int finalHour = item.getHoraFim();

            //Para resolver o problema de horas que passam pro outro dia,
            //eu somo 2400 a hora que passou do dia e 2400 a hora atual do dia atual.
            //assim eu sinto que esta aberto entre uma hora e outra.
            //quando passa entre noite e dia.
            if(finalHour - initialHour < 0){
                // Handles an overnight window such as 1800 to 0200. At 01:30 the value 130 is
                // below the end, so it becomes 2530 and the end becomes 2600, inside 1800..2600.
                // At 23:00 the value stays 2300, which is also inside.
                if(finalHour > currentHour) {
                    currentHour = currentHour + 2400;
                }
                finalHour = finalHour + 2400;

            }

            //Hora atual compreendida entre horario de funcionamento.
            if(currentHour >= initialHour && currentHour <= finalHour) {
                // Both bounds are inclusive, so at exactly the end time the restaurant still
                // counts as open.
                isOpen = true;
                openin30 = false;
                operationTimeModel = item;
                return true;
            }

            //Abre em ate 30 min ou menos.
            if((toMinutes(initialHour) - toMinutes(currentHour) <= 30) && (initialHour > currentHour)) {
                // Compares in minutes so an hour boundary is handled. For a start of 1200 at
                // 11:40, 720 - 700 = 20, which is within 30, and the start must still be ahead.
                // isOpen is set true here too; openin30 tells the two cases apart.
                isOpen = true;
                openin30 = true;
                operationTimeModel = item;
                return true;
            }
        }

        //Caso o componente ache algum horário que faça sentido entre a hora atual, sai do loop
        //e não realiza a setagem de que está fechado
        this.isOpen = false;

        // When no window matches, openin30 and operationTimeModel keep whatever an earlier call
        // stored.
        return false;
    }

    /**
     * Returns the current device time in the default time zone as an HHMM integer, for example
     * 14:05 as 1405. This matches the format of the window bounds.
     */
    private int getCurrentHour(){
        Date date = new Date();
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        hour = hour * 100;
        hour = hour + minute;
        return hour;
    }

    /**
     * Converts HHMM to minutes since midnight: 1405 becomes 14*60 + 5 = 845.
     */
    private static int toMinutes(int hhmm) {
        return (hhmm / 100) * 60 + hhmm % 100;
    }

    /**
     * Retorna uma String formatada de como deve trabalhar a parte de horarios
     */
    public String formattedWorkingHours(ArrayList<OperationTimeModel> arrayHoraFuncionamento, Context context) {
        // Returns the closed text for a null or empty list, or when isOpen is false. Otherwise it
        // builds an opening-soon text or an open-until text from the window isOpen just stored.
        String statusRestaurante;
        if(arrayHoraFuncionamento == null || arrayHoraFuncionamento.size() <= 0){
            statusRestaurante = context.getResources().getString(R.string.fechado_agora);
        }else{
            if(isOpen(arrayHoraFuncionamento)){

                // Repeats the overnight shift from isOpen so that currentHour lines up with the
                // stored window before the gap below is computed.
                int initialHour = this.operationTimeModel.getHoraInicio();
                int finalHour = this.operationTimeModel.getHoraFim();
                int currentHour = getCurrentHour();

                if(finalHour - initialHour < 0){
                    if(finalHour > currentHour) {
                        currentHour = currentHour + 2400;
                    }
                    finalHour = finalHour + 2400;
                }

                if(this.openin30){
                    // diferenca is an HHMM difference, not minutes. When the start falls in the
                    // next hour, the HHMM gap exceeds the real gap by 40. For a start of 1410 at
                    // 13:45 the gap is 65, and 65 - 40 = 25 minutes. Within the same hour, as with
                    // 1430 at 14:10, the gap of 20 is already in minutes.
                    int diferenca = initialHour - currentHour;

                    if(diferenca > 30) {
                        diferenca = diferenca - 40;
                        statusRestaurante = context.getResources().getString(R.string.abre_em) + " " + diferenca + context.getResources().getString(R.string.min) + ".";
                    } else {
                        statusRestaurante = context.getResources().getString(R.string.abre_em) + " " + diferenca + context.getResources().getString(R.string.min) + ".";
                    }
                }else {
                    // Uses the raw end time, not the shifted one, and pads it to HH:MM by its
                    // digit count. 0 gives 00:00, 5 gives 00:05, 45 gives 00:45, 930 gives 09:30
                    // and 2130 gives 21:30.
                    int horasInt = this.operationTimeModel.getHoraFim();
                    String horaString = "";

                    if (horasInt == 0) {
                        horaString = context.getResources().getString(R.string.aberto_ate) + " 00:00";
                    } else if (String.valueOf(horasInt).length() == 3) {
                        // Three digits mean a one-digit hour: the first digit is zero-padded as
                        // the hour and the last two digits are the minutes.
                        horaString = "0" + String.valueOf(horasInt).substring(0, 1) + ":";
                        horaString = horaString + String.valueOf(horasInt).substring(1, 3);
                        horaString = context.getResources().getString(R.string.aberto_ate) + " " + horaString;
                    } else if (String.valueOf(horasInt).length() == 2) {
                        // Two digits are minutes past midnight, shown under hour 00.
                        horaString = "00:" + String.valueOf(horasInt).substring(0, 2);
                        horaString = context.getResources().getString(R.string.aberto_ate) + " " + horaString;
                    } else if (String.valueOf(horasInt).length() == 1) {
                        horaString = "00:" + "0" + String.valueOf(horasInt).substring(0, 1);
                        horaString = context.getResources().getString(R.string.aberto_ate) + " " + horaString;
                    } else {
                        // Four digits: the first two are the hour and the last two the minutes.
                        horaString = String.valueOf(horasInt).substring(0, 2) + ":";
                        horaString = horaString + String.valueOf(horasInt).substring(2, 4);
                        horaString = context.getResources().getString(R.string.aberto_ate) + " " + horaString;
                    }

                    statusRestaurante = horaString;
                }
            }else{
                statusRestaurante = context.getResources().getString(R.string.fechado_agora);
            }
        }
        return statusRestaurante;
    }
}

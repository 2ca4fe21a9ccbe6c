/*
 * Represents a free-text post with an optional image, publisher and establishment, built either
 * from server JSON or from a Parcel. The JSON constructor turns the publication timestamp into a
 * Joda DateTime. The Parcel path stores that date as its string form and parses it back. The
 * no-argument constructor leaves every field at its default, with the publication date set to the
 * moment of creation.
 */
package com.tormetra.foodstar.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormetra.foodstar.Utils.Utils;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class PostLivreModel implements Parcelable {

    private long codigo;
    private ImageModel imagem;
    private String texto;
    /**
     * Defaults to the time of construction, so a post whose JSON timestamp is too short keeps that
     * moment rather than a null date.
     */
    private DateTime dataPublicacao = new DateTime();
    private UserModel publicador;
    private boolean empresaExterna;
    private RestaurantModel estabelecimento;
    private long codigoRestaurante;
    private long id;


    public PostLivreModel(){}

    protected PostLivreModel(Parcel in) {
        codigo = in.readLong();
        imagem = (ImageModel) in.readValue(ImageModel.class.getClassLoader());
        texto = in.readString();
        // Reads back the text written by dataPublicacao.toString() in writeToParcel, so both sides
        // must keep using the same ISO string form.
        dataPublicacao = DateTime.parse(in.readString());
        publicador = (UserModel) in.readValue(UserModel.class.getClassLoader());
        empresaExterna = in.readByte() != 0;
        estabelecimento = (RestaurantModel) in.readValue(RestaurantModel.class.getClassLoader());
        codigoRestaurante = in.readLong();
        id = in.readLong();
    }

    public static final Creator<PostLivreModel> CREATOR = new Creator<PostLivreModel>() {
        @Override
        public PostLivreModel createFromParcel(Parcel in) {
            return new PostLivreModel(in);
        }

        @Override
        public PostLivreModel[] newArray(int size) {
            return new PostLivreModel[size];
        }
    };

    /**
     * The whole body sits in one catch-all block. Any exception is printed, fields assigned before
     * it keep their values and later ones stay at their defaults, so the constructor returns a
     * partial post instead of failing.
     */
    public PostLivreModel(JSONObject jsonObject) throws JSONException {
        try {
            codigo = jsonObject.optLong("codigo");
            if (jsonObject.optJSONObject("imagem") != null) {
                imagem = new ImageModel(jsonObject.optJSONObject("imagem"));
            }
            texto = Utils.getEncodedString(jsonObject.optString("texto"));
            // Only the first ten characters are used, as seconds since the epoch. Example:
            // "1500000000123" has 13 characters and yields 1500000000 seconds, giving a DateTime
            // of 1500000000000 ms. A value of ten or fewer characters skips the conversion and
            // keeps the construction time.
            String unixString = Utils.getEncodedString(jsonObject.optString("dataPublicacao"));
            if (unixString.length() > 10) {
                // Long.valueOf throws NumberFormatException on non-digit characters; the catch
                // below then leaves the date and every later field at their defaults.
                Long unix = Long.valueOf(unixString.substring(0, 10));
                dataPublicacao = new DateTime(unix * 1000);
            }
            if (jsonObject.optJSONObject("publicador") != null) {
                publicador = new UserModel(jsonObject.optJSONObject("publicador"));
            }
            empresaExterna = jsonObject.optBoolean("empresaExterna");
            if (jsonObject.optJSONObject("estabelecimento") != null) {
                estabelecimento = new RestaurantModel(jsonObject.optJSONObject("estabelecimento"));
            }
            codigoRestaurante = jsonObject.optLong("codigoRestaurante");
            id = jsonObject.optLong("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public long getCodigo() {
        return codigo;
    }

    public void setCodigo(long codigo) {
        this.codigo = codigo;
    }

    public ImageModel getImagem() {
        return imagem;
    }

    public void setImagem(ImageModel imagem) {
        this.imagem = imagem;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public DateTime getDataPublicacao() {
        return dataPublicacao;
    }

    public void setDataPublicacao(DateTime dataPublicacao) {
        this.dataPublicacao = dataPublicacao;
    }

    public UserModel getPublicador() {
        return publicador;
    }

    public void setPublicador(UserModel poblicador) {
        this.publicador = poblicador;
    }

    public boolean isEmpresaExterna() {
        return empresaExterna;
    }

    public void setEmpresaExterna(boolean empresaExterna) {
        this.empresaExterna = empresaExterna;
    }

    public RestaurantModel getEstabelecimento() {
        return estabelecimento;
    }

    public void setEstabelecimento(RestaurantModel estabelecimento) {
        this.estabelecimento = estabelecimento;
    }

    public long getCodigoRestaurante() {
        return codigoRestaurante;
    }

    public void setCodigoRestaurante(long codigoRestaurante) {
        this.codigoRestaurante = codigoRestaurante;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(codigo);
        dest.writeValue(imagem);
        dest.writeString(texto);
        dest.writeString(dataPublicacao.toString());
        dest.writeValue(publicador);
        dest.writeByte((byte) (empresaExterna ? 1 : 0));
        dest.writeValue(estabelecimento);
        dest.writeLong(codigoRestaurante);
        dest.writeLong(id);
    }


    @Override
    public int describeContents() {
        return 0;
    }
}

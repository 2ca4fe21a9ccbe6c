/*
 * Builds one ranking row from a JSON object whose "list" array holds name/value pairs. Each
 * recognised value is passed through Utils.getEncodedString and stored as a String, and names that
 * are not recognised are skipped. The object travels as a Parcelable, with writeToParcel and the
 * Parcel constructor sharing their own field order.
 */
package com.tormetra.foodstar.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormetra.foodstar.Utils.Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingModel implements Parcelable {

    /**
     * Every field stays null unless the "list" array contains its matching name.
     */
    private  String posicao, login, pontos, lowResKey, lowResUrl, seguindo, faltam;

    /**
     * getJSONArray throws JSONException when "list" is missing, unlike the opt* calls used for
     * entries. Names are matched with case-sensitive equals, and a repeated name keeps the last
     * value.
     */
    public RankingModel(JSONObject jsonRanking) throws JSONException {
        /* Get row data */
        try {
            JSONArray list = jsonRanking.getJSONArray("list");

            for(int i = 0; i < list.length(); i++) {
                JSONObject jsonObject = list.optJSONObject(i);
                if(jsonObject.optString("name").equals("posicao")) {
                    // A missing "value" reaches Utils.getEncodedString as an empty string, not
                    // null.
                    setPosicao(Utils.getEncodedString(jsonObject.optString("value")));
                }else if(jsonObject.optString("name").equals("login")) {
                    setLogin(Utils.getEncodedString(jsonObject.optString("value")));
                }else if(jsonObject.optString("name").equals("pontos")) {
                    setPontos(Utils.getEncodedString(jsonObject.optString("value")));
                }else if(jsonObject.optString("name").equals("lowResKey")) {
                    setLowResKey(Utils.getEncodedString(jsonObject.optString("value")));
                }else if(jsonObject.optString("name").equals("lowResUrl")) {
                    setLowResUrl(Utils.getEncodedString(jsonObject.optString("value")));
                }else if(jsonObject.optString("name").equals("usuarioLogadoSeguindo")) {
                    // The name "usuarioLogadoSeguindo" fills the seguindo field.
                    setSeguindo(Utils.getEncodedString(jsonObject.optString("value")));
                }else if(jsonObject.optString("name").equals("faltam")) {
                    setFaltam(Utils.getEncodedString(jsonObject.optString("value")));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // The try block wraps the whole loop, so an encoding failure stops all remaining
            // entries; fields set before it keep their values and the rest stay null.
            e.printStackTrace();
        }
    }

    public String getPosicao() {
        return posicao;
    }

    public void setPosicao(String posicao) {
        this.posicao = posicao;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPontos() {
        return pontos;
    }

    public void setPontos(String pontos) {
        this.pontos = pontos;
    }

    public String getLowResKey() {
        return lowResKey;
    }

    public void setLowResKey(String lowResKey) {
        this.lowResKey = lowResKey;
    }

    public String getLowResUrl() {
        return lowResUrl;
    }

    public void setLowResUrl(String lowResUrl) {
        this.lowResUrl = lowResUrl;
    }

    public String getSeguindo() {
        return seguindo;
    }

    public void setSeguindo(String seguindo) {
        this.seguindo = seguindo;
    }

    public String getFaltam() {
        return faltam;
    }

    public void setFaltam(String faltam) {
        this.faltam = faltam;
    }

    /**
     * Reads the fields in the order login, pontos, lowResKey, lowResUrl, posicao, seguindo,
     * faltam. This differs from declaration order but matches writeToParcel, and the two must stay
     * aligned.
     */
    protected RankingModel(Parcel in) {
        login = in.readString();
        pontos = in.readString();
        lowResKey = in.readString();
        lowResUrl = in.readString();
        posicao = in.readString();
        seguindo = in.readString();
        faltam = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the layout that the Parcel constructor reads.
        dest.writeString(login);
        dest.writeString(pontos);
        dest.writeString(lowResKey);
        dest.writeString(lowResUrl);
        dest.writeString(posicao);
        dest.writeString(seguindo);
        dest.writeString(faltam);
    }

    public static final Creator<RankingModel> CREATOR = new Creator<RankingModel>() {
        @Override
        public RankingModel createFromParcel(Parcel in) {
            return new RankingModel(in);
        }

        @Override
        public RankingModel[] newArray(int size) {
            return new RankingModel[size];
        }
    };
}

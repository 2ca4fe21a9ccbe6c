package com.tormetra.foodstar.Managers;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.Response;
import com.tormetra.foodstar.Model.CityModel;
import com.tormetra.foodstar.WebServices.WebServiceAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the cities the app works in. The list goes to EditCityActivity and to the city phase of
 * PickersPublishPictureActivity through BROADCAST_GET_CIDADES_DONE, extra "cities" (a Parcelable
 * ArrayList of CityModel).
 */
public class CityManager {

    private Activity activity;
    private WebServiceAPI webServiceAPI;

    public CityManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only an OK reply is broadcast; each element of "item" becomes a CityModel.
     */
    public void getCidades() {
        webServiceAPI = new WebServiceAPI(activity);
        webServiceAPI.getCidades(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonRetorno = new JSONObject(response);
                    if (jsonRetorno.optString("tipo").equals("OK")) {
                        ArrayList<CityModel> cidades = new ArrayList<>();
                        JSONArray jsonArray = jsonRetorno.optJSONArray("item");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            cidades.add(new CityModel(jsonArray.optJSONObject(i)));
                        }
                        Intent intent = new Intent("BROADCAST_GET_CIDADES_DONE");
                        intent.putParcelableArrayListExtra("cities", cidades);
                        intent.setPackage(activity.getPackageName());
                        activity.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

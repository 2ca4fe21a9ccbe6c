/*
 * Loads the establishments inside a latitude/longitude box and delivers them to the UI as a
 * broadcast list of RestaurantModel objects, or shows an error dialog on the given activity.
 */
package com.tormetra.foodstar.Managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.DialogUtils;
import com.tormetra.foodstar.WebServices.WebServiceAPI;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapManager {

    private Context context;
    private Gson gson;

    public MapManager(Context context) {
        this.context = context;
        this.gson = new Gson();
    }

    /**
     * The four bounds go to the web service unchanged as strings. A reply flagged "retry" repeats
     * the same call with the same arguments, and this method sets no limit on attempts.
     */
    public void getEstabelecimentosEmCoordenadas(final String latitudeMin, final String longitudeMin, final String latitudeMax, final String longitudeMax, final Activity activity) {
        WebServiceAPI wsAPI = new WebServiceAPI(context);
        wsAPI.getEstabelecimentosEmCoordenadas(latitudeMin, longitudeMin, latitudeMax, longitudeMax, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonRetorno = new JSONObject(response);
                    if (jsonRetorno.optBoolean("retry")) {
                        Log.d("FEED MANAGER: ", "erro do jsessionid");
                        getEstabelecimentosEmCoordenadas(latitudeMin, longitudeMin, latitudeMax, longitudeMax, activity);
                    } else {
                        if (jsonRetorno.optString("tipo").equals("OK")) {
                            ArrayList<RestaurantModel> restaurantes = new ArrayList<>();
                            JSONArray jsonArray = jsonRetorno.optJSONArray("item");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                RestaurantModel restaurantModel = new RestaurantModel(jsonArray.optJSONObject(i));
                                restaurantes.add(restaurantModel);
                            }
                            Intent intent = new Intent("BROADCAST_ESTABLISHMENT_MAP_DONE");
                            intent.setPackage(context.getPackageName());
                            // The list travels as a Serializable extra, which requires every
                            // RestaurantModel in it to be serializable.
                            intent.putExtra("restaurantes", restaurantes);
                            context.sendBroadcast(intent);
                        } else {
                            // A non-OK reply shows a dialog on the activity instead of
                            // broadcasting, so receivers of the map action get nothing in this
                            // case.
                            DialogUtils.showAlertDialog((Activity) activity, activity.getResources().getString(R.string.error_feed));
                        }
                    }
                } catch (JSONException e) {
                    Intent intent = new Intent("BROADCAST_FAILEDREQUEST");
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (NullPointerException e) {
                    Log.d("STATUS", "FIM DO FEED!");
                }
            }
        });
    }
}

/*
 * Loads an establishment's menu dishes and menu categories through WebServiceAPI. Each result goes
 * out as a broadcast Intent holding an ArrayList of models. Neither listener checks a "tipo"
 * field, so any reply that parses is broadcast, and a missing or empty "item" array becomes an
 * empty list. The dishes request re-sends itself when the reply sets "retry", and categories are
 * sorted by their order value before broadcasting.
 */
package com.tormetra.foodstar.Managers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.tormetra.foodstar.Model.CategoriaMenuModel;
import com.tormetra.foodstar.Model.MenuItemModel;
import com.tormetra.foodstar.WebServices.WebServiceAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EstablishmentMenuManager {

    Context context;
    private WebServiceAPI webServiceAPI;
    /**
     * Holds the establishment id of the most recent dishes request; it is set before the request
     * is sent and is readable by callers.
     */
    public int codigoEstabelecimento;

    public EstablishmentMenuManager(Context context) {
        this.context = context;
    }

    public void getDishesPerEstablishment(final int codigoEstabelecimento) {

        this.codigoEstabelecimento = codigoEstabelecimento;

        webServiceAPI = new WebServiceAPI(context);

        webServiceAPI.dishesByEstablishment(codigoEstabelecimento, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject serverResponse = new JSONObject(response);

                    // A retry reply broadcasts nothing; the same request is re-sent with the same
                    // id until a reply arrives without the flag.
                    if (serverResponse.optBoolean("retry")) {
                        Log.d("DISHES EST MANAGER: ", "erro do jsessionid");
                        getDishesPerEstablishment(codigoEstabelecimento);
                    } else {
                        JSONArray itemJsonList = serverResponse.optJSONArray("item");

                        ArrayList<MenuItemModel> dishesPerEstablishmentList = new ArrayList<>();

                        // A missing "item" array counts as length zero, so an empty list is still
                        // broadcast.
                        int lenghtItemJsonList = itemJsonList == null ? 0 : itemJsonList.length();

                        for (int i = 0; i < lenghtItemJsonList; i++) {
                            // getJSONObject throws JSONException for a non-object element. The
                            // catch below then drops the whole list and sends no broadcast.
                            MenuItemModel menuItemModel = new MenuItemModel(itemJsonList.getJSONObject(i));
                            dishesPerEstablishmentList.add(menuItemModel);
                        }

                        Intent intent = new Intent("BROADCAST_DISHES_PER_ESTABLISHMENT");
                        intent.putExtra("dishesPerEstablishmentList", dishesPerEstablishmentList);
                        context.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    public void getCategoriasForRestaurante(final long codigoRestaurante) {
        webServiceAPI = new WebServiceAPI(context);

        webServiceAPI.getCategoriasForRestaurante(codigoRestaurante, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject serverResponse = new JSONObject(response);

                    ArrayList<CategoriaMenuModel> categorias = new ArrayList<CategoriaMenuModel>();

                    final JSONArray jsonArray = serverResponse.optJSONArray("item");

                    // A null or empty array skips parsing, leaving categorias empty but still
                    // sorted and broadcast.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CategoriaMenuModel categoria = new CategoriaMenuModel(jsonArray.optJSONObject(i));
                            categorias.add(categoria);
                        }

                    }

                    // Sorts ascending by getOrdem; for orders 3, 1, 2 the result is 1, 2, 3.
                    // Collections.sort is stable, so equal orders keep the server's sequence, and
                    // comparing as Integer avoids subtraction overflow.
                    Collections.sort(categorias, new Comparator<CategoriaMenuModel>() {
                        @Override
                        public int compare(CategoriaMenuModel lhs, CategoriaMenuModel rhs) {
                            return Integer.valueOf(lhs.getOrdem()).compareTo(rhs.getOrdem());
                        }
                    });

                    // Sent even when no categories were parsed.
                    Intent intent = new Intent("BROADCAST_GET_CATEGORIAS_DONE");
                    intent.putExtra("categorias", categorias);
                    context.sendBroadcast(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}

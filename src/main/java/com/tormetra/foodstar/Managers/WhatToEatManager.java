/*
 * Fetches four lists from the web service and delivers each to the rest of the app as a broadcast
 * Intent instead of a return value. Each public method builds a fresh WebServiceAPI, issues one
 * request and checks the "retry" flag in its response listener. When the flag is set, it logs and
 * calls itself to repeat the request. Otherwise it turns the "item" array into model objects,
 * flattens their nested entries into one list and sends it under a fixed action and extra name.
 * Results reach only receivers registered for those actions, and a JSON parse failure is just
 * printed, so no broadcast is sent for that response.
 */
package com.tormetra.foodstar.Managers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.tormetra.foodstar.Model.WhatToEatModel;
import com.tormetra.foodstar.Model.WhatToEatSection;
import com.tormetra.foodstar.Model.WhereToEatModel;
import com.tormetra.foodstar.WebServices.WebServiceAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhatToEatManager {
    /**
     * Overwritten by every get method, so each request uses the instance created for it.
     */
    private WebServiceAPI wsAPI;
    /**
     * Used both to build the WebServiceAPI and to send the broadcasts.
     */
    Context context;

    public WhatToEatManager(Context context) {
        this.context = context;
    }

    public void getWhatToEat() {
        wsAPI = new WebServiceAPI(context);

        wsAPI.whatToEat(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    /* \/ LOGICA PARA AUTOMATIZAÇÃO DO CONTROLE DO JSESSIONID \/ */
                    JSONObject serverResponse = new JSONObject(response);
                    // optBoolean yields false when "retry" is absent, so only an explicit true
                    // repeats the request. Each such response starts another full request.
                    if (serverResponse.optBoolean("retry")) {
                        Log.d("WHATTOEAT MANAGER: ", "erro do jsessionid");
                        getWhatToEat();
                    } else {
                        /* /\ LOGICA PARA AUTOMATIZAÇÃO DO CONTROLE DO JSESSIONID /\ */

                        JSONArray itemJsonList = serverResponse.getJSONArray("item");
                        // Reached only if getJSONArray found an "item" array; a missing or
                        // non-array value throws JSONException and skips the broadcast.
                        ArrayList<Object> WhatToEatList = new ArrayList<>();

                        // Each element of "item" becomes a WhatToEatModel, and all its
                        // getTiposItemMenu entries are appended in order. For example, two items
                        // with 3 and 2 types give a list of 5.
                        for (int i = 0; i < itemJsonList.length(); i++) {
                            WhatToEatModel whatToEatModel = new WhatToEatModel((JSONObject) itemJsonList.get(i));

                            for (int j = 0; j < whatToEatModel.getTiposItemMenu().size(); j++) {
                                WhatToEatList.add(whatToEatModel.getTiposItemMenu().get(j));
                            }
                        }

                        // Envia um broadcast com a lista
                        Intent intent = new Intent("BROADCAST_WHAT_TO_EAT");
                        // ArrayList goes through the Serializable overload of putExtra, so
                        // receivers read it with getSerializableExtra.
                        intent.putExtra("WhatToEatList", WhatToEatList);
                        // Sent even when "item" is empty, in which case receivers get an empty
                        // list.
                        context.sendBroadcast(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getRestaurants() {
        wsAPI = new WebServiceAPI(context);

        wsAPI.restaurantes(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                     /* \/ LOGICA PARA AUTOMATIZAÇÃO DO CONTROLE DO JSESSIONID \/ */
                    JSONObject serverResponse = new JSONObject(response);
                    if(serverResponse.optBoolean("retry")) {
                        Log.d("WHATTOEAT MANAGER: ", "erro do jsessionid");
                        getRestaurants();
                    } else {
                        /* /\ LOGICA PARA AUTOMATIZAÇÃO DO CONTROLE DO JSESSIONID /\ */

                        JSONArray itemJsonList = serverResponse.getJSONArray("item");
                        // k is the index of the first item not yet consumed. It is incremented
                        // alongside j and carries over between parts, so each item lands in
                        // exactly one part.
                        int k = 0;
                        // Divide os itens em tres partes, enviando um broadcast para cada uma
                        for(int i = 0; i < 3; i++) {
                            ArrayList<WhatToEatSection> WhereToEatRestaurantsList = new ArrayList<>();
                            // The upper bound is length*(i+1)/3 with integer division. For 10
                            // items the bounds are 3, 6 and 10, giving parts of 3, 3 and 4. For 2
                            // items they are 0, 1 and 2, giving parts of 0, 1 and 1.
                            for(int j = k; j < itemJsonList.length() * (i + 1) / 3; j++) {
                                WhereToEatModel whereToEatModel = new WhereToEatModel((JSONObject) itemJsonList.get(j));

                                k++;
                                for(int l = 0; l < whereToEatModel.getEstabelecimentos().size(); l++) {
                                    WhereToEatRestaurantsList.add(whereToEatModel.getEstabelecimento().get(l));
                                }
                            }

                            // Envia um broadcast com a parte atual da lista
                            Intent intent = new Intent("BROADCAST_WTE_RESTAURANTS_DONE");
                            // Three broadcasts are always sent under the same action, one per part
                            // and in order, even when a part is empty. A receiver therefore sees
                            // the restaurants in three successive Intents.
                            intent.putExtra("ListWTERestaurants", WhereToEatRestaurantsList);
                            context.sendBroadcast(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getSnacks() {
        wsAPI = new WebServiceAPI(context);

        wsAPI.comidinhas(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                     /* \/ LOGICA PARA AUTOMATIZAÇÃO DO CONTROLE DO JSESSIONID \/ */
                    JSONObject serverResponse = new JSONObject(response);
                    // Same retry rule as getWhatToEat: an explicit true repeats the snacks
                    // request.
                    if(serverResponse.optBoolean("retry")) {
                        Log.d("WHATTOEAT MANAGER: ", "erro do jsessionid");
                        getSnacks();
                    } else {
                        /* /\ LOGICA PARA AUTOMATIZAÇÃO DO CONTROLE DO JSESSIONID /\ */

                        JSONArray itemJsonList = serverResponse.getJSONArray("item");
                        // Unlike getRestaurants, snacks are sent as one list in a single
                        // broadcast.
                        ArrayList<WhatToEatSection> WhereToEatSnacksList = new ArrayList<>();

                        for(int i = 0; i < itemJsonList.length(); i++) {
                            WhereToEatModel whereToEatModel = new WhereToEatModel((JSONObject) itemJsonList.get(i));

                            for(int j = 0; j < whereToEatModel.getEstabelecimentos().size(); j++) {
                                WhereToEatSnacksList.add(whereToEatModel.getEstabelecimento().get(j));
                            }
                        }

                        // Envia um broadcast com a lista
                        Intent intent = new Intent("BROADCAST_WTE_SNACKS");
                        intent.putExtra("ListWTESnacks", WhereToEatSnacksList);
                        context.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getBars() {
        wsAPI = new WebServiceAPI(context);

        wsAPI.bares(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    /* \/ LOGICA PARA AUTOMATIZAÇÃO DO CONTROLE DO JSESSIONID \/ */
                    JSONObject serverResponse = new JSONObject(response);
                    if(serverResponse.optBoolean("retry")) {
                        Log.d("WHATTOEAT MANAGER: ", "erro do jsessionid");
                        getBars();
                    } else {
                        /* /\ LOGICA PARA AUTOMATIZAÇÃO DO CONTROLE DO JSESSIONID /\ */

                        JSONArray itemJsonList = serverResponse.getJSONArray("item");
                        // Bars are likewise sent whole in one broadcast, in the order of the
                        // "item" array.
                        ArrayList<WhatToEatSection> WhereToEatBarsList = new ArrayList<>();

                        for(int i = 0; i < itemJsonList.length(); i++) {
                            WhereToEatModel whereToEatModel = new WhereToEatModel((JSONObject) itemJsonList.get(i));

                            for(int j = 0; j < whereToEatModel.getEstabelecimentos().size(); j++) {
                                WhereToEatBarsList.add(whereToEatModel.getEstabelecimento().get(j));
                            }
                        }

                        // Envia um broadcast com a lista
                        Intent intent = new Intent("BROADCAST_WTE_BARS");
                        intent.putExtra("ListWTEBars", WhereToEatBarsList);
                        context.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}

/*
 * Loads a dishes list and sends a user's per-dish flags to the web service, reporting every result
 * as a package-local broadcast. getDishes chooses one of two list requests depending on whether
 * the id is zero. It re-runs itself when the server flags retry, and otherwise hands the JSON to
 * parseDishes, which builds MenuItemModel objects and broadcasts BROADCAST_DISHES. The three post
 * methods each send one boolean of a MenuItemModel with the dish id. They answer with
 * BROADCAST_DISHACTION, tagged with a Utils.typePost ordinal and the list position the caller
 * passed in.
 */
package com.tormetra.foodstar.Managers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.tormetra.foodstar.Model.MenuItemModel;
import com.tormetra.foodstar.Utils.Utils;
import com.tormetra.foodstar.WebServices.WebServiceAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DishesManager {

    private WebServiceAPI webServiceAPI;
    Context context;
    /**
     * Static, so it is shared by every instance. It holds the id given to the latest getDishes
     * call from any instance and is written before the request is sent.
     */
    public static int idItemMenu;

    public DishesManager(Context context) {
        this.context = context;
    }

    public void getDishes(final int id) {

        idItemMenu = id;
        webServiceAPI = new WebServiceAPI(context);
        // A non-zero id calls dishesById and 0 calls dishesByGuia. Neither call receives id as an
        // argument.
        if (id != 0) {
            webServiceAPI.dishesById(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject serverResponse = new JSONObject(response);
                        // A true retry flag starts another full getDishes request with the same
                        // id, and this response is not parsed. A missing retry key reads as false.
                        if (serverResponse.optBoolean("retry")) {
                            Log.d("DISHES MANAGER: ", "erro do jsessionid");
                            getDishes(id);
                        } else {
                            parseDishes(serverResponse);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else{
            webServiceAPI.dishesByGuia(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject serverResponse = new JSONObject(response);
                        if (serverResponse.optBoolean("retry")) {
                            Log.d("DISHES MANAGER: ", "erro do jsessionid");
                            getDishes(id);
                        } else {
                            parseDishes(serverResponse);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Shared by both branches of getDishes. A missing item array throws into the catch, so nothing
     * is broadcast, while an empty array broadcasts an empty list.
     */
    private void parseDishes(JSONObject serverResponse){
        try {

            JSONArray itemJsonList = serverResponse.getJSONArray("item");
            MenuItemModel menuItemModel;
            ArrayList<MenuItemModel> dishesList = new ArrayList<MenuItemModel>();
            int lenghtItemJsonList = itemJsonList.length();

            for(int i=0; i < lenghtItemJsonList ; i++) {
                menuItemModel = new MenuItemModel(itemJsonList.getJSONObject(i));
                dishesList.add(menuItemModel);
            }

            Intent intent = new Intent("BROADCAST_DISHES");
            intent.putExtra("dishesList", dishesList);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the dish id with its current isJaProvei value. Only a tipo of OK produces a broadcast,
     * so on any other answer receivers get nothing.
     */
    public void postJaProvei(String username, MenuItemModel dishModel, final int position) {
        WebServiceAPI webServiceAPI = new WebServiceAPI(context);
        webServiceAPI.postJaProvei(username, dishModel.getId(), dishModel.isJaProvei(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONObject jsonResponse = new JSONObject(response);
                    Intent intent = new Intent("BROADCAST_DISHACTION");
                    if (jsonResponse.optString("tipo").equals("OK")){
                        intent.putExtra("ITEM_BROADCAST_TYPE", Utils.typePost.JaProvei.ordinal());
                        intent.putExtra("ITEM_BROADCAST_POSITION", position);
                        intent.setPackage(context.getPackageName());
                        context.sendBroadcast(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void postQuero(String username, MenuItemModel dishModel, final int position) {

        WebServiceAPI wsAPI = new WebServiceAPI(context);
        // Unlike postJaProvei, an intent is broadcast for every response that parses. When tipo is
        // not OK it carries no type or position extra.
        wsAPI.postQuero(username, dishModel.getId(), dishModel.isQuero(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    Intent intent = new Intent("BROADCAST_DISHACTION");
                    if (jsonResponse.optString("tipo").equals("OK")) {
                        intent.putExtra("ITEM_BROADCAST_TYPE", Utils.typePost.Quero.ordinal());
                        intent.putExtra("ITEM_BROADCAST_POSITION", position);
                    }
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as postQuero, but it sends isFavorito and tags success with the Favorito ordinal.
     */
    public void postFavorito(String username, MenuItemModel dishModel, final int position) {

        WebServiceAPI wsAPI = new WebServiceAPI(context);
        wsAPI.postFavorito(username, dishModel.getId(), dishModel.isFavorito(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonRetorno = new JSONObject(response);
                    Intent intent = new Intent("BROADCAST_DISHACTION");
                    if (jsonRetorno.optString("tipo").equals("OK")) {
                        intent.putExtra("ITEM_BROADCAST_TYPE", Utils.typePost.Favorito.ordinal());
                        intent.putExtra("ITEM_BROADCAST_POSITION", position);
                    }
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

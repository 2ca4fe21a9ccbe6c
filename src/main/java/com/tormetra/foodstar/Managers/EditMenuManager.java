/*
 * Runs the web service requests for editing a menu: the logged user, saving one menu item, free
 * posts, an establishment's dishes including inactive ones, and categories. Each public method
 * builds a new WebServiceAPI on the activity and starts one request. Its listener turns the JSON
 * reply into model objects and reports them as a package-local broadcast with its own action name.
 * The methods do not depend on each other and can be called in any order. Their only shared
 * mutable state is the webServiceAPI field, which each call overwrites. A reply that fails to
 * parse is printed and produces no broadcast.
 */
package com.tormetra.foodstar.Managers;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.tormetra.foodstar.Model.CategoriaMenuModel;
import com.tormetra.foodstar.Model.MenuItemModel;
import com.tormetra.foodstar.Model.PostLivreModel;
import com.tormetra.foodstar.Model.UserModel;
import com.tormetra.foodstar.Utils.Utils;
import com.tormetra.foodstar.WebServices.WebServiceAPI;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditMenuManager {

    Gson gson = new Gson();
    /**
     * Supplies the WebServiceAPI's context and, inside every listener, getPackageName and
     * sendBroadcast.
     */
    private Activity activity;
    private WebServiceAPI webServiceAPI;

    public EditMenuManager(Activity activity) {
        this.activity = activity;
    }

    public void getLoggedUser() {
        webServiceAPI = new WebServiceAPI(activity);
        webServiceAPI.getLoggedUser(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // Only the first element of item is used. An empty or missing array throws
                    // into the catch, so BROADCAST_GET_USUARIO_LOGADO_DONE is not sent.
                    JSONArray itemJsonObject = jsonResponse.getJSONArray("item");
                    UserModel user = new UserModel(itemJsonObject.getJSONObject(0));
                    Intent intent = new Intent("BROADCAST_GET_USUARIO_LOGADO_DONE");
                    intent.putExtra("user", user);
                    intent.setPackage(activity.getPackageName());
                    activity.sendBroadcast(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Has two outcomes with different actions. A tipo other than OK sends
     * BROADCAST_SET_ITEM_MENU_DONE with the server's mensagem as the error extra. OK sends
     * BROADCAST_EDIT_ITEM with no extras, so the two results must be listened for separately.
     */
    public void editMenuItem(MenuItemModel item, long codigoCategoria, int codigoEstabelecimento) {
        webServiceAPI = new WebServiceAPI(activity);
        webServiceAPI.editMenuItem(item, codigoCategoria, codigoEstabelecimento, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    if (!jsonResponse.optString("tipo").equals("OK")) {
                        try {
                            Intent intent = new Intent("BROADCAST_SET_ITEM_MENU_DONE");
                            // Utils.getEncodedString can throw UnsupportedEncodingException. In
                            // that case the error broadcast is skipped and only the stack trace is
                            // printed.
                            intent.putExtra("error", Utils.getEncodedString(jsonResponse.optString("mensagem")));
                            intent.setPackage(activity.getPackageName());
                            activity.sendBroadcast(intent);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Intent intent = new Intent("BROADCAST_EDIT_ITEM");
                        intent.setPackage(activity.getPackageName());
                        activity.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Entries are built from optJSONObject, so a non-object entry hands null to the PostLivreModel
     * constructor instead of raising a JSONException.
     */
    public void getPostsLivresPorRestaurante(int codigoEstabelecimento) {
        webServiceAPI = new WebServiceAPI(activity);
        webServiceAPI.getPostsLivresForRestaurante(codigoEstabelecimento, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONObject serverResponse = new JSONObject(response);
                    ArrayList<PostLivreModel> postsLivres = new ArrayList<PostLivreModel>();

                    // optJSONArray returns null instead of throwing, so a missing or empty item
                    // still broadcasts, with an empty list.
                    JSONArray jsonArray = serverResponse.optJSONArray("item");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PostLivreModel postLivreModel = new PostLivreModel(jsonArray.optJSONObject(i));
                            postsLivres.add(postLivreModel);
                        }
                    }

                    Intent intent = new Intent("BROADCAST_GET_POSTS_LIVRES_DONE");
                    intent.putExtra("postsLivres", postsLivres);
                    intent.setPackage(activity.getPackageName());
                    activity.sendBroadcast(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Parses and broadcasts exactly like getPostsLivresPorRestaurante under the same action, so
     * receivers get identical extras from either call. Only the WebServiceAPI request differs.
     */
    public void getPostsLivresPorEmpresa(int codigoEstabelecimento) {
        webServiceAPI = new WebServiceAPI(activity);
        webServiceAPI.getPostsLivresPorEmpresa(codigoEstabelecimento, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONObject serverResponse = new JSONObject(response);
                    ArrayList<PostLivreModel> postsLivres = new ArrayList<PostLivreModel>();

                    JSONArray jsonArray = serverResponse.optJSONArray("item");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PostLivreModel postLivreModel = new PostLivreModel(jsonArray.optJSONObject(i));
                            postsLivres.add(postLivreModel);
                        }
                    }

                    Intent intent = new Intent("BROADCAST_GET_POSTS_LIVRES_DONE");
                    intent.putExtra("postsLivres", postsLivres);
                    intent.setPackage(activity.getPackageName());
                    activity.sendBroadcast(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void getDishesPerEstablishment(final int codigoEstabelecimento) {

        webServiceAPI = new WebServiceAPI(activity);
        webServiceAPI.dishesByEstablishmentWithInactive(codigoEstabelecimento, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // A true retry flag reissues the whole request with the same
                    // codigoEstabelecimento instead of parsing this reply.
                    if (jsonObject.optBoolean("retry")) {
                        Log.d("DISHES EST MANAGER: ", "erro do jsessionid");
                        getDishesPerEstablishment(codigoEstabelecimento);
                    } else {
                        JSONArray itemJsonList = jsonObject.optJSONArray("item");
                        MenuItemModel menuItemModel;
                        ArrayList<MenuItemModel> dishesPerEstablishmentList = new ArrayList<MenuItemModel>();
                        // A missing item array counts as zero entries, which still broadcasts an
                        // empty list.
                        int lenghtItemJsonList = itemJsonList != null ? itemJsonList.length() : 0;

                        for (int i = 0; i < lenghtItemJsonList; i++) {
                            // getJSONObject throws if an entry is not an object, which abandons
                            // the whole list and sends nothing.
                            menuItemModel = new MenuItemModel(itemJsonList.getJSONObject(i));
                            dishesPerEstablishmentList.add(menuItemModel);
                        }

                        Intent intent = new Intent("BROADCAST_DISHES_PER_ESTABLISHMENT");
                        intent.putExtra("dishesPerEstablishmentList", dishesPerEstablishmentList);
                        intent.setPackage(activity.getPackageName());
                        activity.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void getCategorias() {
        webServiceAPI = new WebServiceAPI(activity);
        webServiceAPI.getCategorias(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONObject serverResponse = new JSONObject(response);
                    ArrayList<CategoriaMenuModel> categorias = new ArrayList<CategoriaMenuModel>();

                    JSONArray jsonArray = serverResponse.optJSONArray("item");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CategoriaMenuModel categoriaMenuModel = new CategoriaMenuModel(jsonArray.optJSONObject(i));
                            // An ordem of 0 is rewritten to 999 before the category is added. For
                            // example, ordem 0 becomes 999 while ordem 4 stays 4, and every other
                            // value passes through unchanged.
                            if (categoriaMenuModel.getOrdem() == 0)
                                categoriaMenuModel.setOrdem(999);
                            categorias.add(categoriaMenuModel);
                        }
                    }

                    // Sent whether or not any categories were found, so an empty item gives an
                    // empty categorias list.
                    Intent intent = new Intent("BROADCAST_GET_CATEGORIAS_DONE");
                    intent.putExtra("categorias", categorias);
                    intent.setPackage(activity.getPackageName());
                    activity.sendBroadcast(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}

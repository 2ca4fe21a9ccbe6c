/*
 * Fetches one page of dish posts for a menu item from the web service and passes the result to the
 * rest of the app as a package-local broadcast. Each public method starts a request through a new
 * WebServiceAPI. Its response listener parses the JSON, keeps only posts that have a
 * medium-resolution image, and sends BROADCAST_POSTGRIDNEW carrying the list, a title and the page
 * number. The two methods differ only in which WebServiceAPI call they make.
 */
package com.tormetra.foodstar.Managers;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.tormetra.foodstar.Model.PostModel;
import com.tormetra.foodstar.WebServices.WebServiceAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DishesGridManager {

    /**
     * Replaced by a new WebServiceAPI on every request, so it only ever holds the most recent one.
     */
    private WebServiceAPI webServiceAPI;
    /**
     * Builds the WebServiceAPI and is read again inside the listener to send the broadcast, so it
     * must still be usable when the response arrives.
     */
    Context context;

    public DishesGridManager(Context context) {
        this.context = context;
    }

    /**
     * Returns at once, and results arrive only through the broadcast. Both parameters are final so
     * the listener can read them. codigoItemMenu is stamped on each kept post, and pagina is
     * echoed back as the pagina extra.
     */
    public void getDishesGrid(final long codigoItemMenu, final int pagina) {

        webServiceAPI = new WebServiceAPI(context);
        webServiceAPI.dishesGrid(codigoItemMenu, pagina, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ArrayList<PostModel> dishesList = new ArrayList<PostModel>();

                try {

                    JSONObject serverResponse = new JSONObject(response);
                    // getJSONArray throws when item is missing or is not an array, which jumps to
                    // the catch and sends no broadcast at all.
                    JSONArray itemJsonList = serverResponse.getJSONArray("item");
                    PostModel postModel;
                    int lenghtJSONArray = itemJsonList.length();

                    for(int i=0; i < lenghtJSONArray ; i++) {
                        postModel = new PostModel(itemJsonList.getJSONObject(i));
                        // A post is kept only if it has an image and that image has a
                        // medium-resolution URL. For example, 5 items of which 2 lack the URL
                        // yield a list of 3.
                        if (postModel.getImagem() != null)
                            if (postModel.getImagem().getMediumResUrl() != null) {
                                postModel.setCodigoItemMenu(codigoItemMenu);
                                dishesList.add(postModel);
                            }
                    }

                    Intent intent = new Intent("BROADCAST_POSTGRIDNEW");
                    intent.putExtra("dishesList", dishesList);

                    String titulo = null;
                    // Uses the first kept post whose menu item has a non-empty title. For example,
                    // titles null, "", "Sopas" give "Sopas". If none qualifies, or the list is
                    // empty, no titulo extra is set.
                    for (int j = 0; j < dishesList.size(); j++){
                        titulo = dishesList.get(j).getMenuItemModel().getTitulo();
                        if (titulo != null && !titulo.isEmpty()){
                            intent.putExtra("titulo", dishesList.get(j).getMenuItemModel().getTitulo());
                            break;
                        }
                    }

                    intent.putExtra("pagina", pagina);
                    // Limits delivery to receivers inside this app's package.
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Same parsing, filtering and broadcast as getDishesGrid under the same action name, so a
     * receiver cannot tell which of the two produced a given list.
     */
    public void getAdmDishesGrid(final long codigoItemMenu, final int pagina) {

        webServiceAPI = new WebServiceAPI(context);
        webServiceAPI.admDishesGrid(codigoItemMenu, pagina, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ArrayList<PostModel> dishesList = new ArrayList<PostModel>();

                try {

                    JSONObject serverResponse = new JSONObject(response);
                    JSONArray itemJsonList = serverResponse.getJSONArray("item");
                    PostModel postModel;
                    int lenghtJSONArray = itemJsonList.length();

                    for(int i=0; i < lenghtJSONArray ; i++) {
                        postModel = new PostModel(itemJsonList.getJSONObject(i));
                        if (postModel.getImagem() != null)
                            if (postModel.getImagem().getMediumResUrl() != null) {
                                postModel.setCodigoItemMenu(codigoItemMenu);
                                dishesList.add(postModel);
                            }
                    }

                    Intent intent = new Intent("BROADCAST_POSTGRIDNEW");
                    intent.putExtra("dishesList", dishesList);

                    String titulo = null;
                    for (int j = 0; j < dishesList.size(); j++){
                        titulo = dishesList.get(j).getMenuItemModel().getTitulo();
                        if (titulo != null && !titulo.isEmpty()){
                            intent.putExtra("titulo", dishesList.get(j).getMenuItemModel().getTitulo());
                            break;
                        }
                    }

                    intent.putExtra("pagina", pagina);
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}

/*
 * Fetches restaurant lists and restaurant menus, and records photo posts, through WebServiceAPI,
 * then reports each outcome to the app as a named broadcast instead of returning a value. Every
 * public method follows the same path: send the request, parse the response string as a JSON
 * object, call itself again with the same arguments when the response carries a true "retry" flag,
 * and otherwise build models from the "item" array and broadcast them. The held activity is the
 * only shared state; it both builds each WebServiceAPI and sends every broadcast. Menu responses
 * are first grouped into categories and sorted by setCategoriesFromItens before being broadcast.
 */
package com.tormetra.foodstar.Managers;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.tormetra.foodstar.Model.CategoriaComItensModel;
import com.tormetra.foodstar.Model.ItemMenuModel;
import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.WebServices.WebServiceAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoUploadManager {

    /**
     * Used both to construct a fresh WebServiceAPI on every call and to send the result
     * broadcasts, so it must stay usable until the last response arrives.
     */
    private Activity activity;

    public PhotoUploadManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Results reach callers only through the "BROADCAST_RESTAURANT_WITH_TYPE" broadcast, so a
     * receiver must be registered before the response comes back.
     */
    public void getRestaurantesPorTipo(final String parametro, final long cidadeId) {

        WebServiceAPI wsAPI = new WebServiceAPI(activity);
        wsAPI.getRestaurantesPorTipo(parametro, cidadeId, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonRetorno = new JSONObject(response);

                    // A true "retry" flag sends the identical request again from inside the
                    // listener and broadcasts nothing for this response; only a later response
                    // without the flag produces a broadcast.
                    if (jsonRetorno.optBoolean("retry")) {
                        Log.d("FEED MANAGER: ", "erro do jsessionid");

                        getRestaurantesPorTipo(parametro, cidadeId);

                    } else {

                        ArrayList<RestaurantModel> itens = new ArrayList<>();

                        JSONArray jsonArray = jsonRetorno.optJSONArray("item");

                        // The null check sits in the loop condition, so a response without an
                        // "item" array still broadcasts an empty list rather than being skipped.
                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {

                            RestaurantModel model = new RestaurantModel(jsonArray.optJSONObject(i));

                            itens.add(model);
                        }

                        // The list goes out under the "restaurantes" extra in server order, with
                        // one RestaurantModel per array entry.
                        Intent intent = new Intent("BROADCAST_RESTAURANT_WITH_TYPE");
                        intent.putExtra("restaurantes", itens);
                        activity.sendBroadcast(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Menu items are parsed flat and then regrouped, so the broadcast carries categories holding
     * items, not the raw item list.
     */
    public void getMenuPorRestaurante(final int restauranteID) {

        WebServiceAPI wsAPI = new WebServiceAPI(activity);
        wsAPI.getMenuPorRestaurante(restauranteID, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonRetorno = new JSONObject(response);

                    if (jsonRetorno.optBoolean("retry")) {
                        Log.d("FEED MANAGER: ", "erro do jsessionid");

                        getMenuPorRestaurante(restauranteID);

                    } else {

                        ArrayList<ItemMenuModel> itens = new ArrayList<>();

                        JSONArray jsonArray = jsonRetorno.optJSONArray("item");

                        // A missing or empty "item" array leaves the list empty, which yields an
                        // empty category list in the broadcast.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {

                                ItemMenuModel model = new ItemMenuModel(jsonArray.optJSONObject(i));

                                itens.add(model);
                            }
                        }

                        // obter as categorias e transformar em models
                        ArrayList<CategoriaComItensModel> categorias = setCategoriesFromItens(itens);


                        // putParcelableArrayListExtra needs CategoriaComItensModel to be
                        // Parcelable; receivers read the grouped, sorted menu from the
                        // "categorias" extra.
                        Intent intent = new Intent("BROADCAST_RESTAURANT_MENU");
                        intent.putParcelableArrayListExtra("categorias", categorias);
                        activity.sendBroadcast(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Sends no data back beyond the completion signal; "BROADCAST_UPLOAD_SERVER_DONE" is broadcast
     * once the server answers without a retry flag.
     */
    public void uploadDePost(final long codigoItemMenu, final String urlAmazon) {

        WebServiceAPI wsAPI = new WebServiceAPI(activity);
        wsAPI.uploadDePost(codigoItemMenu, urlAmazon, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonRetorno = new JSONObject(response);

                    if (jsonRetorno.optBoolean("retry")) {
                        Log.d("FEED MANAGER: ", "erro do jsessionid");

                        uploadDePost(codigoItemMenu, urlAmazon);

                    } else {

                        Intent intent = new Intent("BROADCAST_UPLOAD_SERVER_DONE");
                        activity.sendBroadcast(intent);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void uploadDePostLivre(final long codigoItemMenu, final long codigoEstabelecimento, final String urlS3,
                                  final String texto) {

        WebServiceAPI wsAPI = new WebServiceAPI(activity);
        wsAPI.uploadDePostLivre(codigoItemMenu, codigoEstabelecimento, urlS3, texto, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonRetorno = new JSONObject(response);

                    if (jsonRetorno.optBoolean("retry")) {
                        Log.d("FEED MANAGER: ", "erro do jsessionid");

                        uploadDePostLivre(codigoItemMenu, codigoEstabelecimento, urlS3, texto);

                    } else {

                        Intent intent = new Intent("BROADCAST_UPLOAD_SERVER_DONE");
                        activity.sendBroadcast(intent);

                    }

                } catch (JSONException e) {
                    // Unlike uploadDePost, a response that is not a JSON object still sends
                    // "BROADCAST_UPLOAD_SERVER_DONE", so waiting receivers are released even when
                    // parsing fails.
                    e.printStackTrace();

                    Intent intent = new Intent("BROADCAST_UPLOAD_SERVER_DONE");
                    activity.sendBroadcast(intent);
                }
            }
        });

    }

    /**
     * Groups items by their category id, keeping the fields of the first item seen for each id,
     * then sorts categories by codigo and each category's items by title. Example: items A
     * (category id 5, codigo 2), B (id 3, codigo 1) and C (id 5) give [category 3: B] then
     * [category 5: A, C].
     */
    private ArrayList<CategoriaComItensModel> setCategoriesFromItens(ArrayList<ItemMenuModel> itens) {

        ArrayList<CategoriaComItensModel> categorias = new ArrayList<>();
        HashMap<Long, CategoriaComItensModel> mapCategoriaID = new HashMap<>();

        // obter as categorias e transformar em models
        for (ItemMenuModel item : itens) {

            CategoriaComItensModel categoria = new CategoriaComItensModel();
            categoria.setCodigo(item.getCategoria().getCodigo());
            categoria.setCodigoMnemonico(item.getCategoria().getCodigoMnemonico());
            categoria.setId(item.getCategoria().getId());
            categoria.setTitulo(item.getCategoria().getTitulo());
            categoria.setOrdem(item.getCategoria().getOrdem());

            // The map is keyed on id, so two items whose categories share an id but differ in
            // title or codigo still merge into the first-built category.
            long categoriaID = categoria.getId();

            // checar se ja possui uma categoria com esse id
            CategoriaComItensModel checkCategoria = mapCategoriaID.get(categoriaID);

            // se sim -> adiciona esse item na categoria que ja existe
            // se nao -> adiciona a categoria e adiciona o item nela
            if (checkCategoria == null) {
                categoria.addItem(item);
                categorias.add(categoria);
                mapCategoriaID.put(categoriaID, categoria);
            } else {
                checkCategoria.addItem(item);
            }
        }

        // ordenacao das categorias (props: codigo)
        Collections.sort(categorias, new Comparator<CategoriaComItensModel>() {

            @Override
            public int compare(CategoriaComItensModel categoria1, CategoriaComItensModel categoria2) {

                // Comparing boxed longs avoids the overflow that subtracting large codes could
                // cause; Collections.sort is stable, so equal codes keep first-seen order.
                return Long.valueOf(categoria1.getCodigo()).compareTo(categoria2.getCodigo());
            }
        });

        // ordenar uma lista com titulo dos itens (pelas ordem alfabetica dos titulos)
        // ordenacao dos itens de cada categoria (props: titulo)
        for (CategoriaComItensModel categoria : categorias) {

            // Sorts the list returned by getItens, comparing titles without regard to case, so
            // "arroz" and "Arroz" rank as equal.
            Collections.sort(categoria.getItens(), new Comparator<ItemMenuModel>() {

                @Override
                public int compare(ItemMenuModel item1, ItemMenuModel item2) {

                    return item1.getTitulo().compareToIgnoreCase(item2.getTitulo());
                }
            });
        }

        return categorias;
    }



}

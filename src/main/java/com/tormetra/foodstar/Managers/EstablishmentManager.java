/*
 * Fetches an establishment's data, photos, tips and owner user, toggles favorite and follow state,
 * and removes a free post, all through WebServiceAPI. Results go to the rest of the app as
 * broadcast Intents, not return values. Each request method builds a new WebServiceAPI and passes
 * it a Volley string listener. That listener parses the reply as JSON and acts only when the
 * top-level "tipo" equals "OK". It then packs the "item" payload into models or primitives as
 * extras under a fixed action name. A parse failure or non-OK reply sends nothing, so receivers
 * registered for those actions simply hear nothing back.
 */
package com.tormetra.foodstar.Managers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.tormetra.foodstar.Model.PhotoModel;
import com.tormetra.foodstar.Model.PostLivreModel;
import com.tormetra.foodstar.Model.RecommendationModel;
import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.Model.TipsModel;
import com.tormetra.foodstar.Model.UserModel;
import com.tormetra.foodstar.Utils.Utils;
import com.tormetra.foodstar.WebServices.WebServiceAPI;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EstablishmentManager {

    private String url = "";
    /**
     * Used both to build each WebServiceAPI and to send every broadcast, so it must stay valid
     * until responses arrive.
     */
    private Context context;
    /**
     * Shared by all request methods and replaced on every call, so it only ever holds the most
     * recently created client.
     */
    private WebServiceAPI wsAPI;

    public EstablishmentManager(Context context) {
        this.context = context;
    }

    /**
     * Broadcasts a RestaurantModel under BROADCAST_ESTABLISHMENT with the extra "establishment".
     */
    public void getEstablishment(long codigoEstabelecimento) {

        wsAPI = new WebServiceAPI(context);
        wsAPI.getEstabelecimentoDadosCompletos(codigoEstabelecimento, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.optString("tipo").equals("OK")) {
                        // Only the first element of "item" is used; any further elements are
                        // ignored.
                        RestaurantModel restaurantModel = new RestaurantModel(jsonObject.optJSONArray("item").optJSONObject(0));
                        if (restaurantModel != null) {
                            Intent intent = new Intent("BROADCAST_ESTABLISHMENT");
                            intent.putExtra("establishment", restaurantModel);
                            context.sendBroadcast(intent);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Broadcasts only the requested page's photos; the page number is passed to the service
     * unchanged.
     */
    public void getGridPhotos(long codigoEstabelecimento, int pagina) {

        wsAPI = new WebServiceAPI(context);
        wsAPI.getListPhotosMenu(codigoEstabelecimento, pagina, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.optString("tipo").equals("OK")) {

                        ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();

                        // An empty "item" array still sends BROADCAST_GETLISTPHOTOS, carrying an
                        // empty list.
                        for (int i = 0; i < jsonObject.optJSONArray("item").length(); i++) {
                            photos.add(new PhotoModel(jsonObject.optJSONArray("item").optJSONObject(i)));
                        }

                        Intent intent = new Intent("BROADCAST_GETLISTPHOTOS");
                        intent.putExtra("photos", photos);
                        context.sendBroadcast(intent);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the URL locally with no network call, using the context argument rather than the
     * field; for id 42 it yields the environment base followed by "/rest/Imagem/consultar?id=42".
     */
    public String getImageUrl(Context context, long id) {
        return Utils.getEnvironment(context) + "/rest/Imagem/consultar?id=" + String.valueOf(id);

    }

    public void isRecommended(long codigoEstabelecimento) {

        wsAPI = new WebServiceAPI(context);
        wsAPI.isRecommended(codigoEstabelecimento, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.optString("tipo").equals("OK")) {
                        // optBoolean yields false when "item" is missing or not a boolean or
                        // "true"/"false" string, so a malformed OK reply reads as not recommended.
                        boolean isRecommended = jsonObject.optBoolean("item");

                        Intent intent = new Intent("BROADCAST_ISRECOMMENDED");
                        intent.putExtra("recommended", isRecommended);
                        context.sendBroadcast(intent);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

    }

    /**
     * The broadcast carries no extras, so receivers learn only that the server accepted the call,
     * not the resulting state.
     */
    public void addRemoveFavorite(long codigoEstabelecimento) {
        wsAPI = new WebServiceAPI(context);
        wsAPI.addRemoveFavorite(codigoEstabelecimento, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.optString("tipo").equals("OK")) {
                        Intent intent = new Intent("BROADCAST_ADDREMOVEFAVORITE");
                        context.sendBroadcast(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void isFollowed(long codigoEstabelecimento) {
        wsAPI = new WebServiceAPI(context);
        wsAPI.isFollowed(codigoEstabelecimento, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.optString("tipo").equals("OK")) {
                        // Same false default as in isRecommended when "item" is absent.
                        boolean isFollowed = jsonObject.optBoolean("item");

                        Intent intent = new Intent("BROADCAST_ISFOLLOWED");
                        intent.putExtra("followed", isFollowed);
                        context.sendBroadcast(intent);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void addRemoveFollow(long codigoEstabelecimento) {
        wsAPI = new WebServiceAPI(context);
        wsAPI.addRemoveFollow(codigoEstabelecimento, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.optString("tipo").equals("OK")) {
                        // As with favorites, no extras say whether the establishment is now
                        // followed.
                        Intent intent = new Intent("BROADCAST_ADDREMOVEFOLLOW");
                        context.sendBroadcast(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Broadcasts the user found for the given login as BROADCAST_KINGUSER with the extra "king".
     */
    public void getKingUserInfo(String login) {

        wsAPI = new WebServiceAPI(context);
        wsAPI.getUserInfo(login, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                UserModel user;

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // optJSONObject(0) returns null for an empty array or a non-object first
                    // element, so such replies send nothing instead of building a UserModel from
                    // null.
                    if (jsonObject.optString("tipo").equals("OK") && jsonObject.optJSONArray("item").optJSONObject(0) != null) {

                        user = new UserModel(jsonObject.optJSONArray("item").optJSONObject(0));

                        Intent intent = new Intent("BROADCAST_KINGUSER");
                        // setPackage restricts delivery to receivers in this app's own package;
                        // the other broadcasts in this class do not set it.
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("king", user);
                        context.sendBroadcast(intent);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getEstablishmentTips(long codigoEstabelecimento) {

        wsAPI = new WebServiceAPI(context);
        wsAPI.getEstablishmentTips(codigoEstabelecimento, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.optString("tipo").equals("OK")) {

                        // Items are split by their own "tipo" field.
                        ArrayList<RecommendationModel> pedir = new ArrayList<RecommendationModel>();
                        ArrayList<RecommendationModel> porque = new ArrayList<RecommendationModel>();
                        ArrayList<RecommendationModel> anote = new ArrayList<RecommendationModel>();

                        for (int i = 0; i < jsonObject.optJSONArray("item").length(); i++) {


                            // "dicas" goes to anote, "pedir" to pedir and "porque" to porque;
                            // items with any other tipo are dropped. For example, items typed
                            // dicas, pedir and menu give one anote, one pedir and nothing for the
                            // third.
                            if (jsonObject.optJSONArray("item").optJSONObject(i).optString("tipo").equals("dicas")) {
                                anote.add(new RecommendationModel(jsonObject.optJSONArray("item").optJSONObject(i)));
                            }
                            if (jsonObject.optJSONArray("item").optJSONObject(i).optString("tipo").equals("pedir")) {
                                pedir.add(new RecommendationModel(jsonObject.optJSONArray("item").optJSONObject(i)));
                            }
                            if (jsonObject.optJSONArray("item").optJSONObject(i).optString("tipo").equals("porque")) {
                                porque.add(new RecommendationModel(jsonObject.optJSONArray("item").optJSONObject(i)));
                            }
                        }
                        // Argument order is pedir, porque, anote, which differs from the order of
                        // the checks above.
                        TipsModel tips = new TipsModel(pedir, porque, anote);

                        Intent intent = new Intent("BROADCAST_GETIPS");
                        intent.putExtra("tips", tips);
                        context.sendBroadcast(intent);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * The post is final so the listener can pass it back in when the server asks for a retry.
     */
    public void removerPostLivre(final PostLivreModel post) {

        // Uses a local client rather than the shared field.
        final WebServiceAPI wsApi = new WebServiceAPI(context);
        wsApi.removerPostLivre(post.getCodigo(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {

                    final JSONObject jsonRetorno = new JSONObject(response);

                    // When "retry" is set, the code logs a session id error and sends the same
                    // removal again. The "tipo" check below still runs on this reply
                    // independently.
                    if (jsonRetorno.optBoolean("retry")) {
                        Log.d("FEED MANAGER: ", "erro do jsessionid");
                        removerPostLivre(post);
                    }

                    if (jsonRetorno.optString("tipo").equals("OK")) {

                        // No extras are attached, so receivers are not told which post was
                        // removed.
                        Intent intent = new Intent("BROADCAST_REMOVEPOSTLIVRE");
                        context.sendBroadcast(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });

    }
}

/*
 * Sends a user's reactions to a menu item or photo ("ja provei", "quero", favorite, like), removes
 * posts and loads single posts through WebServiceAPI, reporting each result as a broadcast. Each
 * action has two overloads: the PhotoModel one broadcasts "BROADCAST_POSTNOTIFICATIONACTION", the
 * PostModel one "BROADCAST_POSTACTION", so receivers tell the two screens apart by action.
 * Responses are parsed as JSON objects; a true "retry" flag makes the method call itself with the
 * same arguments, and a "tipo" of "OK" adds an ITEM_BROADCAST_TYPE extra naming which action
 * succeeded. The context is the only shared state and is used for both requests and broadcasts.
 */
package com.tormetra.foodstar.Managers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.tormetra.foodstar.Model.PhotoModel;
import com.tormetra.foodstar.Model.PostModel;
import com.tormetra.foodstar.Utils.Utils;
import com.tormetra.foodstar.WebServices.WebServiceAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostManager {

    /**
     * Builds a new WebServiceAPI per call and sends every broadcast; it must outlive any pending
     * request.
     */
    private Context context;

    public PostManager(Context context) {
        this.context = context;
    }

    /**
     * Sends the model's current isJaProvei value, so the caller sets the desired state on the
     * model before calling rather than passing it.
     */
    public void postJaProvei(final String username, final PhotoModel photoModel) {

        WebServiceAPI wsAPI = new WebServiceAPI(context);
        wsAPI.postJaProvei(username, photoModel.getItemMenuModel().getCodigo(),
                photoModel.isJaProvei(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonRetorno = new JSONObject(response);

                    // The retry passes the same model object back in, so the flag is read again;
                    // if the model changed meanwhile, the retry sends the new value.
                    if (jsonRetorno.optBoolean("retry")) {
                        Log.d("FEED MANAGER: ", "erro do jsessionid");

                        postJaProvei(username, photoModel);

                    } else {

                        Intent intent = new Intent("BROADCAST_POSTNOTIFICATIONACTION");

                        // A non-OK answer still broadcasts, but without ITEM_BROADCAST_TYPE, so
                        // receivers must handle the extra being absent.
                        if (jsonRetorno.optString("tipo").equals("OK")) {

                            // The extra carries the enum's ordinal, so reordering Utils.typePost
                            // changes the numbers receivers compare against.
                            intent.putExtra("ITEM_BROADCAST_TYPE", Utils.typePost.JaProvei.ordinal());
                        }

                        context.sendBroadcast(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The item id comes from codigoItemMenu unless it is zero, then from the menu item's id.
     * Example: codigoItemMenu 0 and menu item id 42 send 42; codigoItemMenu 17 sends 17.
     */
    public void postJaProvei(final String username, final PostModel post) {

        WebServiceAPI wsAPI = new WebServiceAPI(context);

        long id;

        if (post.getCodigoItemMenu() != 0)
            id = post.getCodigoItemMenu();
        else
            id = post.getMenuItemModel().getId();

        wsAPI.postJaProvei(username, id, post.getMenuItemModel().isJaProvei(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonRetorno = new JSONObject(response);

                    if (jsonRetorno.optBoolean("retry")) {
                        Log.d("FEED MANAGER: ", "erro do jsessionid");

                        postJaProvei(username, post);

                    } else {

                        // Same outcome rules as the PhotoModel overload, but receivers listen on
                        // "BROADCAST_POSTACTION" instead.
                        Intent intent = new Intent("BROADCAST_POSTACTION");

                        if (jsonRetorno.optString("tipo").equals("OK")) {

                            intent.putExtra("ITEM_BROADCAST_TYPE", Utils.typePost.JaProvei.ordinal());
                        }

                        context.sendBroadcast(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Follows postJaProvei exactly, sending the model's isQuero state and tagging success with
     * typePost.Quero.
     */
    public void postQuero(final String username, final PhotoModel photoModel) {

        WebServiceAPI wsAPI = new WebServiceAPI(context);
        wsAPI.postQuero(username, photoModel.getItemMenuModel().getCodigo(),
                photoModel.isQuero(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonRetorno = new JSONObject(response);

                    if (jsonRetorno.optBoolean("retry")) {
                        Log.d("FEED MANAGER: ", "erro do jsessionid");

                        postQuero(username, photoModel);

                    } else {

                        Intent intent = new Intent("BROADCAST_POSTNOTIFICATIONACTION");

                        if (jsonRetorno.optString("tipo").equals("OK")) {

                            intent.putExtra("ITEM_BROADCAST_TYPE", Utils.typePost.Quero.ordinal());
                        }

                        context.sendBroadcast(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Uses the same codigoItemMenu-or-id fallback as the other PostModel overloads, reading the
     * flag from the menu item.
     */
    public void postQuero(final String username, final PostModel post) {

        WebServiceAPI wsAPI = new WebServiceAPI(context);

        long id;

        if (post.getCodigoItemMenu() != 0)
            id = post.getCodigoItemMenu();
        else
            id = post.getMenuItemModel().getId();

        wsAPI.postQuero(username, id, post.getMenuItemModel().isQuero(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonRetorno = new JSONObject(response);

                    if (jsonRetorno.optBoolean("retry")) {
                        Log.d("FEED MANAGER: ", "erro do jsessionid");

                        postQuero(username, post);

                    } else {

                        Intent intent = new Intent("BROADCAST_POSTACTION");

                        if (jsonRetorno.optString("tipo").equals("OK")) {

                            intent.putExtra("ITEM_BROADCAST_TYPE", Utils.typePost.Quero.ordinal());
                        }

                        context.sendBroadcast(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Sends the model's current isFavorito state; success is tagged typePost.Favorito on the
     * notification broadcast.
     */
    public void postFavorito(final String username, final PhotoModel photoModel) {

        WebServiceAPI wsAPI = new WebServiceAPI(context);
        wsAPI.postFavorito(username, photoModel.getItemMenuModel().getCodigo(),
                photoModel.isFavorito(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonRetorno = new JSONObject(response);

                    if (jsonRetorno.optBoolean("retry")) {
                        Log.d("FEED MANAGER: ", "erro do jsessionid");

                        postFavorito(username, photoModel);

                    } else {

                        Intent intent = new Intent("BROADCAST_POSTNOTIFICATIONACTION");

                        if (jsonRetorno.optString("tipo").equals("OK")) {

                            intent.putExtra("ITEM_BROADCAST_TYPE", Utils.typePost.Favorito.ordinal());
                        }

                        context.sendBroadcast(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Same id fallback and retry path as postQuero(PostModel), with the favorite flag.
     */
    public void postFavorito(final String username, final PostModel post) {

        WebServiceAPI wsAPI = new WebServiceAPI(context);

        long id;

        if (post.getCodigoItemMenu() != 0)
            id = post.getCodigoItemMenu();
        else
            id = post.getMenuItemModel().getId();

        wsAPI.postFavorito(username, id, post.getMenuItemModel().isFavorito(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonRetorno = new JSONObject(response);

                    if (jsonRetorno.optBoolean("retry")) {
                        Log.d("FEED MANAGER: ", "erro do jsessionid");

                        postFavorito(username, post);

                    } else {

                        Intent intent = new Intent("BROADCAST_POSTACTION");

                        if (jsonRetorno.optString("tipo").equals("OK")) {

                            intent.putExtra("ITEM_BROADCAST_TYPE", Utils.typePost.Favorito.ordinal());
                        }

                        context.sendBroadcast(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Unlike the other PhotoModel actions, the like is keyed on the photo's own codigo, not on its
     * menu item's codigo.
     */
    public void postCurtida(final PhotoModel photoModel) {

        WebServiceAPI wsAPI = new WebServiceAPI(context);
        wsAPI.postCurtida(photoModel.getCodigo(),
                photoModel.isUsuarioDeuLike(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonRetorno = new JSONObject(response);

                    if (jsonRetorno.optBoolean("retry")) {
                        Log.d("FEED MANAGER: ", "erro do jsessionid");

                        postCurtida(photoModel);

                    } else {

                        Intent intent = new Intent("BROADCAST_POSTNOTIFICATIONACTION");

                        if (jsonRetorno.optString("tipo").equals("OK")) {

                            intent.putExtra("ITEM_BROADCAST_TYPE", Utils.typePost.Curtida.ordinal());
                        }

                        context.sendBroadcast(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void postCurtida(final PostModel post) {

        WebServiceAPI wsAPI = new WebServiceAPI(context);

        // Takes the menu item's codigo directly, without the codigoItemMenu fallback used by the
        // other PostModel actions.
        long id = post.getMenuItemModel().getCodigo();

        wsAPI.postCurtida(id,
                post.getMenuItemModel().isUsuarioDeuLike(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonRetorno = new JSONObject(response);

                    if (jsonRetorno.optBoolean("retry")) {
                        Log.d("FEED MANAGER: ", "erro do jsessionid");

                        postCurtida(post);

                    } else {

                        Intent intent = new Intent("BROADCAST_POSTACTION");

                        if (jsonRetorno.optString("tipo").equals("OK")) {

                            intent.putExtra("ITEM_BROADCAST_TYPE", Utils.typePost.Curtida.ordinal());
                        }

                        context.sendBroadcast(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Keyed on the photo's menu item codigo; no flag is sent, the request itself asks for removal.
     */
    public void removerPostagem(final PhotoModel photoModel) {

        WebServiceAPI wsAPI = new WebServiceAPI(context);
        wsAPI.removerPost(photoModel.getItemMenuModel().getCodigo(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonRetorno = new JSONObject(response);

                    if (jsonRetorno.optBoolean("retry")) {
                        Log.d("FEED MANAGER: ", "erro do jsessionid");

                        removerPostagem(photoModel);
                    }

                    // Removal is the only action that broadcasts nothing on a non-OK answer;
                    // receivers hear only of successful removals, tagged typePost.Remover.
                    if (jsonRetorno.optString("tipo").equals("OK")) {

                        Intent intent = new Intent("BROADCAST_POSTNOTIFICATIONACTION");
                        intent.putExtra("ITEM_BROADCAST_TYPE", Utils.typePost.Remover.ordinal());
                        context.sendBroadcast(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Same as the PhotoModel removal, but the broadcast goes out on "BROADCAST_POSTACTION".
     */
    public void removerPostagem(final PostModel post) {

        WebServiceAPI wsAPI = new WebServiceAPI(context);
        wsAPI.removerPost(post.getMenuItemModel().getCodigo(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonRetorno = new JSONObject(response);

                    if (jsonRetorno.optBoolean("retry")) {
                        Log.d("FEED MANAGER: ", "erro do jsessionid");

                        removerPostagem(post);
                    }

                    if (jsonRetorno.optString("tipo").equals("OK")) {

                        Intent intent = new Intent("BROADCAST_POSTACTION");
                        intent.putExtra("ITEM_BROADCAST_TYPE", Utils.typePost.Remover.ordinal());
                        context.sendBroadcast(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Loads the post for one menu item and broadcasts "BROADCAST_POSTNEW" with a "fail" flag and,
     * when present, a "post" extra; this path has no retry check.
     */
    public void showPost(final long codigoItemMenu) {
        WebServiceAPI webServiceAPI = new WebServiceAPI(context);
        webServiceAPI.postagemItemMenu(codigoItemMenu, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Intent intent = new Intent("BROADCAST_POSTNEW");

                    JSONArray jsonArray = jsonObject.optJSONArray("item");

                    if (jsonArray != null) {

                        intent.putExtra("fail", false);

                        // optJSONObject(0) returns null on an empty array, so "fail" can be false
                        // while "post" is missing; receivers must check both.
                        JSONObject item = jsonArray.optJSONObject(0);

                        if (item != null) {
                            PostModel postModel = new PostModel(item);
                            intent.putExtra("post", postModel);
                        }

                    } else {
                        // Only a missing "item" array counts as failure here.
                        intent.putExtra("fail", true);
                    }
                    context.sendBroadcast(intent);
                } catch (JSONException e) {
                    // A response that is not a JSON object sends no broadcast at all, so receivers
                    // get neither a post nor a "fail" flag.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as showPost, keyed on a photo code and broadcast as "BROADCAST_POSTPHOTO".
     */
    public void showFotoPost(final long codigo) {

        WebServiceAPI webServiceAPI = new WebServiceAPI(context);
        webServiceAPI.postagemFoto(codigo, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Intent intent = new Intent("BROADCAST_POSTPHOTO");

                    JSONArray jsonArray = jsonObject.optJSONArray("item");

                    if (jsonArray != null) {

                        intent.putExtra("fail", false);

                        JSONObject item = jsonArray.optJSONObject(0);

                        if (item != null) {
                            PostModel postModel = new PostModel(item);
                            intent.putExtra("post", postModel);
                        }
                    } else {
                        intent.putExtra("fail", true);
                    }

                    // Sent on both branches, so any response that parses reaches receivers exactly
                    // once.
                    context.sendBroadcast(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

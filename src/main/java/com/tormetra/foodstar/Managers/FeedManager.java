/*
 * Keeps the client side of the food feed and its social actions in step with the server, and
 * reports each result as an Android broadcast instead of a return value. Each public method builds
 * a fresh WebServiceAPI from the stored context and passes it a Volley string listener. That
 * listener parses the reply as JSON, reads the "tipo" field, and sends a broadcast that receivers
 * elsewhere filter by action name. Many calls re-issue themselves when the reply has "retry" set.
 * Results therefore arrive asynchronously, in whatever order the server answers, and never through
 * the caller's stack.
 */
package com.tormetra.foodstar.Managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.tormetra.foodstar.Model.FeedModel;
import com.tormetra.foodstar.Model.FreePostModel;
import com.tormetra.foodstar.Model.UserModel;
import com.tormetra.foodstar.Utils.Utils;
import com.tormetra.foodstar.WebServices.WebServiceAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedManager {

    /**
     * Built in the constructor from the same context; none of the shown methods read it.
     */
    private LoginManager loginManager;
    /**
     * Builds every WebServiceAPI and sends every broadcast, so it must be able to send broadcasts
     * for as long as requests can still answer.
     */
    private Context context;


    /**
     * Requests made later borrow this context, so the manager can be used right after construction
     * with no further setup.
     */
    public FeedManager(Context context){
        this.context=context;
        this.loginManager = new LoginManager(context);
    }

    /**
     * Loads one feed page, keyed by idUltimaImagem. The result is broadcast as BROADCAST_FEEDLIST.
     * A reply that is not valid JSON produces BROADCAST_FAILEDREQUEST instead.
     */
    public void getFeedList(final long idUltimaImagem,final Activity activity){
        WebServiceAPI wsAPI = new WebServiceAPI(context);
        // The listener runs when the server answers, so getFeedList returns before any broadcast
        // is sent.
        wsAPI.getFeedListWithPage(idUltimaImagem, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonRetorno = new JSONObject(response);
                            ArrayList<FeedModel> feed = new ArrayList<>();
                            // A "retry" reply carries no feed data. The same page is requested
                            // again with the same arguments, and only the reply to that new
                            // request broadcasts anything.
                            if(jsonRetorno.optBoolean("retry")){
                                Log.d("FEED MANAGER: ", "erro do jsessionid");
                                // Each retry is a new request with its own listener, so a run of
                                // retry replies chains one request after another.
                                getFeedList(idUltimaImagem,activity);
                            }else {
                                // optString gives "" when "tipo" is absent, so a missing field
                                // goes to the else branch rather than throwing.
                                if (jsonRetorno.optString("tipo").equals("OK")) {
                                    // The array under "item" is parsed in order into FeedModel
                                    // objects, so the broadcast list keeps the server's ordering.
                                    JSONArray jsonArray = jsonRetorno.optJSONArray("item");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        FeedModel model = new FeedModel(jsonArray.optJSONObject(i));
                                        feed.add(model);
                                    }
                                    // The ArrayList goes through the Serializable putExtra
                                    // overload, so each FeedModel must be serializable for the
                                    // intent to be delivered.
                                    Intent intent = new Intent("BROADCAST_FEEDLIST");
                                    intent.putExtra("feed", feed);
                                    // Echoes the requested page key back, so a receiver can match
                                    // the data to its request. Calling with 57 yields an OK
                                    // broadcast whose idUltimaImagem extra is 57.
                                    intent.putExtra("idUltimaImagem", idUltimaImagem);
                                    context.sendBroadcast(intent);
                                } else {
                                    // A non-OK reply still broadcasts the same action with an
                                    // empty feed but no idUltimaImagem. Receivers tell this case
                                    // apart by the missing extra or the empty list.
                                    Intent intent = new Intent("BROADCAST_FEEDLIST");
                                    intent.putExtra("feed", feed);
                                    context.sendBroadcast(intent);
                                }
                            }
                        } catch (JSONException e) {
                            // Only JSON parse failures reach here. This signal differs from the
                            // non-OK case, which still broadcasts BROADCAST_FEEDLIST.
                            context.sendBroadcast(new Intent("BROADCAST_FAILEDREQUEST"));

                    }
                }
        });
    }

    /**
     * Funções relacionadas ao post do feed. A resposta confere se tudo foi
     * configurado com sucesso no server
     */

    public void postJaProvei(final String username, final FeedModel feed, final int position){
        // postJaProvei, postQuero, postFavorito and postCurtida share one shape. Each sends the
        // post's current flag, and on OK broadcasts BROADCAST_SETFAVORITO with an action type and
        // the list position.
        WebServiceAPI wsAPI = new WebServiceAPI(context);
        // Identifies the item by its menu item code, not the post code, and sends
        // feed.isJaProvei() as the value the server should apply.
        wsAPI.postJaProvei(username,feed.getItemMenu().getCodigo(), feed.isJaProvei(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonRetorno = new JSONObject(response);
                            // A session-related "retry" re-sends with the same username, feed and
                            // position. The flag is read again from feed, so a change made to the
                            // model in the meantime is what gets sent.
                            if(jsonRetorno.optBoolean("retry")){
                                Log.d("FEED MANAGER: ", "erro do jsessionid");
                                postJaProvei(username,feed,position);
                            }else {
                                // The intent is created before the tipo check, so a non-OK reply
                                // still broadcasts BROADCAST_SETFAVORITO, just without type and
                                // position extras.
                                Intent intent = new Intent("BROADCAST_SETFAVORITO");
                                if (jsonRetorno.optString("tipo").equals("OK")) {
                                    // Receivers compare this ordinal with Utils.typePost values,
                                    // so reordering that enum changes what they see. For a tap at
                                    // position 3, the extras are the JaProvei ordinal and 3.
                                    intent.putExtra("ITEM_BROADCAST_TYPE", Utils.typePost.JaProvei.ordinal());
                                    intent.putExtra("ITEM_BROADCAST_POSITION", position);
                                }
                                // Sent without setPackage, unlike the user-list broadcasts further
                                // down.
                                context.sendBroadcast(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Same flow as postJaProvei, but for the Quero flag; its OK broadcast carries the Quero
     * ordinal.
     */
    public void postQuero(final String username, final FeedModel feed, final int position){
        WebServiceAPI wsAPI = new WebServiceAPI(context);
        // Like postJaProvei, the menu item code identifies the target; the value sent is
        // feed.isQuero().
        wsAPI.postQuero(username,feed.getItemMenu().getCodigo(), feed.isQuero(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonRetorno = new JSONObject(response);
                            if(jsonRetorno.optBoolean("retry")){
                                Log.d("FEED MANAGER: ", "erro do jsessionid");
                                postQuero(username,feed,position);
                            }else {
                                // As in postJaProvei, a non-OK reply still broadcasts this action
                                // without type or position.
                                Intent intent = new Intent("BROADCAST_SETFAVORITO");
                                if (jsonRetorno.optString("tipo").equals("OK")) {
                                    intent.putExtra("ITEM_BROADCAST_TYPE", Utils.typePost.Quero.ordinal());
                                    intent.putExtra("ITEM_BROADCAST_POSITION", position);
                                }
                                context.sendBroadcast(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Same flow as postJaProvei, but for the Favorito flag; its OK broadcast carries the Favorito
     * ordinal.
     */
    public void postFavorito(final String username, final FeedModel feed, final int position){
        WebServiceAPI wsAPI = new WebServiceAPI(context);
        // The menu item code is sent together with feed.isFavorito().
        wsAPI.postFavorito(username,feed.getItemMenu().getCodigo(), feed.isFavorito(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonRetorno = new JSONObject(response);
                            if(jsonRetorno.optBoolean("retry")){
                                Log.d("FEED MANAGER: ", "erro do jsessionid");
                                postFavorito(username,feed,position);
                            }else {
                                Intent intent = new Intent("BROADCAST_SETFAVORITO");
                                if (jsonRetorno.optString("tipo").equals("OK")) {
                                    intent.putExtra("ITEM_BROADCAST_TYPE", Utils.typePost.Favorito.ordinal());
                                    intent.putExtra("ITEM_BROADCAST_POSITION", position);
                                }
                                context.sendBroadcast(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Takes no username, unlike the other toggles; only the post and its like state go to the
     * server.
     */
    public void postCurtida(final FeedModel feed, final int position){
        WebServiceAPI wsAPI = new WebServiceAPI(context);
        // Uses the post's own code, not the menu item code the other toggles use, together with
        // isUsuarioDeuLike().
        wsAPI.postCurtida(feed.getCodigo(), feed.isUsuarioDeuLike(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonRetorno = new JSONObject(response);
                            if(jsonRetorno.optBoolean("retry")){
                                Log.d("FEED MANAGER: ", "erro do jsessionid");
                                postCurtida(feed,position);
                            }else {
                                Intent intent = new Intent("BROADCAST_SETFAVORITO");

                                if (jsonRetorno.optString("tipo").equals("OK")) {
                                    intent.putExtra("ITEM_BROADCAST_TYPE", Utils.typePost.Curtida.ordinal());
                                    intent.putExtra("ITEM_BROADCAST_POSITION", position);
                                }
                                context.sendBroadcast(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Removal broadcasts only on an OK reply. Unlike the toggle calls, a non-OK reply produces no
     * broadcast at all.
     */
    public void removerPostagem(final FeedModel feed, final int position){
        WebServiceAPI wsAPI = new WebServiceAPI(context);
        // Only the post code is sent; position is kept in the closure and reported back in the
        // broadcast.
        wsAPI.removerPost(feed.getCodigo(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonRetorno = new JSONObject(response);
                            // The "retry" check has no else here, so the tipo check below runs on
                            // this same reply after the retry is issued.
                            if(jsonRetorno.optBoolean("retry")){
                                Log.d("FEED MANAGER: ", "erro do jsessionid");
                                removerPostagem(feed,position);
                            }
                            // An OK reply broadcasts the Remover ordinal with the position, so the
                            // receiver can drop the row at that index.
                            if (jsonRetorno.optString("tipo").equals("OK")) {
                                Intent intent = new Intent("BROADCAST_SETFAVORITO");
                                intent.putExtra("ITEM_BROADCAST_TYPE", Utils.typePost.Remover.ordinal());
                                intent.putExtra("ITEM_BROADCAST_POSITION", position);
                                context.sendBroadcast(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Fetches one page of users for the post code and broadcasts them under BROADCAST_GOODPHOTO.
     * There is no "retry" handling, and nothing is sent unless tipo is OK.
     */
    public void getGoodPhoto(String codigo, int pagina){
        WebServiceAPI wsAPI = new WebServiceAPI(context);
        // pagina goes to the server unchanged; these listeners never read paging information from
        // the reply.
        wsAPI.getGoodPhoto(codigo, pagina, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // An OK reply is the only case that builds a list. Any other tipo, or
                            // a parse failure, leaves receivers waiting with no broadcast.
                            if (jsonObject.optString("tipo").equals("OK")) {
                                ArrayList<UserModel> lista = new ArrayList<>();
                                // Each element of "item" is cast to JSONObject and wrapped in a
                                // UserModel, keeping the server's order.
                                for (int i = 0; i < jsonObject.optJSONArray("item").length(); i++) {
                                    lista.add(new UserModel((JSONObject) jsonObject.optJSONArray("item").opt(i)));
                                }
                                Intent intent = new Intent("BROADCAST_GOODPHOTO");
                                // Setting the package limits delivery to receivers in this app.
                                intent.setPackage(context.getPackageName());
                                // Receivers read the list under "lista", so UserModel must be
                                // serializable for the intent to carry it.
                                intent.putExtra("lista", lista);
                                context.sendBroadcast(intent);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }


    /**
     * Same handling as getGoodPhoto, but lists the users returned by getJaProveiUsers for the
     * given code and page.
     */
    public void getJaProvei(String codigo, int pagina){
        WebServiceAPI wsAPI = new WebServiceAPI(context);
        wsAPI.getJaProveiUsers(codigo, pagina, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.optString("tipo").equals("OK")) {
                                ArrayList<UserModel> lista = new ArrayList<>();
                                for (int i = 0; i < jsonObject.optJSONArray("item").length(); i++) {
                                    lista.add(new UserModel((JSONObject) jsonObject.optJSONArray("item").opt(i)));
                                }
                                // Reuses BROADCAST_GOODPHOTO and "lista". A receiver for that
                                // action gets any of these user lists and must know which one it
                                // requested.
                                Intent intent = new Intent("BROADCAST_GOODPHOTO");
                                intent.setPackage(context.getPackageName());
                                intent.putExtra("lista", lista);
                                context.sendBroadcast(intent);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Same handling as getGoodPhoto, using getFavoritoUsers; the result also goes out under
     * BROADCAST_GOODPHOTO.
     */
    public void getFavorito(String codigo, int pagina){
        WebServiceAPI wsAPI = new WebServiceAPI(context);
        wsAPI.getFavoritoUsers(codigo, pagina, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.optString("tipo").equals("OK")) {
                                ArrayList<UserModel> lista = new ArrayList<>();
                                for (int i = 0; i < jsonObject.optJSONArray("item").length(); i++) {
                                    lista.add(new UserModel((JSONObject) jsonObject.optJSONArray("item").opt(i)));
                                }
                                // Same action as the other user lists. Two of these requests in
                                // flight at once cannot be told apart by the receiver.
                                Intent intent = new Intent("BROADCAST_GOODPHOTO");
                                intent.setPackage(context.getPackageName());
                                intent.putExtra("lista", lista);
                                context.sendBroadcast(intent);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Same handling as getGoodPhoto, using getQueroUsers for the given code and page.
     */
    public void getQuero(String codigo, int pagina){
        WebServiceAPI wsAPI = new WebServiceAPI(context);
        wsAPI.getQueroUsers(codigo, pagina, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.optString("tipo").equals("OK")) {
                                ArrayList<UserModel> lista = new ArrayList<>();
                                for (int i = 0; i < jsonObject.optJSONArray("item").length(); i++) {
                                    lista.add(new UserModel((JSONObject) jsonObject.optJSONArray("item").opt(i)));
                                }
                                Intent intent = new Intent("BROADCAST_GOODPHOTO");
                                intent.setPackage(context.getPackageName());
                                intent.putExtra("lista", lista);
                                context.sendBroadcast(intent);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Takes a login rather than a post code and lists that user's followers, one page at a time.
     */
    public void getFollowers(String login, int pagina){
        WebServiceAPI wsAPI = new WebServiceAPI(context);
        wsAPI.getSeguidores(login, pagina, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.optString("tipo").equals("OK")) {
                                ArrayList<UserModel> lista = new ArrayList<>();
                                for (int i = 0; i < jsonObject.optJSONArray("item").length(); i++) {
                                    lista.add(new UserModel((JSONObject) jsonObject.optJSONArray("item").opt(i)));
                                }
                                // Shares BROADCAST_GOODPHOTO with the post-related user lists, so
                                // the same receiver can fill a follower screen.
                                Intent intent = new Intent("BROADCAST_GOODPHOTO");
                                intent.setPackage(context.getPackageName());
                                intent.putExtra("lista", lista);
                                context.sendBroadcast(intent);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Following, one page at a time. Like getFollowers, the page is broadcast under
     * BROADCAST_GOODPHOTO, so the paged list is kept apart from the whole set of getFollowing.
     */
    public void getFollowingPaginacao(String login, int pagina){
        // Requests the paged following list for the login; the reply is handled exactly like
        // getFollowers.
        WebServiceAPI wsAPI = new WebServiceAPI(context);
        wsAPI.getSeguindoPaginado(login, pagina, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.optString("tipo").equals("OK")) {
                                ArrayList<UserModel> lista = new ArrayList<>();
                                for (int i = 0; i < jsonObject.optJSONArray("item").length(); i++) {
                                    lista.add(new UserModel((JSONObject) jsonObject.optJSONArray("item").opt(i)));
                                }
                                Intent intent = new Intent("BROADCAST_GOODPHOTO");
                                intent.setPackage(context.getPackageName());
                                intent.putExtra("lista", lista);
                                context.sendBroadcast(intent);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Unpaged variant of getFollowingPaginacao. It has the same response handling, but answers
     * under BROADCAST_FOLLOWING.
     */
    public void getFollowing(String login){
        // No page number is sent; the whole reply is parsed into one list.
        WebServiceAPI wsAPI = new WebServiceAPI(context);
        wsAPI.getSeguindo(login, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.optString("tipo").equals("OK")) {
                                ArrayList<UserModel> lista = new ArrayList<>();
                                for (int i = 0; i < jsonObject.optJSONArray("item").length(); i++) {
                                    lista.add(new UserModel((JSONObject) jsonObject.optJSONArray("item").opt(i)));
                                }
                                // A distinct action, so this list reaches only receivers
                                // registered for BROADCAST_FOLLOWING.
                                Intent intent = new Intent("BROADCAST_FOLLOWING");
                                intent.setPackage(context.getPackageName());
                                intent.putExtra("lista", lista);
                                context.sendBroadcast(intent);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * SAVE POST
     */

    public void isSaved(final long codigo, final int position){
        // Asks the server for saved posts and reports them as the Saved type on
        // BROADCAST_SETFAVORITO, together with the given position and code.
        WebServiceAPI wsAPI = new WebServiceAPI(context);
        // Only the listener is passed, so codigo and position never reach the server; they are
        // echoed back in the broadcast.
        wsAPI.isSaved( new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optString("tipo").equals("OK")) {
                                // The "item" array is parsed into FreePostModel objects, not
                                // FeedModel, and its order is kept.
                                ArrayList<FreePostModel> post = new ArrayList<>();
                                JSONArray jsonArray = jsonObject.optJSONArray("item");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    FreePostModel model = new FreePostModel(jsonArray.optJSONObject(i));
                                    post.add(model);
                                }
                                Intent intent = new Intent("BROADCAST_SETFAVORITO");
                                // The list of saved posts travels with the same action the toggle
                                // calls use. Receivers tell them apart by the Saved ordinal.
                                intent.putExtra("post", post);
                                intent.putExtra("ITEM_BROADCAST_TYPE", Utils.typePost.Saved.ordinal());
                                intent.putExtra("ITEM_BROADCAST_POSITION", position);
                                // Lets the receiver check whether this post code appears in the
                                // returned list. A call with codigo 42 and position 5 yields
                                // extras codigoPost 42 and ITEM_BROADCAST_POSITION 5.
                                intent.putExtra("codigoPost", codigo);
                                context.sendBroadcast(intent);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

    }

    /**
     * Sends only the post code, with no current saved state. On OK it broadcasts the Salvar type
     * and the position; otherwise it sends nothing.
     */
    public void addRemoveSavePost(final FeedModel feedModel, final int position){
        WebServiceAPI wsAPI = new WebServiceAPI(context);
        // No "retry" check here, so a retry reply falls through to the tipo check like any other
        // reply.
        wsAPI.addRemoveSaved( feedModel.getCodigo(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optString("tipo").equals("OK")) {
                                Intent intent = new Intent("BROADCAST_SETFAVORITO");
                                // Salvar is a different ordinal from the Saved type used by
                                // isSaved, so receivers can tell the toggle result from the
                                // saved-list result.
                                intent.putExtra("ITEM_BROADCAST_TYPE", Utils.typePost.Salvar.ordinal());
                                intent.putExtra("ITEM_BROADCAST_POSITION", position);
                                context.sendBroadcast(intent);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

}

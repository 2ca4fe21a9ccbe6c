/*
 * Runs the profile screens' server calls and turns each JSON reply into model objects delivered as
 * in-app broadcasts. Each public request method builds a WebServiceAPI, passes it an anonymous
 * Volley listener, checks the reply's "tipo" field, and sends an Intent with a fixed action string
 * through broadcast, so callers mostly learn results by registering receivers for those actions
 * rather than from return values. Two fields are shared between calls: wsAPI, which relogin reuses
 * after editarUsername succeeds, and user, which getMyProfile and fetchRankingAndFollowers
 * overwrite. validateProfile and validateUsername run synchronously, showing one alert dialog for
 * the first failing field.
 */
package com.tormetra.foodstar.Managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.tormetra.foodstar.Model.BadgeModel;
import com.tormetra.foodstar.Model.PostModel;
import com.tormetra.foodstar.Model.RankingModel;
import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.Model.UserModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.DialogUtils;
import com.tormetra.foodstar.Utils.Utils;
import com.tormetra.foodstar.WebServices.WebServiceAPI;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileManager {

    /**
     * Used to build every WebServiceAPI, to read string resources for the validation dialogs, and
     * to supply the package name and sender in broadcast.
     */
    private Context context;
    /**
     * Overwritten by follow, followUser, editarProfile, editarUsername and editarUsernameFacebook;
     * relogin calls login on whatever instance this holds when the editarUsername reply arrives,
     * which is the one set last by any of those methods.
     */
    private WebServiceAPI wsAPI;
    /**
     * Set only by the two-argument constructor; the one-argument constructor leaves it null.
     */
    private String myUsername;

    private Gson gson;
    /**
     * Written from response callbacks by getMyProfile and fetchRankingAndFollowers; getMyProfile's
     * nested callback reads and mutates this field rather than a local, so it fills in whichever
     * UserModel was stored here last.
     */
    UserModel user;

    public ProfileManager(Context context, String username) {
        this.context = context;
        myUsername = username;
        gson = new Gson();
    }

    /**
     * Leaves myUsername null.
     */
    public ProfileManager(Context context) {
        this.context = context;
        gson = new Gson();
    }

    /**
     * The caller's position is copied into both the success and the failure broadcast, so a
     * receiver can tell which item the request was about; the reply arrives later on the listener,
     * not before this method returns.
     */
    public void follow(String username, final int position) {
        wsAPI = new WebServiceAPI(context);
        wsAPI.follow(username, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);

                    // Exact, case-sensitive match, unlike the equalsIgnoreCase used by the fetch
                    // methods below; a reply without "tipo" yields "" from optString and so is
                    // treated as a failure.
                    if (!jsonObject.optString("tipo").equals("OK")) {
                        Intent intent = new Intent("BROADCAST_FAILFOLLOW");
                        intent.putExtra("position", position);
                        broadcast(intent);
                    } else {
                        Intent intent = new Intent("BROADCAST_SUCCESSFOLLOW");
                        intent.putExtra("position", position);
                        broadcast(intent);
                    }

                } catch (JSONException e) {
                    // A reply that is not valid JSON is also reported as BROADCAST_FAILFOLLOW, so
                    // every reply that reaches this listener produces exactly one broadcast.
                    e.printStackTrace();
                    Intent intent = new Intent("BROADCAST_FAILFOLLOW");
                    intent.putExtra("position", position);
                    broadcast(intent);
                }
            }
        });
    }

    /**
     * Same request and outcome handling as follow, but the broadcasts carry no position extra.
     */
    public void followUser(String username) {
        wsAPI = new WebServiceAPI(context);
        wsAPI.follow(username, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);

                    if (!jsonObject.optString("tipo").equals("OK")) {
                        Intent intent = new Intent("BROADCAST_FAILFOLLOW");
                        broadcast(intent);
                    } else {
                        Intent intent = new Intent("BROADCAST_SUCCESSFOLLOW");
                        broadcast(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Intent intent = new Intent("BROADCAST_FAILFOLLOW");
                    broadcast(intent);
                }
            }
        });
    }

    /**
     * Requests the user's kingdoms with the given session id and broadcasts them as
     * RestaurantModel objects under BROADCAST_KINGDOM.
     */
    public void getReinados(String jsessionid) {
        final WebServiceAPI webServiceAPI = new WebServiceAPI(context);
        webServiceAPI.kingdoms(jsessionid, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    ArrayList<RestaurantModel> restaurantModels = new ArrayList<RestaurantModel>();

                    JSONObject jsonObject = new JSONObject(response);
                    // On a non-OK reply only an error is logged; the broadcast below is still
                    // sent, carrying the empty list.
                    if (jsonObject.optString("tipo").equalsIgnoreCase("OK")) {
                        JSONArray itemJsonList = jsonObject.optJSONArray("item");
                        for (int i = 0; i < itemJsonList.length(); i++) {
                            restaurantModels.add(new RestaurantModel(itemJsonList.getJSONObject(i)));
                        }

                    } else {
                        Log.e("getReinados:", "ERRO");
                    }

                    Intent intent = new Intent("BROADCAST_KINGDOM");
                    // The ArrayList goes in as a Serializable extra under the key "list".
                    intent.putExtra("list", restaurantModels);
                    broadcast(intent);

                } catch (JSONException exception) {
                    // Malformed JSON ends here with a stack trace and no broadcast at all, so a
                    // receiver waiting for BROADCAST_KINGDOM hears nothing.
                    exception.printStackTrace();
                }
            }
        });
    }


    /**
     * Same flow as getReinados, for the badges of the user with id idUser; the list of BadgeModel
     * is broadcast under BROADCAST_BADGES even when the reply is not OK.
     */
    public void getBadges(String jsessionid, long idUser) {
        WebServiceAPI webServiceAPI = new WebServiceAPI(context);
        webServiceAPI.badges(jsessionid, idUser, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    ArrayList<BadgeModel> badgesModel = new ArrayList<BadgeModel>();

                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("tipo").equalsIgnoreCase("OK")) {
                        JSONArray itemJsonList = jsonObject.optJSONArray("item");
                        for (int i = 0; i < itemJsonList.length(); i++) {
                            badgesModel.add(new BadgeModel(itemJsonList.getJSONObject(i)));
                        }

                    } else {
                        Log.e("ProfileManager: ", "ERRO");
                    }

                    Intent intent = new Intent("BROADCAST_BADGES");
                    intent.putExtra("list", badgesModel);
                    broadcast(intent);


                } catch (JSONException exeption) {
                    exeption.printStackTrace();
                }
            }
        });

    }

    /**
     * Chains two requests: the first loads the logged-in user's profile, the second uses that
     * profile's login to load follower lists and counters, and BROADCAST_MYPROFILE is sent only
     * from inside the second callback.
     */
    public void getMyProfile(String jsessionId) {
        final WebServiceAPI webServiceAPI = new WebServiceAPI(context);
        webServiceAPI.getMyProfile(jsessionId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // If the first reply is not OK, only an error is logged and the second request
                    // is never made, so no BROADCAST_MYPROFILE is sent.
                    if (jsonObject.optString("tipo").equalsIgnoreCase("OK")) {

                        // getJSONArray throws JSONException when "item" is missing, which lands in
                        // the outer catch; optJSONObject(0) returns null for an empty array
                        // instead of throwing.
                        JSONArray jsonArray = jsonObject.getJSONArray("item");
                        JSONObject userObject = jsonArray.optJSONObject(0);

                        user = new UserModel(userObject);

                        // The same webServiceAPI instance from the outer method is reused for the
                        // follow-up request, which is why it was declared final.
                        webServiceAPI.fetchRankingAndFollowers(user.getLogin(), new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {

                                    JSONObject jsonObject = new JSONObject(response);

                                    if (jsonObject.optString("tipo").equalsIgnoreCase("OK")) {

                                        // These names shadow the outer callback's jsonObject,
                                        // jsonArray and userObject; only the user field links the
                                        // two replies.
                                        JSONArray jsonArray = jsonObject.getJSONArray("item");
                                        JSONObject userObject = jsonArray.optJSONObject(0);
                                        ArrayList<UserModel> seguidores = new ArrayList<>();
                                        ArrayList<UserModel> seguindo = new ArrayList<>();

                                        // optJSONArray returns null when the key is absent, so the
                                        // null checks leave the follower lists empty instead of
                                        // failing.
                                        JSONArray followers = userObject.optJSONArray("seguidores");
                                        if (followers != null)
                                            for (int iterator = 0; iterator < followers.length(); iterator++) {
                                                seguidores.add(new UserModel(followers.optJSONObject(iterator)));
                                            }

                                        JSONArray followers2 = userObject.optJSONArray("seguindo");
                                        if (followers2 != null)
                                            for (int iterator = 0; iterator < followers2.length(); iterator++) {
                                                seguindo.add(new UserModel(followers2.optJSONObject(iterator)));
                                            }

                                        user.setSeguidores(seguidores);
                                        user.setSeguindo(seguindo);
                                        // optLong and optInt return 0 for missing keys, so an
                                        // absent counter becomes 0 on the user rather than leaving
                                        // the earlier value.
                                        user.setPosicaoRanking(userObject.optLong("posicaoRankingPosts"));
                                        user.setContagemBadges(userObject.optInt("contagemBadges"));
                                        user.setContagemReinos(userObject.optInt("contagemReinos"));
                                        user.setContagemSeguidores(userObject.optInt("contagemSeguidores"));
                                        user.setContagemSeguindo(userObject.optInt("contagemSeguindo"));

                                    } else {
                                        Log.e("ProfileManager: ", "ERRO");
                                    }

                                    // Sent whether or not the second reply was OK; on a non-OK
                                    // reply the user carries only what the first request filled
                                    // in.
                                    Intent intent = new Intent("BROADCAST_MYPROFILE");
                                    intent.putExtra("user", user);
                                    broadcast(intent);

                                } catch (JSONException exception) {
                                    // A parse failure in the second reply also means no broadcast,
                                    // even though the first request succeeded.
                                    exception.printStackTrace();
                                }
                            }
                        });

                    } else {
                        Log.e("ProfileManager: ", "ERRO");
                    }

                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads another user's profile by username and builds the UserModel straight from the first
     * element of "item", where getMyProfile instead copies the follower lists and counters by
     * hand; BROADCAST_PROFILE is sent only on an OK reply.
     */
    public void fetchRankingAndFollowers(String username) {
        WebServiceAPI webServiceAPI = new WebServiceAPI(context);
        webServiceAPI.fetchRankingAndFollowers(username, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.optString("tipo").equalsIgnoreCase("OK")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("item");
                        JSONObject userObject = jsonArray.optJSONObject(0);

                        // Replaces the shared user field, so a getMyProfile chain still waiting on
                        // its second reply will fill in this object instead of its own.
                        user = new UserModel(userObject);

                        Intent intent = new Intent("BROADCAST_PROFILE");
                        intent.putExtra("user", user);
                        broadcast(intent);

                    } else {
                        Log.e("ProfileManager: ", "ERRO");
                    }

                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches one page of the user's "ja provei" posts; the list is created before the request and
     * filled inside the callback, and the broadcast is sent only when the reply is OK.
     */
    public void getJaProvei(String jsessionid, final int paginacao) {

        final ArrayList<PostModel> list = new ArrayList<>();

        WebServiceAPI webServiceAPI = new WebServiceAPI(context);
        webServiceAPI.getJaProvei(jsessionid, paginacao, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.optString("tipo").equalsIgnoreCase("OK")) {

                        Intent intent = new Intent("BROADCAST_PROFILEJAPROVEI");

                        JSONArray array = jsonObject.optJSONArray("item");
                        for (int i = 0; i < array.length(); i++) {
                            PostModel postM = new PostModel(array.optJSONObject(i));
                            list.add(postM);
                        }

                        intent.putExtra("list", list);
                        // Page 1 is treated as the first page: a request with paginacao 1 adds
                        // clear=true, while page 2 or later leaves the "clear" extra out entirely
                        // rather than setting it to false.
                        if (paginacao == 1)
                            intent.putExtra("clear", true);

                        broadcast(intent);

                    } else {
                        Log.e("ProfileManager: ", "ERRO");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Paged like getJaProvei, but the list is created per reply and BROADCAST_PROFILEQUERO is sent
     * even on a non-OK reply, with an empty list.
     */
    public void getQuero(String jsessionid, final int paginacao) {
        WebServiceAPI webServiceAPI = new WebServiceAPI(context);
        webServiceAPI.getQuero(jsessionid, paginacao, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    ArrayList<PostModel> list = new ArrayList<>();

                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("tipo").equalsIgnoreCase("OK")) {
                        JSONArray array = jsonObject.optJSONArray("item");
                        for (int i = 0; i < array.length(); i++) {
                            list.add(new PostModel(array.optJSONObject(i)));
                        }

                    } else {
                        Log.e("ProfileManager: ", "ERRO");
                    }

                    Intent intent = new Intent("BROADCAST_PROFILEQUERO");
                    intent.putExtra("list", list);
                    // Page 1 again marks the first page, so only that request carries clear=true.
                    if (paginacao == 1)
                        intent.putExtra("clear", true);
                    broadcast(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as getQuero for the favourites list: broadcast on both OK and non-OK replies,
     * clear=true only when paginacao is 1.
     */
    public void getFavoritos(String jsessionid, final int paginacao) {
        WebServiceAPI webServiceAPI = new WebServiceAPI(context);
        webServiceAPI.getFavoritos(jsessionid, paginacao, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    ArrayList<PostModel> list = new ArrayList<PostModel>();
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.optString("tipo").equalsIgnoreCase("OK")) {
                        JSONArray array = jsonObject.optJSONArray("item");
                        for (int i = 0; i < array.length(); i++) {
                            list.add(new PostModel(array.optJSONObject(i)));
                        }
                    } else {
                        Log.e("ProfileManager: ", "ERRO");
                    }

                    Intent intent = new Intent("BROADCAST_PROFILEFAVORITOS");
                    intent.putExtra("list", list);
                    if (paginacao == 1)
                        intent.putExtra("clear", true);
                    broadcast(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches recommended restaurants for the session and always broadcasts the resulting list,
     * empty when the reply is not OK; there is no paging.
     */
    public void getRecomendacoes(String jsessionid) {
        WebServiceAPI webServiceAPI = new WebServiceAPI(context);
        webServiceAPI.getRecomendacoes(jsessionid, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    ArrayList<RestaurantModel> list = new ArrayList<>();

                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("tipo").equalsIgnoreCase("OK")) {
                        JSONArray array = jsonObject.optJSONArray("item");
                        for (int i = 0; i < array.length(); i++) {
                            list.add(new RestaurantModel(array.optJSONObject(i)));
                        }
                    } else {
                        Log.e("ProfileManager: ", "ERRO");
                    }
                    Intent intent = new Intent("BROADCAST_PROFILETAB_RECOMMENDED");
                    intent.putExtra("list", list);
                    broadcast(intent);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the ranking list as RankingModel objects and broadcasts it under BROADCAST_RANKING,
     * empty when the reply is not OK.
     */
    public void getRanking(String jsessionid) {
        WebServiceAPI webServiceAPI = new WebServiceAPI(context);
        webServiceAPI.getRanking(jsessionid, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    ArrayList<RankingModel> list = new ArrayList<>();

                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("tipo").equalsIgnoreCase("OK")) {
                        JSONArray array = jsonObject.optJSONArray("item");
                        for (int i = 0; i < array.length(); i++) {
                            list.add(new RankingModel(array.optJSONObject(i)));
                        }
                    } else {
                        Log.e("ProfileManager: ", "ERRO");
                    }
                    Intent intent = new Intent("BROADCAST_RANKING");
                    intent.putExtra("list", list);
                    broadcast(intent);

                } catch (JSONException exeption) {
                    exeption.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the list at once, before the request completes, so the caller first sees it empty;
     * the callback later adds the page's posts to this same instance and also sends it in
     * BROADCAST_PROFILETABGRID.
     */
    public ArrayList<PostModel> getPostadosPorPagina(String jsessionid, final int paginacao) {
        final ArrayList<PostModel> list = new ArrayList<PostModel>();

        WebServiceAPI webServiceAPI = new WebServiceAPI(context);
        webServiceAPI.getPostados(jsessionid, paginacao, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.optString("tipo").equalsIgnoreCase("OK")) {

                        Intent intent = new Intent("BROADCAST_PROFILETABGRID");

                        JSONArray jsonArray = jsonObject.optJSONArray("item");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PostModel postModel = new PostModel(jsonArray.optJSONObject(i));
                            list.add(postModel);
                        }
                        intent.putExtra("list", list);
                        // Here the first page is 0, unlike getJaProvei, getQuero and getFavoritos,
                        // which use 1; with paginacao 0 the broadcast carries clear=true, with 1
                        // it does not.
                        if (paginacao == 0)
                            intent.putExtra("clear", true);
                        broadcast(intent);

                    } else {
                        Log.e("ProfileManager: ", "ERRO");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        return list;
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing one alert dialog
     * titled with error_edit; an empty email and one rejected by Utils.validateEmail get the same
     * sem_email message.
     */
    public boolean validateProfile(String email, String nome, String sobrenome, String genero, Activity activity) {
        boolean valid = false;

        // The null check comes first in each condition, so a null field never reaches length() or
        // validateEmail.
        if (email == null || email.length() < 1)
            DialogUtils.showAlertDialog(activity, context.getResources().getString(R.string.sem_email),
                    context.getResources().getString(R.string.error_edit));
        else if (!Utils.validateEmail(email))
            DialogUtils.showAlertDialog(activity, context.getResources().getString(R.string.sem_email),
                    context.getResources().getString(R.string.error_edit));
        else if (nome == null || nome.length() < 1)
            DialogUtils.showAlertDialog(activity, context.getResources().getString(R.string.sem_nome),
                    context.getResources().getString(R.string.error_edit));
        else if (sobrenome == null || sobrenome.length() < 1)
            DialogUtils.showAlertDialog(activity, context.getResources().getString(R.string.sem_sobrenome),
                    context.getResources().getString(R.string.error_edit));
        else if (genero == null || genero.length() < 1)
            DialogUtils.showAlertDialog(activity, context.getResources().getString(R.string.sem_genero),
                    context.getResources().getString(R.string.error_edit));
        else valid = true;

        // Example: a valid email with nome "" skips the first two branches, shows the sem_nome
        // dialog and returns false; sobrenome and genero are never checked in that call.
        return valid;
    }

    /**
     * Sends the edited fields; dataNasc is passed through without any check, since validateProfile
     * does not take it.
     */
    public void editarProfile(String email, String nome, String sobrenome, String sexo, String dataNasc, String jsessionid, final String username) {
        wsAPI = new WebServiceAPI(context);
        wsAPI.editProfile(email, nome, sobrenome, sexo, dataNasc, jsessionid, username, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);

                    // Any "tipo" other than exactly "OK" is reported as BROADCAST_ERROREDIT with
                    // the server's "mensagem" passed through Utils.getEncodedString.
                    if (!jsonObject.optString("tipo").equals("OK")) {
                        try {
                            Intent intent = new Intent("BROADCAST_ERROREDIT");
                            intent.putExtra("error", Utils.getEncodedString(jsonObject.optString("mensagem")));
                            broadcast(intent);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Intent intent = new Intent("BROADCAST_EDITPROFILE");
                        broadcast(intent);
                    }

                } catch (JSONException e) {
                    // Malformed JSON sends neither BROADCAST_EDITPROFILE nor BROADCAST_ERROREDIT.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks, in order: username present, password present, password equal to its confirmation;
     * the first failure shows one dialog titled with error and returns false.
     */
    public boolean validateUsername(String username, String senha, String senhaConfirmacao, Activity activity) {
        boolean valid = false;

        if (username == null || username.length() < 1)
            DialogUtils.showAlertDialog(activity, context.getResources().getString(R.string.sem_username),
                    context.getResources().getString(R.string.error));
        else if (senha == null || senha.length() < 1)
            DialogUtils.showAlertDialog(activity, context.getResources().getString(R.string.sem_senha),
                    context.getResources().getString(R.string.error));
        else if(!senha.equals(senhaConfirmacao))
            DialogUtils.showAlertDialog(activity, context.getResources().getString(R.string.diff_senhas),
                    context.getResources().getString(R.string.error));
        else valid = true;

        return  valid;
    }

    /**
     * Success does not broadcast directly: it triggers relogin with the new username and password,
     * and BROADCAST_EDITUSERNAME is sent only after that login returns a non-empty JSESSIONID.
     */
    public void editarUsername(final String username, final String senha) {
        wsAPI = new WebServiceAPI(context);
        wsAPI.editUsername(username, senha, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);

                    if (!jsonObject.optString("tipo").equals("OK")) {
                        try {
                            Intent intent = new Intent("BROADCAST_ERROREDIT");
                            intent.putExtra("error", Utils.getEncodedString(jsonObject.optString("mensagem")));
                            broadcast(intent);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // relogin calls login on the wsAPI field, which at this point holds the
                        // instance set in this method unless another method has replaced it in the
                        // meantime.
                        relogin(username, senha);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Changes the username with no password, so unlike editarUsername there is no relogin; success
     * is announced directly with BROADCAST_EDITUSERNAMEFACEBOOK.
     */
    public void editarUsernameFacebook(String username) {
        wsAPI = new WebServiceAPI(context);
        wsAPI.editUsernameFacebook(username, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);

                    if (!jsonObject.optString("tipo").equals("OK")) {
                        try {
                            Intent intent = new Intent("BROADCAST_ERROREDIT");
                            intent.putExtra("error", Utils.getEncodedString(jsonObject.optString("mensagem")));
                            broadcast(intent);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Intent intent = new Intent("BROADCAST_EDITUSERNAMEFACEBOOK");
                        broadcast(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs in with the new credentials and, on success, hands the new session id, username,
     * password and the "PERFIL" value to UserManager before announcing the change.
     */
    private void relogin(final String username, final String senha) {
        // Uses a raw Listener, so the reply arrives as Object and is turned into text with
        // toString before parsing; the broad Exception catch below also covers anything else
        // thrown in this block.
        wsAPI.login(username, senha, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    if (jsonObject.optString("tipo").equals("OK")) {
                        String jsessionid = jsonObject.optString("JSESSIONID");
                        // An OK reply with an empty JSESSIONID saves nothing and sends no
                        // broadcast.
                        if (jsessionid.length() > 0) {
                            String papel = jsonObject.optString("PERFIL");
                            UserManager manager = new UserManager(context);
                            manager.saveUserInformationOnSharedPreferences(jsessionid, username, senha, papel);
                            Intent intent = new Intent("BROADCAST_EDITUSERNAME");
                            intent.putExtra("username", username);
                            broadcast(intent);
                        }
                    } else if (jsonObject.optString("tipo").equals("ERROR") &&
                            jsonObject.optString("mensagem").equals("INCORRECT_LOGIN_OR_PASSWORD")) {
                        try {
                            Intent intent = new Intent("BROADCAST_ERROREDIT");
                            intent.putExtra("error", Utils.getEncodedString(jsonObject.optString("mensagem")));
                            broadcast(intent);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A reply with "retry" true makes the method call itself with the same URL, building a fresh
     * WebServiceAPI; there is no attempt counter, so retries continue for as long as replies keep
     * asking for one.
     */
    public void cadastrarAvatar(final String urlAmazon){
        final WebServiceAPI wsAPI = new WebServiceAPI(context);
        wsAPI.cadastrarAvatar(urlAmazon, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonRetorno = new JSONObject(response);

                    if (jsonRetorno.optBoolean("retry")) {
                        Log.d("FEED MANAGER: ", "erro do jsessionid");
                        cadastrarAvatar(urlAmazon);
                    } else {
                        // A "tipo" that is neither "OK" nor "ERROR" produces no broadcast.
                        if (jsonRetorno.optString("tipo").equals("OK")) {
                            Intent intent = new Intent("BROADCAST_CADASTRAR_AVATAR_DONE");
                            broadcast(intent);
                        } else if (jsonRetorno.optString("tipo").equals("ERROR")) {
                            Intent intent = new Intent("BROADCAST_CADASTRAR_AVATAR_FAIL");
                            broadcast(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses the same retry-by-recursion pattern as cadastrarAvatar, resending the same list of ids
     * while replies carry "retry" true.
     */
    public void getUsersbyFacebookId(final ArrayList<String> facebookIds){
        final WebServiceAPI wsAPI = new WebServiceAPI(context);
        wsAPI.getUsersbyFacebookId(facebookIds, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonRetorno = new JSONObject(response);

                    if (jsonRetorno.optBoolean("retry")) {
                        Log.d("FEED MANAGER: ","erro do jsessionid");
                        getUsersbyFacebookId(facebookIds);
                    } else {
                        if (jsonRetorno.optString("tipo").equals("OK")) {

                            ArrayList<UserModel> list = new ArrayList<>();

                            // optJSONArray("item") is looked up again on every pass, both for the
                            // bound and for each element; each element is cast to JSONObject
                            // before being turned into a UserModel.
                            for (int i = 0; i < jsonRetorno.optJSONArray("item").length(); i++) {
                                list.add(new UserModel((JSONObject) jsonRetorno.optJSONArray("item").opt(i)));
                            }

                            Intent intent = new Intent("BROADCAST_GETUSERSBYFACEBOOKIDDONE");
                            // The users go out under the key "usuarios" rather than "list", which
                            // is what the other list broadcasts use.
                            intent.putExtra("usuarios", list);
                            broadcast(intent);

                        } else if (jsonRetorno.optString("tipo").equals("ERROR")) {
                            Intent intent = new Intent("BROADCAST_GETUSERSBYFACEBOOKIDFAIL");
                            // On an ERROR reply the "message" field is sent under the key "erro",
                            // without the getEncodedString step used by the edit methods.
                            intent.putExtra("erro", jsonRetorno.optString("message"));
                            broadcast(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Every result in this class goes out through here; setPackage restricts delivery to receivers
     * inside this app's own package, and sendBroadcast returns without waiting for them.
     */
    private void broadcast(Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}

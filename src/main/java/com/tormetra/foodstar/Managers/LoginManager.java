/*
 * Runs the app's sign-in flows against the web service: password login, Facebook login with or
 * without a chosen username, silent re-login from stored data, the checks that decide between
 * registering and logging in with Facebook, and password reset requests. Each public method
 * creates a fresh WebServiceAPI, sends one request, and handles the JSON reply in a Volley
 * listener that reads the "tipo" field to choose success or failure. Nothing is returned to the
 * caller. Results are written to shared preferences through UserManager and announced as
 * broadcasts limited to this app's package, so a screen must register receivers for these action
 * names before calling. Checks chain into logins: contemFacebook may call loginWithFacebook,
 * existeLogin may call loginWithFacebookAndUsername, and the Facebook logins call getUserWithToken
 * to fill in the profile.
 */
package com.tormetra.foodstar.Managers;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.tormetra.foodstar.Utils.Utils;
import com.tormetra.foodstar.WebServices.WebServiceAPI;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
    private Context context;
    /**
     * Static, so the UserManager held here is shared by every LoginManager instance. Only reLogin
     * assigns it; the other methods declare local UserManager variables that shadow it.
     */
    private static UserManager userManager;

    /**
     * Reassigned with a new WebServiceAPI at the start of every request method, so it holds the
     * client of the most recent call.
     */
    private WebServiceAPI wsAPI;

    public LoginManager(Context context) {
        this.context = context;
    }

    /**
     * On a reply whose "tipo" is "OK" with a non-empty JSESSIONID, stores the session id,
     * username, password and PERFIL role, then broadcasts BROADCAST_LOGINACTION. A "tipo" of
     * "ERROR" broadcasts BROADCAST_ERRORLOGIN with the server's "mensagem" in the "error" extra.
     */
    public void login(final String username, final String senha) {
        wsAPI = new WebServiceAPI(context);
        wsAPI.login(username, senha, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject jsonRetorno = new JSONObject(response.toString());
                    if (jsonRetorno.optString("tipo").equals("OK")) {
                        String jSessionId = jsonRetorno.optString("JSESSIONID");
                        // An OK reply with an empty or missing JSESSIONID ends here with no
                        // broadcast, so a waiting screen hears neither success nor error. The same
                        // happens for any "tipo" other than OK or ERROR.
                        if (jSessionId.length() > 0) {
                            String papel = jsonRetorno.optString("PERFIL");
                            UserManager manager = new UserManager(context);
                            manager.saveUserInformationOnSharedPreferences(jSessionId, username, senha, papel);
                            Intent intent = new Intent("BROADCAST_LOGINACTION");
                            // Setting the package keeps the broadcast from reaching receivers in
                            // other apps.
                            intent.setPackage(context.getPackageName());
                            context.sendBroadcast(intent);
                        }
                    } else if (jsonRetorno.optString("tipo").equals("ERROR")) {
                        Intent intent = new Intent("BROADCAST_ERRORLOGIN");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("error", jsonRetorno.optString("mensagem"));
                        context.sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    // Any parse or storage failure is only logged, and no broadcast is sent.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs in with a Facebook id alone. Any "tipo" other than "OK" sends BROADCAST_ERRORLOGIN with
     * no "error" extra, unlike login.
     */
    public void loginWithFacebook(final String facebookId) {
        wsAPI = new WebServiceAPI(context);
        wsAPI.facebookLogin(facebookId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());

                    if (!jsonObject.optString("tipo").equals("OK")) {
                        Intent intent = new Intent("BROADCAST_ERRORLOGIN");
                        intent.setPackage(context.getPackageName());
                        context.sendBroadcast(intent);
                    } else {
                        UserManager userManager = new UserManager(context);
                        userManager.saveFacebookKeyOnSharedPreferences(facebookId);
                        String token = jsonObject.optString("JSESSIONID");
                        // getUserWithToken only starts another request. The session id saved next
                        // and the BROADCAST_LOGINACTION below therefore go out before the profile
                        // reply arrives, so receivers cannot count on username and role being
                        // stored yet.
                        getUserWithToken(token);
                        userManager.saveJSessionIdOnSharedPreferences(token);
                        Intent intent1 = new Intent("BROADCAST_LOGINACTION");
                        intent1.setPackage(context.getPackageName());
                        context.sendBroadcast(intent1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Works like loginWithFacebook, but also stores the chosen login as the username. It reports
     * through the separate BROADCAST_ERRORLOGINFACEBOOK and BROADCAST_LOGINACTIONFACEBOOK actions,
     * so receivers of the plain login actions do not hear this flow.
     */
    public void loginWithFacebookAndUsername(final String facebookId, final String login) {
        wsAPI = new WebServiceAPI(context);
        wsAPI.facebookLoginAndUsername(facebookId, login, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject jsonRetorno = new JSONObject(response.toString());
                    if (!jsonRetorno.optString("tipo").equals("OK")) {
                        Intent intent = new Intent("BROADCAST_ERRORLOGINFACEBOOK");
                        intent.setPackage(context.getPackageName());
                        context.sendBroadcast(intent);
                    } else {
                        UserManager userManager = new UserManager(context);
                        userManager.saveFacebookKeyOnSharedPreferences(facebookId);
                        userManager.saveUsernameOnSharedPreferences(login);
                        String token = jsonRetorno.optString("JSESSIONID");
                        getUserWithToken(token);
                        userManager.saveJSessionIdOnSharedPreferences(token);
                        Intent intent1 = new Intent("BROADCAST_LOGINACTIONFACEBOOK");
                        intent1.setPackage(context.getPackageName());
                        context.sendBroadcast(intent1);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Restores a session without user input. Stored username and password come first, and the
     * current Facebook access token is used only when either of them is empty. If neither source
     * is usable, no request is made and nothing is broadcast.
     */
    public void reLogin() {
        userManager = new UserManager(context);
        final String username = userManager.getUsernameOnSharedPreferences();
        final String password = userManager.getPasswordOnSharedPreferences();

        // Both values must be non-empty. For example, a stored username with an empty password
        // skips straight to the Facebook branch.
        if (username.length() > 0 && password.length() > 0) {
            wsAPI = new WebServiceAPI(context);
            wsAPI.login(username, password, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    try {
                        JSONObject jsonRetorno = new JSONObject(response.toString());
                        if (jsonRetorno.optString("tipo").equals("OK")) {
                            String jSessionId = jsonRetorno.optString("JSESSIONID");
                            if (jSessionId.length() > 0) {
                                String papel = jsonRetorno.optString("PERFIL");
                                UserManager manager = new UserManager(context);
                                manager.saveUserInformationOnSharedPreferences(jSessionId, username, password, papel);
                                Intent intent = new Intent("BROADCAST_LOGINACTION");
                                intent.setPackage(context.getPackageName());
                                context.sendBroadcast(intent);
                            }
                        } else if (jsonRetorno.optString("tipo").equals("ERROR")) {
                            Intent intent = new Intent("BROADCAST_ERRORLOGIN");
                            intent.setPackage(context.getPackageName());
                            intent.putExtra("error", jsonRetorno.optString("mensagem"));
                            context.sendBroadcast(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Each guard must pass in turn: the SDK is initialized, a current access token exists,
            // and its token string is non-empty. Failing any one of them ends the method silently.
            if (FacebookSdk.isInitialized()) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    // Here the access token string is what gets sent to facebookLogin and stored
                    // as the Facebook key.
                    final String facebookKey = AccessToken.getCurrentAccessToken().getToken();
                    if (facebookKey.length() > 0) {
                        wsAPI = new WebServiceAPI(context);
                        // The reply is handled as in loginWithFacebook, with the token string
                        // taking the place of the id.
                        wsAPI.facebookLogin(facebookKey, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.toString());

                                    if (!jsonObject.optString("tipo").equals("OK")) {
                                        Intent intent = new Intent("BROADCAST_ERRORLOGIN");
                                        intent.setPackage(context.getPackageName());
                                        context.sendBroadcast(intent);
                                    } else {
                                        UserManager userManager = new UserManager(context);
                                        userManager.saveFacebookKeyOnSharedPreferences(facebookKey);
                                        String token = jsonObject.optString("JSESSIONID");
                                        getUserWithToken(token);
                                        userManager.saveJSessionIdOnSharedPreferences(token);
                                        Intent intent1 = new Intent("BROADCAST_LOGINACTION");
                                        intent1.setPackage(context.getPackageName());
                                        context.sendBroadcast(intent1);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Fetches the profile for a session token. On an OK reply it saves the first element of "item"
     * as the current user, with an empty password. Nothing is broadcast, so the result shows up
     * only in the stored preferences.
     */
    public void getUserWithToken(final String token) {
        wsAPI = new WebServiceAPI(context);
        wsAPI.getMyProfile(token, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("tipo").equals("OK")) {
                        JSONArray jsonArray = jsonObject.optJSONArray("item");
                        // Only the first profile in "item" is used. An empty array makes
                        // getJSONObject(0) throw JSONException, which is logged and leaves the
                        // stored user unchanged.
                        JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                        String username = jsonObject1.optString("login");
                        String papel = jsonObject1.optString("PERFIL");
                        UserManager userManager = new UserManager(context);
                        userManager.saveUserInformationOnSharedPreferences(token, username, "", papel);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks whether a Facebook id is already registered. Any "item" other than the text "true"
     * sends BROADCAST_FACEBOOKCADASTRO with the id; a JSON true reads as "true" through optString.
     * The value "true" goes on to loginWithFacebook.
     */
    public void contemFacebook(final String facebookId) {
        wsAPI = new WebServiceAPI(context);
        wsAPI.checkFacebook(facebookId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (!jsonObject.optString("item").equals("true")) {
                        Intent intent = new Intent("BROADCAST_FACEBOOKCADASTRO");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("facebookId", facebookId);
                        context.sendBroadcast(intent);
                    } else {
                        loginWithFacebook(facebookId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks a login name before linking it to a Facebook id. Only an OK reply whose "item" reads
     * "false" proceeds to loginWithFacebookAndUsername. Anything else, including an error reply,
     * broadcasts BROADCAST_NAOEXISTELOGIN with the encoded server message and the Facebook id.
     */
    public void existeLogin(final String login, final String facebookId) {
        wsAPI = new WebServiceAPI(context);
        wsAPI.checkLogin(login, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("tipo").equals("OK") && jsonObject.optString("item").equals("false")) {
                        loginWithFacebookAndUsername(facebookId, login);
                    } else {
                        Intent intent = new Intent("BROADCAST_NAOEXISTELOGIN");
                        intent.setPackage(context.getPackageName());
                        // If encoding the message fails, only the "mensagem" extra is dropped; the
                        // broadcast below is still sent with the Facebook id.
                        try {
                            intent.putExtra("mensagem", Utils.getEncodedString(jsonObject.optString("mensagem")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        intent.putExtra("facebookId", facebookId);
                        context.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Requests a password reset for an email. A non-OK reply broadcasts BROADCAST_REENVIARSENHA
     * titled "Erro" with the server's encoded message. An OK reply broadcasts
     * BROADCAST_ERROREENVIARSENHA titled "Pronto!" with fixed text, so a screen must listen for
     * both actions to see either outcome.
     */
    public void reenviarSenha(String email) {
        wsAPI = new WebServiceAPI(context);
        wsAPI.sendNewPassword(email, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (!jsonObject.optString("tipo").equals("OK")) {
                        Intent intent = new Intent("BROADCAST_REENVIARSENHA");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("titulo", "Erro");
                        try {
                            intent.putExtra("mensagem", Utils.getEncodedString(jsonObject.optString("mensagem")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        context.sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent("BROADCAST_ERROREENVIARSENHA");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("titulo", "Pronto!");
                        intent.putExtra("mensagem", "Verifique sua caixa de mensagens, um email foi enviado com os próximos passos.");
                        context.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}

/*
 * Checks sign-up form fields locally, registers the user through WebServiceAPI, and on success
 * logs the new user in straight away. validate stops at the first failing field, shows an alert
 * dialog on the given Activity and returns false. cadastrar is a separate call that sends the
 * registration. When that succeeds, it chains a login request with the same login and password,
 * saves the session through UserManager, and announces the outcome by broadcasts restricted to
 * this app.
 */
package com.tormetra.foodstar.Managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.tormetra.foodstar.Model.UserModel;
import com.tormetra.foodstar.Utils.DialogUtils;
import com.tormetra.foodstar.Utils.Utils;
import com.tormetra.foodstar.WebServices.WebServiceAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpManager {

    private Context context;
    private WebServiceAPI wsAPI;

    public SignUpManager(Context context) {
        this.context = context;
    }

    /**
     * Fields are checked in the order email, nome, sobrenome, login, senha, confirmarSenha, so
     * each call reports only the first problem. Null and empty values are treated alike.
     */
    public boolean validate(String email, String nome, String sobrenome, String login, String senha, String confirmarSenha, Activity activity) {
        // A null or empty email gets the same message as a malformed one. Only non-empty emails
        // reach Utils.validateEmail.
        if (email != null && email.length() >= 1) {
            if (!Utils.validateEmail(email)) {
                DialogUtils.showAlertDialog(activity, "O email digitado não é válido.", "Falha no Cadastro!");
                return false;
            }
        } else {
            DialogUtils.showAlertDialog(activity, "O email digitado não é válido.", "Falha no Cadastro!");
            return false;
        }
        if (nome == null || nome.length() < 1) {
            DialogUtils.showAlertDialog(activity, "É obrigatório escolher um nome.", "Falha no Cadastro!");
            return false;
        }
        if (sobrenome == null || sobrenome.length() < 1) {
            DialogUtils.showAlertDialog(activity, "É obrigatório escolher um sobrenome.", "Falha no Cadastro!");
            return false;
        }
        // login, senha and confirmarSenha are checked here only for being non-null and non-empty.
        if (login == null || login.length() < 1) {
            DialogUtils.showAlertDialog(activity, "O username deve conter apenas letras e números. Não são permitidos caracteres especiais nem letras acentuadas.", "Falha no Cadastro!");
            return false;
        }
        if (senha == null || senha.length() < 1) {
            DialogUtils.showAlertDialog(activity, "A senha deve ter pelo menos 8 caracteres e ao menos 1 dígito.", "Falha no Cadastro!");
            return false;
        }
        if (confirmarSenha == null || confirmarSenha.length() < 1) {
            DialogUtils.showAlertDialog(activity, "A senha deve ser igual à confirmação de senha.", "Falha no Cadastro!");
            return false;
        }
        // Reached only when both passwords are non-empty, so equals is never called on null.
        if (!senha.equals(confirmarSenha)){
            DialogUtils.showAlertDialog(activity, "A senha deve ser igual à confirmação de senha.", "Falha no Cadastro!");
            return false;
        }
        return true;
    }

    /**
     * validate is not run here; this method sends the fields exactly as given.
     */
    public void cadastrar(final String email, final String nome, final String sobrenome, final String login, final String senha, final String confirmarSenha, Activity activity) {
        wsAPI = new WebServiceAPI(context);
        wsAPI.registrarUsuario(email, nome, sobrenome, login, senha, confirmarSenha, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any tipo other than OK broadcasts BROADCAST_ERRORSIGNUP, with the server's
                    // mensagem text as the error extra.
                    if (!jsonObject.optString("tipo").equals("OK")) {
                        Intent intent = new Intent("BROADCAST_ERRORSIGNUP");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("error", jsonObject.optString("mensagem"));
                        context.sendBroadcast(intent);
                    } else {
                        // Only the first item is read as the new user. The object is not kept
                        // afterwards, and the automatic login follows it.
                        UserModel user = new UserModel(jsonObject.optJSONArray("item").optJSONObject(0));
                        if (user != null) {
                            // Logs in with the login and senha captured from the form, so a
                            // successful registration ends with a saved session rather than just a
                            // new account.
                            wsAPI.login(login, senha, new Response.Listener() {
                                @Override
                                public void onResponse(Object response) {
                                    try {
                                        JSONObject jsonRetorno = new JSONObject(response.toString());
                                        if (jsonRetorno.optString("tipo").equals("OK")){
                                            String jSessionId = jsonRetorno.optString("JSESSIONID");
                                            // An OK reply with an empty JSESSIONID counts as a
                                            // failed login. A non-empty one is saved with login,
                                            // senha and the PERFIL value before
                                            // BROADCAST_LOGINACTION is sent.
                                            if (jSessionId.length() > 0) {
                                                String papel = jsonRetorno.optString("PERFIL");
                                                UserManager manager = new UserManager(context);
                                                manager.saveUserInformationOnSharedPreferences(jSessionId, login, senha, papel);
                                                Intent intent = new Intent("BROADCAST_LOGINACTION");
                                                intent.setPackage(context.getPackageName());
                                                context.sendBroadcast(intent);
                                            } else {
                                                Intent intent = new Intent("BROADCAST_ERRORLOGIN");
                                                intent.setPackage(context.getPackageName());
                                                context.sendBroadcast(intent);
                                            }

                                        } else {
                                            Intent intent = new Intent("BROADCAST_ERRORLOGIN");
                                            intent.setPackage(context.getPackageName());
                                            context.sendBroadcast(intent);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

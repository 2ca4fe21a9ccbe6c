/*
 * Volley string request that sends form-encoded parameters, adding _retorno=json to POSTs, and
 * routes each reply in deliverResponse. A JSON reply goes to the listener unless its mensagem
 * reports an invalid JSESSIONID, which triggers LoginManager.reLogin instead. A reply that is not
 * JSON is read as an XML login reply: on tipo OK its JSESSIONID is saved through UserManager, a
 * BROADCAST_RELOGIN_DONE intent is sent, and the listener gets the retorno object. Network errors
 * are only logged.
 */
package com.tormetra.foodstar.WebServices;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tormetra.foodstar.Managers.LoginManager;
import com.tormetra.foodstar.Managers.UserManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class FoodstarWSRequest extends StringRequest {

    private String url;
    private Map<String, String> params;
    Context context;
    LoginManager loginManager;
    UserManager userManager;
    Response.Listener<String> listener;
    Boolean isLogingin = false;

    public FoodstarWSRequest(int method, Context context, String url, Map<String, String> params, Response.Listener<String> listener) {
        // Failures only reach this log; the caller's listener is never told.
        super(method, url, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               Log.d("W1S",error.toString());
            }
        });

        // 10-second timeout, up to 10 retries (none for POST), default backoff multiplier.
        this.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                method == Request.Method.POST ? 0 : 10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // For POST a null map is replaced, and the _retorno entry is written into the caller's own
        // map.
        if(method == Request.Method.POST) {

            if (params == null) {
                params = new HashMap<String, String>();
            }

            params.put("_retorno","json");
            Log.d("WS", "Request: " + url + "; Params: " + params.toString());
        }

        this.params = params;
        this.context = context;
        this.listener = listener;

    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {

        return super.parseNetworkResponse(response);
    }


    @Override
    protected void deliverResponse(String response) {
        Log.d("resposta antes", response);
        // A new LoginManager is built on every delivery for the relogin paths below.
        loginManager = new LoginManager(context);

        try {
            JSONObject jsonObject = new JSONObject(response);

            // optString gives an empty string when mensagem is absent, so such replies go to the
            // listener.
            String dados = jsonObject.optString("mensagem");

            if(dados!=null)
            {
                if(dados.equals("Invalid JSESSIONID"))
                {
                    Log.d("REQUEST: ","erro do jsessionid");
                    // The flag lets this request object start reLogin at most once; the listener
                    // gets nothing on this path.
                    if (!isLogingin) {
                        isLogingin = true;
                    loginManager.reLogin();
                    }
                }
                else{
                    listener.onResponse(response);
                }
            }else {
                listener.onResponse(response);
            }
        }
        catch (JSONException jsonException)
        {
            // Not JSON: the response may be an XML login reply
            jsonException.printStackTrace();
            try {
                // XML.toJSONObject turns the reply's elements into nested objects, so a retorno
                // root yields an object with tipo and JSESSIONID keys.
                JSONObject jsonObjectXml = XML.toJSONObject(response);
                JSONObject jsonErroXML   = jsonObjectXml.optJSONObject("retorno");
                String type = jsonErroXML.optString("tipo");
                if(type.equals("OK"))
                {
                    String JSESSIONIDDataJSon   = jsonErroXML.optString("JSESSIONID");
                    // An OK reply with an empty JSESSIONID reaches no listener and saves nothing.
                    if (JSESSIONIDDataJSon.length() > 0) {
                        userManager = new UserManager(context);
                        userManager.saveJSessionIdOnSharedPreferences(JSESSIONIDDataJSon);

                        // The id is saved before this broadcast, so receivers of
                        // BROADCAST_RELOGIN_DONE can read the new session.
                        Intent intent = new Intent("BROADCAST_RELOGIN_DONE");

                        context.sendBroadcast(intent);

                        listener.onResponse(jsonErroXML.toString());
                    }

                }
                else {

                    listener.onResponse(jsonErroXML.toString());

                }

            }catch (Exception | NoSuchMethodError exception)
            {
                // This catch also takes replies with no retorno element, since jsonErroXML is then
                // null, and falls back to reLogin.
                exception.printStackTrace();
                if (!isLogingin) {
                    isLogingin = true;
                loginManager.reLogin();
                }
            }



        }


    }

    /**
     * Volley encodes this map as the request body, matching the form content type below.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Log.d("PARAMS", params.toString());
        return params;
    }

    @Override
    public String getBodyContentType() {
        Log.d("GET","CONTENT TYPE");
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

}

/*
 * Runs search-related requests against WebServiceAPI and publishes the results as broadcasts
 * restricted to this app. getSearchList chooses one of four list endpoints by the given action
 * string. It also passes that same string to getResponseListener as the broadcast action, so the
 * caller's action name both selects the request and tags the reply. searchPeople and follow use
 * their own listeners, and follow reports success or failure along with the list position it was
 * given.
 */
package com.tormetra.foodstar.Managers;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.tormetra.foodstar.Model.SearchModel;
import com.tormetra.foodstar.Model.UserModel;
import com.tormetra.foodstar.WebServices.WebServiceAPI;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchManager {

    private Context context;
    private WebServiceAPI wsAPI;

    public SearchManager(Context context) {
        this.context = context;
    }

    public void getSearchList(String type) {
        wsAPI = new WebServiceAPI(context);
        // An action string outside the four cases sends no request and no broadcast, although a
        // new WebServiceAPI is still created.
        switch (type) {
            case "BROADCAST_FOODSTARPICKS":
                wsAPI.getFoodstarPicks(getResponseListener(type));
                break;
            case "BROADCAST_TIPODECOZINHA":
                wsAPI.getTipoDeCozinha(getResponseListener(type));
                break;
            case "BROADCAST_OCASIAO":
                wsAPI.getOcasiao(getResponseListener(type));
                break;
            case "BROADCAST_BAIRRO":
                wsAPI.getBairro(getResponseListener(type));
                break;
        }
    }

    /**
     * Searches users by the given text. On tipo OK each item becomes a UserModel and the list goes
     * out under lista as BROADCAST_PESSOAS; any other tipo sends nothing.
     */
    public void searchPeople(String search) {
        wsAPI = new WebServiceAPI(context);
        wsAPI.getPessoas(search, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("tipo").equals("OK")) {
                        ArrayList<UserModel> arrayList = new ArrayList();
                        for (int i = 0; i < jsonObject.optJSONArray("item").length(); i++) {
                            arrayList.add(new UserModel((JSONObject) jsonObject.optJSONArray("item").opt(i)));
                        }
                        Intent intent = new Intent("BROADCAST_PESSOAS");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("lista", arrayList);
                        context.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shared by all four list endpoints. On tipo OK each item becomes a SearchModel, and the list
     * is broadcast under lista with type as the intent action; any other tipo sends nothing.
     */
    private Response.Listener<String> getResponseListener(final String type) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("tipo").equals("OK")) {
                        ArrayList<SearchModel> arrayList = new ArrayList();
                        for (int i = 0; i < jsonObject.optJSONArray("item").length(); i++) {
                            arrayList.add(new SearchModel((JSONObject) jsonObject.optJSONArray("item").opt(i)));
                        }
                        Intent intent = new Intent(type);
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("lista", arrayList);
                        context.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Sends exactly one broadcast for each response that arrives: BROADCAST_SUCCESSFOLLOW when
     * tipo is OK, otherwise BROADCAST_FAILFOLLOW. Both carry the position passed in.
     */
    public void follow(String login, final int position) {
        wsAPI = new WebServiceAPI(context);
        wsAPI.follow(login, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (!jsonObject.optString("tipo").equals("OK")) {
                        Intent intent = new Intent("BROADCAST_FAILFOLLOW");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("position", position);
                        context.sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent("BROADCAST_SUCCESSFOLLOW");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("position", position);
                        context.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Intent intent = new Intent("BROADCAST_FAILFOLLOW");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("position", position);
                    context.sendBroadcast(intent);
                }
            }
        });
    }
}

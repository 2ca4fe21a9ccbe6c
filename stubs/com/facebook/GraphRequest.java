// Stand-in for the Facebook SDK's GraphRequest: the Graph API can't be reached, so "/me" and
// "/me/friends" are answered from the stand-in account file (FacebookAccountFile), for a request made
// with that account's access token. executeAsync calls the callback on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private static final String TAG = "GraphRequest";

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = new GraphResponse(answer());
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    /**
     * "me": the account's profile fields named in the "fields" parameter, or id and name (the Graph
     * API's default) when none are named. "me/friends": {"data": the account's friends}. Anything
     * else, or a token other than the account's, fails (null).
     */
    private JSONObject answer() {
        try {
            JSONObject account = FacebookAccountFile.read();
            if (accessToken == null || !accessToken.getToken().equals(account.optString("token"))) {
                Log.w(TAG, graphPath + ": access token not valid for the account");
                return null;
            }
            String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
            if (path.equals("me")) {
                JSONObject me = account.optJSONObject("me");
                String fields = parameters != null ? parameters.getString("fields") : null;
                if (fields == null) {
                    fields = "id,name";
                }
                JSONObject result = new JSONObject();
                for (String field : fields.split(",")) {
                    String name = field.trim();
                    if (me != null && me.has(name)) {
                        result.put(name, me.get(name));
                    }
                }
                return result;
            }
            if (path.equals("me/friends")) {
                JSONArray friends = account.optJSONArray("friends");
                JSONObject result = new JSONObject();
                result.put("data", friends != null ? friends : new JSONArray());
                return result;
            }
            Log.w(TAG, graphPath + ": not answered by the stand-in");
            return null;
        } catch (FacebookException e) {
            Log.w(TAG, graphPath + ": " + e.getMessage());
            return null;
        } catch (JSONException e) {
            // Caught on its own: JSONException is checked in Android's org.json but unchecked in
            // the org.json jar the build compiles against, so a multi-catch would not verify.
            Log.w(TAG, graphPath + ": " + e.getMessage());
            return null;
        }
    }
}

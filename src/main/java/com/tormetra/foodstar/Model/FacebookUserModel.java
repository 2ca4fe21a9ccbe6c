package com.tormetra.foodstar.Model;

import org.json.JSONObject;

/**
 * A friend from the Facebook "/me/friends" reply. Only the Facebook id is used: the ids are sent to
 * the server to find which friends already have an account.
 */
public class FacebookUserModel {

    private String id;

    public FacebookUserModel(JSONObject jsonObject) {
        this.id = jsonObject.optString("id");
    }

    public String getId() {
        return id;
    }
}

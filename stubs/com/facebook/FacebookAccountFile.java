// Stand-in only (no such class in the Facebook SDK): reads the one account the stand-in log-in signs in
// as, from a JSON file - the system property facebook.account.file, by default
// stubs/facebook-account.json from the working directory. Its keys: "token" (the access-token string),
// "me" (the profile fields GraphRequest serves for /me: id, name, email) and "friends" (an array of
// {id, name} served for /me/friends). The file is read anew each time, so a run can choose who signs in.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FacebookAccountFile {

    private FacebookAccountFile() {
    }

    public static JSONObject read() throws FacebookException {
        String path = System.getProperty("facebook.account.file", "stubs/facebook-account.json");
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            throw new FacebookException("Facebook account file " + path + ": " + e.getMessage());
        }
    }
}

/*
 * Persists and reads the JSessionId, username, password and Papel values, plus a few app settings,
 * in one private SharedPreferences file that is reopened through the held Context on every call.
 * Each save method writes one or more string or boolean keys. Each getter reads one key back and
 * falls back to an empty string, false, or the PROD ordinal when the key is absent.
 * removeSharedPreferences clears the session and user keys together, so the getters return their
 * defaults until the next save.
 */
package com.tormetra.foodstar.Managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormetra.foodstar.Utils.Utils;

import java.util.Date;

import org.joda.time.DateTime;

public class UserManager {
    /**
     * Used only to open the preferences file; it is held for the object's lifetime.
     */
    private Context context;

    public UserManager(Context context) {
        this.context = context;
    }

    /**
     * All four values go through one editor so they are applied together. apply() updates the
     * in-memory copy at once and writes to disk asynchronously, so a later getter in the same
     * process already sees the new values.
     */
    public void saveUserInformationOnSharedPreferences(String JSessionId, String username, String password, String papel) {
        SharedPreferences settings = context.getSharedPreferences("kFSSharedPreferences_MY_PREFS_NAME", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("kFSSharedPreferences_JSessionId", JSessionId);
        editor.putString("kFSSharedPreferences_Username", username);
        editor.putString("kFSSharedPreferences_Password", password);
        editor.putString("kFSSharedPreferences_Papel", papel);
        editor.apply();
    }

    /**
     * Replaces only the JSessionId and leaves username, password and Papel unchanged.
     */
    public void saveJSessionIdOnSharedPreferences(String JSessionId) {
        SharedPreferences settings = context.getSharedPreferences("kFSSharedPreferences_MY_PREFS_NAME", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("kFSSharedPreferences_JSessionId", JSessionId);
        editor.apply();
    }

    public void saveUsernameOnSharedPreferences(String username) {
        SharedPreferences settings = context.getSharedPreferences("kFSSharedPreferences_MY_PREFS_NAME", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("kFSSharedPreferences_Username", username);
        editor.apply();
    }

    /**
     * Returns an empty string, not null, when no username was saved or after
     * removeSharedPreferences.
     */
    public String getUsernameOnSharedPreferences() {
        return context.getSharedPreferences("kFSSharedPreferences_MY_PREFS_NAME", context.MODE_PRIVATE)
                .getString("kFSSharedPreferences_Username", "");
    }

    public String getPasswordOnSharedPreferences() {
        return context.getSharedPreferences("kFSSharedPreferences_MY_PREFS_NAME", context.MODE_PRIVATE)
                .getString("kFSSharedPreferences_Password", "");
    }

    public String getPapelOnSharedPreferences() {
        return context.getSharedPreferences("kFSSharedPreferences_MY_PREFS_NAME", context.MODE_PRIVATE)
                .getString("kFSSharedPreferences_Papel", "");
    }

    public String getJSessionIdOnSharedPreferences() {
        return context.getSharedPreferences("kFSSharedPreferences_MY_PREFS_NAME", context.MODE_PRIVATE)
                .getString("kFSSharedPreferences_JSessionId", "");
    }

    /**
     * No method in this class writes the Cidade key, so this returns an empty string unless other
     * code stored it in the same file.
     */
    public String getCidadeOnSharedPreferences() {
        return context.getSharedPreferences("kFSSharedPreferences_MY_PREFS_NAME", context.MODE_PRIVATE)
                .getString("kFSSharedPreferences_Cidade", "");
    }

    /**
     * Removes seven keys in a single commit(), which writes synchronously on the calling thread.
     * The Cidade and Server keys are not in the list and survive.
     */
    public void removeSharedPreferences() {
        SharedPreferences settings = context.getSharedPreferences("kFSSharedPreferences_MY_PREFS_NAME", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("kFSSharedPreferences_JSessionId");
        editor.remove("kFSSharedPreferences_SavePhotos");
        editor.remove("kFSSharedPreferences_LastVisualizationDate");
        editor.remove("kFSSharedPreferences_FacebookKey");
        editor.remove("kFSSharedPreferences_Username");
        editor.remove("kFSSharedPreferences_Password");
        editor.remove("kFSSharedPreferences_Papel");
        editor.commit();
    }

    /**
     * Uses commit(), so the flag is on disk before the method returns; its boolean result is
     * ignored.
     */
    public void saveSavePhotosOnSharedPreferences(boolean status) {
        SharedPreferences settings = context.getSharedPreferences("kFSSharedPreferences_MY_PREFS_NAME", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("kFSSharedPreferences_SavePhotos", status);
        editor.commit();
    }

    /**
     * Defaults to false when the flag was never saved or was removed.
     */
    public boolean getSavePhotosOnSharedPreferences() {
        return context.getSharedPreferences("kFSSharedPreferences_MY_PREFS_NAME", context.MODE_PRIVATE)
                .getBoolean("kFSSharedPreferences_SavePhotos", false);
    }

    /**
     * Stores the current moment as the ISO-8601 text from Joda DateTime.toString in the default
     * time zone. getLastVisualizationDate returns that text unparsed.
     */
    public void saveLastVisualizationDate() {
        SharedPreferences settings = context.getSharedPreferences("kFSSharedPreferences_MY_PREFS_NAME", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("kFSSharedPreferences_LastVisualizationDate", new DateTime(new Date()).toString());
        editor.apply();
    }

    public String getLastVisualizationDate() {
        return context.getSharedPreferences("kFSSharedPreferences_MY_PREFS_NAME", context.MODE_PRIVATE)
                .getString("kFSSharedPreferences_LastVisualizationDate", "");
    }

    public void saveFacebookKeyOnSharedPreferences(String token) {
        SharedPreferences settings = context.getSharedPreferences("kFSSharedPreferences_MY_PREFS_NAME", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("kFSSharedPreferences_FacebookKey", token);
        editor.commit();
    }

    public String getFacebookKeyOnSharedPreferences() {
        return context.getSharedPreferences("kFSSharedPreferences_MY_PREFS_NAME", context.MODE_PRIVATE)
                .getString("kFSSharedPreferences_FacebookKey", "");
    }

    /**
     * Returns the stored server index as an int, falling back to the ordinal of
     * Utils.servidorFoodstar.PROD when the key is absent.
     */
    public int getenvOnSharedPreferences() {
        SharedPreferences settings = context.getSharedPreferences("kFSSharedPreferences_MY_PREFS_NAME", context.MODE_PRIVATE);
        return settings.getInt("kFSSharedPreferences_Server", Utils.servidorFoodstar.PROD.ordinal());
    }
}

// Stand-in for the Facebook SDK's LoginManager: the sign-in service can't be reached, so a log-in
// succeeds at once as the stand-in account of FacebookAccountFile (its token becomes the current
// AccessToken), or reports onError when that file can't be read. The result goes to the callback
// registered (the app registers it right after asking to log in) on the main thread, as the SDK's
// would after its login screen closed. logOut clears the current token.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAccountFile;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FacebookCallback<LoginResult> receiver = callback;
                callback = null;
                if (receiver == null) {
                    return;
                }
                String token;
                try {
                    token = FacebookAccountFile.read().optString("token");
                } catch (FacebookException e) {
                    receiver.onError(e);
                    return;
                }
                if (token.isEmpty()) {
                    receiver.onError(new FacebookException("Facebook account file has no token"));
                    return;
                }
                AccessToken accessToken = new AccessToken(token);
                AccessToken.setCurrentAccessToken(accessToken);
                receiver.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}

/*
 * Lets the user change their login name, and, for accounts without a stored Facebook key, confirm
 * it with their password. Save sends either editarUsernameFacebook or, after validation,
 * editarUsername through ProfileManager, and the outcomes come back as broadcasts registered in
 * onStart and removed in onStop. A plain success stores the new username in shared preferences and
 * closes the screen. A Facebook success clears the stored preferences, logs out of Facebook and
 * starts a new Facebook login whose token goes to the app's own LoginManager; the screen closes
 * when BROADCAST_LOGINACTION arrives. The Facebook login result reaches its callback through
 * onActivityResult.
 */
package com.tormetra.foodstar.ViewController.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tormetra.foodstar.Managers.ProfileManager;
import com.tormetra.foodstar.Managers.UserManager;
import com.tormetra.foodstar.Model.UserModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.DialogUtils;
import com.tormetra.foodstar.Utils.ProgressDialogNoText;
import com.tormetra.foodstar.Utils.Utils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONObject;

public class EditUsernameActivity extends AppCompatActivity {

    private EditText editUsernameUsername;
    private EditText editUsernamePassword;
    private ImageView editUsernameSave;
    private ImageView editUsernameActionVoltar;
    private ImageView loaderEditUsername;
    private UserModel userModel;
    private UserManager userManager;
    private ProfileManager profileManager;
    private Activity activity = this;
    private Context context = this;
    /**
     * Created only by the Facebook success receiver and dismissed by the login-action receiver or
     * the Facebook callbacks.
     */
    private ProgressDialogNoText dialog;
    /**
     * Null until a Facebook success broadcast arrives, hence the null check before forwarding
     * results.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing the login activity's result on is what makes the registered FacebookCallback
        // fire.
        if (callbackManager != null) callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_username);
        Utils.setColorStatusBar(activity, R.color.redCell);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, SplashScreenActivity.class));

        userManager = new UserManager(context);
        profileManager = new ProfileManager(context);

        editUsernameActionVoltar = (ImageView)findViewById(R.id.editUsernameActionVoltar);
        editUsernameSave = (ImageView)findViewById(R.id.editUsernameSave);
        editUsernameUsername = (EditText)findViewById(R.id.editUsernameUsername);
        editUsernamePassword = (EditText)findViewById(R.id.editUsernamePassword);
        loaderEditUsername = (ImageView)findViewById(R.id.loaderEditUsername);

        // Only the username field is set black here; tapping it turns it redCell.
        editUsernameUsername.setTextColor(getResources().getColor(R.color.black));

        // " Back" action
        editUsernameActionVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(activity);
                activity.finish();
            }
        });

        editUsernameUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editUsernameUsername.setTextColor(getResources().getColor(R.color.redCell));
            }
        });

        // A non-null, non-empty stored Facebook key marks a Facebook account; the password field
        // is hidden because that path sends no password.
        if (userManager.getFacebookKeyOnSharedPreferences() != null && !userManager.getFacebookKeyOnSharedPreferences().equals("")) {
            editUsernamePassword.setVisibility(View.GONE);
        }

        // save action
        editUsernameSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // String
                String username = editUsernameUsername.getText().toString();
                String password = editUsernamePassword.getText().toString();

                // The key is read again at click time, so the path follows the preferences as they
                // stand when Save is pressed.
                if (userManager.getFacebookKeyOnSharedPreferences() != null && !userManager.getFacebookKeyOnSharedPreferences().equals("")) {

                    profileManager.editarUsernameFacebook(username);

                } else {

                    // Both the typed password and the stored one are passed to validation; the
                    // request is sent only when it returns true.
                    if (profileManager.validateUsername(username, password, userManager.getPasswordOnSharedPreferences(), activity)) {

                        // Editar Profile
                        profileManager.editarUsername(username, password);
                    }
                }

                // Runs on both paths and whether or not validation passed.
                Utils.hideKeyboard(activity);
            }
        });

        if (userModel == null) {

            // Info User
            String jsession = new UserManager(context).getJSessionIdOnSharedPreferences();
            // The answer arrives as BROADCAST_MYPROFILE, which the profile receiver handles; the
            // loader stays visible until then.
            new ProfileManager(context, userManager.getUsernameOnSharedPreferences()).getMyProfile(jsession);

        } else {

            editUsernameUsername.setText(userModel.getNome());
        }
    }

    /**
     Register Receivers;
     */
    public void onStart() {

        // Registers five receivers on each start; onStop removes the same five, so every
        // registration is paired.
        super.onStart();

        // Receiver Profile;
        Utils.registerAppReceiver(context, broadcastReceiver, new IntentFilter("BROADCAST_MYPROFILE"));

        // Edited;
        Utils.registerAppReceiver(context, receiverEditedUsername, new IntentFilter("BROADCAST_EDITUSERNAME"));

        // Edited Facebook;
        Utils.registerAppReceiver(context, receiverEditedUsernameFacebook, new IntentFilter("BROADCAST_EDITUSERNAMEFACEBOOK"));

        // Error;
        Utils.registerAppReceiver(context, receiverError, new IntentFilter("BROADCAST_ERROREDIT"));

        // Login action;
        Utils.registerAppReceiver(this, receiverLoginAction, new IntentFilter("BROADCAST_LOGINACTION"));
    }

    /**
     Unregister Receivers;
     */
    public void onStop() {

        // Receivers are dropped while the screen is stopped, so broadcasts sent then, including
        // the Facebook login outcome, are missed if the screen is not visible.
        super.onStop();

        // broadcast;
        context.unregisterReceiver(broadcastReceiver);

        // Edited;
        context.unregisterReceiver(receiverEditedUsername);

        // Edited Facebook;
        context.unregisterReceiver(receiverEditedUsernameFacebook);

        // Error;
        context.unregisterReceiver(receiverError);

        // Login action;
        unregisterReceiver(receiverLoginAction);
    }

    /**
     Receiver data profile;
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            // The field receives the user's login, so it is the current username that gets edited.
            userModel = intent.getParcelableExtra("user");

            if (userModel != null) {
                loaderEditUsername.setVisibility(View.GONE);

                editUsernameUsername.setText(userModel.getLogin());
            }
        }
    };

    /**
     Edit Success
     */
    private BroadcastReceiver receiverEditedUsername = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            // Receive Username;
            String username = intent.getStringExtra("username");

            // The loader is hidden only when the extra is present, but the value is saved and the
            // screen closed either way.
            if (username != null) {

                // Hide loader
                loaderEditUsername.setVisibility(View.GONE);
            }

            // save username shared;
            userManager.saveUsernameOnSharedPreferences(username);

            // Finish Activity;
            activity.finish();
        }
    };

    /**
     * Receiver Login Action
     */
    private BroadcastReceiver receiverLoginAction = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dismisses the dialog created by the Facebook success receiver, so this expects that
            // flow to have run first.
            dialog.dismiss();
            activity.finish();
        }
    };

    /**
     Edit Success (Facebook); logs in again with Facebook;
     */
    private BroadcastReceiver receiverEditedUsernameFacebook = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            // Initialises the SDK and logs out first so the old Facebook session is not reused for
            // the new login.
            if (userManager.getFacebookKeyOnSharedPreferences().length() > 0){

                // Remove Shared Facebook;
                FacebookSdk.sdkInitialize(activity);
                LoginManager.getInstance().logOut();
            }

            // Remove Preferences
            userManager.removeSharedPreferences();

            // Login Facebook;
            dialog = ProgressDialogNoText.show(context, "", "");
            // A new CallbackManager per broadcast; registering the callback after starting the
            // login still works because the result only comes back later through onActivityResult.
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email", "user_friends"));

            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

                @Override
                public void onSuccess(LoginResult loginResult) {
                    Bundle parameters = new Bundle();
                    // When the Graph me request completes, only the access token is used; the
                    // returned JSON object is not read.
                    GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            String accessToken = loginResult.getAccessToken().getToken();
                            // Fully qualified to tell the app's LoginManager apart from the
                            // imported Facebook one.
                            com.tormetra.foodstar.Managers.LoginManager loginManager = new com.tormetra.foodstar.Managers.LoginManager(activity);
                            loginManager.loginWithFacebook(accessToken);
                        }
                    });

                    Bundle parameters1 = new Bundle();
                    parameters1.putString("fields", "email,name");
                    request.setParameters(parameters);
                    request.executeAsync();
                }

                @Override
                public void onCancel() {
                    // Cancel and error both close the dialog and show a message; the screen stays
                    // open and preferences stay cleared.
                    dialog.dismiss();
                    DialogUtils.showAlertDialog((Activity) activity, "Facebook Cancel");
                }

                @Override
                public void onError(FacebookException e) {
                    dialog.dismiss();
                    DialogUtils.showAlertDialog((Activity) activity, "Facebook Error");
                }
            });
        }
    };

    /**
     Edit Error;
     */
    private BroadcastReceiver receiverError = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            // error;
            String error = intent.getStringExtra("error");
            // The title comes from the error_edit string resource and the message from the
            // broadcast's error extra.
            DialogUtils.showAlertDialog(activity, error, context.getResources().getString(R.string.error_edit));
        }
    };
}

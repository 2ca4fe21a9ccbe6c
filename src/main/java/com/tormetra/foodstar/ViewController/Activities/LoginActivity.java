/*
 * Handles sign-in by email and password or through Facebook, and lets the special login texts
 * @dev, @prod and @val switch which server the app targets. Buttons hand the work to the app's
 * LoginManager, and the outcome comes back as broadcasts handled by three receivers that are
 * registered in onStart and removed in onStop: success opens TabsMainActivity, a Facebook account
 * needing registration opens FacebookFirstLoginActivity, and an error shows a toast. The chosen
 * server is kept as an enum ordinal in the kFSSharedPreferences_MY_PREFS_NAME preferences, where a
 * default city is also seeded, and the label in serverTypeTxt is derived from that stored ordinal.
 */
package com.tormetra.foodstar.ViewController.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetra.foodstar.Managers.UserManager;
import com.tormetra.foodstar.Model.CityModel;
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
import com.facebook.login.LoginResult;
import com.google.gson.Gson;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Classe LoginActivity
 * <p/>
 * Activity da tela de Login.
 */

public class LoginActivity extends AppCompatActivity {

    private Activity activity = this;
    private Context context = this;
    private TextView serverTypeTxt, forgot_password, actionBarTitletxt;
    private ImageView actionBarTitleimg;
    private EditText loginEdittext, senhaEdittext;
    private Button btnFacebook;
    /**
     * Progress spinner shown while a login is pending; it is dismissed on error and in onDestroy.
     */
    private ProgressDialogNoText dialog;
    /**
     * Created only when the Facebook button is tapped, so onActivityResult has nothing to forward
     * before that.
     */
    private CallbackManager callbackManager;
    private Gson gson;

    private com.tormetra.foodstar.Managers.LoginManager loginManager;
    private UserManager userManager;
    private LinearLayout containerLinear;

    /**
     * Does not dismiss the dialog itself; finishing the activity leads to onDestroy, which does.
     */
    private BroadcastReceiver receiverLoginAction = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startActivity(new Intent(activity, TabsMainActivity.class));
            Utils.hideKeyboard(activity);
            activity.finish();
        }
    };

    private BroadcastReceiver receiverFacebookCadastro = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Passes the facebookId extra on unchanged; finish is not called, so the login screen
            // stays underneath.
            String facebookId = intent.getStringExtra("facebookId");
            Intent intent1 = new Intent(activity, FacebookFirstLoginActivity.class);
            intent1.putExtra("facebookId", facebookId);
            startActivity(intent1);
        }
    };

    private BroadcastReceiver receiverErrorLogin = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (dialog != null)
                dialog.dismiss();

            // Ends the Facebook session on any login error, not only on errors from Facebook
            // logins.
            com.facebook.login.LoginManager.getInstance().logOut();
            Toast toast = Toast.makeText(context, activity.getString(R.string.incorrect_login), Toast.LENGTH_SHORT);
            toast.show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Facebook SDK is initialised before the layout and before any call into that SDK's
        // LoginManager below.
        FacebookSdk.sdkInitialize(context);

        setContentView(R.layout.activity_login);
        Utils.setColorStatusBar(activity, R.color.redCell);

        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, SplashScreenActivity.class));

        containerLinear = (LinearLayout) findViewById(R.id.containerLinear);
        containerLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(containerLinear, getApplicationContext());
            }
        });

        btnFacebook = (Button) findViewById(R.id.btnFacebook);

        actionBarTitletxt = (TextView) findViewById(R.id.titleText);
        actionBarTitleimg = (ImageView) findViewById(R.id.titleImg);
        loginEdittext = (EditText) findViewById(R.id.login_login_edt);
        senhaEdittext = (EditText) findViewById(R.id.login_senha_edt);
        serverTypeTxt = (TextView) findViewById(R.id.serverTypeTxt);
        // getSharedPreferences() also sets serverTypeTxt's visibility, so it must run after the
        // view is looked up; it reads the value stored before this launch.
        serverTypeTxt.setText(getSharedPreferences());
        actionBarTitletxt.setText("");

        forgot_password = (TextView) findViewById(R.id.forgot_password);
        forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });

        // This qualified name is the app's own LoginManager, separate from the Facebook one, which
        // is always referred to by its full package name.
        loginManager = new com.tormetra.foodstar.Managers.LoginManager(this);
        userManager = new UserManager(this);
        gson = new Gson();

        // Runs after userManager and gson exist because setSharedPreferences uses both; it resets
        // the stored server to PROD on every creation, so a switch made with @dev or @val lasts
        // only until the activity is created again.
        setSharedPreferences(Utils.servidorFoodstar.PROD);

        // Drops any Facebook session left over from before the screen is used.
        com.facebook.login.LoginManager.getInstance().logOut();

        SharedPreferences settings = context.getSharedPreferences("kFSSharedPreferences_MY_PREFS_NAME", MODE_PRIVATE);
        int tipo = settings.getInt("kFSSharedPreferences_Server", Utils.servidorFoodstar.PROD.ordinal());
        // Reads back the PROD value just written, since apply updates the in-memory preferences at
        // once; there is no default branch, so any other value keeps the visibility that
        // getSharedPreferences() chose.
        switch (tipo) {
            case 0:
                serverTypeTxt.setVisibility(View.VISIBLE);
                serverTypeTxt.setText("Versão Teste");
                break;
            case 1:
                serverTypeTxt.setVisibility(View.GONE);
                break;
            case 2:
                serverTypeTxt.setVisibility(View.VISIBLE);
                serverTypeTxt.setText("Versão Validação");
                break;
        }

        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the spinner before handing off to the Facebook login screen, whose result
                // comes back through onActivityResult into callbackManager.
                dialog = ProgressDialogNoText.show(context, "", "");

                callbackManager = CallbackManager.Factory.create();
                com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email", "user_friends"));
                com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {

                        Bundle parameters = new Bundle();

                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        // Once the Graph "me" request completes, only the access
                                        // token is passed to LoginManager.contemFacebook; the
                                        // returned JSON object is not read here.
                                        String accessToken = loginResult.getAccessToken().getToken();
                                        loginManager.contemFacebook(accessToken);
                                    }
                                });

                        Bundle parametersBundle = new Bundle();
                        parametersBundle.putString("fields", "email,name");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        DialogUtils.showAlertDialog(activity, "Facebook Cancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        DialogUtils.showAlertDialog(activity, "Facebook Error");
                    }
                });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Utils.registerAppReceiver(this, receiverLoginAction, new IntentFilter("BROADCAST_LOGINACTION"));
        Utils.registerAppReceiver(this, receiverErrorLogin, new IntentFilter("BROADCAST_ERRORLOGIN"));
        Utils.registerAppReceiver(this, receiverFacebookCadastro, new IntentFilter("BROADCAST_FACEBOOKCADASTRO"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiverLoginAction);
        unregisterReceiver(receiverErrorLogin);
        unregisterReceiver(receiverFacebookCadastro);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding is what makes the Facebook callback registered in the button handler
        // fire.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Ação do botão "Cadastrar" da activity.
     *
     * @param view View na qual a ação ocorre.
     */
    public void cadastrar(View view) {
        Intent intent = new Intent(this, SignUpActivity.class);
        startActivity(intent);
    }

    /**
     * Ação do botão "Entrar" da activity.
     *
     * @param view View na qual a ação ocorre.
     */
    public void entrar(View view) {
        // The special texts change the target server instead of logging in: @dev, @prod and @val
        // each store their enum, update the label and clear the field, and leave the password
        // untouched.
        String email = loginEdittext.getText().toString();

        if (email.equals("@dev")) {
            serverTypeTxt.setVisibility(View.VISIBLE);
            serverTypeTxt.setText("Versão Teste");
            setSharedPreferences(Utils.servidorFoodstar.DEV);
            loginEdittext.setText("");

        } else if (email.equals("@prod")) {
            serverTypeTxt.setVisibility(View.GONE);
            setSharedPreferences(Utils.servidorFoodstar.PROD);

            loginEdittext.setText("");

        } else if (email.equals("@val")) {
            serverTypeTxt.setVisibility(View.VISIBLE);
            serverTypeTxt.setText("Versão Validação");
            setSharedPreferences(Utils.servidorFoodstar.VAL);

            loginEdittext.setText("");

        } else {

            Utils.hideKeyboard(containerLinear, activity);

            // The empty checks run in order, with both fields checked first; for example, user
            // "ana" with an empty password falls through to the third branch and shows "Digite uma
            // senha".
            if (loginEdittext.getText().toString().equals("") && senhaEdittext.getText().toString().equals(""))
                Toast.makeText(context, "Digite um usuário e uma senha", Toast.LENGTH_SHORT).show();
            else if (loginEdittext.getText().toString().equals(""))
                Toast.makeText(context, "Digite um usuário", Toast.LENGTH_SHORT).show();
            else if (senhaEdittext.getText().toString().equals(""))
                Toast.makeText(context, "Digite uma senha", Toast.LENGTH_SHORT).show();
            else {
                dialog = ProgressDialogNoText.show(this, "", "");
                // The result arrives by broadcast and is handled by one of the receivers
                // registered in onStart.
                loginManager.login(loginEdittext.getText().toString(), senhaEdittext.getText().toString());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the spinner from outliving the window when the activity is
        // finished after a successful login.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void setSharedPreferences(Utils.servidorFoodstar tipo) {
        SharedPreferences settings = getSharedPreferences("kFSSharedPreferences_MY_PREFS_NAME", MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        // Stores the ordinal, so the enum order must match the numeric cases read back in onCreate
        // and getSharedPreferences().
        editor.putInt("kFSSharedPreferences_Server", tipo.ordinal());

        // Seeds a default city only when none is stored yet, so a city already stored is never
        // overwritten; apply writes to disk in the background.
        if (userManager.getCidadeOnSharedPreferences() == null || userManager.getCidadeOnSharedPreferences().isEmpty()) {
            CityModel cidade = new CityModel((long) 1, (long) 1, true, "São Paulo", "Brasil", "SP");
            String cidadeString = gson.toJson(cidade);
            editor.putString("kFSSharedPreferences_Cidade", cidadeString);
        }

        editor.apply();
    }

    private String getSharedPreferences() {

        SharedPreferences settings = getSharedPreferences("kFSSharedPreferences_MY_PREFS_NAME", MODE_PRIVATE);
        int tipo = settings.getInt("kFSSharedPreferences_Server", Utils.servidorFoodstar.PROD.ordinal());

        String aux = "";

        // Any value other than 0 or 2, including the default, hides the label and returns an empty
        // string; for example, a stored 2 shows the label and returns "Versão Validação".
        switch (tipo) {
            case 0:
                serverTypeTxt.setVisibility(View.VISIBLE);
                aux = "Versão Teste";
                break;
            case 2:
                serverTypeTxt.setVisibility(View.VISIBLE);
                aux = "Versão Validação";
                break;
            default:
                serverTypeTxt.setVisibility(View.GONE);
                aux = "";
                break;
        }

        return aux;
    }
}

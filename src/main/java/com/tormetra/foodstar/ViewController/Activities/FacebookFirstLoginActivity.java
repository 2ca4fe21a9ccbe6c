/*
 * Lets a user who signs in with Facebook for the first time pick a username, then reacts to the
 * result of the login request. The typed name is checked on the screen, and only a valid one is
 * sent with the Facebook id to LoginManager.existeLogin. The outcome comes back as one of three
 * broadcasts: a message to show, a finished login that opens TabsMainActivity, or an error that
 * shows a toast. The receivers are active only between onStart and onStop.
 */
package com.tormetra.foodstar.ViewController.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetra.foodstar.Managers.LoginManager;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.DialogUtils;
import com.tormetra.foodstar.Utils.Utils;

public class FacebookFirstLoginActivity extends AppCompatActivity {

    Activity activity = this;

    EditText facebookLogin;
    Button facebookLoginConfirmar;
    ImageView novoCadastroActionVoltar;
    private LoginManager loginManager;
    private ProgressDialog dialog;
    TextView crieLogin, cadastroPolicy;

    /**
     * Facebook account id from the launching intent; it is sent along with the chosen username.
     */
    String facebookId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_first_login);

        Utils.setColorStatusBar(activity, R.color.redCell);

        // Replaces the process-wide default uncaught exception handler with a CrashHandler that is
        // given SplashScreenActivity.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, SplashScreenActivity.class));

        crieLogin = (TextView) findViewById(R.id.crieLogin);
        cadastroPolicy = (TextView) findViewById(R.id.cadastroPolicy);
        facebookLogin = (EditText) findViewById(R.id.facebookLogin);
        facebookLoginConfirmar = (Button) findViewById(R.id.facebookLoginConfirmar);
        novoCadastroActionVoltar = (ImageView) findViewById(R.id.novoCadastroActionVoltar);

        facebookId = getIntent().getStringExtra("facebookId");

        loginManager = new LoginManager(this);

        facebookLoginConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String username = facebookLogin.getText().toString();

                // Username must be alphanumeric and 5 to 30 characters long
                if (Utils.isAlphaNumeric(username)) {
                    // Both limits are inclusive: "joao" (4 characters) gets the length alert,
                    // while "joao12" (6) is sent to existeLogin.
                    if (username.length() >= 5 && username.length() <= 30)
                        loginManager.existeLogin(username, facebookId);
                    else
                        DialogUtils.showAlertDialog(activity, "O username precisa ter no mínimo 5 caracteres e no máximo 30 caracteres.");
                } else {
                    DialogUtils.showAlertDialog(activity, "O username deve conter apenas letras e números. Não são permitidos caracteres especiais e nem letras acentuadas.");
                }
            }
        });

        novoCadastroActionVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each action string selects one outcome of existeLogin: a message from the server, a
        // completed Facebook login, or a login error.
        Utils.registerAppReceiver(this, receiverExisteLoginAction, new IntentFilter("BROADCAST_NAOEXISTELOGIN"));
        Utils.registerAppReceiver(this, receiverLoginActionFacebook, new IntentFilter("BROADCAST_LOGINACTIONFACEBOOK"));
        Utils.registerAppReceiver(this, receiverErrorLoginFacebook, new IntentFilter("BROADCAST_ERRORLOGINFACEBOOK"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.unregisterReceiver(receiverExisteLoginAction);
        unregisterReceiver(receiverLoginActionFacebook);
        unregisterReceiver(receiverErrorLoginFacebook);
    }


    private BroadcastReceiver receiverExisteLoginAction = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the server's "mensagem" text as it arrives, in an alert dialog.
            String mensagem = intent.getStringExtra("mensagem");
            DialogUtils.showAlertDialog(activity, mensagem);
        }
    };

    private BroadcastReceiver receiverLoginActionFacebook = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // On success the main tabs screen opens and this screen finishes, so Back does not
            // return to the username form.
            startActivity(new Intent(activity, TabsMainActivity.class));
            Utils.hideKeyboard(activity);
            activity.finish();
        }
    };

    private BroadcastReceiver receiverErrorLoginFacebook = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dismisses the progress dialog only if one is set, and clears the field so a later
            // error does not dismiss it twice.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            Toast toast = Toast.makeText(context, activity.getString(R.string.incorrect_login), Toast.LENGTH_SHORT);
            toast.show();
        }
    };


}

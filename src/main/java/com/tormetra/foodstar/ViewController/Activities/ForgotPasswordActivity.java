/*
 * Lets a user request a password reset for an email address. A non-empty email goes to
 * LoginManager.reenviarSenha, and the outcome comes back later as a broadcast, not as a return
 * value. Two receivers are registered in onStart and unregistered in onStop, so a reply only
 * reaches this screen while it is started. Each receiver shows the message and title carried by
 * the intent in an alert dialog.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormetra.foodstar.Managers.LoginManager;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.DialogUtils;
import com.tormetra.foodstar.Utils.Utils;

public class ForgotPasswordActivity extends AppCompatActivity{

    Activity activity = this;
    Button enviarSenha;
    ImageView titleImg, action_1;
    TextView titleText;
    LoginManager loginManager;
    EditText email;
    /**
     * Shared by both receivers and overwritten on every broadcast; each value holds whatever the
     * last reply carried.
     */
    String mensagem, titulo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        Utils.setColorStatusBar(activity, R.color.redCell);

        // The default uncaught exception handler is static and process-wide, so this covers every
        // thread in the app and replaces any handler another activity set before.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, SplashScreenActivity.class));

        loginManager = new LoginManager(activity);

        titleImg = (ImageView) findViewById(R.id.titleImg);
        action_1 = (ImageView) findViewById(R.id.action_1);
        titleText = (TextView) findViewById(R.id.titleText);
        enviarSenha = (Button)
                findViewById(R.id.enviarSenha);
        email = (EditText)
                findViewById(R.id.email);


        titleImg.setVisibility(View.GONE);
        titleText.setText("Recuperar senha");
        action_1.setImageResource(R.drawable.ic_back);

        action_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
                Utils.hideKeyboard(activity);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStop unregisters both receivers with unregisterReceiver, so every onStart must
        // register them again for the pair to stay balanced.
        Utils.registerAppReceiver(this, receiverPasswordAction, new IntentFilter("BROADCAST_REENVIARSENHA"));
        Utils.registerAppReceiver(this, receiverPasswordErrorAction, new IntentFilter("BROADCAST_ERROREENVIARSENHA"));

    }


    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiverPasswordAction);
        unregisterReceiver(receiverPasswordErrorAction);
    }

    /**
     * The View parameter gives this the shape of a click handler; the view itself is not used. An
     * empty field sends nothing and shows nothing, while text made only of spaces is not empty and
     * is sent.
     */
    public void enviarSenha (View view){

        if (!email.getText().toString().equals("")) {
            loginManager.reenviarSenha(email.getText().toString());
        }

    }

    /**
     * Handles the success reply and shows the "mensagem" and "titulo" extras as they arrive.
     */
    private BroadcastReceiver receiverPasswordAction = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            mensagem = intent.getStringExtra("mensagem");
            titulo = intent.getStringExtra("titulo");
            DialogUtils.showAlertDialog(activity, mensagem, titulo);
        }
    };

    /**
     * Handles the error reply exactly like the success reply; only the broadcast action differs.
     */
    private BroadcastReceiver receiverPasswordErrorAction = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            mensagem = intent.getStringExtra("mensagem");
            titulo = intent.getStringExtra("titulo");
            DialogUtils.showAlertDialog(activity, mensagem, titulo);
        }
    };
}

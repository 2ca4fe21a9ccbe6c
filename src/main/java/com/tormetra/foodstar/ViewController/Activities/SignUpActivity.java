/*
 * Shows the sign-up form, passes its six field values to SignUpManager, and reacts to result
 * broadcasts. A click on the confirm button opens a progress dialog and validates. It then either
 * submits or closes the dialog at once. After a submit, the dialog stays up until receiverLogin or
 * receiverError handles a broadcast and dismisses it. The receivers are registered in onStart and
 * unregistered in onStop, so results are only handled while the screen is visible. setLinks turns
 * two fixed character ranges of the policy text into links that open WebViewActivity.
 */
package com.tormetra.foodstar.ViewController.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormetra.foodstar.Managers.SignUpManager;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.DialogUtils;
import com.tormetra.foodstar.Utils.ProgressDialogNoText;
import com.tormetra.foodstar.Utils.Utils;

public class SignUpActivity extends AppCompatActivity
{
    /**
     * Kept so the anonymous listeners and receivers below can pass the activity, since this inside
     * them refers to the anonymous object.
     */
    private SignUpActivity           activity                    = this;

    private ImageView                novoCadastroActionVoltar;
    private TextView                 policy;
    /**
     * Replaced on each confirm click and shared between the click handler, which shows it, and
     * both receivers, which dismiss it.
     */
    private ProgressDialogNoText     dialog;

    /**
     * Handles BROADCAST_LOGINACTION: hides the keyboard, closes any open dialog, opens
     * TabsMainActivity and finishes this screen so back does not return to the form.
     */
    private BroadcastReceiver receiverLogin           = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context,Intent intent)
        {
            Utils.hideKeyboard(activity);
            Intent tabsIntent = new Intent(activity,TabsMainActivity.class);
            // With CLEAR_TOP, if TabsMainActivity is already in the task, the activities above it
            // are cleared instead of another copy being stacked on top.
            tabsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if(dialog != null)
            {
                dialog.dismiss();
            }
            startActivity(tabsIntent);
            activity.finish();
        }
    };
    /**
     * Serves both the BROADCAST_ERRORSIGNUP and BROADCAST_ERRORLOGIN filters: shows the error text
     * in an alert and closes the progress dialog.
     */
    private BroadcastReceiver receiverError           = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context ctx, Intent intent)
        {
            // Fallback text: if reading or decoding the error extra throws, this resource message
            // is what the alert shows.
            String erro = getString(R.string.erro_cadastro);
            try
            {
                erro = Utils.getEncodedString(intent.getStringExtra("error"));
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            DialogUtils.showAlertDialog(activity,erro);
            dialog.dismiss();
        }
    };

    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        // Set before setContentView, so an uncaught exception while inflating the layout also goes
        // to CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this,SplashScreenActivity.class));
        setContentView(R.layout.activity_cadastrar);
        Utils.setColorStatusBar(activity,R.color.redCell);

        final EditText edtEmail           = (EditText) findViewById(R.id.novoCadastroEmail);
        final EditText edtNome            = (EditText) findViewById(R.id.novoCadastroNome);
        final EditText edtSobrenome       = (EditText) findViewById(R.id.novoCadastroSobrenome);
        final EditText edtLogin           = (EditText) findViewById(R.id.novoCadastroLogin);
        final EditText edtSenha           = (EditText) findViewById(R.id.novoCadastroSenha);
        final EditText edtConfirmarSenha  = (EditText) findViewById(R.id.novoCadastroConfirmarSenha);
        Button         confirmarCadastro  = (Button)   findViewById(R.id.novoCadastroConfirmar);

        final SignUpManager manager = new SignUpManager(activity);

        confirmarCadastro.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shown before validation so the user sees progress at once; every path after this
                // must end in a dismiss.
                dialog = ProgressDialogNoText.show(activity,"","");

                String email         = edtEmail.getText().toString();
                String nome          = edtNome.getText().toString();
                String sobrenome     = edtSobrenome.getText().toString();
                String login         = edtLogin.getText().toString();
                String senha         = edtSenha.getText().toString();
                String confirmarSenha  = edtConfirmarSenha.getText().toString();

                // Only a passing validation submits; in that case the dialog is left open and is
                // closed by whichever receiver handles the outcome.
                if(manager.validate(email,nome,sobrenome,login,senha,confirmarSenha,activity))
                {
                    manager.cadastrar(email,nome,sobrenome,login,senha,confirmarSenha,activity);
                }
                else
                {
                    // Validation failed, so nothing was submitted and no result broadcast will
                    // close the dialog.
                    dialog.dismiss();
                }

            }

        });

        policy = (TextView)findViewById(R.id.policy);


        novoCadastroActionVoltar = (ImageView)findViewById(R.id.novoCadastroActionVoltar);
        novoCadastroActionVoltar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Utils.hideKeyboard(activity);
                activity.finish();
            }
        });
        setLinks();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Registering in onStart, paired with unregistering in onStop, keeps results from being
        // handled while the activity is stopped.
        Utils.registerAppReceiver(this, receiverLogin,new IntentFilter("BROADCAST_LOGINACTION"));
        Utils.registerAppReceiver(this, receiverError,new IntentFilter("BROADCAST_ERRORSIGNUP"));
        Utils.registerAppReceiver(this, receiverError,new IntentFilter("BROADCAST_ERRORLOGIN"));
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Each receiver is passed once here, including receiverError, which onStart registered for
        // two actions.
        unregisterReceiver(receiverLogin);
        unregisterReceiver(receiverError);
    }


    public void setLinks()
    {

        // The span offsets below are character positions in this resource string. Changing or
        // translating its text means updating them. An end past the string length makes setSpan
        // throw.
        SpannableString ss = new SpannableString(getString(R.string.policy));

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("kINTENT_WEBVIEW_TITLE",SignUpActivity.this.getString(R.string.termos_title));
                intent.putExtra("kINTENT_WEBVIEW_URL",SignUpActivity.this.getString(R.string.termos_url));
                SignUpActivity.this.startActivity(intent);

            }
        };

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("kINTENT_WEBVIEW_TITLE",SignUpActivity.this.getString(R.string.politica_title));
                intent.putExtra("kINTENT_WEBVIEW_URL",SignUpActivity.this.getString(R.string.politica_url));
                SignUpActivity.this.startActivity(intent);

            }
        };
        // Characters 53 to 65 are 13 characters, since the end 66 is exclusive. They link to the
        // terms page and are drawn in the link color.
        ss.setSpan(clickableSpan, 53, 66, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.com_facebook_messenger_blue)), 53, 66, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Characters 71 to 93 are 23 characters, since the end 94 is exclusive. They link to the
        // privacy policy page in the same color.
        ss.setSpan(clickableSpan1, 71, 94, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.com_facebook_messenger_blue)), 71, 94, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        policy.setText(ss);
        // Without LinkMovementMethod the TextView does not deliver touches to the ClickableSpans.
        policy.setMovementMethod(LinkMovementMethod.getInstance());
    }

}

/*
 * Drives the sign-in side of the app through its real activities and checks the results in three
 * places. These are the shared preferences the app writes (username, session id, chosen server),
 * Robolectric's shadow toasts and alert dialogs, and the activities started next. Server-side
 * state is what makes logins, sign-ups and password recovery succeed or fail. The small helpers
 * wait through waitFor until the UI they read has appeared, so each must be called after the
 * action that brings it up.
 */
package com.tormetra.foodstar;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.tormetra.foodstar.Utils.Utils;
import com.tormetra.foodstar.ViewController.Activities.CaptureImage;
import com.tormetra.foodstar.ViewController.Activities.ConfigurationActivity;
import com.tormetra.foodstar.ViewController.Activities.ForgotPasswordActivity;
import com.tormetra.foodstar.ViewController.Activities.LoginActivity;
import com.tormetra.foodstar.ViewController.Activities.SignUpActivity;
import com.tormetra.foodstar.ViewController.Activities.SplashScreenActivity;
import com.tormetra.foodstar.ViewController.Activities.TabsMainActivity;
import com.tormetra.foodstar.ViewController.Activities.WebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, log in, sign up, recover password, log out and settings. */
public class LoginJobsTest extends AppTest {

    /**
     * Opens, by name and in private mode 0, the same preferences file the app stores its login
     * state in, so every assertion reads the app's own values.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("kFSSharedPreferences_MY_PREFS_NAME", 0);
    }

    /**
     * The empty default means "no session" reads as an empty string, never null, and the tests
     * treat empty as logged out.
     */
    private static String session() {
        return prefs().getString("kFSSharedPreferences_JSessionId", "");
    }

    /** Message and title of the newest alert dialog, once one is showing. */
    private static String alert() {
        // Both checks are needed because the latest dialog may be an earlier one that this helper
        // has already dismissed.
        waitFor("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Title and message are joined with ': ', so a dialog with an empty title yields ': ' plus
        // the message, as the taken-login case expects.
        String text = shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
        // Dismissing it means the next call waits for a new dialog instead of returning this one
        // again.
        dialog.dismiss();
        return text;
    }

    private static String toast(Runnable action) {
        // Clearing the shadow's record first means the wait below sees only a toast raised by this
        // action, not one left from an earlier step.
        ShadowToast.reset();
        action.run();
        waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Title and address of the page the app opens next. */
    private static String page() {
        // Combines the started WebViewActivity's title text with the last URL its shadow WebView
        // was asked to load, for example "Pontos " followed by the points page address.
        WebViewActivity web = waitForStart(WebViewActivity.class);
        return ((TextView) web.findViewById(R.id.titleText)).getText() + " " + shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void startGoesToLoginThenLoginStoresSessionAndStartGoesToTabs() {
        // With nothing stored, the splash sends the user to LoginActivity.
        open(SplashScreenActivity.class);
        waitForStart(LoginActivity.class);
        // A successful login stores the username and a non-empty session id in the preferences.
        login("maria", "senha123");
        assertEquals("maria", prefs().getString("kFSSharedPreferences_Username", ""));
        assertFalse(session().isEmpty());
        // A second launch with the stored session skips the login screen and opens the tabs.
        open(SplashScreenActivity.class);
        waitForStart(TabsMainActivity.class);
    }

    @Test
    public void startWithStaleSessionLogsInAgain() {
        // Seeds preferences as if an earlier login had left a session id the server no longer
        // accepts, plus the DEV server's ordinal and saved credentials. commit() writes at once,
        // so the splash reads these values.
        prefs().edit().putInt("kFSSharedPreferences_Server", Utils.servidorFoodstar.DEV.ordinal())
                .putString("kFSSharedPreferences_JSessionId", "SESSAOVENCIDA")
                .putString("kFSSharedPreferences_Username", "maria")
                .putString("kFSSharedPreferences_Password", "senha123").commit();
        open(SplashScreenActivity.class);
        waitForStart(TabsMainActivity.class);
        assertFalse(session().isEmpty());
        // The splash must have replaced the stale id with a new one, obtained by logging in again
        // with the saved username and password.
        assertNotEquals("SESSAOVENCIDA", session());
    }

    @Test
    public void loginChoosesServerAndShowsErrors() {
        LoginActivity login = open(LoginActivity.class);
        TextView server = login.findViewById(R.id.serverTypeTxt);
        // A server tag typed as the username switches the server instead of logging in. The choice
        // is stored as the enum's ordinal and named in serverTypeTxt.
        type(login, R.id.login_login_edt, "@val");
        login.entrar(null);
        assertEquals("Versão Validação", server.getText().toString());
        assertEquals(Utils.servidorFoodstar.VAL.ordinal(), prefs().getInt("kFSSharedPreferences_Server", -1));
        type(login, R.id.login_login_edt, "@prod");
        login.entrar(null);
        // For production the label is hidden rather than given a text.
        assertEquals(View.GONE, server.getVisibility());
        assertEquals(Utils.servidorFoodstar.PROD.ordinal(), prefs().getInt("kFSSharedPreferences_Server", -1));
        type(login, R.id.login_login_edt, "@dev");
        login.entrar(null);
        assertEquals("Versão Teste", server.getText().toString());

        // The toast reports both fields missing although "@dev" was typed last, so after a server
        // switch the username counts as empty. The next two cases lack only the password, then
        // only the username.
        assertEquals("Digite um usuário e uma senha", toast(() -> login.entrar(null)));
        type(login, R.id.login_login_edt, "maria");
        assertEquals("Digite uma senha", toast(() -> login.entrar(null)));
        type(login, R.id.login_login_edt, "");
        type(login, R.id.login_senha_edt, "senha123");
        assertEquals("Digite um usuário", toast(() -> login.entrar(null)));
        type(login, R.id.login_login_edt, "maria");
        type(login, R.id.login_senha_edt, "errada");
        // A wrong password brings the app's incorrect_login string as a toast, and no session is
        // stored.
        assertEquals(login.getString(R.string.incorrect_login), toast(() -> login.entrar(null)));
        assertTrue(session().isEmpty());
    }

    @Test
    public void signUpCreatesAccountAndLogsIn() {
        LoginActivity login = loginScreen();
        login.cadastrar(null);
        SignUpActivity signUp = waitForStart(SignUpActivity.class);
        type(signUp, R.id.novoCadastroEmail, "carla@example.com");
        type(signUp, R.id.novoCadastroNome, "Carla");
        type(signUp, R.id.novoCadastroSobrenome, "Souza");
        type(signUp, R.id.novoCadastroLogin, "carla");
        type(signUp, R.id.novoCadastroSenha, "segredo1");
        type(signUp, R.id.novoCadastroConfirmarSenha, "segredo1");
        // A valid form both registers the account and signs it in, ending on the tabs with the new
        // username and a session stored.
        click(signUp, R.id.novoCadastroConfirmar);
        waitForStart(TabsMainActivity.class);
        assertEquals("carla", prefs().getString("kFSSharedPreferences_Username", ""));
        assertFalse(session().isEmpty());
    }

    @Test
    public void signUpShowsErrors() {
        loginScreen();
        SignUpActivity signUp = open(SignUpActivity.class);
        // "carla@" fails the app's e-mail check, which answers with an alert titled "Falha no
        // Cadastro!".
        type(signUp, R.id.novoCadastroEmail, "carla@");
        type(signUp, R.id.novoCadastroNome, "Carla");
        type(signUp, R.id.novoCadastroSobrenome, "Souza");
        type(signUp, R.id.novoCadastroLogin, "joao");
        type(signUp, R.id.novoCadastroSenha, "segredo1");
        type(signUp, R.id.novoCadastroConfirmarSenha, "segredo1");
        click(signUp, R.id.novoCadastroConfirmar);
        assertEquals("Falha no Cadastro!: O email digitado não é válido.", alert());
        // With a valid e-mail the request reaches the server, which rejects the existing login
        // "joao" with an untitled alert.
        type(signUp, R.id.novoCadastroEmail, "carla@example.com");
        click(signUp, R.id.novoCadastroConfirmar);
        assertEquals(": Login já cadastrado.", alert());
        assertTrue(session().isEmpty());
    }

    @Test
    public void recoverPasswordShowsReplyForKnownAndUnknownEmail() {
        LoginActivity login = loginScreen();
        // Both replies arrive as alerts on ForgotPasswordActivity: an unknown address gets the
        // "Erro" alert, a registered one the "Pronto!" alert.
        click(login, R.id.forgot_password);
        ForgotPasswordActivity forgot = waitForStart(ForgotPasswordActivity.class);
        type(forgot, R.id.email, "ninguem@example.com");
        click(forgot, R.id.enviarSenha);
        assertEquals("Erro: E-mail não cadastrado.", alert());
        type(forgot, R.id.email, "maria@example.com");
        click(forgot, R.id.enviarSenha);
        assertEquals("Pronto!: Verifique sua caixa de mensagens, um email foi enviado com os próximos passos.", alert());
    }

    @Test
    public void logoutClearsSessionAndSavePhotosIsKept() {
        login("maria", "senha123");
        ConfigurationActivity config = open(ConfigurationActivity.class);
        ((Switch) config.findViewById(R.id.configSavePhotos)).performClick();
        // A freshly opened ConfigurationActivity shows the switch checked, so the setting is
        // persisted rather than held only in the first screen's view.
        assertTrue(((Switch) open(ConfigurationActivity.class).findViewById(R.id.configSavePhotos)).isChecked());
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // with the switch on, a picture also goes to the gallery
        // Once the shutter is pressed, the first insert the content resolver records must target
        // the external images collection with a JPEG MIME type.
        CaptureImage camera = open(CaptureImage.class);
        click(camera, R.id.captureImageShutterBtn);
        // The capture activity finishing marks the end of its save, so the insert is read only
        // after that.
        waitFor("the picture", camera::isFinishing);
        ShadowContentResolver.InsertStatement saved = shadowOf(camera.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.getUri());
        assertEquals("image/jpeg", saved.getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        // Logs out from the first settings screen, which returns to LoginActivity with both the
        // session id and the username cleared.
        click(config, R.id.configLogout);
        waitForStart(LoginActivity.class);
        assertTrue(session().isEmpty());
        assertTrue(prefs().getString("kFSSharedPreferences_Username", "").isEmpty());
    }

    @Test
    public void termsPrivacyAndPointsPagesOpen() {
        SignUpActivity signUp = open(SignUpActivity.class);
        // The policy text's clickable spans are used in text order: index 0 opens the terms of use
        // and index 1 the privacy policy, each in a WebViewActivity that page() reads.
        Spanned policy = (Spanned) ((TextView) signUp.findViewById(R.id.policy)).getText();
        ClickableSpan[] links = policy.getSpans(0, policy.length(), ClickableSpan.class);
        links[0].onClick(null);
        assertEquals("Termos de Uso " + signUp.getString(R.string.termos_url), page());
        links[1].onClick(null);
        assertEquals("Política de Privacidade " + signUp.getString(R.string.politica_url), page());
        ConfigurationActivity config = open(ConfigurationActivity.class);
        click(config, R.id.configTerms);
        // From settings the same pages, plus the points page, open at fixed addresses that carry
        // mobile=true.
        assertEquals("Termos de Uso https://portal.example/termos-de-uso?mobile=true", page());
        click(config, R.id.configPolicy);
        assertEquals("Política de Privacidade https://portal.example/politica-de-privacidade?mobile=true", page());
        click(config, R.id.configPontos);
        assertEquals("Pontos https://portal.example/esquema-de-pontos?mobile=true", page());
    }
}

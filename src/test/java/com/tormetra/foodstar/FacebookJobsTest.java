/*
 * Robolectric tests of logging in with Facebook, choosing a username on the first Facebook login,
 * following Facebook friends who have accounts, and inviting people through Facebook, WhatsApp,
 * e-mail and SMS. Which Facebook account signs in depends on a system property that names a JSON
 * file; one test points it at a temporary file, and the value from before the test is put back
 * after each test. Server state is checked through REST posts that carry the session id stored on
 * the device, or through requests made as another user. Device contacts come from cursors
 * registered on the content resolver's shadow.
 */
package com.tormetra.foodstar;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.tormetra.foodstar.Managers.UserManager;
import com.tormetra.foodstar.ViewController.Activities.ConfigurationActivity;
import com.tormetra.foodstar.ViewController.Activities.FacebookFirstLoginActivity;
import com.tormetra.foodstar.ViewController.Activities.FacebookFriendsActivity;
import com.tormetra.foodstar.ViewController.Activities.InviteContactsActivity;
import com.tormetra.foodstar.ViewController.Activities.TabsMainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Facebook log-in, first-login username, Facebook friends, inviting friends. */
public class FacebookJobsTest extends AppTest {

    /**
     * JUnit creates the folder before each test and deletes it, with any files written into it,
     * afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Read when the instance is built, and JUnit builds one instance per test, so this holds the
     * property as it was before the test ran.
     */
    private final String accountFile = System.getProperty("facebook.account.file");
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restoreAccountFile() {
        // If the property did not exist before, it is cleared rather than set, so an account file
        // written by one test does not carry over into later ones.
        if (accountFile == null) System.clearProperty("facebook.account.file");
        else System.setProperty("facebook.account.file", accountFile);
    }

    private static void facebookLogin() {
        click(loginScreen(), R.id.btnFacebook);
    }

    /** The Facebook stand-in then signs in as fb9009, whom the server doesn't know. */
    private void unknownFacebookAccount() throws IOException {
        // The JSON is written to a fresh temporary file, and the property then points at that
        // file's path.
        File file = temp.newFile("facebook.json");
        Files.writeString(file.toPath(), "{\"token\": \"fbtoken-fb9009\", \"me\": {\"id\": \"fb9009\", \"name\": \"Davi\"}}");
        System.setProperty("facebook.account.file", file.getPath());
    }

    private String session() {
        // The path parameter carries the session saved at login, so the server answers for the
        // signed-in user.
        return ";jsessionid=" + new UserManager(app).getJSessionIdOnSharedPreferences();
    }

    private static String dialogMessage() {
        // The cast expects a framework AlertDialog; any other kind of dialog ends the test with a
        // ClassCastException.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void facebookLoginOfKnownAccountOpensTabs() {
        facebookLogin();
        waitForStart(TabsMainActivity.class);
        // The wait ends when the login saved in shared preferences matches the known account's
        // username.
        waitFor("ana's profile saved", () -> "ana".equals(new UserManager(app).getUsernameOnSharedPreferences()));
    }

    @Test
    public void newFacebookAccountChoosesUsernameAndLogsIn() throws IOException {
        unknownFacebookAccount();
        facebookLogin();
        FacebookFirstLoginActivity first = waitForStart(FacebookFirstLoginActivity.class);
        type(first, R.id.facebookLogin, "davi2024");
        click(first, R.id.facebookLoginConfirmar);
        waitForStart(TabsMainActivity.class);
        // The server's current user must now be the chosen username.
        assertTrue(post("/rest/cliente.Usuario/me" + session()).contains("\"login\":\"davi2024\""));
        // The Facebook id must now be linked to an account on the server.
        assertTrue(post("/rest/cliente.Usuario/contemFacebook", "facebookId", "fb9009").contains("\"item\":true"));
    }

    @Test
    public void firstFacebookLoginRefusesTakenAndInvalidUsernames() {
        loginScreen();
        // The first-login screen is opened directly with a Facebook extra, so no sign-in happens
        // before it.
        Intent intent = new Intent(app, FacebookFirstLoginActivity.class).putExtra("facebookId", "fbtoken-fb9009");
        FacebookFirstLoginActivity first = open(FacebookFirstLoginActivity.class, intent);
        type(first, R.id.facebookLogin, "maria");
        click(first, R.id.facebookLoginConfirmar);
        waitFor("taken-name dialog", () -> ShadowDialog.getLatestDialog() != null);
        // A name that is already in use is refused with the server's message, so the test waits
        // for that dialog to appear.
        assertEquals("Username já existe", dialogMessage());

        type(first, R.id.facebookLogin, "davi_2024");
        click(first, R.id.facebookLoginConfirmar);
        // This is read without waiting, so the format check is expected to happen on the device
        // before any request goes out.
        assertTrue(dialogMessage().startsWith("O username deve conter apenas letras e números."));
    }

    /** Ana signs in with Facebook, stops following bruno elsewhere, and opens her Facebook friends from the settings. */
    private ListView facebookFriendsOfAna() {
        facebookLogin();
        waitForStart(TabsMainActivity.class);
        // Toggles the follow of the other user directly on the server, so that user then shows up
        // in the list with a follow button.
        post("/rest/cliente.Usuario/adicionarOuRemoverUsuarioSeguindo" + session(), "login", "bruno");
        ConfigurationActivity config = open(ConfigurationActivity.class);
        assertEquals(View.VISIBLE, config.findViewById(R.id.containerFollow).getVisibility());
        click(config, R.id.configFacebookFollow);
        ListView list = waitForStart(FacebookFriendsActivity.class).findViewById(R.id.goodPhoto);
        // Rows are read once exactly one child exists and its button label shows that the user is
        // not yet followed.
        waitFor("bruno listed", () -> list.getChildCount() == 1 && "Seguir".equals(text(list.getChildAt(0), R.id.goodPhotoPostImg)));
        assertEquals("bruno", text(list.getChildAt(0), R.id.goodPhotoUsername));
        return list;
    }

    @Test
    public void facebookFriendsWithAccountsAreListedAndFollowed() {
        ListView list = facebookFriendsOfAna();
        list.getChildAt(0).findViewById(R.id.goodPhotoPostImg).performClick();
        // The label is checked right after the click with no wait, so it changes before the server
        // answers.
        assertEquals("Seguindo", text(list.getChildAt(0), R.id.goodPhotoPostImg));
        // The server's list of followed users must then include the friend.
        waitFor("ana follows bruno", () -> post("/rest/cliente.Usuario/listarUsuariosEstouSeguindo" + session())
                .contains("\"login\":\"bruno\""));
    }

    @Test
    public void failedFollowOfFacebookFriendIsUndone() {
        ListView list = facebookFriendsOfAna();
        // Another session renames the friend's login, so the follow request that follows names a
        // login the server no longer has.
        ask("bruno", "senha123", "/rest/cliente.Usuario/trocarLoginSemSenha", "login", "bruno2");
        list.getChildAt(0).findViewById(R.id.goodPhotoPostImg).performClick();
        // The failed answer must put the button back to its original label.
        waitFor("follow undone", () -> "Seguir".equals(text(list.getChildAt(0), R.id.goodPhotoPostImg)));
    }

    @Test
    public void friendsAreInvitedByFacebookAndWhatsApp() {
        facebookLogin();
        waitForStart(TabsMainActivity.class);
        ConfigurationActivity config = open(ConfigurationActivity.class);
        assertEquals(View.VISIBLE, config.findViewById(R.id.configFacebookInvite).getVisibility());
        click(config, R.id.configFacebookInvite);
        // The Facebook invite is checked through the log line the invite dialog writes under its
        // tag.
        assertTrue(ShadowLog.getLogsForTag("AppInviteDialog").get(0).msg.startsWith("App invite for https://fb.me/"));

        click(config, R.id.whatsappInvite);
        // With WhatsApp not installed, only a toast appears and nothing is started.
        assertEquals(app.getString(R.string.whats_not_found), ShadowToast.getTextOfLatestToast());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Registering a package named com.whatsapp is enough for the app to find it on the second
        // click.
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        click(config, R.id.whatsappInvite);
        // The started intent is a chooser, and the actual share intent sits inside it under
        // EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Baixe o aplicativo"));
    }

    /** One contact in the device's contacts provider, with a phone number and an e-mail. */
    private static void contact() {
        RoboCursor contacts = new RoboCursor();
        // Three cursors answer three content URIs: the contact itself, its e-mails and its phones.
        // The contact row has id "7" and a has-phone flag of "1".
        contacts.setColumnNames(Arrays.asList(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER));
        contacts.setResults(new Object[][]{{"7", "Carla Mendes", "1"}});
        RoboCursor emails = new RoboCursor();
        emails.setColumnNames(Collections.singletonList(ContactsContract.CommonDataKinds.Email.DATA));
        emails.setResults(new Object[][]{{"carla@example.com"}});
        RoboCursor phones = new RoboCursor();
        phones.setColumnNames(Arrays.asList(ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
        // The photo URI is null, so the row has a number but no picture.
        phones.setResults(new Object[][]{{"+5511988887777", null}});
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        shadowOf(resolver).setCursor(ContactsContract.Contacts.CONTENT_URI, contacts);
        shadowOf(resolver).setCursor(ContactsContract.CommonDataKinds.Email.CONTENT_URI, emails);
        shadowOf(resolver).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phones);
    }

    @Test
    public void contactsAreListedAndInvitedByEmailOrSms() {
        contact();
        // Both permissions are granted before the screen opens, so it reads the contacts without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_SMS);
        InviteContactsActivity invite = open(InviteContactsActivity.class);
        ListView list = invite.findViewById(R.id.goodPhoto);
        waitFor("contact listed", () -> list.getChildCount() == 1);
        assertEquals("Carla Mendes", text(list.getChildAt(0), R.id.goodPhotoUsername));
        assertEquals("+5511988887777", text(list.getChildAt(0), R.id.goodPhotoName));
        Button convidar = list.getChildAt(0).findViewById(R.id.goodPhotoPostImg);

        convidar.performClick();
        // The first entry of the invite dialog sends e-mail; the e-mail intent arrives wrapped in
        // a chooser.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent email = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals("carla@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        convidar.performClick();
        // The second entry sends SMS, and that intent is started directly, not through a chooser.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The "+" of the number is percent-encoded as %2B inside the smsto URI.
        assertEquals("smsto:%2B5511988887777", sms.getDataString());
    }

    @Test
    public void contactsAreNotReadWhenPermissionIsRefused() {
        contact();
        // With the permission denied, opening the screen leads to a permission request.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        InviteContactsActivity invite = open(InviteContactsActivity.class);
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(invite).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered by hand with the same request code.
        invite.onRequestPermissionsResult(shadowOf(invite).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().contains("contatos"));
        // After the denial the list stays empty, so no contacts were read.
        assertEquals(0, ((ListView) invite.findViewById(R.id.goodPhoto)).getAdapter().getCount());
    }
}

package com.tormetra.foodstar;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tormetra.foodstar.ViewController.Activities.LoginActivity;
import com.tormetra.foodstar.ViewController.Activities.TabsMainActivity;
import com.tormetra.foodstar.WebServices.WebServiceSingleton;
import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against a fresh stub server that the app reaches through the JVM's http proxy settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopServer() throws Exception {
        // The app's one request queue outlives the test: cancel what is still pending so that no late
        // reply reaches the next test's screens.
        Field instance = WebServiceSingleton.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            Field queue = WebServiceSingleton.class.getDeclaredField("requestQueue");
            queue.setAccessible(true);
            ((RequestQueue) queue.get(instance.get(null))).cancelAll(request -> true);
        }
        server.stop();
    }

    /** Lets the main looper run the app's posted work (Volley replies, broadcasts) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** How many broadcasts with the action the app has sent in this test. */
    public static long sent(String action) {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().filter(sent -> action.equals(sent.getAction())).count();
    }

    /** Waits for the replies to both of the first start's requests for dish types (the eat tab asks on create and
     *  on resume), so that neither reaches the list of a later start in another city. */
    public static void waitForFirstDishTypes() {
        waitFor("the first dish types", () -> sent("BROADCAST_WHAT_TO_EAT") >= 2);
    }

    /** Waits for the app to start an activity of the given class and returns the intent (others are skipped). */
    public static Intent startedIntent(Class<? extends Activity> type) {
        Intent[] started = new Intent[1];
        waitFor(type.getSimpleName() + " to start", () -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    /** Waits for the app to start an activity of the given class, then creates and shows it. */
    public static <T extends Activity> T waitForStart(Class<T> type) {
        return open(type, startedIntent(type));
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    public static void tap(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls a list down as a user does: the SwipeRefreshLayout's refresh listener runs. */
    public static void pullToRefresh(View layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The row the list's adapter builds for a position (headers counted), as the user sees it. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Opens tab 4 (MainProfileFragment); returns its child fragments (posted, tasted, wanted, favourites). */
    public static List<Fragment> profileFragments(TabsMainActivity tabs) {
        click(tabs, R.id.tab_profile);
        return tabs.getSupportFragmentManager().findFragmentByTag("Profile").getChildFragmentManager().getFragments();
    }

    /** LoginActivity with the test server chosen ("@dev" + Entrar). */
    public static LoginActivity loginScreen() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_login_edt, "@dev");
        login.entrar(null);
        return login;
    }

    /** Logs in as a user does: "@dev" and Entrar to choose the test server, then the user and password. */
    public static TabsMainActivity login(String user, String password) {
        LoginActivity login = loginScreen();
        type(login, R.id.login_login_edt, user);
        type(login, R.id.login_senha_edt, password);
        login.entrar(null);
        return waitForStart(TabsMainActivity.class);
    }

    /** A call to the stub server from another client (form fields as name, value pairs), sent as the app sends it:
     *  to the test server's host, through the proxy settings that lead to the stub server. */
    protected static String post(String path, String... fields) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://dev.server.example" + path).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Logs in on the stub server as another client does; returns the session from the /login reply. */
    protected static String session(String user, String password) {
        Matcher session = Pattern.compile("<JSESSIONID>([^<]+)<").matcher(post("/login", "username", user, "password", password));
        assertTrue(session.find());
        return session.group(1);
    }

    /** Asks the stub server directly, logged in as the user, to set up or check what it holds. */
    protected static String ask(String user, String password, String path, String... fields) {
        return post(path + ";jsessionid=" + session(user, password), fields);
    }
}

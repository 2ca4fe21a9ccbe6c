package com.tormetra.foodstar;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormetra.foodstar.Model.UserModel;
import com.tormetra.foodstar.ViewController.Activities.PostActivity;
import com.tormetra.foodstar.ViewController.Activities.ProfileActivity;
import com.tormetra.foodstar.ViewController.Activities.SplashScreenActivity;
import com.tormetra.foodstar.ViewController.Activities.TabsMainActivity;
import com.tormetra.foodstar.ViewController.Fragments.Alert.AlertMyNotificationFragment;
import com.tormetra.foodstar.ViewController.Fragments.Alert.AlertSeguindoFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J31 "Você" notifications with badge and follow-back, J32 "Seguindo" notifications (TabsMain tab 3). */
public class NotificationJobsTest extends AppTest {

    /** The two fragments keep their lists in static fields; each test starts with none loaded. */
    @Before
    public void clearLists() throws Exception {
        for (Class<?> type : new Class<?>[]{AlertMyNotificationFragment.class, AlertSeguindoFragment.class}) {
            Field list = type.getDeclaredField("list");
            list.setAccessible(true);
            ((List<?>) list.get(null)).clear();
        }
    }

    /** Another user acts on the server (through the same proxy as the app): logs in, then posts the call. */
    static String as(String user, String path, String form) throws Exception {
        String login = post("/login", "username=" + user + "&password=senha123");
        return post(path + ";jsessionid=" + login.replaceAll(".*<JSESSIONID>(.*)</JSESSIONID>.*", "$1"), form);
    }

    static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://stub.server" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row) {
        return ((TextView) row.findViewById(R.id.notificationTxt)).getText().toString();
    }

    static void tap(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent with which the app next starts an activity of the given class (others are skipped). */
    static Intent started(Class<?> type) {
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName() + " to start", () -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static ListView openVoce(TabsMainActivity tabs) {
        tap(tabs.findViewById(R.id.tab_alert));
        ListView list = tabs.findViewById(R.id.alertListMyNotification);
        View loader = tabs.findViewById(R.id.loaderAlert);
        waitFor("notifications", () -> loader.getVisibility() == View.GONE);
        return list;
    }

    @Test
    public void voceListsNewestFirstPagesShowsBadgeFollowsBackAndOpensThePost() throws Exception {
        for (int i = 0; i < 21; i++) { // bruno follows maria 21 times (unfollowing in between): page 1 is full of them
            as("bruno", "/rest/cliente.Usuario/adicionarOuRemoverUsuarioSeguindo", "login=maria");
            if (i < 20) as("bruno", "/rest/cliente.Usuario/adicionarOuRemoverUsuarioSeguindo", "login=maria");
        }
        TabsMainActivity tabs = login("maria", "senha123");
        TextView badge = tabs.findViewById(R.id.badge);
        waitFor("badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("23", badge.getText().toString()); // the 21 follows and 2 seeded ones newer than her last visit
        open(SplashScreenActivity.class); // a later launch: the splash passes the count on to the tabs
        assertEquals(23, started(TabsMainActivity.class).getIntExtra("BROADCAST_NEW_NOTIFICATIONS", 0));

        ListView list = openVoce(tabs);
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(20, list.getAdapter().getCount());
        View follow = row(list, 0);
        assertTrue(text(follow).startsWith("bruno começou a seguir você."));
        tap(follow.findViewById(R.id.postImg)); // "Seguir": follow back
        waitFor("maria follows bruno", () -> {
            try {
                return as("bruno", "/rest/cliente.Usuario/listarUsuariosQueMeSeguem", "").contains("\"login\":\"maria\"");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Seguindo", ((TextView) row(list, 0).findViewById(R.id.postImg)).getText().toString());

        list.setSelection(19); // scrolled to the end: the next page comes
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor("page 2", () -> list.getAdapter().getCount() == 24); // bruno's first follow, pedro's, joao's two likes
        View like = row(list, 22);
        assertTrue(text(like), text(like).startsWith("joao curtiu sua foto."));
        tap(like.findViewById(R.id.postImg));
        PostActivity postActivity = open(PostActivity.class, started(PostActivity.class));
        assertEquals("maria", ((TextView) postActivity.findViewById(R.id.postNomeUsuario)).getText().toString());
    }

    @Test
    public void failedFollowBackTurnsTheButtonBackAndSaysSo() throws Exception {
        as("bruno", "/rest/cliente.Usuario/adicionarOuRemoverUsuarioSeguindo", "login=maria");
        ListView list = openVoce(login("maria", "senha123"));
        as("bruno", "/rest/cliente.Usuario/trocarLogin", "login=brunoc&confirmarSenha=senha123"); // "bruno" is gone
        tap(row(list, 0).findViewById(R.id.postImg));
        waitFor("failure toast", () -> "Não foi possível seguir este usuário".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Seguir", ((TextView) row(list, 0).findViewById(R.id.postImg)).getText().toString());
    }

    @Test
    public void seguindoShowsWhatFollowedPeopleDid() throws Exception {
        as("joao", "/rest/cliente.Usuario/adicionarOuRemoverUsuarioSeguindo", "login=bruno");
        TabsMainActivity tabs = login("maria", "senha123");
        openVoce(tabs);
        tap(tabs.findViewById(R.id.alertTabSeguindo));
        ListView list = tabs.findViewById(R.id.alertListSeguindo);
        View loader = tabs.findViewById(R.id.loaderSeguindo);
        waitFor("seguindo notifications", () -> loader.getVisibility() == View.GONE);
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        assertTrue(text(row).startsWith("joao começou a seguir bruno. "));
        TextView text = row.findViewById(R.id.notificationTxt);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[1].onClick(text);
        UserModel user = started(ProfileActivity.class).getParcelableExtra("user");
        assertEquals("bruno", user.getLogin());
    }
}

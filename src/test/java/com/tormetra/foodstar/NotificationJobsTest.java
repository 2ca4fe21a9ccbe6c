/*
 * Exercises the notification tab of TabsMainActivity: the "Você" list of events about the
 * signed-in user and the "Seguindo" list of what followed users did. Each test first creates
 * events on the server with ask calls made as other users. It then logs in and checks the badge,
 * the rows the list adapters build, and the intents that taps start. Paging, follow-back and its
 * failure, and clickable names inside row text are covered along the way.
 */
package com.tormetra.foodstar;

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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "Você" notifications with badge, kingdoms and follow-back, and "Seguindo" notifications (TabsMain tab 3). */
public class NotificationJobsTest extends AppTest {

    /** The two fragments keep their lists in static fields; each test starts with none loaded. */
    @Before
    public void clearLists() throws Exception {
        // getDeclaredField looks only at the class itself, so each fragment must declare its own
        // "list". get(null) works because the field is static, and setAccessible opens it whatever
        // its modifier.
        for (Class<?> type : new Class<?>[]{AlertMyNotificationFragment.class, AlertSeguindoFragment.class}) {
            Field list = type.getDeclaredField("list");
            list.setAccessible(true);
            ((List<?>) list.get(null)).clear();
        }
    }

    /**
     * Reads the notification text of a row built by the list's adapter.
     */
    static String text(View row) {
        return text(row, R.id.notificationTxt);
    }

    /**
     * Taps the alert tab and takes loaderAlert turning GONE as the sign that the first page has
     * arrived.
     */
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
            ask("bruno", "senha123", "/rest/cliente.Usuario/adicionarOuRemoverUsuarioSeguindo", "login", "maria");
            // Each call toggles the follow. Skipping the unfollow on the last pass leaves bruno
            // following, after 41 calls in all, 21 of them follows.
            if (i < 20) ask("bruno", "senha123", "/rest/cliente.Usuario/adicionarOuRemoverUsuarioSeguindo", "login", "maria");
        }
        TabsMainActivity tabs = login("maria", "senha123");
        TextView badge = tabs.findViewById(R.id.badge);
        // The badge appears only once the count has been fetched, so its text is read after it
        // turns visible.
        waitFor("badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("23", badge.getText().toString()); // the 21 follows and 2 seeded ones newer than her last visit
        open(SplashScreenActivity.class); // a later launch: the splash passes the count on to the tabs
        // The intent the splash launched carries the same count, 23.
        assertEquals(23, startedIntent(TabsMainActivity.class).getIntExtra("BROADCAST_NEW_NOTIFICATIONS", 0));

        ListView list = openVoce(tabs);
        // Opening the list clears the badge.
        assertEquals(View.GONE, badge.getVisibility());
        // A full page is 20 rows, all of them bruno's newest follows.
        assertEquals(20, list.getAdapter().getCount());
        View follow = row(list, 0);
        assertTrue(text(follow).startsWith("bruno começou a seguir você."));
        tap(follow.findViewById(R.id.postImg)); // "Seguir": follow back
        // The follow-back is confirmed from the other side, by asking the server who follows
        // bruno.
        waitFor("maria follows bruno", () -> ask("bruno", "senha123", "/rest/cliente.Usuario/listarUsuariosQueMeSeguem")
                .contains("\"login\":\"maria\""));
        // Idling the main looper runs the UI update posted after the reply, so the row built again
        // shows the new label.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Seguindo", text(row(list, 0), R.id.postImg));

        list.setSelection(19); // scrolled to the end: the next page comes
        shadowOf(Looper.getMainLooper()).idle();
        // The list's scroll listener is called directly with the idle state, the event that leads
        // the fragment to ask for the next page.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor("page 2", () -> list.getAdapter().getCount() == 24); // bruno's first follow, pedro's, joao's two likes
        // Rows from index 20 on come from page 2, and row 22 is one of joao's likes.
        View like = row(list, 22);
        assertTrue(text(like), text(like).startsWith("joao curtiu sua foto."));
        // Tapping the like's image starts PostActivity. That intent is then opened so the post's
        // owner can be checked.
        tap(like.findViewById(R.id.postImg));
        PostActivity postActivity = open(PostActivity.class, startedIntent(PostActivity.class));
        assertEquals("maria", text(postActivity, R.id.postNomeUsuario));

        // Checks the single-event case on a second account: ana's one follow gives pedro a badge
        // of "1".
        ask("ana", "senha123", "/rest/cliente.Usuario/adicionarOuRemoverUsuarioSeguindo", "login", "pedro");
        TextView one = login("pedro", "senha123").findViewById(R.id.badge); // ana's follow: pedro's one new notification
        waitFor("badge of one", () -> one.getVisibility() == View.VISIBLE);
        assertEquals("1", one.getText().toString());
    }

    @Test
    public void failedFollowBackTurnsTheButtonBackAndSaysSo() throws Exception {
        // One follow by bruno gives maria a single "Você" row to follow back from.
        ask("bruno", "senha123", "/rest/cliente.Usuario/adicionarOuRemoverUsuarioSeguindo", "login", "maria");
        ListView list = openVoce(login("maria", "senha123"));
        ask("bruno", "senha123", "/rest/cliente.Usuario/trocarLogin", "login", "brunoc", "confirmarSenha", "senha123"); // "bruno" is gone
        // The follow-back now targets a login the server no longer has, so it fails. The app shows
        // a toast and turns the button back to "Seguir".
        tap(row(list, 0).findViewById(R.id.postImg));
        waitFor("failure toast", () -> "Não foi possível seguir este usuário".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Seguir", text(row(list, 0), R.id.postImg));
    }

    @Test
    public void seguindoShowsWhatFollowedPeopleDid() throws Exception {
        // joao follows bruno, an event maria sees in "Seguindo" because she follows joao.
        ask("joao", "senha123", "/rest/cliente.Usuario/adicionarOuRemoverUsuarioSeguindo", "login", "bruno");
        // bruno is king of Lanchonete Curitibana until joao's two posts take it: maria, following joao, sees the new king only
        ask("bruno", "senha123", "/rest/info.Foto/upload", "codigoItemMenu", "1091", "urlAmazon", "https://s3.amazonaws.com/b.jpg");
        // joao's two uploads of item 1091 outnumber bruno's single one, which moves the kingdom to
        // joao.
        for (int i = 0; i < 2; i++) {
            ask("joao", "senha123", "/rest/info.Foto/upload", "codigoItemMenu", "1091", "urlAmazon", "https://s3.amazonaws.com/x.jpg");
        }
        // maria's first photo of Boteco Copacabana makes her its king
        ask("maria", "senha123", "/rest/info.Foto/upload", "codigoItemMenu", "1081", "urlAmazon", "https://s3.amazonaws.com/y.jpg");
        TabsMainActivity tabs = login("maria", "senha123");
        // maria's own new kingdom is the newest "Você" row.
        ListView voce = openVoce(tabs);
        TextView kingdom = row(voce, 0).findViewById(R.id.reinadoTxt);
        assertEquals("Parabéns ao maria, o novo rei de Boteco Copacabana", kingdom.getText().toString());
        ((Spanned) kingdom.getText()).getSpans(0, kingdom.length(), ClickableSpan.class)[0].onClick(kingdom);
        // Clicking the first span of the kingdom text just above starts ProfileActivity with the
        // king's login as the "username" extra.
        assertEquals("maria", startedIntent(ProfileActivity.class).getStringExtra("username"));

        tap(tabs.findViewById(R.id.alertTabSeguindo));
        ListView list = tabs.findViewById(R.id.alertListSeguindo);
        View loader = tabs.findViewById(R.id.loaderSeguindo);
        waitFor("seguindo notifications", () -> loader.getVisibility() == View.GONE);
        // Two rows, newest first: joao's kingdom, then his follow of bruno.
        assertEquals(2, list.getAdapter().getCount());
        TextView won = row(list, 0).findViewById(R.id.reinadoTxt);
        assertEquals("Parabéns ao joao, o novo rei de Lanchonete Curitibana", won.getText().toString());
        View row = row(list, 1);
        assertTrue(text(row).startsWith("joao começou a seguir bruno. "));
        // Span 1 of the follow text is the followed user. Clicking it opens bruno's profile with a
        // UserModel extra rather than a username.
        TextView text = row.findViewById(R.id.notificationTxt);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[1].onClick(text);
        UserModel user = startedIntent(ProfileActivity.class).getParcelableExtra("user");
        assertEquals("bruno", user.getLogin());
    }
}

/*
 * Robolectric tests of the home feed's paging and refresh, its response to failed-request
 * broadcasts, reactions to posts, deleting one's own post, the post detail screen, lists of who
 * liked a photo, and the paged photo grid of a dish. home() logs in and stores the feed's list and
 * adapter in fields that the row and header helpers then read, so it must run before them in each
 * test that uses them. Touch-mode scrolling, double taps and dialog choices are simulated through
 * shadows, followed by idling the main looper. Server state is checked with requests made as one
 * of the seeded users or by refreshing the feed.
 */
package com.tormetra.foodstar;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.tormetra.foodstar.Adapters.GoodPhotoAdapter;
import com.tormetra.foodstar.Adapters.HomeFeedAdapter;
import com.tormetra.foodstar.Adapters.NotificationAdapter;
import com.tormetra.foodstar.ViewController.Activities.DishesGridActivity;
import com.tormetra.foodstar.ViewController.Activities.GoodPhotoActivity;
import com.tormetra.foodstar.ViewController.Activities.LoginActivity;
import com.tormetra.foodstar.ViewController.Activities.PostActivity;
import com.tormetra.foodstar.ViewController.Activities.TabsMainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.List;
import java.util.function.BooleanSupplier;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home feed, reactions, deleting a post, post detail, who-liked lists, dish photo grid. */
public class FeedJobsTest extends AppTest {

    /**
     * Set by home() and read by row, header and scrollUntil; they stay null until home() has run.
     */
    private StickyListHeadersListView list;
    private HomeFeedAdapter adapter;

    /** Logs in and waits for the first page of the home feed (tab 0). */
    private TabsMainActivity home(String user) {
        TabsMainActivity tabs = login(user, "senha123");
        list = tabs.findViewById(R.id.homeListView);
        adapter = (HomeFeedAdapter) list.getAdapter();
        waitFor("the feed", () -> adapter.getCount() > 0);
        return tabs;
    }

    /**
     * A null convertView makes the adapter inflate a new row on every call, so each read reflects
     * the adapter's current data rather than a recycled view.
     */
    private View row(int position) {
        return adapter.getView(position, null, list);
    }

    private View header(int position) {
        return adapter.getHeaderView(position, null, list);
    }

    /** Scrolls the feed down as a finger does (the window in touch mode) until the condition holds. */
    private void scrollUntil(String what, BooleanSupplier condition) throws Exception {
        // ViewRootImpl's touch-mode method is hidden, so it is reached through reflection and
        // called with true on the list's root.
        Method touchMode = Class.forName("android.view.ViewRootImpl").getDeclaredMethod("ensureTouchModeLocally", boolean.class);
        touchMode.setAccessible(true);
        touchMode.invoke(list.getViewRootImpl(), true);
        waitFor(what, () -> {
            // Each poll scrolls the inner list by 150 pixels before checking, so pages keep
            // loading until the condition holds or the wait gives up.
            list.getWrappedList().scrollListBy(150);
            return condition.getAsBoolean();
        });
    }

    private static void doubleTap(View view) {
        // Builds two taps 50 ms apart: down at t and up at t+50, then down at t+100 and up at
        // t+150. The second pair's downTime is t+100, and every event lands at (10,10).
        long t = SystemClock.uptimeMillis();
        long[] times = {t, t + 50, t + 100, t + 150};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(i < 2 ? t : t + 100, times[i], actions[i], 10, 10, 0));
        }
        // The gesture detector posts its callbacks, so the looper is idled to run them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an entry of the list dialog the app shows last (an AlertDialog with items). */
    private static void chooseInDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both the support and the framework AlertDialog are handled, since each exposes its own
        // list view.
        ListView items = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getListView() : ((android.app.AlertDialog) dialog).getListView();
        // Passing the position as the id as well gives the click listener the same index either
        // way.
        items.performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the (framework) dialog the app shows last with its positive button. */
    private static void confirmDialog() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's handler may post work, which idling runs before the test carries on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int drawableId(View image) {
        // Returns the resource id the image's drawable was created from, so the test can compare
        // against R.drawable values.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeFeedLoadsPagesAndRefreshes() throws Exception {
        TabsMainActivity tabs = home("maria");
        // The first page holds ten items, and headers appear by position alongside the rows.
        assertEquals(10, adapter.getCount());
        assertEquals("ana", text(header(0), R.id.homeNomeUsuario));
        assertEquals("Pao na Chapa", text(row(0), R.id.homeTituloImagem));
        assertEquals("Foodstar", text(header(4), R.id.homeNomeUsuario));
        assertEquals("Nova carta de vinhos toscanos a partir desta semana.", text(row(6), R.id.homeTituloImagem));

        // After scrolling, the adapter must hold 25 items, so the later pages have been appended.
        scrollUntil("the next pages as the user scrolls", () -> adapter.getCount() == 25);
        assertEquals(2001, adapter.getItem(24).getCodigo());
        assertEquals("pedro", text(header(24), R.id.homeNomeUsuario));

        pullToRefresh(tabs.findViewById(R.id.swiperefresh));
        // A refresh replaces the list with the first page again rather than adding to it.
        waitFor("the refreshed first page", () -> adapter.getCount() == 10);
        assertEquals("Pao na Chapa", text(row(0), R.id.homeTituloImagem));
    }

    @Test
    public void failedFeedRequestReachesTheScreen() {
        TabsMainActivity tabs = home("maria");
        // What FeedManager sends when the feed reply cannot be read (FeedManager.java:80; the request layer
        // passes it only parseable JSON, so no server reply leads there): the first one shows Home again,
        // a second one sends the user to log in.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("BROADCAST_FAILEDREQUEST"));
        // Idling delivers the broadcast to its receiver before the screen state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tabs.isFinishing());
        assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("Home").isVisible());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("BROADCAST_FAILEDREQUEST"));
        // The second broadcast must start the login screen and finish the tabs.
        waitForStart(LoginActivity.class);
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void feedReactionsChangeOnScreenAndOnTheServer() throws Exception {
        TabsMainActivity tabs = home("maria");
        // Row 0: ana's photo of Pao na Chapa, with no likes or marks yet.
        tap(row(0).findViewById(R.id.homeCurtirButton));
        // The like count is read from a freshly built row, so it shows the model once the server
        // has answered.
        waitFor("the like", () -> "1".equals(text(row(0), R.id.homeQtdCurtidas)));
        assertEquals(tabs.getString(R.string.boa_foto), text(row(0), R.id.homeMsgCurtidas));
        // A double tap on the image undoes the like, bringing the count back down to 0.
        doubleTap(row(0).findViewById(R.id.homeImagem));
        waitFor("the double tap to undo the like", () -> "0".equals(text(row(0), R.id.homeQtdCurtidas)));

        tap(row(0).findViewById(R.id.homeProvei));
        waitFor("Já provei", () -> "1".equals(text(row(0), R.id.homeQtdProvei)));
        tap(row(0).findViewById(R.id.homeQuero));
        waitFor("Quero", () -> "1".equals(text(row(0), R.id.homeQtdQuero)));
        tap(row(0).findViewById(R.id.homeFavorito));
        waitFor("Favorito", () -> "1".equals(text(row(0), R.id.homeQtdFavorito)));
        tap(row(0).findViewById(R.id.homeProvei));
        // A second tap on the same reaction removes it again.
        waitFor("Já provei undone", () -> "0".equals(text(row(0), R.id.homeQtdProvei)));

        // Row 4: the company's free post, which maria has saved.
        assertEquals("Post Salvo", text(row(4), R.id.savePost));
        tap(row(4).findViewById(R.id.savePostImg));
        waitFor("the post unsaved", () -> "Salvar Post".equals(text(row(4), R.id.savePost)));

        // The server holds the same: a fresh feed shows it.
        pullToRefresh(tabs.findViewById(R.id.swiperefresh));
        // The wait needs both the full first page and the saved flag cleared on the fifth item.
        waitFor("the refreshed feed", () -> adapter.getCount() == 10 && !adapter.getItem(4).isSaved());
        View fresh = row(0);
        // Each count on the fresh row has to match what was left after the taps above.
        assertEquals("0", text(fresh, R.id.homeQtdCurtidas));
        assertEquals("0", text(fresh, R.id.homeQtdProvei));
        assertEquals("1", text(fresh, R.id.homeQtdQuero));
        assertEquals("1", text(fresh, R.id.homeQtdFavorito));
        assertEquals("Salvar Post", text(row(4), R.id.savePost));
    }

    @Test
    public void deletingMyPostFromTheFeedAndFromThePost() throws Exception {
        home("ana");
        // Row 0 is ana's own photo: its header menu offers Apagar, which asks for confirmation.
        assertEquals(2025, adapter.getItem(0).getCodigo());
        View options = header(0).findViewById(R.id.homeOptions);
        assertEquals(View.VISIBLE, options.getVisibility());
        tap(options);
        chooseInDialog(0);
        confirmDialog();
        // Once the row is gone, the next item moves up to position 0.
        waitFor("the row to leave the feed", () -> adapter.getItem(0).getCodigo() == 3002);
        // Looking up the deleted photo must now return an error from the server.
        assertTrue(ask("ana", "senha123", "/rest/info.Foto/consultar", "codigo", "2025").contains("ERROR"));

        // Now from the post screen: dish title of her next photo, grid cell, then Apagar in the options.
        assertEquals(2021, adapter.getItem(1).getCodigo());
        tap(row(1).findViewById(R.id.homeTituloImagem));
        DishesGridActivity grid = waitForStart(DishesGridActivity.class);
        GridView cells = grid.findViewById(R.id.dishesGridView);
        waitFor("the dish photos", () -> cells.getAdapter().getCount() == 1);
        tap(cells.getAdapter().getView(0, null, cells));
        PostActivity post = waitForStart(PostActivity.class);
        // The loader hides once the post has loaded, which is when the options button can be
        // checked.
        waitFor("the post", () -> post.findViewById(R.id.loaderPost).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, post.findViewById(R.id.postOptions).getVisibility());
        tap(post.findViewById(R.id.postOptions));
        chooseInDialog(0);
        // Deleting from the post screen closes the screen.
        waitFor("the post screen to close", post::isFinishing);
        assertTrue(ask("ana", "senha123", "/rest/info.Foto/consultar", "codigo", "2021").contains("ERROR"));
    }

    @Test
    public void postDetailFromADishListShowsThePostAndReacts() throws Exception {
        TabsMainActivity tabs = login("maria", "senha123");
        // The first profile fragment holds the grid, and the second holds the list that opens
        // after the tab is tapped.
        List<Fragment> profile = profileFragments(tabs);
        StickyListHeadersListView grid = profile.get(0).getView().findViewById(R.id.profileGridView);
        waitFor("the profile", () -> grid.getAdapter().getCount() > 0);
        tap(grid.getAdapter().getHeaderView(0, null, grid).findViewById(R.id.profileTab1));
        StickyListHeadersListView tasted = profile.get(1).getView().findViewById(R.id.profileListView);
        // The second list must hold exactly two tasted dishes.
        waitFor("the tasted dishes", () -> tasted.getAdapter().getCount() == 2);
        tap(tasted.getAdapter().getView(0, null, tasted));

        PostActivity post = waitForStart(PostActivity.class);
        waitFor("the post", () -> post.findViewById(R.id.loaderPost).getVisibility() == View.GONE);
        assertEquals("Spaghetti Carbonara", text(post, R.id.postTituloImagem));
        assertEquals("Cantina Bella Nonna", text(post, R.id.postLocal));
        assertEquals("maria", text(post, R.id.postNomeUsuario));
        // The post's like count starts at 2 on the server.
        assertEquals("2", text(post, R.id.postQtdCurtidas));

        tap(post.findViewById(R.id.postCurtirButton));
        waitFor("the like", () -> "3".equals(text(post, R.id.postQtdCurtidas)));
        doubleTap(post.findViewById(R.id.postImagem));
        waitFor("the double tap to undo it", () -> "2".equals(text(post, R.id.postQtdCurtidas)));
        tap(post.findViewById(R.id.postQuero));
        waitFor("Quero", () -> "1".equals(text(post, R.id.postQtdQuero)));
        // The wanted mark is checked on the server for the menu item.
        assertTrue(ask("maria", "senha123", "/rest/info.ItemMenu/listarUsuariosQueMarcaramQuero", "codigo", "1002").contains("\"login\":\"maria\""));
        // The like was undone by the double tap, so the server must not list this user among the
        // likers.
        assertFalse(ask("maria", "senha123", "/rest/info.Foto/listarUsuariosQueDeramLike", "codigo", "2010").contains("\"login\":\"maria\""));
    }

    @Test
    public void postDetailFromANotificationReactsAndOpensTheDishGrid() throws Exception {
        TabsMainActivity tabs = login("maria", "senha123");
        click(tabs, R.id.tab_alert);
        ListView alerts = tabs.findViewById(R.id.alertListMyNotification);
        NotificationAdapter notifications = (NotificationAdapter) ((HeaderViewListAdapter) alerts.getAdapter()).getWrappedAdapter();
        waitFor("the notifications", () -> notifications.getCount() > 0);
        int like = 0;
        // Walks forward to the first notification whose type is LIKE.
        while (!"LIKE".equals(notifications.getItem(like).getTipo())) {
            like++;
        }
        tap(notifications.getView(like, null, alerts).findViewById(R.id.postImg));

        // joao liked maria's photo 2010 of Spaghetti Carbonara.
        PostActivity post = waitForStart(PostActivity.class);
        assertEquals("maria", text(post, R.id.postNomeUsuario));
        assertEquals("Spaghetti Carbonara", text(post, R.id.postTituloImagem));
        assertEquals("Cantina Bella Nonna", text(post, R.id.postLocal));
        tap(post.findViewById(R.id.postCurtirButton));
        // Here the like is checked through the button's drawable rather than a counter.
        waitFor("the like", () -> drawableId(post.findViewById(R.id.postCurtirButton)) == R.drawable.like_on);
        tap(post.findViewById(R.id.postQuero));
        waitFor("Quero", () -> "1".equals(text(post, R.id.postQtdQuero)));
        // The server check is polled, because the like request may still be in flight.
        waitFor("the like on the server", () -> ask("maria", "senha123", "/rest/info.Foto/listarUsuariosQueDeramLike", "codigo", "2010").contains("\"login\":\"maria\""));

        tap(post.findViewById(R.id.postTituloImagem));
        DishesGridActivity grid = waitForStart(DishesGridActivity.class);
        GridView cells = grid.findViewById(R.id.dishesGridView);
        // The dish grid must show four photos.
        waitFor("the dish's photos", () -> cells.getAdapter().getCount() == 4);
    }

    @Test
    public void whoLikedListsUsersWhoCanBeUnfollowedAndFollowed() throws Exception {
        home("maria");
        // Row 9: maria's photo of Cheeseburger Classico, liked by pedro, whom she follows.
        assertEquals(2017, adapter.getItem(9).getCodigo());
        tap(row(9).findViewById(R.id.homeMsgCurtidas));
        GoodPhotoActivity likers = waitForStart(GoodPhotoActivity.class);
        assertEquals("Boa Foto", text(likers, R.id.titleText));
        ListView users = likers.findViewById(R.id.goodPhoto);
        // The list wraps its adapter in a HeaderViewListAdapter, which is unwrapped to reach the
        // rows.
        GoodPhotoAdapter usersAdapter = (GoodPhotoAdapter) ((HeaderViewListAdapter) users.getAdapter()).getWrappedAdapter();
        waitFor("pedro, followed", () -> usersAdapter.getCount() == 1
                && "Seguindo".equals(text(usersAdapter.getView(0, null, users), R.id.goodPhotoPostImg)));
        View pedro = usersAdapter.getView(0, null, users);
        assertEquals("pedro", text(pedro, R.id.goodPhotoUsername));

        tap(pedro.findViewById(R.id.goodPhotoPostImg));
        // Unfollowing asks for confirmation first, and the label changes straight after it.
        confirmDialog();
        assertEquals("Seguir", text(pedro, R.id.goodPhotoPostImg));
        waitFor("the unfollow on the server", () -> !following("maria").contains("\"login\":\"pedro\""));
        // Drawn again, as when it is scrolled back or the list is refreshed, the row keeps the new state.
        assertEquals("Seguir", text(usersAdapter.getView(0, null, users), R.id.goodPhotoPostImg));
        // Following again happens without a dialog.
        tap(pedro.findViewById(R.id.goodPhotoPostImg));
        assertEquals("Seguindo", text(pedro, R.id.goodPhotoPostImg));
        waitFor("the follow on the server", () -> following("maria").contains("\"login\":\"pedro\""));
    }

    private static String following(String user) {
        // Asks the server, signed in as the user, for the list of users that user follows.
        return ask(user, "senha123", "/rest/cliente.Usuario/listarUsuariosEstouSeguindo", "login", user);
    }

    @Test
    public void dishPhotoGridLoadsPagesAndOpensAPost() throws Exception {
        // Ten more photos of Cheeseburger Classico (13 in all): more than the grid's page of 12.
        for (int i = 0; i < 10; i++) {
            // Each upload attaches a new photo to menu item 1031 under a distinct image address.
            ask("maria", "senha123", "/rest/info.Foto/upload", "codigoItemMenu", "1031", "urlAmazon", "http://s3.example/fotos/burger" + i + ".png");
        }
        home("maria");
        tap(row(0).findViewById(R.id.homeTituloImagem));
        DishesGridActivity grid = waitForStart(DishesGridActivity.class);
        GridView cells = grid.findViewById(R.id.dishesGridView);
        // Thirteen cells show that the second page of the grid has loaded.
        waitFor("both pages of photos", () -> cells.getAdapter().getCount() == 13);
        assertEquals("Cheeseburger Classico", text(grid, R.id.titleText));

        // The last cell is ana's photo, the oldest.
        tap(cells.getAdapter().getView(12, null, cells));
        PostActivity post = waitForStart(PostActivity.class);
        // The wait ends when the post shows its author, meaning it has loaded.
        waitFor("the post", () -> "ana".equals(text(post, R.id.postNomeUsuario)));
        assertEquals("Cheeseburger Classico", text(post, R.id.postTituloImagem));
    }
}

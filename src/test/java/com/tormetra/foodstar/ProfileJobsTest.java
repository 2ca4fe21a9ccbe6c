/*
 * Drives the profile screens: the signed-in user's profile tab and its four child fragments, and
 * another user's ProfileActivity. It also covers the screens reached from the profile header
 * (kingdoms, badges, ranking, recommendations, followers, following) and from settings (edit
 * profile, username, city). Tests prepare server data with ask and post as fixture users, act on
 * the UI, and wait for asynchronous loads with waitFor. They then check the result both on screen
 * and by querying the server. Rows are built through adapters with getView, and paging is driven
 * by scrollToEnd, which lays the list out after each selection.
 */
package com.tormetra.foodstar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tormetra.foodstar.Managers.UserManager;
import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.ViewController.Activities.BadgesActivity;
import com.tormetra.foodstar.ViewController.Activities.ConfigurationActivity;
import com.tormetra.foodstar.ViewController.Activities.EditCityActivity;
import com.tormetra.foodstar.ViewController.Activities.EditProfileActivity;
import com.tormetra.foodstar.ViewController.Activities.EditUsernameActivity;
import com.tormetra.foodstar.ViewController.Activities.EstablishmentActivity;
import com.tormetra.foodstar.ViewController.Activities.GoodPhotoActivity;
import com.tormetra.foodstar.ViewController.Activities.KingdomActivity;
import com.tormetra.foodstar.ViewController.Activities.ProfileActivity;
import com.tormetra.foodstar.ViewController.Activities.RecommendationsActivity;
import com.tormetra.foodstar.ViewController.Activities.ScoresActivity;
import com.tormetra.foodstar.ViewController.Activities.TabsMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile screens, lists, kingdoms, badges, ranking, followers, edit profile, username and city. */
public class ProfileJobsTest extends AppTest {

    /** Logs in and opens tab 4 (MainProfileFragment); returns its child fragments (posted, tasted, wanted, favourites). */
    private static List<Fragment> openProfileTab(String user, String password) {
        return profileFragments(login(user, password));
    }

    /** maria's profile tab, "Postei" shown, once the server's header (3 followers) is in. */
    private static View mariasPostedTab() {
        View posted = openProfileTab("maria", "senha123").get(0).getView();
        // The header view exists before its data, so equality with a seeded value is the readiness
        // signal.
        waitFor("header", () -> "3".equals(text(posted, R.id.profileFollowers)));
        return posted;
    }

    /** The row the sticky list's adapter builds for a position (headers not counted). */
    private static View row(StickyListHeadersListView list, int position) {
        // A null convertView makes the adapter build a new row. The inner ListView that the sticky
        // list wraps serves as the parent.
        return list.getAdapter().getView(position, null, list.getWrappedList());
    }

    /** The rows of a list's own adapter (without header and footer views). */
    private static int items(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A ListView with header or footer views hands out a HeaderViewListAdapter whose count
        // includes them. Unwrapping counts only data rows, so 22 people plus a loading footer
        // count as 22.
        return (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter).getCount();
    }

    private static int count(StickyListHeadersListView list) {
        // The sticky adapter counts data items only; its section headers come from getHeaderView,
        // not from extra positions.
        return list.getAdapter().getCount();
    }

    /** Answers the dialog the app shows last with its positive button and returns its message. */
    private static String acceptDialog() {
        // Expects the latest dialog to be an AlertDialog with a message; the cast fails for any
        // other kind.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // The click handler may post further work, so the main looper is idled before returning
        // and callers can assert on the result at once.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** Taps a tab of the profile's sticky tab bar (0 posted, 1 tasted / wanted, ...). */
    private static void profileTab(StickyListHeadersListView list, int tab) {
        int[] ids = {R.id.profileTab0, R.id.profileTab1, R.id.profileTab2, R.id.profileTab3};
        // The tab bar is the sticky section header, so it is built with getHeaderView for position
        // 0 and the chosen tab is found in it by id.
        tap(((StickyListHeadersAdapter) list.getAdapter()).getHeaderView(0, null, list.getWrappedList()).findViewById(ids[tab]));
    }

    private static boolean serverSays(String user, String password, String path, String expected, String... params) {
        // A plain substring check on the server's reply, for example a JSON fragment such as
        // "usuarioLogadoSeguindo":false.
        return ask(user, password, path, params).contains(expected);
    }

    @Test
    public void myProfileShowsCountsAndListsAndRemovesAMark() {
        TabsMainActivity main = login("maria", "senha123");
        List<Fragment> tabs = profileFragments(main);
        View posted = tabs.get(0).getView();
        // The header values come from the server; for the seeded maria they are 3 followers, 3
        // following and a score of 34.
        waitFor("header counts", () -> "3".equals(text(posted, R.id.profileFollowers)));
        assertEquals("3", text(posted, R.id.profileFollowing));
        assertEquals("34", text(posted, R.id.profileScore));
        assertEquals("Maria Souza", text(posted, R.id.profileName));
        assertEquals("maria", text(main, R.id.titleText));
        StickyListHeadersListView grid = posted.findViewById(R.id.profileGridView);
        // A click listener on img3 shows that the photo data is bound to the row, not only that
        // the row has been created.
        waitFor("posted grid", () -> count(grid) == 1 && row(grid, 0).findViewById(R.id.img3).hasOnClickListeners());

        // Tab 2 brings the Quero fragment into view, and its list then loads.
        profileTab(grid, 2);
        assertTrue(tabs.get(2).isVisible());
        StickyListHeadersListView wanted = tabs.get(2).getView().findViewById(R.id.profileListView);
        waitFor("wanted list", () -> count(wanted) == 2);
        assertEquals("Combinado Kenji", text(row(wanted, 0), R.id.dishName));
        // Bound again, the first row still shows its place's header.
        assertEquals(View.VISIBLE, row(wanted, 0).findViewById(R.id.dishHeader).getVisibility());
        profileTab(wanted, 3);
        StickyListHeadersListView favourites = tabs.get(3).getView().findViewById(R.id.profileListView);
        // A non-null first item guards against a counted row whose data is not yet filled.
        waitFor("favourites list", () -> tabs.get(3).isVisible() && count(favourites) == 1
                && favourites.getAdapter().getItem(0) != null);
        assertEquals("Spaghetti Carbonara", text(row(favourites, 0), R.id.dishName));
        profileTab(favourites, 1);
        StickyListHeadersListView tasted = tabs.get(1).getView().findViewById(R.id.profileListView);
        waitFor("tasted list", () -> count(tasted) == 2 && tabs.get(1).isVisible());
        assertEquals("Spaghetti Carbonara", text(row(tasted, 0), R.id.dishName));

        // Removing the mark asks for confirmation. After accepting, the row leaves the local list
        // at once (2 to 1), while the server's update is awaited separately.
        tap(row(tasted, 0).findViewById(R.id.removeDish));
        acceptDialog();
        assertEquals(1, count(tasted));
        waitFor("mark removed on the server",
                () -> !serverSays("maria", "senha123", "/rest/info.EstadoItemMenu/listarJaProvados", "Carbonara"));
    }

    @Test
    public void anotherProfileShowsItsTabsAndFollowsAndUnfollows() {
        // ana also wants item 1021, so joao's first Quero row can show a count of 2.
        ask("ana", "senha123", "/rest/info.EstadoItemMenu/habilitarQuero", "itemMenu_codigo", "1021");
        // my header first, so its update doesn't reach joao's tabs
        mariasPostedTab();
        ProfileActivity profile = open(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("username", "joao"));
        // ProfileActivity hosts the same four tab fragments, which the indexes below rely on.
        List<Fragment> tabs = profile.getSupportFragmentManager().getFragments();
        View posted = tabs.get(0).getView();
        // "Seguindo" on the header button means maria already follows joao in the seed data; the
        // same button unfollows and follows.
        waitFor("joao's header", () -> "Joao Lima".equals(text(posted, R.id.profileName)) && "Seguindo".equals(text(posted, R.id.profileEdit)));
        StickyListHeadersListView grid = posted.findViewById(R.id.profileGridView);
        waitFor("joao's photos", () -> count(grid) == 3);

        profileTab(grid, 1);
        StickyListHeadersListView wanted = tabs.get(1).getView().findViewById(R.id.profileListView);
        waitFor("joao's Quero tab", () -> tabs.get(1).isVisible() && wanted.getAdapter().getItem(0) != null);
        View feijoada = row(wanted, 0); // wanted by joao and ana, tasted by maria
        assertEquals("2", text(feijoada, R.id.dishQnt));
        // The remove button is hidden on another user's list.
        assertEquals(View.GONE, feijoada.findViewById(R.id.removeDish).getVisibility());

        // On another user's profile tab 3 lists recommended places.
        profileTab(grid, 3);
        View recommends = tabs.get(3).getView();
        StickyListHeadersListView places = recommends.findViewById(R.id.profileListView);
        waitFor("Recomendo tab", () -> tabs.get(3).isVisible() && count(places) == 1
                && "Sushi Kenji".equals(text(row(places, 0), R.id.bookingEstablishmentName)));

        // Each tab fragment has its own header button. While following, a tap asks to confirm the
        // unfollow, while following again needs no dialog.
        tap(recommends.findViewById(R.id.profileEdit));
        acceptDialog();
        waitFor("unfollowed", () -> "Seguir".equals(text(recommends, R.id.profileEdit)));
        // The server's public profile of joao reports through usuarioLogadoSeguindo whether maria
        // follows him.
        assertTrue(serverSays("maria", "senha123", "/rest/cliente.Usuario/consultarPublico", "\"usuarioLogadoSeguindo\":false", "login", "joao"));
        tap(recommends.findViewById(R.id.profileEdit));
        waitFor("followed again", () -> "Seguindo".equals(text(recommends, R.id.profileEdit))
                && serverSays("maria", "senha123", "/rest/cliente.Usuario/consultarPublico", "\"usuarioLogadoSeguindo\":true", "login", "joao"));
    }

    @Test
    public void unfollowPromptSurvivesARotation() {
        mariasPostedTab();
        ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("username", "joao")).setup();
        View posted = screen.get().getSupportFragmentManager().getFragments().get(0).getView();
        waitFor("joao's header", () -> "Seguindo".equals(text(posted, R.id.profileEdit)));
        tap(posted.findViewById(R.id.profileEdit));
        // recreate() destroys and rebuilds the activity as a rotation does, so the prompt must be
        // restored by the new instance for acceptDialog to find it.
        screen.recreate();
        assertEquals("Deixar de seguir usuário?", acceptDialog());
        // Accepting the restored prompt dismisses it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void kingdomsAndBadgesComeFromTheServerAndAKingdomOpensItsPlace() {
        View posted = mariasPostedTab();

        tap(posted.findViewById(R.id.profileKingdomsClickable));
        KingdomActivity kingdoms = waitForStart(KingdomActivity.class);
        GridView grid = kingdoms.findViewById(R.id.reinosGridView);
        // The grid fills asynchronously, so a non-zero count is the readiness signal.
        waitFor("kingdoms", () -> grid.getAdapter().getCount() > 0);
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Casa da Feijoada", text(cell, R.id.kingdomName));
        // A kingdom cell starts EstablishmentActivity with the place as a Parcelable under
        // "establishment".
        tap(cell);
        RestaurantModel place = startedIntent(EstablishmentActivity.class).getParcelableExtra("establishment");
        assertEquals("Casa da Feijoada", place.getNome());

        tap(posted.findViewById(R.id.profileBadgesClickable));
        BadgesActivity badges = waitForStart(BadgesActivity.class);
        GridView badgeGrid = badges.findViewById(R.id.badgesGridView);
        // The seeded badges number five; the first one is checked by name.
        waitFor("badges", () -> badgeGrid.getAdapter().getCount() == 5);
        assertEquals("Amante de Massas", text(badgeGrid.getAdapter().getView(0, null, badgeGrid), R.id.badgeName));
    }

    @Test
    public void rankingListsTopUsersAndFollowsFromARow() {
        View posted = mariasPostedTab();
        tap(posted.findViewById(R.id.profileRankingClickable));
        ScoresActivity scores = waitForStart(ScoresActivity.class);
        ListView list = scores.findViewById(R.id.scoresList);
        // Follow states arrive after the rows, so the wait ends only when joao's row shows
        // "Seguindo".
        waitFor("ranking with follow states", () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if ("joao".equals(text(row(list, i), R.id.userName))) {
                    return "Seguindo".equals(text(row(list, i), R.id.postImg));
                }
            }
            return false;
        });
        // Rank labels count from 1 and end with a dot.
        assertEquals("1.", text(row(list, 0), R.id.ranking));
        int bruno = 0;
        // Finds bruno's position by scanning the names in the built rows.
        while (!"bruno".equals(text(row(list, bruno), R.id.userName))) {
            bruno++;
        }
        View row = row(list, bruno);
        assertEquals("Seguir", text(row, R.id.postImg));
        tap(row.findViewById(R.id.postImg));
        // The label changes as soon as the button is tapped, before the server replies; the server
        // state is checked afterwards.
        assertEquals("Seguindo", text(row, R.id.postImg));
        waitFor("bruno followed on the server",
                () -> serverSays("maria", "senha123", "/rest/cliente.Usuario/listarUsuariosEstouSeguindo", "\"bruno\""));

        // Tapping the row itself, not its button, opens the profile by username.
        tap(row);
        assertEquals("bruno", startedIntent(ProfileActivity.class).getStringExtra("username"));
    }

    @Test
    public void recommendationsListMyPlacesAndOpenThem() {
        View posted = mariasPostedTab();
        tap(posted.findViewById(R.id.profileRecommendationsTxt));
        RecommendationsActivity recommendations = waitForStart(RecommendationsActivity.class);
        ListView list = recommendations.findViewById(R.id.recommendationsList);
        waitFor("recommendations", () -> list.getAdapter().getCount() == 2);
        assertEquals("Bar do Ze", text(row(list, 0), R.id.bookingEstablishmentName));
        // performItemClick returns true only when an item click listener handled the click; row 1
        // is the second place.
        assertTrue(list.performItemClick(row(list, 1), 1, 0));
        RestaurantModel place = startedIntent(EstablishmentActivity.class).getParcelableExtra("establishment");
        assertEquals("Cantina Bella Nonna", place.getNome());

        // ana has no recommendations, so the screen shows noContentText instead of rows.
        RecommendationsActivity none = open(RecommendationsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecommendationsActivity.class).putExtra("username", "ana"));
        waitFor("no recommendations", () -> none.findViewById(R.id.noContentText).getVisibility() == View.VISIBLE);
    }

    /** Scrolls the list row by row to its end, as a user's fling does, laying it out at each step. */
    private static void scrollToEnd(ListView list) {
        // Lays the list out 800 px tall unless a caller passes a different height, such as 400.
        scrollToEnd(list, 800);
    }

    private static void scrollToEnd(ListView list, int height) {
        // getCount is read on every pass, so rows added by a page that arrives mid-loop are
        // scrolled to as well.
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            // An exact 480 px wide measure and layout after each setSelection gives the list real
            // child positions, as it would have on screen.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, height);
            // Idling runs whatever the layout or a listener posted to the main thread before the
            // next step.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void followersAndFollowingListsPageAndFollowFromTheirRows() throws Exception {
        // maria's session id is appended as ;jsessionid= so the raw posts below act as her.
        String maria = session("maria", "senha123");
        for (int i = 1; i <= 20; i++) {
            // Registers amigo1 to amigo20 and has maria follow each, raising her following count
            // from 3 to 23.
            post("/rest/cliente.Usuario/registrarUsuarioMobile", "login", "amigo" + i, "nome", "Amigo", "sobrenome", "N" + i,
                    "email", "amigo" + i + "@example.com", "senha", "senha123", "confirmarSenha", "senha123");
            post("/rest/cliente.Usuario/adicionarOuRemoverUsuarioSeguindo;jsessionid=" + maria, "login", "amigo" + i);
        }
        View posted = openProfileTab("maria", "senha123").get(0).getView();
        waitFor("header", () -> "23".equals(text(posted, R.id.profileFollowing)));
        tap(posted.findViewById(R.id.textFollowers));
        GoodPhotoActivity followers = waitForStart(GoodPhotoActivity.class);
        ListView list = followers.findViewById(R.id.goodPhoto);
        // The follower list has 3 rows, the first being ana, whom maria already follows back.
        waitFor("followers with follow states", () -> items(list) == 3
                && "Seguindo".equals(text(row(list, 0), R.id.goodPhotoPostImg)));
        View ana = row(list, 0);
        assertEquals("ana", text(ana, R.id.goodPhotoUsername));
        tap(ana.findViewById(R.id.goodPhotoPostImg));
        // Unfollowing from a row needs confirmation; the label then reads "Seguir".
        acceptDialog();
        assertEquals("Seguir", text(ana, R.id.goodPhotoPostImg));
        waitFor("ana unfollowed on the server",
                () -> !serverSays("maria", "senha123", "/rest/cliente.Usuario/listarUsuariosEstouSeguindo", "\"ana\""));

        tap(posted.findViewById(R.id.textFollowing));
        GoodPhotoActivity following = waitForStart(GoodPhotoActivity.class);
        ListView followed = following.findViewById(R.id.goodPhoto);
        // maria now follows 22 users: 3 seeded, minus ana, plus 20 new ones. A page holds at least
        // the first 20 of them.
        waitFor("first page of following", () -> items(followed) >= 20 && "Seguindo".equals(text(row(followed, 0), R.id.goodPhotoPostImg)));
        waitFor("next pages while scrolling", () -> {
            scrollToEnd(followed);
            // All 22 are loaded and no footer remains, so paging has reached the end.
            return items(followed) == 22 && followed.getFooterViewsCount() == 0;
        });
        // Row 20 is joao, because the 20 newer follows are listed before him.
        assertEquals("joao", text(row(followed, 20), R.id.goodPhotoUsername));
    }

    /** Whether a profile list fragment waits for a page (its loadingMore). */
    private static boolean loading(Fragment list) {
        try {
            // Looks up loadingMore on the fragment's own class only, not on its superclasses.
            Field loading = list.getClass().getDeclaredField("loadingMore");
            loading.setAccessible(true);
            return loading.getBoolean(list);
        } catch (ReflectiveOperationException e) {
            // Wrapped in an unchecked exception so it can be thrown from inside the waiting
            // lambda.
            throw new RuntimeException(e);
        }
    }

    @Test
    public void wantedListPagesFromTheStartAgainAfterAPullToRefresh() throws Exception {
        for (long item : new long[]{1001, 1002, 1003, 1004, 1005, 1012, 1013, 1021, 1022, 1031, 1032, 1041, 1042, 1052,
                1061, 1062, 1071, 1081, 1091}) { // with 1011 and 1051: 21 dishes, one more than a page of 20
            ask("maria", "senha123", "/rest/info.EstadoItemMenu/habilitarQuero", "itemMenu_codigo", String.valueOf(item));
        }
        List<Fragment> tabs = openProfileTab("maria", "senha123");
        View view = tabs.get(2).getView();
        StickyListHeadersListView wanted = view.findViewById(R.id.profileListView);
        waitFor("both pages", () -> {
            // Scrolling to the end asks for the next page; both pages together give 21 dishes.
            scrollToEnd(wanted.getWrappedList(), 400);
            return count(wanted) == 21;
        });
        // Waits until the request for the empty third page has finished, so a late reply cannot
        // append rows after the refresh.
        waitFor("the empty third page", () -> !loading(tabs.get(2)));
        // After a pull to refresh the list must start again at page 1 with 20 rows, not keep 21.
        pullToRefresh(view.findViewById(R.id.swipeRefresh));
        waitFor("first page again", () -> count(wanted) == 20);
        waitFor("second page again while scrolling", () -> {
            scrollToEnd(wanted.getWrappedList(), 400);
            return count(wanted) == 21;
        });
    }

    @Test
    public void anotherProfilesListsDoNotReachMyStoppedProfileTab() throws Exception {
        TabsMainActivity main = login("maria", "senha123");
        List<Fragment> tabs = profileFragments(main);
        StickyListHeadersListView wanted = tabs.get(2).getView().findViewById(R.id.profileListView);
        // maria's Quero list is fully loaded, 2 rows with no page pending, before it is covered.
        waitFor("my Quero list", () -> {
            scrollToEnd(wanted.getWrappedList());
            return count(wanted) == 2 && !loading(tabs.get(2));
        });
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main); // joao's profile covers the main screen
        // Pausing and then stopping the main activity matches what happens when another activity
        // covers it.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        ProfileActivity profile = open(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("username", "joao"));
        // On another user's profile, fragment 1 is the Quero tab.
        StickyListHeadersListView joaos = profile.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.profileListView);
        waitFor("joao's Quero list", () -> count(joaos) == 1 && joaos.getAdapter().getItem(0) != null);
        // maria's stopped tab keeps its own 2 rows; joao's single row must not land in it.
        assertEquals(2, count(wanted));
    }

    @Test
    public void editProfileSavesOnTheServer() throws Exception {
        TabsMainActivity tabs = login("maria", "senha123");
        click(tabs, R.id.tab_profile);
        // action_2 on the profile tab opens settings.
        click(tabs, R.id.action_2);
        ConfigurationActivity config = waitForStart(ConfigurationActivity.class);
        click(config, R.id.configEditProfile);
        EditProfileActivity edit = waitForStart(EditProfileActivity.class);
        waitFor("my data", () -> "Maria".equals(text(edit, R.id.editProfileFirstName)));
        assertEquals("10/05/1990", text(edit, R.id.editProfileDateOfBirth));
        Spinner gender = edit.findViewById(R.id.editProfileGender);
        assertEquals("Feminino", gender.getSelectedItem().toString());

        type(edit, R.id.editProfileFirstName, "Mariana");
        // Digits typed into the date field are formatted with slashes: "01021991" shows as
        // "01/02/1991".
        type(edit, R.id.editProfileDateOfBirth, "01021991");
        assertEquals("01/02/1991", text(edit, R.id.editProfileDateOfBirth));
        click(edit, R.id.editProfileSave);
        waitFor("saved", edit::isFinishing);
        String me = ask("maria", "senha123", "/rest/cliente.Usuario/me");
        // The reply's JSON writes each slash of the date as backslash-slash, so the Java literal
        // doubles the backslash.
        assertTrue(me, me.contains("\"nome\":\"Mariana\"") && me.contains("\"dataNascimento\":\"01\\/02\\/1991\""));
    }

    @Test
    public void changeUsernameLogsInAgainUnderTheNewName() {
        TabsMainActivity tabs = login("maria", "senha123");
        click(tabs, R.id.tab_profile);
        click(tabs, R.id.action_2);
        click(waitForStart(ConfigurationActivity.class), R.id.configEditUsername);
        EditUsernameActivity edit = waitForStart(EditUsernameActivity.class);
        waitFor("my username", () -> "maria".equals(text(edit, R.id.editUsernameUsername)));
        type(edit, R.id.editUsernameUsername, "mariasouza");
        type(edit, R.id.editUsernamePassword, "senha123");
        click(edit, R.id.editUsernameSave);
        // The screen finishes only after the rename and the new login have both succeeded.
        waitFor("changed and logged in again", edit::isFinishing);
        // The stored username now holds the new login, and the server accepts that login with the
        // old password.
        assertEquals("mariasouza", new UserManager(edit).getUsernameOnSharedPreferences());
        assertTrue(serverSays("mariasouza", "senha123", "/rest/cliente.Usuario/me", "\"login\":\"mariasouza\""));
    }

    @Test
    public void invalidProfileFieldAndTakenUsernameShowTheAppsErrors() {
        TabsMainActivity tabs = login("maria", "senha123");
        click(tabs, R.id.tab_profile);
        click(tabs, R.id.action_2);
        ConfigurationActivity config = waitForStart(ConfigurationActivity.class);
        click(config, R.id.configEditProfile);
        EditProfileActivity edit = waitForStart(EditProfileActivity.class);
        waitFor("my data", () -> "Maria".equals(text(edit, R.id.editProfileFirstName)));
        type(edit, R.id.editProfileEmail, "maria-at-example");
        click(edit, R.id.editProfileSave);
        // A malformed e-mail is caught by the app itself, which shows the sem_email string before
        // any request.
        assertEquals(edit.getString(R.string.sem_email), acceptDialog());
        type(edit, R.id.editProfileEmail, "joao@example.com");
        click(edit, R.id.editProfileSave);
        waitFor("server error", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // An e-mail already used by joao is rejected by the server, and the edit screen stays
        // open.
        assertEquals("E-mail já cadastrado.", acceptDialog());
        assertFalse(edit.isFinishing());

        click(config, R.id.configEditUsername);
        EditUsernameActivity username = waitForStart(EditUsernameActivity.class);
        waitFor("my username", () -> "maria".equals(text(username, R.id.editUsernameUsername)));
        type(username, R.id.editUsernameUsername, "bruno");
        type(username, R.id.editUsernamePassword, "senha123");
        click(username, R.id.editUsernameSave);
        waitFor("taken name error", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // A taken login brings the server's message, and the stored username stays "maria".
        assertEquals("Login já em uso.", acceptDialog());
        assertEquals("maria", new UserManager(username).getUsernameOnSharedPreferences());
    }

    @Test
    public void chosenCityIsStoredShownAndUsedByTheNextRequests() {
        TabsMainActivity tabs = login("maria", "senha123");
        // Waits for the first load of dish types, so it finishes before the city changes.
        waitForFirstDishTypes();
        click(tabs, R.id.tab_profile);
        click(tabs, R.id.action_2);
        click(waitForStart(ConfigurationActivity.class), R.id.configEditCity);
        EditCityActivity cities = waitForStart(EditCityActivity.class);
        ListView list = cities.findViewById(R.id.edit_city_list_view);
        // Three cities are listed; row 1 is RJ.
        waitFor("cities", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View rio = row(list, 1);
        assertEquals("RJ", text(rio, R.id.item_cidade_sigla));
        tap(rio);
        // Choosing a city closes the picker at once.
        assertTrue(cities.isFinishing());

        click(tabs, R.id.action_2);
        assertEquals("RJ", text(waitForStart(ConfigurationActivity.class), R.id.configSelectedCity));
        // A new TabsMainActivity loads its "what to eat" list using the stored city.
        TabsMainActivity again = open(TabsMainActivity.class);
        click(again, R.id.tab_eat);
        ListView types = again.findViewById(R.id.WTEListView);
        waitFor("what to eat in Rio", () -> types.getAdapter() != null
                && types.getAdapter().getCount() > types.getHeaderViewsCount() + types.getFooterViewsCount());
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            TextView name = row(types, i).findViewById(R.id.whatToEatDishName);
            // A row without a dish name view, such as a header or footer, adds an empty entry.
            shown.append(name == null ? "" : name.getText()).append(';');
        }
        // Rio's list must include "Massas" and must not include "Sushi".
        assertTrue(shown.toString(), shown.toString().contains("Massas") && !shown.toString().contains("Sushi"));
    }
}

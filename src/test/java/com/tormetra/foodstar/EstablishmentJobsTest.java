/*
 * Robolectric tests that drive the establishment screens against a running server: the detail page
 * with its tabs, map, king popup and call button, the recommend and follow toggles, the menu with
 * its categories and wanted marks, and two booking flows that end in a server confirmation. Each
 * step takes the intent the previous screen fired, checks its target class and builds the next
 * activity from it, so one screen feeds the next much as on a device. Results are checked on
 * screen and again on the server, either by opening a fresh screen or by posting to the bookings
 * endpoint with the session id kept in shared preferences. Every test logs in first.
 */
package com.tormetra.foodstar;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.tormetra.foodstar.Managers.UserManager;
import com.tormetra.foodstar.Model.MenuItemModel;
import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.Model.UserModel;
import com.tormetra.foodstar.ViewController.Activities.EstablishmentActivity;
import com.tormetra.foodstar.ViewController.Activities.EstablishmentMenuActivity;
import com.tormetra.foodstar.ViewController.Activities.FindTableActivity;
import com.tormetra.foodstar.ViewController.Activities.FinishBookingActivity;
import com.tormetra.foodstar.ViewController.Activities.MyBookingsActivity;
import com.tormetra.foodstar.ViewController.Activities.NewBookingActivity;
import com.tormetra.foodstar.ViewController.Activities.PostActivity;
import com.tormetra.foodstar.ViewController.Activities.ProfileActivity;
import com.tormetra.foodstar.ViewController.Activities.RestaurantBookingActivity;
import com.tormetra.foodstar.ViewController.Activities.TabsMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EstablishmentJobsTest extends AppTest {

    /** Every text shown under the view, depth first. */
    private static String texts(View view) {
        // Recurses depth first. A TextView's own text is appended before any children, and each
        // child's texts follow in index order. Every text ends in a newline, so a strip of four
        // labels yields four newline-terminated lines that can be compared as one string.
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /**
     * Each call takes the next intent off the shadow's queue of started activities, so two calls
     * see two different starts. A missing start fails here with a clear message rather than as a
     * null dereference later.
     */
    private static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue("nothing started", intent != null);
        return intent;
    }

    /**
     * The id goes in as a long extra under "establishmentId" before the activity is created,
     * because the page reads its extras on creation.
     */
    private static EstablishmentActivity openEstablishment(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EstablishmentActivity.class);
        intent.putExtra("establishmentId", id);
        return open(EstablishmentActivity.class, intent);
    }

    @Test
    public void j18EstablishmentPageShowsServerDataTabsKingAndCalls() {
        login("maria", "senha123");
        // Location permissions are granted before the page is created, so they are already in
        // place for the map tab.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        EstablishmentActivity page = openEstablishment(101);

        // Header and info tab from obterDadosCompletosEstabelecimento.
        waitFor("header", () -> text(page, R.id.establishmentName).equals("Cantina Bella Nonna"));
        assertEquals("(11) 3101-0101", text(page, R.id.establishmentContact));
        assertEquals("Rua Treze de Maio, 100 - Bela Vista", text(page, R.id.establishmentAddressInfo));
        assertEquals("Mastercard, Visa", text(page, R.id.establishmentPayment));

        // Photos tab: the place's photos; a photo opens its post.
        click(page, R.id.establishmentTabPhotos);
        // The grid is looked up once, and its adapter is polled until the server's photos have
        // arrived.
        GridView grid = page.findViewById(R.id.establishmentGridView);
        waitFor("photos", () -> grid.getAdapter().getCount() > 0);
        // A null view with position 0 and id 0 is enough to fire the grid's item-click listener
        // for the first photo.
        grid.performItemClick(null, 0, 0);
        Intent post = nextStarted(page);
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
        assertTrue(post.hasExtra("post"));

        // Tips tab: the server's tips under their titles.
        click(page, R.id.establishmentTabTips);
        waitFor("tips", () -> texts(page.findViewById(R.id.tipsPedirList)).contains("O carbonara e feito na hora"));
        assertTrue(texts(page.findViewById(R.id.tipsAnoteList)).contains("Chegue antes das 20h"));

        // Map tab: a marker on the place.
        click(page, R.id.establishmentTabMap);
        // A one-element array lets the async map callback hand the map back, because a lambda can
        // only capture effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) page.findViewById(R.id.establishmentMapView)).getMapAsync(ready -> map[0] = ready);
        // Both the callback and the first marker have to be in place before the marker's title is
        // read.
        waitFor("marker", () -> map[0] != null && !map[0].getMarkers().isEmpty());
        assertEquals("Cantina Bella Nonna", map[0].getMarkers().get(0).getTitle());

        // King: the popup names the king and opens his profile.
        click(page, R.id.establishmentButtonOwner);
        assertEquals(View.VISIBLE, page.findViewById(R.id.establishmentKingContainer).getVisibility());
        waitFor("king", () -> text(page, R.id.establishmentKingName).startsWith("Rei do Cantina Bella Nonna: "));
        // The king's login is whatever follows the fixed prefix. It is later compared with the
        // login of the user parcelable sent to the profile screen.
        String king = text(page, R.id.establishmentKingName).substring("Rei do Cantina Bella Nonna: ".length());
        click(page, R.id.establishmentKingName);
        Intent profile = nextStarted(page);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(king, ((UserModel) profile.getParcelableExtra("user")).getLogin());

        // Call: asks for the phone permission, then dials the place.
        click(page, R.id.establishmentButtonCall);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the dialog's click posted, so the permission
        // request exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        // The permission is granted and the result delivered by hand, because the shadow records
        // the request but never answers it. The request code is reused so the activity recognises
        // its own request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        page.onRequestPermissionsResult(shadowOf(page).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = nextStarted(page);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dial URI is "tel:" followed by the contact text exactly as the header shows it.
        assertEquals("tel:(11) 3101-0101", call.getData().toString());
    }

    @Test
    public void j19RecommendAndFollowToggleTheStateOnTheServer() {
        login("maria", "senha123");
        EstablishmentActivity page = openEstablishment(101);
        // The starting state comes from the server: the place is already recommended and followed.
        // Both labels must show that state before the toggles are clicked.
        waitFor("server state", () -> text(page, R.id.establishmentName).equals("Cantina Bella Nonna")
                && text(page, R.id.establishmentFollow).equals("Recomendo") && text(page, R.id.establishmentSeguir).equals("Seguindo"));

        // A single click on each button flips its state, and the labels change only after the
        // server answers.
        click(page, R.id.establishmentFollow);
        click(page, R.id.establishmentSeguir);
        waitFor("toggled", () -> text(page, R.id.establishmentFollow).equals("Recomendar")
                && text(page, R.id.establishmentSeguir).equals("Seguir"));

        // A second activity loads everything from the server again, so its labels show the stored
        // state rather than anything held in the first page's memory.
        EstablishmentActivity again = openEstablishment(101);
        waitFor("stored state", () -> text(again, R.id.establishmentName).equals("Cantina Bella Nonna"));
        assertEquals("Recomendar", text(again, R.id.establishmentFollow));
        assertEquals("Seguir", text(again, R.id.establishmentSeguir));
    }

    /** The dishes the menu lists now, by title. */
    private static List<MenuItemModel> dishes(ListView list) {
        // Adapter items that are not MenuItemModel are skipped, so the result holds only the
        // dishes in their list order.
        List<MenuItemModel> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof MenuItemModel) {
                out.add((MenuItemModel) list.getAdapter().getItem(i));
            }
        }
        return out;
    }

    /** The screen the activity has just started, created and shown; its controller lets the test close it. */
    private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        // The intent is consumed and its target checked before a new activity is built from it.
        // setup() takes that activity through create, start and resume so its views can be used at
        // once.
        Intent intent = nextStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static ActivityController<EstablishmentMenuActivity> openMenu() {
        // The header must have loaded before the menu button is clicked, so that the menu opens
        // for a fully loaded place.
        EstablishmentActivity page = openEstablishment(101);
        waitFor("header", () -> text(page, R.id.establishmentName).equals("Cantina Bella Nonna"));
        click(page, R.id.establishmentButtonMenu);
        ActivityController<EstablishmentMenuActivity> menu = started(page, EstablishmentMenuActivity.class);
        ListView list = menu.get().findViewById(R.id.dishesPerEstablishmentListView);
        RecyclerView tabs = menu.get().findViewById(R.id.iconRecyclerView);
        // Both the dish list and the category strip fill asynchronously, so the wait covers both
        // before the controller is handed back.
        waitFor("dishes", () -> !dishes(list).isEmpty() && tabs.getChildCount() > 0);
        return menu;
    }

    @Test
    public void j20MenuShowsCategoriesAndDishesMarksThemAndOpensTheirPosts() {
        login("maria", "senha123");
        ActivityController<EstablishmentMenuActivity> controller = openMenu();
        EstablishmentMenuActivity menu = controller.get();
        ListView list = menu.findViewById(R.id.dishesPerEstablishmentListView);
        RecyclerView tabs = menu.findViewById(R.id.iconRecyclerView);

        // Destaques first, then the categories that have dishes.
        assertEquals("Destaques\nEntradas\nPratos principais\nSobremesas\n", texts(tabs));
        assertEquals("Spaghetti Carbonara", dishes(list).get(0).getTituloWTE());
        // The highlights tab starts out selected and lists a single dish.
        assertEquals(1, dishes(list).size());

        // The third child of the strip is the third label above. Selecting it replaces the list
        // with that category's two dishes.
        tabs.getChildAt(2).performClick();
        List<String> titles = new ArrayList<>();
        for (MenuItemModel dish : dishes(list)) {
            titles.add(dish.getTituloWTE());
        }
        assertEquals(Arrays.asList("Spaghetti Carbonara", "Lasanha da Nonna"), titles);

        // Quero on the lasagna: the row's mark follows the server's answer.
        View row = row(list, 1);
        // performClick returns true only when a listener is attached, so this also proves the
        // wanted button is wired.
        assertTrue(row.findViewById(R.id.dishWanted).performClick());
        // The wait is on the model's flag, which is set from the server's answer rather than at
        // the moment of the tap.
        waitFor("mark", () -> dishes(list).get(1).isQuero());

        // The row opens the dish's post.
        row(list, 1).performClick();
        Intent post = nextStarted(menu);
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the comparison instead of throwing.
        assertEquals(1003L, post.getLongExtra("codigoItemMenu", 0));

        // The mark is stored on the server: a new menu shows it.
        controller.pause().stop().destroy();
        EstablishmentMenuActivity again = openMenu().get();
        ((RecyclerView) again.findViewById(R.id.iconRecyclerView)).getChildAt(2).performClick();
        // The new menu loads the mark from the server, so the flag on the second dish shows it was
        // stored there.
        assertTrue(dishes(again.findViewById(R.id.dishesPerEstablishmentListView)).get(1).isQuero());
    }

    /**
     * Waits until the adapter holds more than the requested position; for position 1 that means at
     * least two entries. Idling afterwards runs the selection callback, which the spinner posts
     * rather than calling at once.
     */
    private static void choose(Activity activity, int spinner, String label, int position) {
        Spinner view = activity.findViewById(spinner);
        waitFor(label, () -> view.getAdapter().getCount() > position);
        view.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the digits one by one, as the keyboard does. */
    private static void typeKeys(Activity activity, int id, String keys) {
        // Appending one character at a time fires the field's text-change callbacks once per
        // digit, the same way separate keystrokes would.
        EditText field = activity.findViewById(id);
        for (char key : keys.toCharArray()) {
            field.append(String.valueOf(key));
        }
    }

    /** Waits for the server's confirmation; its OK starts the main screen for the profile tab. */
    private static Intent confirm(Activity finish) {
        // The dialog comes from the server's asynchronous reply, so the wait needs it both created
        // and showing.
        waitFor("confirmation", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Reserva Confirmada", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's handler starts the main screen through work posted to the looper,
        // so the looper is idled before the next intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent back = nextStarted(finish);
        assertEquals(TabsMainActivity.class.getName(), back.getComponent().getClassName());
        // The default of false makes the check fail when the extra is missing.
        assertTrue(back.getBooleanExtra("goPerfil", false));
        return back;
    }

    /** The bookings the server holds for the logged-in user, as another client reads them. */
    private static String bookingsOnServer() {
        // The session id stored at login is added to the REST path as a ";jsessionid=" parameter,
        // so the request reads the same user's bookings directly from the server.
        String session = new UserManager(RuntimeEnvironment.getApplication()).getJSessionIdOnSharedPreferences();
        return post("/rest/reserva.Reserva/listarPorCliente;jsessionid=" + session);
    }

    private static void popup(TabsMainActivity tabs, String item) {
        // action_3 opens the popup, and the newest popup is then searched by title.
        click(tabs, R.id.action_3);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // When no title matches, nothing is invoked and the test fails at its next step. When
        // several match, each one fires.
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (menu.getMenu().getItem(i).getTitle().toString().equals(item)) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
            }
        }
    }

    @Test
    public void j21BookATableFromTheProfileThenJ22MyBookingsShowIt() throws Exception {
        // login returns the main tab screen, which later receives the popup clicks and the new
        // intent.
        TabsMainActivity tabs = login("maria", "senha123");
        click(tabs, R.id.tab_profile);
        popup(tabs, "Reservar");

        // The bookable places from the server.
        RestaurantBookingActivity places = started(tabs, RestaurantBookingActivity.class).get();
        ListView list = places.findViewById(R.id.establishmentsList);
        waitFor("places", () -> list.getAdapter().getCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((RestaurantModel) list.getAdapter().getItem(i)).getNome());
        }
        // The places must come back in exactly this order, because the first one is the one booked
        // below.
        assertEquals(Arrays.asList("Cantina Bella Nonna", "Sushi Kenji", "Cervejaria Paulista"), names);
        list.performItemClick(null, 0, 0);

        // Free days, hours and party sizes from the server, shown as dd/MM/yyyy and HH:mm.
        NewBookingActivity booking = started(places, NewBookingActivity.class).get();
        // The second entry of each spinner is chosen. choose waits until that entry exists,
        // because the lists arrive from the server one after another.
        choose(booking, R.id.newBookingDate, "days", 1);
        String day = ((Spinner) booking.findViewById(R.id.newBookingDate)).getSelectedItem().toString();
        assertTrue(day, day.matches("\\d\\d/\\d\\d/\\d{4}"));
        choose(booking, R.id.newBookingTime, "hours", 1);
        String hour = ((Spinner) booking.findViewById(R.id.newBookingTime)).getSelectedItem().toString();
        assertTrue(hour, hour.matches("\\d\\d:\\d\\d"));
        choose(booking, R.id.newBookingNumberPeople, "party sizes", 2);
        // Position 2 of the party-size list holds "2", which reappears in the summary and in the
        // stored booking.
        assertEquals("2", ((Spinner) booking.findViewById(R.id.newBookingNumberPeople)).getSelectedItem());

        // A table from the free ones.
        waitFor("tables", () -> booking.findViewById(R.id.newBookingTable).getVisibility() == View.VISIBLE);
        click(booking, R.id.newBookingTable);
        // The request is peeked without being consumed, because receiveResult needs the original
        // intent to match the request code. started then consumes the same start on the next line.
        Intent findTable = shadowOf(booking).peekNextStartedActivityForResult().intent;
        FindTableActivity tables = started(booking, FindTableActivity.class).get();
        choose(tables, R.id.newBookingTableSpinner, "table list", 1);
        // Picking a table is expected to set the result and finish the chooser at once, without
        // any confirm button.
        assertTrue(tables.isFinishing());
        // The result has to be delivered by hand, because Robolectric does not pass one activity's
        // result back to another by itself.
        shadowOf(booking).receiveResult(findTable, Activity.RESULT_OK, shadowOf(tables).getResultIntent());
        String table = shadowOf(tables).getResultIntent().getStringExtra("numMesa");
        // The table button's label becomes "Mesa " followed by the number sent back in "numMesa".
        assertEquals("Mesa " + table, text(booking, R.id.newBookingTable));

        // The summary, the phone through its mask, and the server's confirmation.
        click(booking, R.id.newBookingBookButton);
        FinishBookingActivity finish = started(booking, FinishBookingActivity.class).get();
        // Integer.parseInt drops a leading zero, so a day of "07" is expected as "7", followed by
        // a month written in letters and the year taken from position 6 onward.
        assertTrue(text(finish, R.id.bookingDate).matches(Integer.parseInt(day.substring(0, 2)) + " de \\p{L}+ de " + day.substring(6)));
        assertEquals(hour + " - 2 pessoas", text(finish, R.id.bookingHour));
        typeKeys(finish, R.id.bookingPhone, "11987654321");
        // Eleven digits come out as two in parentheses, then five, a hyphen and four.
        assertEquals("(11)98765-4321", text(finish, R.id.bookingPhone));
        type(finish, R.id.bookingObservation, "Cadeira de bebe");
        click(finish, R.id.bookingConfirm);
        confirm(finish);
        String stored = bookingsOnServer();
        // Checking the raw JSON text shows that the table number, the masked phone and the note
        // all reached the server.
        assertTrue(stored, stored.contains("\"mesas\":\"" + table + "\"") && stored.contains("\"telefone\":\"(11)98765-4321\",\"restricoes\":\"Cadeira de bebe\""));

        // My bookings, future and past, with the one just made.
        popup(tabs, "Minhas reservas");
        MyBookingsActivity mine = started(tabs, MyBookingsActivity.class).get();
        GridView grid = mine.findViewById(R.id.gridview);
        // The count of 8 covers the upcoming bookings, including the one just made.
        waitFor("bookings", () -> grid.getAdapter().getCount() == 8);
        String future = cells(grid);
        // cells joins every item's string with a trailing '|', so a run of neighbouring cells can
        // be matched as one substring.
        assertTrue(future, future.contains(day + " - " + hour + "|Cantina Bella Nonna|2|"));
        assertTrue(future, future.contains("|Cantina Bella Nonna|4|700002|"));
        click(mine, R.id.myBookingsPast);
        // Cutting the string at its first '|' leaves out the first cell, so only the cells after
        // it are compared.
        assertEquals("|Sushi Kenji|2|700001|", cells(grid).substring(cells(grid).indexOf('|')));
    }

    @Test
    public void j21BookWithoutATableChoiceAndReturnToTheProfile() throws Exception {
        TabsMainActivity tabs = login("maria", "senha123");
        // Opens a different place and books it straight from its own page.
        EstablishmentActivity page = openEstablishment(107);
        waitFor("header", () -> text(page, R.id.establishmentName).equals("Cervejaria Paulista"));
        click(page, R.id.establishmentButtonReservation);

        // The place has no floor map: no table to choose, the book button is enabled at once.
        NewBookingActivity booking = started(page, NewBookingActivity.class).get();
        choose(booking, R.id.newBookingDate, "days", 1);
        choose(booking, R.id.newBookingTime, "hours", 1);
        choose(booking, R.id.newBookingNumberPeople, "party sizes", 2);
        // The book button counts as enabled once it has a click listener, so the wait is on that
        // listener.
        waitFor("book button", () -> booking.findViewById(R.id.newBookingBookButton).hasOnClickListeners());
        assertTrue(booking.findViewById(R.id.newBookingTable).getVisibility() != View.VISIBLE);
        click(booking, R.id.newBookingBookButton);

        FinishBookingActivity finish = started(booking, FinishBookingActivity.class).get();
        // Ten digits go through the same mask as eleven, so the last group ends up with only three
        // digits.
        typeKeys(finish, R.id.bookingPhone, "1133334444");
        click(finish, R.id.bookingConfirm);
        // The confirmation's intent is delivered to the running main screen as a new intent, the
        // same way it would reach a single-top activity.
        new Instrumentation().callActivityOnNewIntent(tabs, confirm(finish));
        // Delivering the intent must leave the profile fragment visible.
        assertTrue(!tabs.getSupportFragmentManager().findFragmentByTag("Profile").isHidden());
        String stored = bookingsOnServer();
        // The stored booking is checked for its place name, party size and masked phone, with no
        // table given.
        assertTrue(stored, stored.contains("\"nome\":\"Cervejaria Paulista\"},\"numeroPessoas\":\"2\"")
                && stored.contains("\"telefone\":\"(11)33334-444\""));
    }

    private static String cells(GridView grid) {
        // Every item's toString is followed by '|', including the last one.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            out.append(grid.getAdapter().getItem(i)).append('|');
        }
        return out.toString();
    }
}

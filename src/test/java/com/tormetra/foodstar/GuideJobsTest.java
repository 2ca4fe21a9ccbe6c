/*
 * Robolectric tests that drive the guide tab and the search screen against data the tests expect
 * from the server (users maria and bruno, named establishments and dishes). Most tests log in, tap
 * tabs and sections, poll with waitFor until adapters or map markers fill, and then read the
 * intent of the next started activity from the application shadow to check the screen and extras
 * it opens. Guide fragments are reached by tag through the activity's fragment manager, so a
 * section must be tapped before its fragment can be looked up. The static helpers turn adapter
 * items or map markers into name lists, so the asserts compare plain strings.
 */
package com.tormetra.foodstar;

import com.tormetra.foodstar.Managers.UserManager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.tormetra.foodstar.Model.MenuItemModel;
import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.Model.SearchModel;
import com.tormetra.foodstar.Model.UserModel;
import com.tormetra.foodstar.ViewController.Activities.DishesActivity;
import com.tormetra.foodstar.ViewController.Activities.EditCityActivity;
import com.tormetra.foodstar.ViewController.Activities.EstablishmentActivity;
import com.tormetra.foodstar.ViewController.Activities.EstablishmentMenuActivity;
import com.tormetra.foodstar.ViewController.Activities.EstablishmentTypeActivity;
import com.tormetra.foodstar.ViewController.Activities.LoginActivity;
import com.tormetra.foodstar.ViewController.Activities.PostActivity;
import com.tormetra.foodstar.ViewController.Activities.ProfileActivity;
import com.tormetra.foodstar.ViewController.Activities.SearchActivity;
import com.tormetra.foodstar.ViewController.Activities.TabsMainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The guide (what to eat, restaurant/snack/bar lists, nearby map) and the search screens. */
public class GuideJobsTest extends AppTest {

    @Test
    public void whatToEatOpensDishesThatCanBeMarkedAndOpenTheirPost() {
        login("maria", "senha123");
        // Lets the first city's dish types finish loading before the city changes, so the counts
        // checked later come from the newly chosen city.
        waitForFirstDishTypes(); // São Paulo's
        EditCityActivity cities = open(EditCityActivity.class);
        ListView cityList = cities.findViewById(R.id.edit_city_list_view);
        waitFor("cities", () -> cityList.getAdapter() != null);
        // Row index 1 is the second row of the city list, the city that the next comment names.
        tap(row(cityList, 1));
        // the app opened again, in the chosen city (Rio de Janeiro): its only dish type with photos
        TabsMainActivity tabs = open(TabsMainActivity.class);
        tap(tabs.findViewById(R.id.tab_eat));
        ListView types = tabs.findViewById(R.id.WTEListView);
        // The wait only ends once the count exceeds 2, and the assert then pins it to exactly 3
        // rows.
        waitFor("dish types", () -> types.getAdapter().getCount() > 2);
        assertEquals(3, types.getAdapter().getCount());
        View massas = row(types, 1);
        assertTrue(text(massas, R.id.whatToEatDishName).contains("Massas"));
        tap(massas);

        DishesActivity dishes = waitForStart(DishesActivity.class);
        ListView list = dishes.findViewById(R.id.dishesListView);
        // The view at row index 1 and the adapter item at position 1 are treated as the same dish,
        // the one labelled "1.", so this test relies on views and adapter positions lining up at
        // index 1.
        waitFor("dishes", () -> list.getAdapter().getCount() > 2);
        View first = row(list, 1);
        assertEquals("1. Fettuccine Alfredo", text(first, R.id.dishName));
        // Tapping only the wanted button, not the row, must set isQuero on the adapter's model, so
        // the mark is checked on the data rather than on the view.
        tap(first.findViewById(R.id.dishWanted));
        waitFor("quero marked", () -> ((MenuItemModel) list.getAdapter().getItem(1)).isQuero());

        // Tapping the row body opens the post; the extra is read with default 0, so a missing
        // codigoItemMenu fails the assert instead of throwing.
        tap(row(list, 1));
        Intent post = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(1071L, post.getLongExtra("codigoItemMenu", 0));
    }

    /** The list a guide section fragment of the eat tab shows. */
    static StickyListHeadersListView guideList(TabsMainActivity tabs, String tag) {
        // findFragmentByTag returns null for a tag that was never added, so callers tap the
        // matching eat section before calling this.
        return tabs.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.establishmentsListView);
    }

    static List<String> names(StickyListHeadersListView list) {
        // Keeps adapter order and casts every item, so an item that is not a RestaurantModel fails
        // with a ClassCastException.
        List<String> out = new ArrayList<>();
        for (int k = 0; k < list.getAdapter().getCount(); k++) {
            out.add(((RestaurantModel) list.getAdapter().getItem(k)).getNome());
        }
        return out;
    }

    @Test
    public void restaurantSnackAndBarListsShowTheirTypeFilterAndOpenTheMenu() {
        TabsMainActivity tabs = login("maria", "senha123");
        tap(tabs.findViewById(R.id.tab_eat));
        // Section 3 holds the snacks list (tag wteSnacks), section 4 the bars, section 2 the
        // restaurants and section 5 the map.
        tap(tabs.findViewById(R.id.eatSection3));
        StickyListHeadersListView snacks = guideList(tabs, "wteSnacks");
        waitFor("snacks", () -> snacks.getAdapter().getCount() > 0);
        assertTrue(names(snacks).containsAll(Arrays.asList("Burger Station", "Padaria Aurora")));
        // Each positive containsAll check ignores order; the negative check shows that each list
        // is filtered by establishment type.
        assertFalse(names(snacks).contains("Bar do Ze"));
        tap(tabs.findViewById(R.id.eatSection4));
        StickyListHeadersListView bars = guideList(tabs, "wteBars");
        waitFor("bars", () -> bars.getAdapter().getCount() > 0);
        assertTrue(names(bars).containsAll(Arrays.asList("Bar do Ze", "Cervejaria Paulista")));
        assertFalse(names(bars).contains("Burger Station"));

        tap(tabs.findViewById(R.id.eatSection2));
        StickyListHeadersListView restaurants = guideList(tabs, "wteRestaurants");
        waitFor("restaurants", () -> restaurants.getAdapter().getCount() > 0);
        assertTrue(names(restaurants).containsAll(Arrays.asList("Cantina Bella Nonna", "Sushi Kenji")));
        assertFalse(names(restaurants).contains("Bar do Ze"));
        assertFalse(names(restaurants).contains("Trattoria Carioca")); // Rio's: maria's city is São Paulo
        ((EditText) tabs.getSupportFragmentManager().findFragmentByTag("wteRestaurants").getView()
                .findViewById(R.id.establishmentsSearchBarTextView)).setText("sushi");
        assertEquals(Arrays.asList("Sushi Kenji"), names(restaurants));

        // Builds row 0's view from the adapter, with no view to recycle and the wrapped ListView
        // as parent, so there is a real view to tap.
        View sushi = restaurants.getAdapter().getView(0, null, restaurants.getWrappedList());
        tap(sushi);
        Intent menu = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EstablishmentMenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("Sushi Kenji", ((RestaurantModel) menu.getParcelableExtra("establishment")).getNome());
    }

    @Test
    public void backFromTheEatTabGoesHomeAndThenClosesTheApp() {
        TabsMainActivity tabs = login("maria", "senha123");
        tap(tabs.findViewById(R.id.tab_eat));
        tabs.onBackPressed();
        // Idling the main looper runs the pending fragment transaction that the first back press
        // queued; without it Home would not yet be visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("Home").isVisible());
        // The second back press, made from Home, finishes the activity, and isFinishing reports
        // that without idling the looper.
        tabs.onBackPressed();
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void guideListsAskToLogInWhenNobodyIsLoggedIn() {
        // No one is logged in, so opening the tabs starts LoginActivity; the test keeps working on
        // the tabs activity underneath it.
        TabsMainActivity tabs = open(TabsMainActivity.class);
        waitForStart(LoginActivity.class);
        tap(tabs.findViewById(R.id.tab_eat));
        assertFalse(tabs.getSupportFragmentManager().findFragmentByTag("Eat").isHidden());
        tap(tabs.findViewById(R.id.eatSection2));
        // The Eat fragment is shown, but the restaurants fragment stays hidden and the notLogged
        // fragment is shown in its place.
        assertTrue(tabs.getSupportFragmentManager().findFragmentByTag("wteRestaurants").isHidden());
        assertFalse(tabs.getSupportFragmentManager().findFragmentByTag("notLogged").isHidden());
        tap(tabs.getSupportFragmentManager().findFragmentByTag("notLogged").getView().findViewById(R.id.notLoggedLoginBtn));
        waitForStart(LoginActivity.class);
    }

    static GoogleMap map(TabsMainActivity tabs) {
        MapView view = tabs.getSupportFragmentManager().findFragmentByTag("wteMap").getView().findViewById(R.id.map);
        // A one-element array lets the callback store the map from inside the lambda; waitFor
        // keeps polling until getMapAsync delivers it.
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(ready -> map[0] = ready);
        waitFor("the map", () -> map[0] != null);
        return map[0];
    }

    static List<String> titles(GoogleMap map) {
        List<String> out = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            out.add(marker.getTitle());
        }
        return out;
    }

    /**
     * The order matters: the assert on the permission request and the results array passed to
     * onRequestPermissionsResult are matched to it index by index.
     */
    static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Test
    public void nearbyMapShowsTheEstablishmentsInViewAndOpensOne() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // getBestProvider with enabledOnly false picks a provider name, and the last known
        // location is then stored under that same name so the app's location lookup finds this
        // point.
        Location here = new Location(locations.getBestProvider(new Criteria(), false));
        here.setLatitude(-23.5587);
        here.setLongitude(-46.6443);
        shadowOf(locations).setLastKnownLocation(here.getProvider(), here);

        TabsMainActivity tabs = login("maria", "senha123");
        tap(tabs.findViewById(R.id.tab_eat));
        tap(tabs.findViewById(R.id.eatSection5));
        GoogleMap map = map(tabs);
        waitFor("markers near me", () -> !map.getMarkers().isEmpty());
        // An exact list: at this location, only one establishment must appear as a marker.
        assertEquals(Arrays.asList("Cantina Bella Nonna"), titles(map));

        // Moving the camera to another point at zoom 16 must reload the markers for the new
        // visible area, so the wait ends once more than one marker exists.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(new LatLng(-23.5560, -46.6900)).zoom(16.0F).build()));
        waitFor("markers where the camera went", () -> map.getMarkers().size() > 1);
        assertTrue(titles(map).containsAll(Arrays.asList("Bar do Ze", "Burger Station")));
        assertFalse(titles(map).contains("Sushi Kenji"));

        // titles() walks getMarkers in order, so indexOf on the titles gives the matching marker;
        // its info window click then opens EstablishmentActivity with that establishment.
        map.performMarkerClick(map.getMarkers().get(titles(map).indexOf("Bar do Ze")));
        map.performInfoWindowClick();
        Intent establishment = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EstablishmentActivity.class.getName(), establishment.getComponent().getClassName());
        assertEquals("Bar do Ze", ((RestaurantModel) establishment.getParcelableExtra("establishment")).getNome());
    }

    @Test
    public void nearbyMapAsksForLocationAndStaysEmptyWhenRefused() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LOCATION);
        TabsMainActivity tabs = login("maria", "senha123");
        tap(tabs.findViewById(R.id.tab_eat));
        tap(tabs.findViewById(R.id.eatSection5));
        GoogleMap map = map(tabs);
        // map() has waited for the map, and by then the fragment has asked for location; the
        // request code recorded here is sent back with the refusal below.
        ShadowActivity.PermissionsRequest asked = shadowOf(tabs).getLastRequestedPermission();
        assertEquals(Arrays.asList(LOCATION), Arrays.asList(asked.requestedPermissions));

        // The refusal is passed in by hand, one DENIED result for each of the two permissions, in
        // the same order as LOCATION.
        tabs.onRequestPermissionsResult(asked.requestCode, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(new LatLng(-23.5587, -46.6443)).zoom(16.0F).build()));
        shadowOf(Looper.getMainLooper()).idle();
        View loader = tabs.getSupportFragmentManager().findFragmentByTag("wteMap").getView().findViewById(R.id.loaderMap);
        // After the refusal and a camera move, the loader must be hidden and no markers added, so
        // the map stays empty instead of loading forever.
        assertEquals(View.GONE, loader.getVisibility());
        assertTrue(map.getMarkers().isEmpty());
    }

    static List<String> guides(SearchActivity search, int listId) {
        // Casts each item to SearchModel and returns the names in adapter order.
        ListView list = search.findViewById(listId);
        List<String> out = new ArrayList<>();
        for (int k = 0; k < list.getAdapter().getCount(); k++) {
            out.add(((SearchModel) list.getAdapter().getItem(k)).getNome());
        }
        return out;
    }

    @Test
    public void searchGuidesListTheirGuidesAndOpenTheirEstablishments() {
        TabsMainActivity tabs = login("maria", "senha123");
        tap(tabs.findViewById(R.id.action_2));
        SearchActivity search = waitForStart(SearchActivity.class);
        // The Foodstar picks must have exactly 3 guides and each of the other three lists at least
        // one, so all four lists are filled before the section taps below.
        waitFor("all guides", () -> guides(search, R.id.foodstarPicks).size() == 3 && guides(search, R.id.cuisineType).size() > 0
                && guides(search, R.id.occasion).size() > 0 && guides(search, R.id.neighborhood).size() > 0);
        assertEquals(Arrays.asList("Restaurantes", "Bares", "Comidinhas"), guides(search, R.id.foodstarPicks));
        // These lists were already filled during the wait above, so each section is asserted right
        // after its tap with no further wait.
        tap(search.findViewById(R.id.eatSection2));
        assertTrue(guides(search, R.id.cuisineType).containsAll(Arrays.asList("Italiana", "Japonesa")));
        tap(search.findViewById(R.id.eatSection3));
        assertTrue(guides(search, R.id.occasion).contains("Lanche rapido"));
        tap(search.findViewById(R.id.eatSection4));
        assertTrue(guides(search, R.id.neighborhood).contains("Vila Madalena"));

        tap(search.findViewById(R.id.eatSection1));
        // Row 1 is "Bares", going by the order asserted just above.
        tap(row(search.findViewById(R.id.foodstarPicks), 1));
        EstablishmentTypeActivity bares = waitForStart(EstablishmentTypeActivity.class);
        assertEquals("Bares", text(bares, R.id.titleText));
        ListView places = bares.findViewById(R.id.establishmentType);
        // Item 0 is read at once, so the bar list must already be filled when
        // EstablishmentTypeActivity starts.
        RestaurantModel first = (RestaurantModel) places.getAdapter().getItem(0);
        assertEquals("BAR", first.getTipoComida().getTipoEstabelecimento());
        // performItemClick returns true only when an item click listener handled the click.
        assertTrue(places.performItemClick(row(places, 0), 0, 0));
        Intent establishment = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EstablishmentActivity.class.getName(), establishment.getComponent().getClassName());
        assertEquals(first.getNome(), ((RestaurantModel) establishment.getParcelableExtra("establishment")).getNome());
    }

    /** Opens the people section of the search screen and searches as the user does (keyboard search key). */
    static ListView searchPeople(String text) {
        // Each call logs in again and opens a new search screen, so every test using this helper
        // starts from a fresh search.
        TabsMainActivity tabs = login("maria", "senha123");
        tap(tabs.findViewById(R.id.action_2));
        SearchActivity search = waitForStart(SearchActivity.class);
        tap(search.findViewById(R.id.eatSection5));
        EditText field = search.getSupportFragmentManager().findFragmentByTag("Pessoas").getView().findViewById(R.id.searchField);
        field.setText(text);
        // The search runs from the editor action with the search key, the same way it does when
        // the key is pressed on the keyboard.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView people = search.findViewById(R.id.people);
        // and the list of people maria follows, which the rows' buttons show
        waitFor("people found", () -> people.getAdapter().getCount() > 0 && people.getChildCount() > 0 && sent("BROADCAST_FOLLOWING") > 0);
        return people;
    }

    /** The follow button of the first row on screen. */
    static TextView followButton(ListView people) {
        // getChildAt(0) is the first visible row, which matches adapter position 0 only while the
        // list is not scrolled.
        return people.getChildAt(0).findViewById(R.id.goodPhotoPostImg);
    }

    @Test
    public void searchPeopleFindsUsersToFollowAndOpensTheirProfile() {
        ListView people = searchPeople("bru");
        assertEquals(1, people.getAdapter().getCount());
        assertEquals("bruno", ((UserModel) people.getAdapter().getItem(0)).getLogin());
        assertEquals("Seguir", followButton(people).getText().toString());
        tap(followButton(people));
        // The label changes straight after the tap, before the server is asked; the wait below
        // then checks the server side.
        assertEquals("Seguindo", followButton(people).getText().toString());
        // The session id from shared preferences goes in the URL path, so the public profile query
        // runs as maria and reports whether she follows bruno.
        String session = new UserManager(RuntimeEnvironment.getApplication()).getJSessionIdOnSharedPreferences();
        waitFor("bruno followed on the server", () -> post("/rest/cliente.Usuario/consultarPublico;jsessionid=" + session, "login", "bruno")
                .contains("\"usuarioLogadoSeguindo\":true"));

        tap(people.getChildAt(0));
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("bruno", ((UserModel) profile.getParcelableExtra("user")).getLogin());
    }

    @Test
    public void followThatTheServerRefusesIsRolledBack() {
        ListView people = searchPeople("bru");
        // bruno changes his login after maria's search, so following "bruno" fails
        ask("bruno", "senha123", "/rest/cliente.Usuario/trocarLoginSemSenha", "login", "brunoc");

        tap(followButton(people));
        // sent counts the broadcasts of this action; once the failure broadcast has been sent, the
        // button must show Seguir again.
        waitFor("the refusal", () -> sent("BROADCAST_FAILFOLLOW") > 0);
        assertEquals("the follow is rolled back", "Seguir", followButton(people).getText().toString());
    }
}

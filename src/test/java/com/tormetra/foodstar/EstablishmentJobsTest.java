package com.tormetra.foodstar;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.tormetra.foodstar.Model.MenuItemModel;
import com.tormetra.foodstar.Model.UserModel;
import com.tormetra.foodstar.ViewController.Activities.EstablishmentActivity;
import com.tormetra.foodstar.ViewController.Activities.EstablishmentMenuActivity;
import com.tormetra.foodstar.ViewController.Activities.PostActivity;
import com.tormetra.foodstar.ViewController.Activities.ProfileActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EstablishmentJobsTest extends AppTest {

    /** Every text shown under the view, depth first. */
    private static String texts(View view) {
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

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue("nothing started", intent != null);
        return intent;
    }

    private static EstablishmentActivity openEstablishment(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EstablishmentActivity.class);
        intent.putExtra("establishmentId", id);
        return open(EstablishmentActivity.class, intent);
    }

    @Test
    public void j18EstablishmentPageShowsServerDataTabsKingAndCalls() {
        login("maria", "senha123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        EstablishmentActivity page = openEstablishment(101);

        // Header and info tab from obterDadosCompletosEstabelecimento.
        waitFor("header", () -> text(page, R.id.establishmentName).equals("Cantina Bella Nonna"));
        assertEquals("(11) 3101-0101", text(page, R.id.establishmentContact));
        assertEquals("Rua Treze de Maio, 100 - Bela Vista", text(page, R.id.establishmentAddressInfo));

        // Photos tab: the place's photos; a photo opens its post.
        click(page, R.id.establishmentTabPhotos);
        GridView grid = page.findViewById(R.id.establishmentGridView);
        waitFor("photos", () -> grid.getAdapter().getCount() > 0);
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
        List<Marker> markers = new ArrayList<>();
        ((MapView) page.findViewById(R.id.establishmentMapView)).getMapAsync(map -> markers.addAll(map.getMarkers()));
        waitFor("marker", () -> !markers.isEmpty());
        assertEquals("Cantina Bella Nonna", markers.get(0).getTitle());

        // King: the popup names the king and opens his profile.
        click(page, R.id.establishmentButtonOwner);
        assertEquals(View.VISIBLE, page.findViewById(R.id.establishmentKingContainer).getVisibility());
        waitFor("king", () -> text(page, R.id.establishmentKingName).startsWith("Rei do Cantina Bella Nonna: "));
        String king = text(page, R.id.establishmentKingName).substring("Rei do Cantina Bella Nonna: ".length());
        click(page, R.id.establishmentKingName);
        Intent profile = nextStarted(page);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(king, ((UserModel) profile.getParcelableExtra("user")).getLogin());

        // Call: asks for the phone permission, then dials the place.
        click(page, R.id.establishmentButtonCall);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        page.onRequestPermissionsResult(shadowOf(page).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = nextStarted(page);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:(11) 3101-0101", call.getData().toString());
    }

    @Test
    public void j19RecommendAndFollowToggleTheStateOnTheServer() {
        login("maria", "senha123");
        EstablishmentActivity page = openEstablishment(101);
        waitFor("server state", () -> text(page, R.id.establishmentName).equals("Cantina Bella Nonna")
                && text(page, R.id.establishmentFollow).equals("Recomendo") && text(page, R.id.establishmentSeguir).equals("Seguindo"));

        click(page, R.id.establishmentFollow);
        click(page, R.id.establishmentSeguir);
        waitFor("toggled", () -> text(page, R.id.establishmentFollow).equals("Recomendar")
                && text(page, R.id.establishmentSeguir).equals("Seguir"));

        EstablishmentActivity again = openEstablishment(101);
        waitFor("stored state", () -> text(again, R.id.establishmentName).equals("Cantina Bella Nonna"));
        assertEquals("Recomendar", text(again, R.id.establishmentFollow));
        assertEquals("Seguir", text(again, R.id.establishmentSeguir));
    }

    /** The dishes the menu lists now, by title. */
    private static List<MenuItemModel> dishes(ListView list) {
        List<MenuItemModel> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof MenuItemModel) {
                out.add((MenuItemModel) list.getAdapter().getItem(i));
            }
        }
        return out;
    }

    private static EstablishmentMenuActivity openMenu() {
        EstablishmentActivity page = openEstablishment(101);
        waitFor("header", () -> text(page, R.id.establishmentName).equals("Cantina Bella Nonna"));
        click(page, R.id.establishmentButtonMenu);
        EstablishmentMenuActivity menu = waitForStart(EstablishmentMenuActivity.class);
        ListView list = menu.findViewById(R.id.dishesPerEstablishmentListView);
        waitFor("dishes", () -> !dishes(list).isEmpty());
        return menu;
    }

    @Test
    public void j20MenuShowsCategoriesAndDishesMarksThemAndOpensTheirPosts() {
        login("maria", "senha123");
        EstablishmentMenuActivity menu = openMenu();
        ListView list = menu.findViewById(R.id.dishesPerEstablishmentListView);
        RecyclerView tabs = menu.findViewById(R.id.iconRecyclerView);

        // Destaques first, then the categories that have dishes.
        waitFor("tabs", () -> tabs.getChildCount() == 4);
        assertEquals("Destaques\nEntradas\nPratos principais\nSobremesas\n", texts(tabs));
        assertEquals("Spaghetti Carbonara", dishes(list).get(0).getTituloWTE());
        assertEquals(1, dishes(list).size());

        tabs.getChildAt(2).performClick();
        for (MenuItemModel d : dishes(list)) System.err.println("DBG " + d.getTituloWTE() + " / " + d.getCategoria());
        List<String> titles = new ArrayList<>();
        for (MenuItemModel dish : dishes(list)) {
            titles.add(dish.getTituloWTE());
        }
        assertEquals(java.util.Arrays.asList("Spaghetti Carbonara", "Lasanha da Nonna"), titles);

        // Quero on the lasagna: the row's mark follows the server's answer.
        View row = list.getAdapter().getView(1, null, list);
        assertTrue(row.findViewById(R.id.dishWanted).performClick());
        waitFor("mark", () -> dishes(list).get(1).isQuero());

        // The row opens the dish's post.
        list.getAdapter().getView(1, null, list).performClick();
        Intent post = nextStarted(menu);
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(1003L, post.getLongExtra("codigoItemMenu", 0));

        // The mark is stored on the server: a new menu shows it.
        EstablishmentMenuActivity again = openMenu();
        RecyclerView tabsAgain = again.findViewById(R.id.iconRecyclerView);
        waitFor("tabs", () -> tabsAgain.getChildCount() == 4);
        tabsAgain.getChildAt(2).performClick();
        assertTrue(dishes(again.findViewById(R.id.dishesPerEstablishmentListView)).get(1).isQuero());
    }
}

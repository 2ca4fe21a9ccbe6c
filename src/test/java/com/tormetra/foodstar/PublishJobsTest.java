/*
 * Drives the app's publishing flows end to end under Robolectric: the tests log in, open the
 * screens the app starts, feed camera results made of generated JPEGs, and check that uploads land
 * in a temporary folder named by the "s3.upload.dir" system property. Helpers keep the controllers
 * of every screen a test built, so next() can destroy screens that finished and backHome() can
 * close all screens above the main tabs. Screens started for a result are run through
 * runForResult() or answered directly by takePhoto(). Each test then reads lists, grids and
 * dialogs to check what the app shows and stores.
 */
package com.tormetra.foodstar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.HomeFeedAdapter;
import com.tormetra.foodstar.Model.FeedModel;
import com.tormetra.foodstar.Model.PostLivreModel;
import com.tormetra.foodstar.Model.PostModel;
import com.tormetra.foodstar.ViewController.Activities.CaptureImage;
import com.tormetra.foodstar.ViewController.Activities.ConfirmFreePostActivity;
import com.tormetra.foodstar.ViewController.Activities.EditItemActivity;
import com.tormetra.foodstar.ViewController.Activities.EditMenuActivity;
import com.tormetra.foodstar.ViewController.Activities.LoginActivity;
import com.tormetra.foodstar.ViewController.Activities.PickersPublishPictureActivity;
import com.tormetra.foodstar.ViewController.Activities.PostActivity;
import com.tormetra.foodstar.ViewController.Activities.PublishPictureActivity;
import com.tormetra.foodstar.ViewController.Activities.TabsMainActivity;
import com.tormetra.foodstar.ViewController.Fragments.Main.MainProfileFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publish a dish photo, change the profile photo, the owner's menu and free posts. */
public class PublishJobsTest extends AppTest {

    /**
     * A fresh folder for each test, deleted afterwards, holds both the generated photos and the
     * upload root, so no test sees another test's uploads.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Root that uploaded() walks and uploaded(address) resolves into; set anew before each test.
     */
    private File uploads;

    /**
     * Runs before each test: points the upload property at a new "s3" folder and registers one
     * back-facing camera at index 0 with ShadowCamera, so camera code sees a camera to open.
     */
    @Before
    public void cameraAndUploads() throws Exception {
        uploads = tmp.newFolder("s3");
        // The tests expect uploaded files under this path, so it must be set before any screen
        // publishes.
        System.setProperty("s3.upload.dir", uploads.getPath());
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    @After
    public void clearUploads() {
        // System properties are JVM-wide, so the property is cleared to keep it out of later tests
        // in the same run.
        System.clearProperty("s3.upload.dir");
    }

    /** Logs in as login() does, keeping the main tabs' controller so they can be covered and brought back. */
    private ActivityController<TabsMainActivity> home(String user, String password) {
        LoginActivity login = loginScreen();
        type(login, R.id.login_login_edt, user);
        type(login, R.id.login_senha_edt, password);
        login.entrar(null);
        // The intent the login screen started is used to build the tabs, so they see the same
        // extras the app sent.
        Intent started = next(TabsMainActivity.class);
        return Robolectric.buildActivity(TabsMainActivity.class, started).setup();
    }

    /**
     * Photos taken so far in this test; takePhoto() shifts one pixel's colour by it, so each
     * JPEG's bytes differ.
     */
    private int photos;
    /**
     * Controllers built by started(), in creation order. Entries are never removed; the
     * isDestroyed checks in next() and backHome() skip screens already torn down.
     */
    private final List<ActivityController<?>> screens = new java.util.ArrayList<>();

    /** Waits for the app to start an activity of the given class, then creates and shows it. */
    private <T extends Activity> T started(Class<T> type) {
        // next() closes finished screens first, so their teardown runs before the new screen is
        // created, as it would on a device.
        ActivityController<T> screen = Robolectric.buildActivity(type, next(type)).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Waits for the app to start an activity of the given class and returns its intent; screens that finished meanwhile close. */
    private Intent next(Class<? extends Activity> type) {
        for (ActivityController<?> screen : screens) {
            // Only screens that called finish() and are not yet destroyed are torn down; the
            // second check keeps a screen from being destroyed twice.
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        return startedIntent(type);
    }

    /** The app brings back the main tabs (singleTask): the screens above close, the tabs get the intent and show again. */
    private Intent backHome(ActivityController<TabsMainActivity> home) {
        // Calling next() first lets finished screens close through the normal path before the rest
        // are forced down.
        Intent intent = next(TabsMainActivity.class);
        // singleTask: the screens above the main tabs close
        for (ActivityController<?> screen : screens) {
            // Unlike next(), this closes every live screen, finishing or not.
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        // newIntent delivers the intent to the tabs, then restart and resume bring them from
        // stopped back to the foreground; the tabs must therefore have been stopped by the caller,
        // as the tests do with pause().stop().
        home.newIntent(intent).restart().resume();
        return intent;
    }

    /** The screen the caller started for a result, checked to be of the given class. */
    private static ShadowActivity.IntentForResult forResult(Activity caller, Class<? extends Activity> type) {
        // Each call takes the next pending request from the caller's shadow; null means nothing
        // was started for a result, which fails the assertion.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        return request;
    }

    /** Runs the screen the caller started for a result, lets the user act on it, and hands its result back. */
    private static <T extends Activity> void runForResult(Activity caller, Class<T> type, java.util.function.Consumer<T> user) {
        ShadowActivity.IntentForResult request = forResult(caller, type);
        // The screen is built with the request's own intent, so it sees the extras the caller put
        // in.
        ActivityController<T> controller = Robolectric.buildActivity(type, request.intent).setup();
        T screen = controller.get();
        user.accept(screen);
        // The user's action must finish the screen; otherwise no result is handed back.
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        // receiveResult matches the request intent to its request code and calls the caller's
        // onActivityResult with the screen's code and data.
        shadowOf(caller).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Runs main-looper tasks the result handling posted, so their effects are visible on
        // return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera screen the caller opened returns a small JPEG file (as the caller resumes); its bytes are returned. */
    private byte[] takePhoto(Activity caller) throws Exception {
        // The camera screen is never built; its result is delivered to the caller directly.
        ShadowActivity.IntentForResult request = forResult(caller, CaptureImage.class);
        File photo = tmp.newFile();
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        // The first photo gets 0xC0392B at pixel (10,10), the second 0xC0393B, and so on.
        image.setRGB(10, 10, 0xC0392B + 0x10 * photos++);
        ImageIO.write(image, "jpg", photo);
        // RESULT_OK with a file Uri as the data is what the caller receives as the taken picture.
        shadowOf(caller).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The bytes are read after writing, so they are exactly what an upload of this file must
        // contain.
        return Files.readAllBytes(photo.toPath());
    }

    /** Taps the row of a list that shows the text, as the user does. */
    private static void tapRow(ListView list, String text) {
        // Polls until the row exists, since the list may be filled after the screen appears.
        waitFor("a row \"" + text + "\"", () -> findRow(list, text) != null);
        View view = findRow(list, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        tap(view);
    }

    private static View findRow(ListView list, String text) {
        // A missing adapter yields null, so waitFor keeps polling instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Searches each position's row view; the first position with a match wins.
            View found = findText(row(list, i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static View findText(View view, String text) {
        // Depth-first search for a TextView whose whole text equals the given text; partial
        // matches do not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps a choice on the publish screen and picks the row in the picker it opens. */
    private static void pick(Activity publish, int choice, String row) {
        // The choice opens the picker for a result, which runForResult then runs and answers.
        click(publish, choice);
        runForResult(publish, PickersPublishPictureActivity.class,
                picker -> tapRow(picker.findViewById(R.id.pickerPublishPictureListView), row));
    }

    /** The uploaded file an S3 address names. */
    private File uploaded(String address) {
        assertTrue(address, address.startsWith("https://s3.amazonaws.com/"));
        return new File(uploads, address.substring("https://s3.amazonaws.com/".length()));
    }

    private List<File> uploaded() throws Exception {
        // Walks subfolders too and closes the stream on return; only regular files are kept.
        try (Stream<java.nio.file.Path> files = Files.walk(uploads.toPath())) {
            return files.filter(Files::isRegularFile).map(java.nio.file.Path::toFile).collect(Collectors.toList());
        }
    }

    @Test
    public void publishDishPhoto() throws Exception {
        ActivityController<TabsMainActivity> home = home("maria", "senha123");
        click(home.get(), R.id.tab_camera);
        PublishPictureActivity publish = started(PublishPictureActivity.class);
        // Stopped because the publish screen now covers the tabs; backHome() later restarts them.
        home.pause().stop();
        byte[] jpeg = takePhoto(publish);
        // Comparing the latest dialog before and after the tap proves that no progress dialog was
        // opened.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        click(publish, R.id.publishPicturebtn); // no dish yet: nothing starts and no spinner comes up
        assertSame(before, ShadowDialog.getLatestDialog());
        pick(publish, R.id.escolherCidadeBtn, "São Paulo");
        pick(publish, R.id.escolherTipoBtn, "Restaurantes");
        assertEquals("Restaurantes", text(publish, R.id.escolherTipoBtn));
        click(publish, R.id.escolherEstabelecimentoContainer);
        runForResult(publish, PickersPublishPictureActivity.class, picker -> {
            ListView places = picker.findViewById(R.id.pickerPublishPictureListView);
            tapRow(places, "Cantina Bella Nonna");
            // Three places are expected, so the list holds only the restaurants of the chosen
            // city.
            assertEquals(3, places.getAdapter().getCount()); // São Paulo's restaurants only
        });
        pick(publish, R.id.escolherCategoriaContainer, "Pratos principais");
        pick(publish, R.id.escolherItemContainer, "Lasanha da Nonna");
        click(publish, R.id.publishPicturebtn);

        // After publishing, the app returns to the main tabs and the publish screen finishes.
        backHome(home);
        assertTrue(publish.isFinishing());
        assertEquals(1, uploaded().size());
        assertArrayEquals(jpeg, Files.readAllBytes(uploaded().get(0).toPath()));
        // The newest feed entry must refer to the dish picked above, menu item 1003.
        assertEquals(1003, feedTop(home.get()).getItemMenu().getCodigo());
        home.get().findViewById(R.id.tab_profile).performClick();
        Fragment posted = profileGrid(home.get());
        StickyListHeadersListView grid = posted.getView().findViewById(R.id.profileGridView);
        waitFor("the photo grid", () -> grid.getAdapter().getCount() > 0 && grid.getAdapter().getView(0, null, grid).findViewById(R.id.img1) != null);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.img1).performClick();
        // Tapping the grid cell starts the post screen, whose "foto" extra carries the post shown.
        PostModel shown = next(PostActivity.class).getParcelableExtra("foto");
        assertEquals(1003, shown.getCodigoItemMenu());
        // A second user logging in sees the same photo on top of the feed.
        assertEquals(1003, feedTop(login("joao", "senha123")).getItemMenu().getCodigo());
    }

    /** The newest entry of the home feed, once it holds a photo published in this test (new ids are above the seed's). */
    private static FeedModel feedTop(TabsMainActivity tabs) {
        StickyListHeadersListView feed = tabs.findViewById(R.id.homeListView);
        // Waits until the top entry's id is at least 10000, so a seeded entry cannot satisfy the
        // check.
        waitFor("the new photo on top of the feed", () -> feed.getAdapter().getCount() > 0
                && ((HomeFeedAdapter) feed.getAdapter()).getItem(0).getCodigo() >= 10000);
        return ((HomeFeedAdapter) feed.getAdapter()).getItem(0);
    }

    /** The profile tab's photo grid fragment (posted photos, with the header). */
    private static Fragment profileGrid(TabsMainActivity tabs) {
        Fragment profile = tabs.getSupportFragmentManager().findFragmentByTag("Profile");
        // Waits for four child fragments with the first one's view created; that first fragment is
        // the one returned.
        waitFor("the profile", () -> profile.getChildFragmentManager().getFragments().size() == 4
                && profile.getChildFragmentManager().getFragments().get(0).getView() != null);
        return profile.getChildFragmentManager().getFragments().get(0);
    }

    @Test
    public void cancellingTheCameraReturnsHome() {
        TabsMainActivity tabs = login("maria", "senha123");
        click(tabs, R.id.tab_camera);
        PublishPictureActivity publish = started(PublishPictureActivity.class);
        // Cancelling the camera finishes it; the publish screen then asks for the main tabs with
        // "goHome" set and finishes.
        runForResult(publish, CaptureImage.class, camera -> click(camera, R.id.captureImageCancelBtn));
        assertTrue(next(TabsMainActivity.class).getBooleanExtra("goHome", false));
        assertTrue(publish.isFinishing());
    }

    @Test
    public void changeProfilePhoto() throws Exception {
        // The field is static, so it is reset to keep a value left by an earlier test from
        // satisfying the wait below.
        MainProfileFragment.user = null;
        ActivityController<TabsMainActivity> home = home("maria", "senha123");
        click(home.get(), R.id.tab_profile);
        Fragment posted = profileGrid(home.get());
        waitFor("the header", () -> MainProfileFragment.user != null);
        // performClick returns true only when a click listener is attached.
        assertTrue(posted.getView().findViewById(R.id.profilePhoto).performClick());
        // The tabs leave the foreground while the camera is open and restart before the result
        // arrives, so the result is delivered before they resume.
        home.pause().stop().restart();
        byte[] jpeg = takePhoto(home.get());
        home.resume();
        // Waits until the avatar's high-resolution URL points to S3, which the upload sets.
        waitFor("the new avatar", () -> MainProfileFragment.user.getAvatar().getHighResUrl().contains("s3.amazonaws.com"));
        assertEquals(1, uploaded().size());
        assertArrayEquals(jpeg, Files.readAllBytes(uploaded().get(0).toPath()));
        assertTrue(MainProfileFragment.user.getAvatar().getHighResUrl().endsWith("/" + uploaded().get(0).getName()));
    }

    /** The owner's menu the app opened, once its categories, dishes and free posts (the owner has some) are loaded. */
    private EditMenuActivity openedMenu() {
        EditMenuActivity menu = started(EditMenuActivity.class);
        ListView freePosts = menu.findViewById(R.id.freePostsListView);
        // Ready when the loader is gone and the free posts list has at least one row beyond its
        // headers.
        waitFor("the menu", () -> menu.findViewById(R.id.loaderEditMenu).getVisibility() == View.GONE
                && freePosts.getAdapter().getCount() > freePosts.getHeaderViewsCount());
        return menu;
    }

    /** Taps the category tab with the title in the owner's menu. */
    private static void tapTab(EditMenuActivity menu, String title) {
        RecyclerView tabs = menu.findViewById(R.id.iconRecyclerView);
        for (int i = 0; i < tabs.getAdapter().getItemCount(); i++) {
            // Builds and binds a holder for each position itself instead of reading laid-out
            // children, so every tab can be searched.
            RecyclerView.ViewHolder tab = tabs.getAdapter().createViewHolder(tabs, tabs.getAdapter().getItemViewType(i));
            tabs.getAdapter().bindViewHolder(tab, i);
            View name = findText(tab.itemView, title);
            if (name != null) {
                while (!name.hasOnClickListeners()) name = (View) name.getParent();
                assertTrue(name.performClick());
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** The dishes the owner's menu lists, as "name price". */
    private static List<String> rows(ListView list) {
        List<String> rows = new java.util.ArrayList<>();
        // Header rows are skipped; positions count from the first dish.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            rows.add((((TextView) row.findViewById(R.id.dishName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.dishPrice)).getText()).replace('\u00a0', ' '));
        }
        return rows;
    }

    @Test
    public void ownerEditsMenuItems() {
        // For this owner account, tab_camera opens the owner's menu; see ownerMenu().
        EditMenuActivity menu = ownerMenu(home("cantina", "senha123"));
        ListView dishes = menu.findViewById(R.id.dishesPerEstablishmentListView);
        tapTab(menu, "Pratos principais");
        // Seeded dishes show plain prices such as "58.00", while dishes saved in this test show
        // currency like "R$ 72,50".
        assertEquals(Arrays.asList("Spaghetti Carbonara 58.00", "Lasanha da Nonna 62.00"), rows(dishes));
        tapTab(menu, "Inativos");
        assertEquals(Arrays.asList("Risoto de Funghi 66.00"), rows(dishes));

        tapRow(dishes, "Risoto de Funghi");
        EditItemActivity edit = started(EditItemActivity.class);
        // A key typed after the formatted price is read into the cents.
        ((TextView) edit.findViewById(R.id.precoItem)).append("1");
        assertEquals("R$ 660,01", text(edit, R.id.precoItem).replace('\u00a0', ' '));
        // Typed digits are read as cents: "7250" becomes R$ 72,50, as the later assertion shows.
        type(edit, R.id.precoItem, "7250");
        ((Switch) edit.findViewById(R.id.statusItem)).setChecked(true);
        click(edit, R.id.EditarItemConfirmar);
        // Confirming returns to a newly started menu, which openedMenu() waits to load.
        menu = openedMenu();
        click(menu, R.id.buttonNovoItem);
        edit = started(EditItemActivity.class);
        // The title is typed in lower case; the list shows it as "Panna cotta", with only the
        // first letter upper case.
        type(edit, R.id.tituloItem, "panna cotta");
        Spinner categoria = edit.findViewById(R.id.categoriaItem);
        // getPosition returns -1 if "Sobremesas" is not among the spinner's entries.
        categoria.setSelection(((ArrayAdapter<String>) categoria.getAdapter()).getPosition("Sobremesas"));
        // "3100" is read as cents, giving R$ 31,00.
        type(edit, R.id.precoItem, "3100");
        ((Switch) edit.findViewById(R.id.statusItem)).setChecked(true);
        click(edit, R.id.EditarItemConfirmar);

        menu = openedMenu();
        dishes = menu.findViewById(R.id.dishesPerEstablishmentListView);
        tapTab(menu, "Pratos principais");
        assertEquals(Arrays.asList("Spaghetti Carbonara 58.00", "Lasanha da Nonna 62.00", "Risoto de funghi R$ 72,50"), rows(dishes));
        tapTab(menu, "Sobremesas");
        assertEquals(Arrays.asList("Tiramisu 28.00", "Panna cotta R$ 31,00"), rows(dishes));
    }

    /** The owner taps tab 2 on the main tabs, which the menu then covers. */
    private EditMenuActivity ownerMenu(ActivityController<TabsMainActivity> home) {
        click(home.get(), R.id.tab_camera);
        EditMenuActivity menu = openedMenu();
        // Stopped because the menu now covers the tabs, as backHome() requires.
        home.pause().stop();
        return menu;
    }

    /** The free posts' texts, as the owner's menu lists them. */
    private static List<String> freePosts(EditMenuActivity menu) {
        ListView list = menu.findViewById(R.id.freePostsListView);
        List<String> texts = new java.util.ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            texts.add(text(row(list, i), R.id.postLivreTexto));
        }
        return texts;
    }

    /** The position of the free post with the text in the owner's menu list. */
    private static int freePost(ListView list, String text) {
        // indexOf gives -1 for a missing text, which puts the position one below the first post
        // and fails the check; with one header and the text at index 0 the position is 1.
        int position = list.getHeaderViewsCount() + freePosts((EditMenuActivity) list.getContext()).indexOf(text);
        assertTrue("no free post " + text, position >= list.getHeaderViewsCount());
        return position;
    }

    @Test
    public void ownerManagesFreePosts() throws Exception {
        ActivityController<TabsMainActivity> home = home("cantina", "senha123");
        EditMenuActivity menu = ownerMenu(home);
        String seeded = "Nova carta de vinhos toscanos a partir desta semana.";
        assertEquals(Arrays.asList(seeded), freePosts(menu));

        ListView news = menu.findViewById(R.id.freePostsListView);
        // Row 0 is the header that holds the button for a new free post.
        assertTrue(row(news, 0).findViewById(R.id.buttonNovoItem).performClick());
        ConfirmFreePostActivity confirm = started(ConfirmFreePostActivity.class);
        // The confirm screen asks for a photo as soon as it opens, so takePhoto() is called
        // without a tap first.
        byte[] jpeg = takePhoto(confirm);
        type(confirm, R.id.edtTxtPostLivre, "Rodizio de massas na quinta");
        click(confirm, R.id.publishPicturebtn);
        // Publishing sends the app back to the main tabs.
        backHome(home);
        assertArrayEquals(jpeg, Files.readAllBytes(uploaded().get(0).toPath()));
        menu = ownerMenu(home);
        // The new post is listed before the seeded one.
        assertEquals(Arrays.asList("Rodizio de massas na quinta", seeded), freePosts(menu));

        ListView list = menu.findViewById(R.id.freePostsListView);
        assertTrue(row(list, freePost(list, "Rodizio de massas na quinta")).findViewById(R.id.postLivreEditar).performClick());
        confirm = started(ConfirmFreePostActivity.class);
        // When editing, the camera is opened only by tapping the photo area.
        click(confirm, R.id.containerPostLivrePhoto);
        byte[] newJpeg = takePhoto(confirm);
        type(confirm, R.id.edtTxtPostLivre, "Rodizio de massas na sexta");
        click(confirm, R.id.publishPicturebtn);
        backHome(home);
        menu = ownerMenu(home);
        assertEquals(Arrays.asList("Rodizio de massas na sexta", seeded), freePosts(menu));
        ListView edited = menu.findViewById(R.id.freePostsListView);
        int row = freePost(edited, "Rodizio de massas na sexta");
        // A ListView with headers wraps its adapter, so getItem takes the same header-inclusive
        // position as the rows.
        String picture = ((PostLivreModel) edited.getAdapter().getItem(row)).getImagem().getMediumResUrl();
        // The edited post's medium-resolution URL names the file holding the second photo's bytes.
        assertArrayEquals(newJpeg, Files.readAllBytes(uploaded(picture).toPath()));

        assertTrue(row(edited, row).findViewById(R.id.postLivreOptions).performClick());
        // The options button opens a list dialog; its first choice, followed by the positive
        // button, removes the post, as the last assertion checks.
        ListView choices = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The app returns to the tabs with "shouldRefresh" set after the change.
        assertTrue(backHome(home).getBooleanExtra("shouldRefresh", false));
        assertEquals(Arrays.asList(seeded), freePosts(ownerMenu(home)));
    }
}

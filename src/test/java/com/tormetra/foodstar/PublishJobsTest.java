package com.tormetra.foodstar;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.HomeFeedAdapter;
import com.tormetra.foodstar.Model.FeedModel;
import com.tormetra.foodstar.Model.PostModel;
import com.tormetra.foodstar.ViewController.Activities.PostActivity;
import com.tormetra.foodstar.ViewController.Fragments.Main.MainProfileFragment;
import com.tormetra.foodstar.ViewController.Activities.CaptureImage;
import com.tormetra.foodstar.ViewController.Activities.EditItemActivity;
import com.tormetra.foodstar.ViewController.Activities.EditMenuActivity;
import com.tormetra.foodstar.ViewController.Activities.LoginActivity;
import com.tormetra.foodstar.ViewController.Activities.PickersPublishPictureActivity;
import com.tormetra.foodstar.ViewController.Activities.PublishPictureActivity;
import com.tormetra.foodstar.ViewController.Activities.TabsMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12: publish a dish photo (J23), change the profile photo (J24), the owner's menu and free posts (J39). */
public class PublishJobsTest extends AppTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File uploads;

    @Before
    public void cameraAndUploads() throws Exception {
        uploads = tmp.newFolder("s3");
        System.setProperty("s3.upload.dir", uploads.getPath());
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    @After
    public void clearUploads() {
        System.clearProperty("s3.upload.dir");
    }

    /** Logs in as login() does, keeping the main tabs' controller so they can be covered and brought back. */
    private static ActivityController<TabsMainActivity> home(String user, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_login_edt, "@dev");
        login.entrar(null);
        type(login, R.id.login_login_edt, user);
        type(login, R.id.login_senha_edt, password);
        login.entrar(null);
        Intent started = next(TabsMainActivity.class);
        return Robolectric.buildActivity(TabsMainActivity.class, started).setup();
    }

    /** Waits for the app to start an activity of the given class and returns its intent. */
    private static Intent next(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName() + " to start", () -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The screen the caller started for a result, checked to be of the given class. */
    private static ShadowActivity.IntentForResult forResult(Activity caller, Class<? extends Activity> type) {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        return request;
    }

    /** Runs the screen the caller started for a result, lets the user act on it, and hands its result back. */
    private static <T extends Activity> void runForResult(Activity caller, Class<T> type, java.util.function.Consumer<T> user) {
        ShadowActivity.IntentForResult request = forResult(caller, type);
        T screen = open(type, request.intent);
        user.accept(screen);
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera screen the caller opened returns a small JPEG file (as the caller resumes); its bytes are returned. */
    private byte[] takePhoto(Activity caller) throws Exception {
        ShadowActivity.IntentForResult request = forResult(caller, CaptureImage.class);
        File photo = tmp.newFile();
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xC0392B);
        ImageIO.write(image, "jpg", photo);
        shadowOf(caller).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return Files.readAllBytes(photo.toPath());
    }

    /** Taps the row of a list that shows the text, as the user does. */
    private static void tapRow(ListView list, String text) {
        waitFor("a row \"" + text + "\"", () -> findRow(list, text) != null);
        View view = findRow(list, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findRow(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View found = findText(list.getAdapter().getView(i, null, list), text);
            if (found != null) return found;
        }
        return null;
    }

    private static View findText(View view, String text) {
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
        click(publish, choice);
        runForResult(publish, PickersPublishPictureActivity.class,
                picker -> tapRow(picker.findViewById(R.id.pickerPublishPictureListView), row));
    }

    private List<File> uploaded() throws Exception {
        try (Stream<java.nio.file.Path> files = Files.walk(uploads.toPath())) {
            return files.filter(Files::isRegularFile).map(java.nio.file.Path::toFile).collect(Collectors.toList());
        }
    }

    @Test
    public void publishDishPhoto() throws Exception {
        ActivityController<TabsMainActivity> home = home("maria", "senha123");
        click(home.get(), R.id.tab_camera);
        PublishPictureActivity publish = open(PublishPictureActivity.class, next(PublishPictureActivity.class));
        home.pause().stop();
        byte[] jpeg = takePhoto(publish);
        pick(publish, R.id.escolherEstabelecimentoContainer, "Cantina Bella Nonna");
        pick(publish, R.id.escolherCategoriaContainer, "Pratos principais");
        pick(publish, R.id.escolherItemContainer, "Lasanha da Nonna");
        click(publish, R.id.publishPicturebtn);

        Intent back = next(TabsMainActivity.class);
        assertTrue(publish.isFinishing());
        assertEquals(1, uploaded().size());
        assertArrayEquals(jpeg, Files.readAllBytes(uploaded().get(0).toPath()));
        home.newIntent(back).restart().resume();
        assertEquals(1003, feedTop(home.get()).getItemMenu().getCodigo());
        home.get().findViewById(R.id.tab_profile).performClick();
        Fragment posted = profileGrid(home.get());
        StickyListHeadersListView grid = posted.getView().findViewById(R.id.profileGridView);
        waitFor("the photo grid", () -> grid.getAdapter().getCount() > 0 && grid.getAdapter().getView(0, null, grid).findViewById(R.id.img1) != null);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.img1).performClick();
        PostModel shown = next(PostActivity.class).getParcelableExtra("foto");
        assertEquals(1003, shown.getCodigoItemMenu());
        assertEquals(1003, feedTop(login("joao", "senha123")).getItemMenu().getCodigo());
    }

    /** The newest entry of the home feed, once it holds a photo published in this test (new ids are above the seed's). */
    private static FeedModel feedTop(TabsMainActivity tabs) {
        StickyListHeadersListView feed = tabs.findViewById(R.id.homeListView);
        waitFor("the new photo on top of the feed", () -> feed.getAdapter().getCount() > 0
                && ((HomeFeedAdapter) feed.getAdapter()).getItem(0).getCodigo() >= 10000);
        return ((HomeFeedAdapter) feed.getAdapter()).getItem(0);
    }

    /** The profile tab's photo grid fragment (posted photos, with the header). */
    private static Fragment profileGrid(TabsMainActivity tabs) {
        Fragment profile = tabs.getSupportFragmentManager().findFragmentByTag("Profile");
        waitFor("the profile", () -> profile.getChildFragmentManager().getFragments().size() == 4
                && profile.getChildFragmentManager().getFragments().get(0).getView() != null);
        return profile.getChildFragmentManager().getFragments().get(0);
    }

    @Test
    public void cancellingTheCameraReturnsHome() {
        TabsMainActivity tabs = login("maria", "senha123");
        click(tabs, R.id.tab_camera);
        PublishPictureActivity publish = open(PublishPictureActivity.class, next(PublishPictureActivity.class));
        runForResult(publish, CaptureImage.class, camera -> click(camera, R.id.captureImageCancelBtn));
        assertTrue(next(TabsMainActivity.class).getBooleanExtra("goHome", false));
        assertTrue(publish.isFinishing());
    }

    @Test
    public void changeProfilePhoto() throws Exception {
        ActivityController<TabsMainActivity> home = home("maria", "senha123");
        click(home.get(), R.id.tab_profile);
        Fragment posted = profileGrid(home.get());
        waitFor("the header", () -> MainProfileFragment.user != null);
        assertTrue(posted.getView().findViewById(R.id.profilePhoto).performClick());
        home.pause().stop().restart();
        byte[] jpeg = takePhoto(home.get());
        home.resume();
        waitFor("the new avatar", () -> MainProfileFragment.user.getAvatar().getHighResUrl().contains("s3.amazonaws.com"));
        assertEquals(1, uploaded().size());
        assertArrayEquals(jpeg, Files.readAllBytes(uploaded().get(0).toPath()));
        assertTrue(MainProfileFragment.user.getAvatar().getHighResUrl().endsWith("/" + uploaded().get(0).getName()));
    }

    /** Taps the category tab with the title in the owner's menu. */
    private static void tapTab(EditMenuActivity menu, String title) {
        RecyclerView tabs = menu.findViewById(R.id.iconRecyclerView);
        waitFor("the menu", () -> menu.findViewById(R.id.loaderEditMenu).getVisibility() == View.GONE);
        for (int i = 0; i < tabs.getAdapter().getItemCount(); i++) {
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

    private static List<String> rows(ListView list) {
        List<String> names = new java.util.ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.dishName)).getText().toString());
        }
        return names;
    }

    @Test
    public void ownerEditsMenuItems() {
        TabsMainActivity tabs = login("cantina", "senha123");
        click(tabs, R.id.tab_camera);
        EditMenuActivity menu = open(EditMenuActivity.class, next(EditMenuActivity.class));
        ListView dishes = menu.findViewById(R.id.dishesPerEstablishmentListView);
        tapTab(menu, "Pratos principais");
        assertEquals(java.util.Arrays.asList("Spaghetti Carbonara", "Lasanha da Nonna"), rows(dishes));
        tapTab(menu, "Inativos");
        assertEquals(java.util.Arrays.asList("Risoto de Funghi"), rows(dishes));

        tapRow(dishes, "Risoto de Funghi");
        EditItemActivity edit = open(EditItemActivity.class, next(EditItemActivity.class));
        type(edit, R.id.precoItem, "7250");
        ((Switch) edit.findViewById(R.id.statusItem)).setChecked(true);
        click(edit, R.id.EditarItemConfirmar);
        menu = open(EditMenuActivity.class, next(EditMenuActivity.class));
        dishes = menu.findViewById(R.id.dishesPerEstablishmentListView);
        tapTab(menu, "Pratos principais");
        System.out.println("ROWS " + rows(dishes));

        click(menu, R.id.buttonNovoItem);
        edit = open(EditItemActivity.class, next(EditItemActivity.class));
        type(edit, R.id.tituloItem, "Nhoque ao sugo");
        type(edit, R.id.precoItem, "4900");
        System.out.println("SEL " + ((android.widget.Spinner) edit.findViewById(R.id.categoriaItem)).getSelectedItem() + " " + ((com.tormetra.foodstar.Model.CategoriaMenuModel) org.robolectric.util.ReflectionHelpers.getField(edit, "categoriaSelecionada")).getTitulo());
        click(edit, R.id.EditarItemConfirmar);
        menu = open(EditMenuActivity.class, next(EditMenuActivity.class));
        dishes = menu.findViewById(R.id.dishesPerEstablishmentListView);
        tapTab(menu, "Pratos principais");
        System.out.println("ROWS " + rows(dishes));
        tapTab(menu, "Entradas");
        System.out.println("ROWS " + rows(dishes));
        tapTab(menu, "Inativos");
        System.out.println("ROWS " + rows(dishes));
    }
}

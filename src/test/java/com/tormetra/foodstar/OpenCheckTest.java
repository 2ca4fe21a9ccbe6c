package com.tormetra.foodstar;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.ListView;

import com.tormetra.foodstar.Model.*;
import com.tormetra.foodstar.ViewController.Activities.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class OpenCheckTest extends AppTest {

    static Intent in(Class<?> c) { return new Intent(RuntimeEnvironment.getApplication(), c); }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) {
        try {
            Class<?> c = o.getClass();
            while (c != null) {
                try { Field f = c.getDeclaredField(name); f.setAccessible(true); return (T) f.get(o); }
                catch (NoSuchFieldException e) { c = c.getSuperclass(); }
            }
            throw new RuntimeException("no field " + name);
        } catch (IllegalAccessException e) { throw new RuntimeException(e); }
    }

    static <T extends Activity> T go(Class<T> c, Intent i) {
        T a = open(c, i);
        idle();
        return a;
    }

    static void idle() {
        long end = System.currentTimeMillis() + 1500;
        waitFor("idle", () -> System.currentTimeMillis() > end);
    }

    static RestaurantModel restaurant(long id) {
        EstablishmentActivity e = open(EstablishmentActivity.class, in(EstablishmentActivity.class).putExtra("establishmentId", id));
        waitFor("establishment", () -> e.restaurantModel != null && e.restaurantModel.getNome() != null);
        return e.restaurantModel;
    }

    static UserModel me(TabsMainActivity tabs) {
        com.tormetra.foodstar.ViewController.Fragments.Main.MainProfileFragment.user = null;
        click(tabs, R.id.tab_profile);
        waitFor("me", () -> com.tormetra.foodstar.ViewController.Fragments.Main.MainProfileFragment.user != null);
        idle();
        return com.tormetra.foodstar.ViewController.Fragments.Main.MainProfileFragment.user;
    }

    static UserModel user(String login) {
        ProfileActivity p = open(ProfileActivity.class, in(ProfileActivity.class).putExtra("username", login));
        waitFor("user", () -> get(p, "user") != null);
        return get(p, "user");
    }

    static ArrayList<MenuItemModel> items(RestaurantModel r) {
        EstablishmentMenuActivity m = open(EstablishmentMenuActivity.class, in(EstablishmentMenuActivity.class).putExtra("establishment", (Parcelable) r));
        waitFor("items", () -> get(m, "completeList") != null && !((List<?>) get(m, "completeList")).isEmpty());
        return get(m, "completeList");
    }

    static ArrayList<PostModel> posts(MenuItemModel item) {
        DishesGridActivity d = open(DishesGridActivity.class, in(DishesGridActivity.class)
                .putExtra("codigoItemMenuGrid", item.getCodigo()).putExtra("item", (Parcelable) item));
        waitFor("posts", () -> !((List<?>) get(d, "dishesList")).isEmpty());
        return get(d, "dishesList");
    }

    static MenuItemModel itemWithPosts(RestaurantModel r) {
        for (MenuItemModel m : items(r)) if (m.getCodigo() == 1002 || m.getId() == 1002) return m;
        return items(r).get(0);
    }

    TabsMainActivity maria() { return login("maria", "senha123"); }

    @Test public void splash() { go(SplashScreenActivity.class, in(SplashScreenActivity.class)); }
    @Test public void login() { go(LoginActivity.class, in(LoginActivity.class)); }
    @Test public void tabsMain() { maria(); go(TabsMainActivity.class, in(TabsMainActivity.class)); }
    @Test public void badges() { UserModel u = me(maria()); go(BadgesActivity.class, in(BadgesActivity.class).putExtra("id", u.getId()).putExtra("username", "maria")); }
    @Test public void badgesOther() { me(maria()); UserModel u = user("joao"); go(BadgesActivity.class, in(BadgesActivity.class).putExtra("id", u.getId()).putExtra("username", "joao")); }
    @Test public void configuration() { maria(); go(ConfigurationActivity.class, in(ConfigurationActivity.class)); }
    @Test public void dishes() { maria(); go(DishesActivity.class, in(DishesActivity.class).putExtra("info", new String[]{"1", "Massas", "Massas", "true"})); }
    @Test public void dishesGrid() { maria(); RestaurantModel r = restaurant(101); MenuItemModel i = itemWithPosts(r);
        go(DishesGridActivity.class, in(DishesGridActivity.class).putExtra("codigoItemMenuGrid", i.getCodigo()).putExtra("item", (Parcelable) i)); }
    @Test public void editCity() { maria(); go(EditCityActivity.class, in(EditCityActivity.class)); }
    @Test public void editProfile() { UserModel u = me(maria()); go(EditProfileActivity.class, in(EditProfileActivity.class).putExtra("user", (Parcelable) u)); }
    @Test public void editProfileFromConfig() { maria(); go(EditProfileActivity.class, in(EditProfileActivity.class)); }
    @Test public void editUsername() { maria(); go(EditUsernameActivity.class, in(EditUsernameActivity.class)); }
    @Test public void establishmentById() { maria(); restaurant(101); idle(); }
    @Test public void establishmentByModel() { maria(); RestaurantModel r = restaurant(101); go(EstablishmentActivity.class, in(EstablishmentActivity.class).putExtra("establishment", (Parcelable) r)); }
    @Test public void establishmentMenu() { maria(); items(restaurant(101)); idle(); }
    @Test public void establishmentType() { maria(); ArrayList<RestaurantModel> l = new ArrayList<>(); l.add(restaurant(101)); l.add(restaurant(102));
        go(EstablishmentTypeActivity.class, in(EstablishmentTypeActivity.class).putExtra("nome", "Italiana").putExtra("estabelecimento", l)); }
    @Test public void facebookFirstLogin() { go(FacebookFirstLoginActivity.class, in(FacebookFirstLoginActivity.class).putExtra("facebookId", "fb1002")); }
    @Test public void facebookFriends() { maria(); go(FacebookFriendsActivity.class, in(FacebookFriendsActivity.class)); }
    static String day() { return java.time.LocalDate.now().plusDays(2).format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd")); }
    @Test public void newBooking() { maria(); go(NewBookingActivity.class, in(NewBookingActivity.class).putExtra("establishment", (Parcelable) restaurant(101))); }
    @Test public void findTable() { maria(); ArrayList<String> mesas = new ArrayList<>(); mesas.add("1"); mesas.add("3");
        go(FindTableActivity.class, in(FindTableActivity.class).putExtra("establishment", (Parcelable) restaurant(101)).putExtra("diaDesejado", day())
                .putExtra("horaDesejada", "2000").putExtra("numeroPessoas", "2").putExtra("listaMesas", mesas)); }
    @Test public void finishBooking() { maria();
        go(FinishBookingActivity.class, in(FinishBookingActivity.class).putExtra("establishment", (Parcelable) restaurant(101)).putExtra("diaDesejado", day())
                .putExtra("horaDesejada", "2000").putExtra("numeroPessoas", "2").putExtra("numMesa", "1")); }
    @Test public void forgotPassword() { go(ForgotPasswordActivity.class, in(ForgotPasswordActivity.class)); }
    @Test public void goodPhotoItem() { maria(); go(GoodPhotoActivity.class, in(GoodPhotoActivity.class).putExtra("codigo", 1002L).putExtra("titulo", "Já Provei").putExtra("username", "maria")); }
    @Test public void goodPhotoBoaFoto() { maria(); go(GoodPhotoActivity.class, in(GoodPhotoActivity.class).putExtra("codigo", 2001L).putExtra("titulo", "Boa Foto").putExtra("username", "maria")); }
    @Test public void goodPhotoFollowers() { maria(); go(GoodPhotoActivity.class, in(GoodPhotoActivity.class).putExtra("titulo", "Seguidores").putExtra("username", "maria")); }
    @Test public void goodPhotoFollowing() { maria(); go(GoodPhotoActivity.class, in(GoodPhotoActivity.class).putExtra("titulo", "Seguindo").putExtra("username", "maria")); }
    @Test public void inviteContacts() { maria(); go(InviteContactsActivity.class, in(InviteContactsActivity.class)); }
    @Test public void kingdom() { maria(); go(KingdomActivity.class, in(KingdomActivity.class).putExtra("username", "maria")); }
    @Test public void myBookings() { maria(); go(MyBookingsActivity.class, in(MyBookingsActivity.class).putExtra("nome", "Minhas Reservas")); }
    @Test public void restaurantBooking() { maria(); go(RestaurantBookingActivity.class, in(RestaurantBookingActivity.class).putExtra("nome", "Reservar")); }
    @Test public void pickers() { maria();
        go(PickersPublishPictureActivity.class, in(PickersPublishPictureActivity.class).putExtra("pickerPhase", 0));
        go(PickersPublishPictureActivity.class, in(PickersPublishPictureActivity.class).putExtra("pickerPhase", 1));
        go(PickersPublishPictureActivity.class, in(PickersPublishPictureActivity.class).putExtra("pickerPhase", 2).putExtra("establishmentType", "ATIVOS"));
    }
    @Test public void pickersCategoryItem() { maria(); RestaurantModel r = restaurant(101);
        PickersPublishPictureActivity p = go(PickersPublishPictureActivity.class, in(PickersPublishPictureActivity.class).putExtra("pickerPhase", 3).putExtra("establishment", (Parcelable) r));
        waitFor("categorias", () -> get(p, "categorias") != null && !((List<?>) get(p, "categorias")).isEmpty());
        Object cat = ((List<?>) get(p, "categorias")).get(0);
        go(PickersPublishPictureActivity.class, in(PickersPublishPictureActivity.class).putExtra("pickerPhase", 4).putExtra("categoria", (Parcelable) cat));
    }
    @Test public void postFromGrid() { maria(); PostModel p = posts(itemWithPosts(restaurant(101))).get(0); go(PostActivity.class, in(PostActivity.class).putExtra("post", (Parcelable) p)); }
    @Test public void postFoto() { maria(); PostModel p = posts(itemWithPosts(restaurant(101))).get(0); go(PostActivity.class, in(PostActivity.class).putExtra("foto", (Parcelable) p)); }
    @Test public void postByItem() { maria(); go(PostActivity.class, in(PostActivity.class).putExtra("codigoItemMenu", 1002L)); }
    @Test public void postNotification() { TabsMainActivity tabs = login("maria", "senha123");
        ListView list = NotificationJobsTest.openVoce(tabs);
        NotificationModel n = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof NotificationModel && get(o, "likeModel") != null) n = (NotificationModel) o;
        }
        if (n == null) for (int i = 0; i < list.getAdapter().getCount(); i++) System.out.println("NOTIF " + list.getAdapter().getItem(i) + " " + get(list.getAdapter().getItem(i), "tipo"));
        go(PostActivity.class, in(PostActivity.class).putExtra("notificacao", (Parcelable) n));
    }
    @Test public void profileByUser() { me(maria()); UserModel u = user("joao"); go(ProfileActivity.class, in(ProfileActivity.class).putExtra("user", (Parcelable) u)); }
    @Test public void profileByUsername() { me(maria()); user("joao"); idle(); }
    @Test public void publishPicture() { maria(); go(PublishPictureActivity.class, in(PublishPictureActivity.class)); }
    @Test public void publishPictureItem() { maria(); MenuItemModel i = itemWithPosts(restaurant(101)); go(PublishPictureActivity.class, in(PublishPictureActivity.class).putExtra("menuItem", (Parcelable) i)); }
    @Test public void recommendations() { maria(); go(RecommendationsActivity.class, in(RecommendationsActivity.class).putExtra("titulo", "Recomendações").putExtra("username", "maria")); }
    @Test public void scores() { maria(); go(ScoresActivity.class, in(ScoresActivity.class).putExtra("titulo", "Top 20").putExtra("username", "maria")); }
    @Test public void search() { maria(); go(SearchActivity.class, in(SearchActivity.class)); }
    @Test public void signUp() { go(SignUpActivity.class, in(SignUpActivity.class)); }
    @Test public void webView() { go(WebViewActivity.class, in(WebViewActivity.class).putExtra("kINTENT_WEBVIEW_TITLE", "Termos de Uso").putExtra("kINTENT_WEBVIEW_URL", "https://portal.example/termos-de-uso?mobile=true")); }
    @Test public void captureImage() { maria(); go(CaptureImage.class, in(CaptureImage.class).putExtra("minWidth", 1200).putExtra("minHeight", 1200).putExtra("isFreePost", false)); }

    // owner screens
    EditMenuActivity editMenu() {
        login("cantina", "senha123");
        EditMenuActivity e = open(EditMenuActivity.class, in(EditMenuActivity.class));
        waitFor("edit menu", () -> get(e, "completeList") != null && !((List<?>) get(e, "completeList")).isEmpty() && get(e, "postLivreList") != null && ((List<?>) get(e, "categoryList")).size() > 2);
        return e;
    }
    @Test public void editMenuOpens() { editMenu(); idle(); }
    @Test public void editMenuTab() { login("cantina", "senha123"); go(EditMenuActivity.class, in(EditMenuActivity.class).putExtra("tab", 1)); }
    @Test public void editItemNew() { EditMenuActivity e = editMenu();
        go(EditItemActivity.class, in(EditItemActivity.class).putExtra("categorias", (ArrayList<CategoriaMenuModel>) get(e, "categoryList"))
                .putExtra("codigoEstabelecimento", (int) get(e, "codigoEstabelecimento")).putExtra("selectedTab", 1).putExtra("tituloTela", "Novo Item")
                .putExtra("dishesList", (ArrayList<MenuItemModel>) get(e, "completeList"))); }
    @Test public void editItemEdit() { EditMenuActivity e = editMenu(); MenuItemModel item = ((ArrayList<MenuItemModel>) get(e, "completeList")).get(0);
        go(EditItemActivity.class, in(EditItemActivity.class).putExtra("itemMenu", (Parcelable) item).putExtra("categorias", (ArrayList<CategoriaMenuModel>) get(e, "categoryList"))
                .putExtra("selectedTab", 1).putExtra("codigoEstabelecimento", (int) get(e, "codigoEstabelecimento")).putExtra("tituloTela", "Editar Item")); }
    @Test public void confirmFreePostNew() { EditMenuActivity e = editMenu();
        go(ConfirmFreePostActivity.class, in(ConfirmFreePostActivity.class).putExtra("codigoEstabelecimento", (int) get(e, "codigoEstabelecimento"))); }
    @Test public void confirmFreePostEdit() { EditMenuActivity e = editMenu(); List<?> posts = get(e, "postLivreList");
        go(ConfirmFreePostActivity.class, in(ConfirmFreePostActivity.class).putExtra("codigoEstabelecimento", (int) get(e, "codigoEstabelecimento")).putExtra("post", (Parcelable) posts.get(0))); }
    @Test public void dishesGridEdit() { EditMenuActivity e = editMenu(); MenuItemModel item = ((ArrayList<MenuItemModel>) get(e, "completeList")).get(0);
        go(DishesGridActivity.class, in(DishesGridActivity.class).putExtra("codigoItemMenuGrid", item.getCodigo()).putExtra("titulo", item.getTitulo()).putExtra("item", (Parcelable) item).putExtra("edit", true)); }
}

/*
 * Shows the menu of the logged-in user's establishment for editing: a horizontal row of category
 * tabs, a list of that tab's dishes, and a separate list of free posts. Everything loads through a
 * chain of broadcasts. onCreate builds the views and asks editMenuManager for the logged user.
 * receiverGetUser then requests categories and free posts. receiverGetCategorias requests dishes,
 * and receiverDishes sorts the categories, adds the synthetic "Post Livre" and "Inativos" tabs and
 * opens the selected tab through setNewTab. The receivers are live only between onStart and
 * onStop. categoryList, completeList and selectedTab are the shared state that setNewTab reads to
 * decide what is visible.
 */
package com.tormetra.foodstar.ViewController.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.EditMenuDishesAdapter;
import com.tormetra.foodstar.Adapters.EditMenuPostsLivresAdapter;
import com.tormetra.foodstar.Adapters.MenuCategoryAdapter;
import com.tormetra.foodstar.Managers.EditMenuManager;
import com.tormetra.foodstar.Managers.EstablishmentMenuManager;
import com.tormetra.foodstar.Model.CategoriaMenuModel;
import com.tormetra.foodstar.Model.MenuItemModel;
import com.tormetra.foodstar.Model.PostLivreModel;
import com.tormetra.foodstar.Model.UserModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.ProgressDialogNoText;
import com.tormetra.foodstar.Utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EditMenuActivity extends FragmentActivity {
    private ProgressDialogNoText dialog;
    @NonNull
    Activity activity = this;
    Context context = this;

    /**
     * Holds the managed restaurant's name, or the fixed name used for administrators, and is shown
     * as the action bar title.
     */
    String nomeEstabelecimento;
    @NonNull
    ArrayList<CategoriaMenuModel> categoryList = new ArrayList<>();
    @NonNull
    ArrayList<MenuItemModel> dishesList = new ArrayList<>();
    @NonNull
    ArrayList<PostLivreModel> postLivreList;
    /**
     * Taken from the user's managed restaurant, and forced to 0 for administrators. It is sent to
     * EditItemActivity and ConfirmFreePostActivity.
     */
    int codigoEstabelecimento;
    TextView actionBarTitletxt;

    ListView dishesListView;
    ListView freePostsListView;
    EditMenuDishesAdapter dishesAdapter;
    EditMenuPostsLivresAdapter postsLivresAdapter;

    @NonNull
    MenuCategoryAdapter categoryAdapter;
    @NonNull
    RecyclerView iconRecyclerView;
    /**
     * Position in categoryList of the open tab. It starts from the "tab" intent extra (default 0)
     * and is forwarded so EditItemActivity can return to the same tab.
     */
    int selectedTab;
    UserModel user;
    CategoriaMenuModel selectedCategory;
    @NonNull
    ArrayList<MenuItemModel> completeList;
    Button buttonNovoItem;
    Button buttonNovoPostLivre;
    Gson gson;
    ImageView actionBarAction1, actionBarAction2, actionBarAction3, actionBarTitleimg;
    EstablishmentMenuManager establishmentMenuManager;
    EditMenuManager editMenuManager;
    ImageView loaderEditMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_menu);
        Utils.setColorStatusBar(activity, R.color.redCell);

        dishesListView = (ListView) findViewById(R.id.dishesPerEstablishmentListView);
        freePostsListView = (ListView) findViewById(R.id.freePostsListView);

        // Replaces the process-wide default handler, so an uncaught exception on any thread goes
        // to CrashHandler with SplashScreenActivity as its target.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(EditMenuActivity.this, SplashScreenActivity.class));
        gson = new Gson();
        establishmentMenuManager = new EstablishmentMenuManager(context);
        editMenuManager = new EditMenuManager(activity);
        selectedTab = getIntent().getIntExtra("tab", 0);

        actionBarTitletxt = (TextView) findViewById(R.id.titleText);
        actionBarTitleimg = (ImageView) findViewById(R.id.titleImg);
        actionBarAction1 = (ImageView) findViewById(R.id.action_1);
        actionBarAction2 = (ImageView) findViewById(R.id.action_2);
        actionBarAction3 = (ImageView) findViewById(R.id.action_3);
        loaderEditMenu = (ImageView) findViewById(R.id.loaderEditMenu);
        actionBarTitletxt.setPadding(10, 0, 10, 0);
        actionBarTitleimg.setVisibility(View.GONE);
        actionBarAction1.setImageResource(R.drawable.ic_back);
        // Back arrow: returns to the existing TabsMainActivity, clearing activities above it, with
        // the goHome flag, and closes this screen.
        actionBarAction1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, TabsMainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("goHome", true);
                startActivity(i);
                activity.finish();
            }
        });

        // The camera action stays hidden unless receiverGetUser finds an administrator. The 60x60
        // size is set in pixels on the existing layout params.
        actionBarAction2.setVisibility(View.GONE);
        actionBarAction2.setImageResource(R.drawable.ic_camera_branco);
        actionBarAction2.getLayoutParams().width = 60;
        actionBarAction2.getLayoutParams().height = 60;
        actionBarAction2.setPadding(0,0,10,0);
        actionBarAction2.requestLayout();
        actionBarAction2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PublishPictureActivity.class);
                startActivity(intent);
            }
        });

        actionBarAction3.setVisibility(View.GONE);

        // The lists are recreated before the adapters are built, so each adapter holds these exact
        // instances.
        dishesList = new ArrayList<>();
        completeList = new ArrayList<>();
        postLivreList = new ArrayList<>();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout headerView = (LinearLayout) inflater.inflate(R.layout.button_novo_item, null, false);

        // The header is a full row inside the list, so the "new item" button scrolls with the
        // dishes and hides whenever dishesListView is hidden.
        dishesListView.addHeaderView(headerView);
        dishesAdapter = new EditMenuDishesAdapter(context, dishesList);
        dishesListView.setAdapter(dishesAdapter);
        // Kept hidden until dishes arrive, since the default tab may turn out to be the free-posts
        // tab.
        dishesListView.setVisibility(View.GONE);

        buttonNovoItem = (Button) headerView.findViewById(R.id.buttonNovoItem);
        // Starts hidden and with the free-post text. receiverDishes and setNewTab later switch it
        // to the item text and show it.
        buttonNovoItem.setVisibility(View.GONE);
        buttonNovoItem.setText(R.string.novo_post);

        LayoutInflater inflater_freePosts = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout headerViewFreePost = (LinearLayout) inflater_freePosts.inflate(R.layout.button_novo_item, null, false);

        freePostsListView.addHeaderView(headerViewFreePost);
        postsLivresAdapter = new EditMenuPostsLivresAdapter(context, postLivreList);
        freePostsListView.setAdapter(postsLivresAdapter);

        buttonNovoPostLivre = (Button) headerViewFreePost.findViewById(R.id.buttonNovoItem);
        buttonNovoPostLivre.setVisibility(View.VISIBLE);
        buttonNovoPostLivre.setText(R.string.novo_post);

        iconRecyclerView = (RecyclerView) findViewById(R.id.iconRecyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        iconRecyclerView.setLayoutManager(llm);

        // New item: passes the current category list, which by then may include the added "Post
        // Livre" and "Inativos" entries. It also passes the tab index and the shown dishes. This
        // screen finishes before EditItemActivity starts.
        buttonNovoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, EditItemActivity.class);
                intent.putExtra("categorias", categoryList);
                intent.putExtra("codigoEstabelecimento", codigoEstabelecimento);
                intent.putExtra("selectedTab", selectedTab);
                intent.putExtra("tituloTela","Novo Item");
                intent.putExtra("dishesList", dishesList);
                activity.finish();

                context.startActivity(intent);
            }
        });

        // New free post: only the establishment code is passed, and this screen stays open
        // underneath.
        buttonNovoPostLivre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, ConfirmFreePostActivity.class);
                intent.putExtra("codigoEstabelecimento", codigoEstabelecimento);


                context.startActivity(intent);
            }
        });

        // Starts the loading chain. The reply is a BROADCAST_GET_USUARIO_LOGADO_DONE broadcast,
        // handled by receiverGetUser once onStart has registered it.
        editMenuManager.getLoggedUser();
    }
    /**
     * Opens EditItemActivity for an existing item with the item itself, the categories, the tab
     * index and the establishment code. This screen finishes first, as with the new-item button.
     */
    public void goToEditItem(MenuItemModel item) {

        Intent intent = new Intent(context, EditItemActivity.class);
        Gson gson = new Gson();
        gson.toJson(item);
        intent.putExtra("itemMenu", item);
        intent.putExtra("categorias", categoryList);
        intent.putExtra("selectedTab", selectedTab);
        intent.putExtra("codigoEstabelecimento", codigoEstabelecimento);
        intent.putExtra("selectedTab", selectedTab);
        intent.putExtra("tituloTela","Editar Item");
        activity.finish();
        context.startActivity(intent);

    }
    @NonNull
    private BroadcastReceiver receiverDishes = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            completeList = intent.getParcelableArrayListExtra("dishesPerEstablishmentList");
            for (CategoriaMenuModel categoria : categoryList) {
                if (categoria.getTitulo().equalsIgnoreCase("Inativos")) {
                    buttonNovoItem.setText(R.string.novo_item);
                    dishesAdapter.setPostLivre(false);
                    freePostsListView.setVisibility(View.GONE);
                    dishesListView.setVisibility(View.VISIBLE);
                    for (int i = 0; i < completeList.size(); i++) {
                        MenuItemModel menuItemModel = completeList.get(i);
                        if (!menuItemModel.isAtivo()) {
                            categoria.addItem(menuItemModel);
                        }
                    }
                } else {
                    buttonNovoItem.setText(R.string.novo_item);
                    freePostsListView.setVisibility(View.GONE);
                    dishesListView.setVisibility(View.VISIBLE);
                    for (int i = 0; i < completeList.size(); i++) {
                        dishesAdapter.setPostLivre(false);
                        MenuItemModel menuItemModel = completeList.get(i);
                        if (menuItemModel.getCategoria().equalsIgnoreCase(categoria.getTitulo()) && menuItemModel.isAtivo() == true) {
                            categoria.addItem(menuItemModel);
                        }
                    }
                }
                // The loop variable is never null here, so the loader hides once at least one
                // category exists. With an empty categoryList the loader stays and the button
                // stays hidden.
                if (categoria != null) {
                    loaderEditMenu.setVisibility(View.GONE);
                    buttonNovoItem.setVisibility(View.VISIBLE);
                }
            }
            // Categories with items come first; within each group, sort by order
            Collections.sort(categoryList, new Comparator<CategoriaMenuModel>() {
                @Override
                public int compare(@NonNull CategoriaMenuModel c, @NonNull CategoriaMenuModel c1) {
                    // Example: A(ordem 2, 3 items), B(ordem 1, 0 items), C(ordem 1, 5 items) sort
                    // to C, A, B. Non-empty categories come before empty ones, and ordem breaks
                    // ties within each group.
                    return (c.getItens().size() == 0 && c1.getItens().size() == 0) ? Integer.valueOf(c.getOrdem()).compareTo(c1.getOrdem()) : ((c.getItens().size() != 0 && c1.getItens().size() != 0) ? Integer.valueOf(c.getOrdem()).compareTo(c1.getOrdem()) : (c.getItens().size() == 0 && c1.getItens().size() != 0) ? 1 : -1);
                }
            });
            // Called after sorting, so "Post Livre" is always index 0 and "Inativos" always last,
            // whatever their ordem. The default tab 0 therefore opens the free posts.
            setupCategorias();
            // If selectedTab is out of range, selectedCategory keeps whatever value it held
            // before.
            if (selectedTab < categoryList.size()) {
                selectedCategory = categoryList.get(selectedTab);
            }
            iconRecyclerView.setVisibility(View.VISIBLE);
            setNewTab(selectedTab, selectedCategory);
        }
    };

    /**
     * Makes tab the open one and rebuilds dishesList from completeList, matching by the category
     * title rather than by position. The "Post Livre" tab shows the free-posts list and leaves
     * dishesList empty. The "Inativos" tab lists inactive dishes. Any other tab lists active
     * dishes whose category matches the title, ignoring case.
     */
    public void setNewTab(int tab, CategoriaMenuModel categoria) {
        selectedTab = tab;
        // categoryAdapter must already exist, which receiverGetCategorias ensures before the
        // dishes request can be answered.
        categoryAdapter.selectTab(selectedTab);
        categoryAdapter.notifyDataSetChanged();
        dishesList.clear();
        dishesListView.smoothScrollToPosition(0);
        // Example: completeList holds "Bebidas" active, "bebidas" inactive and "Pizzas" active.
        // Tab "Bebidas" shows only the first, and "Inativos" shows only the second.
        int lenghtItemJsonList = completeList.size();
        if (categoria.getTitulo().equalsIgnoreCase("Post Livre")) {
            dishesAdapter.setPostLivre(true);
            buttonNovoPostLivre.setVisibility(View.VISIBLE);
            buttonNovoItem.setVisibility(View.GONE);
            freePostsListView.setVisibility(View.VISIBLE);
            dishesListView.setVisibility(View.GONE);
        } else if (categoria.getTitulo().equalsIgnoreCase("Inativos")) {
            buttonNovoPostLivre.setVisibility(View.GONE);
            buttonNovoItem.setVisibility(View.VISIBLE);
            dishesAdapter.setPostLivre(false);
            freePostsListView.setVisibility(View.GONE);
            dishesListView.setVisibility(View.VISIBLE);
            for (int i = 0; i < lenghtItemJsonList; i++) {
                MenuItemModel menuItemModel = completeList.get(i);
                if (!menuItemModel.isAtivo()) {
                    dishesList.add(menuItemModel);
                }
            }
        } else {
            buttonNovoPostLivre.setVisibility(View.GONE);
            buttonNovoItem.setVisibility(View.VISIBLE);
            freePostsListView.setVisibility(View.GONE);
            dishesListView.setVisibility(View.VISIBLE);
            for (int i = 0; i < lenghtItemJsonList; i++) {
                dishesAdapter.setPostLivre(false);
                MenuItemModel menuItemModel = completeList.get(i);
                if (menuItemModel.getCategoria().equalsIgnoreCase(categoria.getTitulo()) && menuItemModel.isAtivo() == true) {
                    dishesList.add(menuItemModel);
                }
            }
        }
        dishesAdapter.notifyDataSetChanged();
        // Prices are enabled on every tab change, after the list refresh has been requested.
        dishesAdapter.setShowPrice(true);
    }

    /**
     * Adds the synthetic tabs: "Post Livre" at the front, marked selected, and "Inativos" at the
     * end. Each call adds another pair, so it runs once per fresh categoryList. categoryAdapter
     * holds this same list, so the new tabs appear in it.
     */
    private void setupCategorias() {
        CategoriaMenuModel categoriaPostLivre = new CategoriaMenuModel();
        categoriaPostLivre.setTitulo("Post Livre");
        categoriaPostLivre.setSelected(true);
        categoryList.add(0, categoriaPostLivre);

        CategoriaMenuModel categoriaInativos = new CategoriaMenuModel();
        categoriaInativos.setTitulo("Inativos");
        categoryList.add(categoryList.size(), categoriaInativos);
    }


    @NonNull
    private BroadcastReceiver receiverGetUser = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            user = intent.getParcelableExtra("user");
            codigoEstabelecimento = user.getRestauranteGerenciado().getCodigo();
            nomeEstabelecimento = user.getRestauranteGerenciado().getNome();
            // The role is compared against the administrator string resource, with a
            // case-sensitive equals.
            if(user.getPapel().equals(getString(R.string.constant_tipo_usuario_administrador)))
            {
                codigoEstabelecimento = 0;
                nomeEstabelecimento = "Foodstar";
                editMenuManager.getPostsLivresPorEmpresa(1);
                CategoriaMenuModel categoriaPostLivre = new CategoriaMenuModel();
                categoriaPostLivre.setTitulo("Post Livre");
                categoriaPostLivre.setSelected(true);
                categoryList.add(0, categoriaPostLivre);
                categoryAdapter = new MenuCategoryAdapter(context, categoryList, true);
                iconRecyclerView.setAdapter(categoryAdapter);
                iconRecyclerView.setVisibility(View.VISIBLE);
                loaderEditMenu.setVisibility(View.GONE);
                actionBarAction2.setVisibility(View.VISIBLE);
                buttonNovoItem.setVisibility(View.VISIBLE);
            }
            else {
                editMenuManager.getCategorias();
                editMenuManager.getPostsLivresPorRestaurante(codigoEstabelecimento);
                actionBarAction2.setVisibility(View.GONE);
            }
            actionBarTitletxt.setText(nomeEstabelecimento);

        }
    };
    @NonNull
    private BroadcastReceiver receiverGetCategorias = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            categoryList.clear();
            categoryList = intent.getParcelableArrayListExtra("categorias");
            editMenuManager.getDishesPerEstablishment(codigoEstabelecimento);
            categoryAdapter = new MenuCategoryAdapter(activity, categoryList, true);
            iconRecyclerView.setAdapter(categoryAdapter);
            if(categoryList!=null)
            {
            }
        }
    };

    @NonNull
    private BroadcastReceiver receiverGetPostsLivres = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            postLivreList.clear();
            postLivreList = intent.getParcelableArrayListExtra("postsLivres");
            postsLivresAdapter = new EditMenuPostsLivresAdapter(activity,postLivreList);
            freePostsListView.setAdapter(postsLivresAdapter);
            if(postLivreList!=null)
            {
            }
        }
    };
    @NonNull
    private BroadcastReceiver receiverUpdateDishes = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("ITEM_BROADCAST_POSITION", -1);
            int tipo = intent.getIntExtra("ITEM_BROADCAST_TYPE", -1);
            switch (Utils.typePost.fromType(tipo)) {
                case JaProvei: {
                    dishesList.get(position).setJaProvei(!dishesList.get(position).isJaProvei());
                }
                break;
                case Quero: {
                    dishesList.get(position).setQuero(!dishesList.get(position).isQuero());
                }
                break;
                case Favorito: {
                    dishesList.get(position).setFavorito(!dishesList.get(position).isFavorito());
                }
                break;
                default:
            }
            dishesAdapter.notifyDataSetChanged();
        }

    };

    @NonNull
    private BroadcastReceiver receiverRemovePostsLivres = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            postsLivresAdapter.notifyDataSetChanged();
            Intent intentHome = new Intent(activity, TabsMainActivity.class);
            intentHome.putExtra("shouldRefresh", true);
            activity.startActivity(intentHome);
            activity.finish();
        }

    };


    /**
     * Registration happens on every start. Broadcasts sent while the activity is stopped are not
     * received, so a reply landing then never updates the screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Utils.registerAppReceiver(this, receiverDishes,
                new IntentFilter("BROADCAST_DISHES_PER_ESTABLISHMENT"));
        Utils.registerAppReceiver(this, receiverUpdateDishes,
                new IntentFilter("BROADCAST_DISHACTION"));
        Utils.registerAppReceiver(this, receiverGetUser,
                new IntentFilter("BROADCAST_GET_USUARIO_LOGADO_DONE"));
        Utils.registerAppReceiver(this, receiverGetCategorias,
                new IntentFilter("BROADCAST_GET_CATEGORIAS_DONE"));
        Utils.registerAppReceiver(this, receiverGetPostsLivres,
                new IntentFilter("BROADCAST_GET_POSTS_LIVRES_DONE"));
        Utils.registerAppReceiver(this, receiverRemovePostsLivres,
                new IntentFilter("BROADCAST_REMOVEPOSTLIVRE"));

    }

    /**
     * Unregisters exactly the six receivers registered in onStart, keeping the two methods paired.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiverDishes);
        unregisterReceiver(receiverUpdateDishes);
        unregisterReceiver(receiverGetUser);
        unregisterReceiver(receiverGetCategorias);
        unregisterReceiver(receiverGetPostsLivres);
        unregisterReceiver(receiverRemovePostsLivres);
    }


    /**
     * Shows a progress dialog with empty texts and keeps it in the dialog field.
     */
    public void openLoader() {
        dialog = ProgressDialogNoText.show(context, "", "");

    }
}

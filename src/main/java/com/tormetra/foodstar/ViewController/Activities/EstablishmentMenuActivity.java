/*
 * Shows one establishment's menu as a horizontal strip of categories above a list of dishes
 * filtered by the chosen category. Loading is a chain of broadcasts: onCreate asks
 * EstablishmentMenuManager for the categories, receiverGetCategorias puts a "Destaques" entry
 * first and then asks for the dishes, and receiverDishes stores every dish, drops empty categories
 * and calls setNewTab. setNewTab rebuilds dishesList from completeList, and receiverUpdateDishes
 * toggles per-dish flags in that filtered list. The receivers are registered in onStart and
 * unregistered in onStop, so broadcasts sent while the screen is stopped are not handled here.
 */
package com.tormetra.foodstar.ViewController.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.DishesMenuAdapter;
import com.tormetra.foodstar.Adapters.MenuCategoryAdapter;
import com.tormetra.foodstar.Managers.EstablishmentMenuManager;
import com.tormetra.foodstar.Model.CategoriaMenuModel;
import com.tormetra.foodstar.Model.MenuItemModel;
import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.Utils;

import java.util.ArrayList;

public class EstablishmentMenuActivity extends FragmentActivity {

    Activity activity = this;

    Context context = this;
    EstablishmentMenuManager establishmentMenuManager = new EstablishmentMenuManager(context);

    /**
     * Items of the current category that the dishes list view displays; setNewTab refills it from
     * completeList.
     */
    ArrayList<MenuItemModel> dishesList = new ArrayList<>();
    ArrayList<CategoriaMenuModel> categoryList = new ArrayList<>();

    DishesMenuAdapter dishesAdapter;
    MenuCategoryAdapter categoryAdapter;

    ListView dishesListView;
    LinearLayout layoutRestaurantTab;
    LinearLayout layoutRestaurantUnderline;
    LinearLayout layoutBarsAndSnacksTab;
    LinearLayout layoutBarsAndSnacksUnderline;
    RecyclerView iconRecyclerView;
    View footerView;

    /**
     * True from onCreate until the dishes broadcast arrives, so setNewTab does not report an empty
     * category while dishes are still loading.
     */
    boolean isLoading;

    ImageView loaderEstablishMenu;

    TextView actionBarTitletxt;
    ImageView actionBarTitleimg;
    ImageView actionBarAction1;
    ImageView actionBarAction2;
    ImageView actionBarAction3;

    /**
     * Index of the current category in the icon strip, used to scroll the strip back to it.
     */
    int selectedTab;
    int codigoEstabelecimento;
    String nomeEstabelecimento;
    TextView footerText;
    LinearLayout MenuTxtFooter;
    LinearLayoutManager linearLayoutManager;
    RestaurantModel establishment;

    /**
     * All dishes of the establishment from the last dishes broadcast; each tab is a filtered view
     * of this list.
     */
    ArrayList<MenuItemModel> completeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_establishment_menu);

        Utils.setColorStatusBar(activity, R.color.redCell);
        Utils.hideKeyboard(activity);

        dishesListView = (ListView) findViewById(R.id.dishesPerEstablishmentListView);

        // Replaces the process-wide default uncaught exception handler with a CrashHandler that is
        // given SplashScreenActivity.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, SplashScreenActivity.class));

        // The establishment comes in as a Parcelable extra; its codigo keys both the category and
        // the dish requests.
        establishment = getIntent().getParcelableExtra("establishment");


        codigoEstabelecimento = establishment.getCodigo();
        nomeEstabelecimento = establishment.getNome();

        // Google Analytics
        Utils.sendGoogleAnalyticsView("Cardapio" + establishment.getNome(), activity);

        actionBarTitletxt = (TextView) findViewById(R.id.titleText);
        actionBarTitleimg = (ImageView) findViewById(R.id.titleImg);
        actionBarAction1 = (ImageView) findViewById(R.id.action_1);
        actionBarAction2 = (ImageView) findViewById(R.id.action_2);
        actionBarAction3 = (ImageView) findViewById(R.id.action_3);

        loaderEstablishMenu = (ImageView) findViewById(R.id.loaderEstablishMenu);

        actionBarTitletxt.setText(nomeEstabelecimento);
        actionBarTitletxt.setPadding(10, 0, 10, 0);
        actionBarTitleimg.setVisibility(View.GONE);

        actionBarAction1.setImageResource(R.drawable.ic_back);

        actionBarAction1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        actionBarAction3.setVisibility(View.GONE);

        actionBarAction2.setImageResource(R.drawable.ic_info_branco);
        actionBarAction2.setPadding(20, 20, 20, 20);
        actionBarAction2.setVisibility(View.VISIBLE);

        actionBarAction2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, EstablishmentActivity.class);
                // The id is set from codigo before the establishment is passed on to
                // EstablishmentActivity under the same extra key.
                establishment.setId(establishment.getCodigo());
                intent.putExtra("establishment", establishment);
                startActivity(intent);

            }
        });

        layoutRestaurantTab = (LinearLayout) findViewById(R.id.establishmentDishesTabRestaurant);
        layoutRestaurantUnderline = (LinearLayout) findViewById(R.id.establishmentDishesUnderlineRestaurant);

        layoutBarsAndSnacksTab = (LinearLayout) findViewById(R.id.establishmentDishesTabBarsAndSnacks);
        layoutBarsAndSnacksUnderline = (LinearLayout) findViewById(R.id.establishmentDishesUnderlineBarsAndSnacks);

        // First step of the loading chain; the result arrives in receiverGetCategorias, which then
        // requests the dishes.
        establishmentMenuManager.getCategoriasForRestaurante(codigoEstabelecimento);


        isLoading = true;
        iconRecyclerView = (RecyclerView) findViewById(R.id.iconRecyclerView);

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        iconRecyclerView.setLayoutManager(linearLayoutManager);


        dishesList = new ArrayList<>();

        completeList = new ArrayList<>();

        // The adapter is built over the fresh dishesList assigned just above, which setNewTab
        // later clears and refills in place.
        dishesAdapter = new DishesMenuAdapter(context, dishesList, false);
        dishesAdapter.setShowEstablishment(false);

        dishesListView.setAdapter(dishesAdapter);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.footer_establishment_menu, null, false);

        // The footer holds the status line (footerText) that setNewTab sets for each category.
        dishesListView.addFooterView(footerView);
        MenuTxtFooter = (LinearLayout) footerView.findViewById(R.id.MenuTxtFooter);
        footerText = (TextView) footerView.findViewById(R.id.footerText);
    }


    /**
     * Called with the tab index and its category; the category's title alone decides which dishes
     * from completeList are shown.
     */
    public void setNewTab(int tab, CategoriaMenuModel categoria) {
        linearLayoutManager.scrollToPosition(tab);
        selectedTab = tab;

        dishesList.clear();

        // The dish list is scrolled back to its top so a new category does not open partway down.
        dishesListView.smoothScrollToPosition(0);

        int lenghtItemJsonList = completeList.size();

        // "Destaques" shows highlighted items; any other category filters by its title
        if (categoria.getTitulo().equalsIgnoreCase("Destaques")) {
            MenuItemModel menuItemModel;
            for (int position = 0; position < lenghtItemJsonList; position++) {
                menuItemModel = completeList.get(position);
                if (menuItemModel.isDestaque())
                    dishesList.add(menuItemModel);
            }
        } else {
            MenuItemModel menuItemModel;
            for (int position = 0; position < lenghtItemJsonList; position++) {
                menuItemModel = completeList.get(position);
                // Titles are matched without regard to case, so a category titled "bebidas" picks
                // up dishes whose category is "Bebidas".
                if (menuItemModel.getCategoria().equalsIgnoreCase(categoria.getTitulo())) {
                    dishesList.add(menuItemModel);
                }
            }
        }

        // The "no items" message appears only once loading has finished; otherwise the footer
        // shows the notice that prices and dishes may be outdated.
        if (dishesList.isEmpty() && !isLoading) {
            footerText.setVisibility(View.VISIBLE);
            footerText.setText("Nenhum item cadastrado para esta categoria.");
        } else {
            footerText.setVisibility(View.VISIBLE);
            footerText.setText(R.string.os_pre_os_e_pratos_podem_n_o_estar_atualizados);
        }

        // Both adapters are notified, the category strip so it redraws its selection and the dish
        // list because dishesList was rebuilt.
        categoryAdapter.notifyDataSetChanged();
        dishesAdapter.notifyDataSetChanged();
        dishesAdapter.setShowPrice(true);
        dishesAdapter.setShowEstablishment(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The three filters match the action strings the loading chain and the dish actions are
        // broadcast under.
        Utils.registerAppReceiver(this, receiverDishes, new IntentFilter("BROADCAST_DISHES_PER_ESTABLISHMENT"));
        Utils.registerAppReceiver(this, receiverUpdateDishes, new IntentFilter("BROADCAST_DISHACTION"));
        Utils.registerAppReceiver(this, receiverGetCategorias, new IntentFilter("BROADCAST_GET_CATEGORIAS_DONE"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiverDishes);
        unregisterReceiver(receiverUpdateDishes);
        unregisterReceiver(receiverGetCategorias);
    }

    private BroadcastReceiver receiverDishes = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replaces completeList with the broadcast list; if the extra is missing, the pruning
            // is skipped but loading still ends below.
            completeList = intent.getParcelableArrayListExtra("dishesPerEstablishmentList");
            if (completeList != null) {
                loaderEstablishMenu.setVisibility(View.GONE);
                MenuTxtFooter.setVisibility(View.VISIBLE);
                // Drop categories with no dishes, always keeping "Destaques"
                ArrayList<CategoriaMenuModel> catListTemp = new ArrayList<>();
                // Loops over a copy because removing from categoryList while looping over it would
                // throw ConcurrentModificationException. Example: with categories Destaques,
                // Bebidas and Sobremesas, and dishes only in Bebidas, Sobremesas is removed.
                catListTemp.addAll(categoryList);
                for(CategoriaMenuModel cat : catListTemp) {
                    boolean isUsing = false;
                    for(MenuItemModel item : completeList) {
                        if(item.getCategoria().equalsIgnoreCase(cat.getTitulo())) {
                            isUsing = true;
                        }
                    }
                    if(!isUsing)
                        if(!cat.getTitulo().equalsIgnoreCase("Destaques"))
                            categoryList.remove(cat);
                }
            }

            isLoading = false;
            // Redraws with the stored tab index and the first category, which is the Destaques
            // entry that receiverGetCategorias inserted and the pruning loop never removes.
            setNewTab(selectedTab, categoryList.get(0));
        }
    };

    private BroadcastReceiver receiverGetCategorias = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            categoryList.clear();
            // The broadcast list replaces categoryList as a whole; the clear above empties the
            // previous list object first.
            categoryList = intent.getParcelableArrayListExtra("categorias");
            CategoriaMenuModel categoriaPostLivre = new CategoriaMenuModel();
            categoriaPostLivre.setTitulo("Destaques");
            // "Destaques" goes at index 0 and starts out selected, so the highlighted dishes are
            // the first tab.
            categoryList.add(0, categoriaPostLivre);

            categoryList.get(0).setSelected(true);

            categoryAdapter = new MenuCategoryAdapter(activity, categoryList, false);
            iconRecyclerView.setAdapter(categoryAdapter);

            // Dishes are requested only after the categories are in place, because receiverDishes
            // prunes categoryList and reads its first entry.
            establishmentMenuManager.getDishesPerEstablishment(codigoEstabelecimento);
        }
    };

    private BroadcastReceiver receiverUpdateDishes = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The position indexes dishesList, the filtered list of the current tab, not
            // completeList.
            int position = intent.getIntExtra("ITEM_BROADCAST_POSITION", -1);
            int tipo = intent.getIntExtra("ITEM_BROADCAST_TYPE", -1);

            // Each known type flips one boolean on that dish; any other type changes nothing, but
            // the list is still redrawn.
            switch (Utils.typePost.fromType(tipo)) {
                case JaProvei:
                    dishesList.get(position).setJaProvei(!dishesList.get(position).isJaProvei());
                    break;
                case Quero:
                    dishesList.get(position).setQuero(!dishesList.get(position).isQuero());
                    break;
                case Favorito:
                    dishesList.get(position).setFavorito(!dishesList.get(position).isFavorito());
                    break;
                default:
                    break;
            }
            dishesAdapter.notifyDataSetChanged();
        }
    };
}

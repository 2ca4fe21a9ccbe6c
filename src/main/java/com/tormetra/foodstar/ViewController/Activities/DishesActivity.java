/*
 * Shows the dishes of one place in a ListView with a header and a footer. onCreate reads the
 * "info" string array from the launching intent and sets up the action bar. It then asks
 * DishesManager for the dishes by the parsed id and binds DishesAdapter to dishList. Between
 * onStart and onStop two receivers act on that list: one replaces its contents with a received
 * list, and the other flips one flag on a single item. Both edit dishList in place and then notify
 * the adapter.
 */
package com.tormetra.foodstar.ViewController.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.DishesAdapter;
import com.tormetra.foodstar.Managers.DishesManager;
import com.tormetra.foodstar.Model.MenuItemModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.Utils;

import java.util.ArrayList;

public class DishesActivity extends AppCompatActivity {
    DishesAdapter dishesAdapter;
    ListView dishesListView;
    TextView textInfo;
    ImageView loaderDishes;
    /**
     * Changed only by the receivers through clear and addAll and never reassigned, so the instance
     * handed to DishesAdapter in onCreate stays the one being edited.
     */
    ArrayList<MenuItemModel> dishList = new ArrayList<>();
    Activity activity = this;
    Context context = this;

    // Registrando receiver que recebe a lista dos pratos na rede
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives null, and the list is then left empty after the clear, so an
            // older result is not kept on screen.
            ArrayList<MenuItemModel> receivedList = intent.<MenuItemModel>getParcelableArrayListExtra("dishesList");
            dishList.clear();
            if (receivedList != null) {
                dishList.addAll(receivedList);
            }
            dishesAdapter.notifyDataSetChanged();
            // The header and footer are revealed once any result has arrived, even one holding no
            // dishes.
            textInfo.setVisibility(View.VISIBLE);
            headerContainer.setVisibility(View.VISIBLE);
            if(dishList != null) {
                loaderDishes.setVisibility(View.GONE);
            }
        }
    };

    // Responsavel por alterar o estado do prato (JaProvei, Quero, Favorito)
    private BroadcastReceiver receiverUpdateDishes = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras default to -1, so a broadcast lacking them is stopped by the range check
            // below.
            final int position = intent.getIntExtra("ITEM_BROADCAST_POSITION",-1);
            final int tipo = intent.getIntExtra("ITEM_BROADCAST_TYPE", -1);

            // position indexes dishList directly. With 5 dishes only 0 to 4 pass, and -1 or 5
            // return without touching the list or the adapter.
            if (position < 0 || position >= dishList.size()) {
                return;
            }

            // Each case inverts one boolean on the chosen item, so the same broadcast sent twice
            // restores the original state. A type matching none of the three cases changes
            // nothing, but the adapter is still refreshed.
            switch (Utils.typePost.fromType(tipo)){
                case JaProvei:
                    dishList.get(position).setJaProvei(!dishList.get(position).isJaProvei());
                    break;
                case Quero:
                    dishList.get(position).setQuero(dishList.get(position).isQuero() ? false:true);
                    break;
                case Favorito:
                    dishList.get(position).setFavorito(dishList.get(position).isFavorito() ? false:true);
                    break;
                default:
                    break;
            }
            dishesAdapter.notifyDataSetChanged();
        }
    };

    TextView actionBarTitleText;
    ImageView actionBarTitleimg;
    ImageView actionBarAction1;
    ImageView actionBarAction2;
    ImageView actionBarAction3;
    LinearLayout headerContainer;
    TextView titleMainEat;
    TextView sigla_cidade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dish_list);
        Utils.setColorStatusBar(activity, R.color.redCell);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, SplashScreenActivity.class));

        // componentes
        dishesListView = (ListView) findViewById(R.id.dishesListView);

        // Action bar
        actionBarTitleText = (TextView) findViewById(R.id.titleText);
        actionBarTitleimg = (ImageView) findViewById(R.id.titleImg);
        actionBarAction1 = (ImageView) findViewById(R.id.action_1);
        actionBarAction2 = (ImageView) findViewById(R.id.action_2);
        actionBarAction3 = (ImageView) findViewById(R.id.action_3);
        loaderDishes = (ImageView) findViewById(R.id.loaderDishes);

        actionBarTitleimg.setVisibility(View.GONE);
        actionBarAction1.setImageResource(R.drawable.ic_back);
        actionBarAction1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        actionBarAction2.setVisibility(View.GONE);
        actionBarAction3.setVisibility(View.GONE);

        // The intent must carry at least four strings: [0] a numeric id, [1] the title, [2] the
        // header text, and [3] "true" to also show the establishment. An id that does not parse as
        // an int throws NumberFormatException on the next line.
        String[] info = this.getIntent().getStringArrayExtra("info");
        int id = Integer.parseInt(info[0]);

        // Analytics
        Utils.sendGoogleAnalyticsView("OQC>"+info[1],activity);

        actionBarTitleText.setText(info[1]); // Titulo do estabelecimento
        actionBarTitleText.setPadding(10, 0, 10, 0);

        // Buscando os pratos na rede
        DishesManager dishesManager = new DishesManager(context);
        // The request starts before the adapter exists. The receivers that use dishesAdapter,
        // textInfo and headerContainer are registered only in onStart, which runs after onCreate
        // has set all three.
        dishesManager.getDishes(id);

        dishesAdapter = new DishesAdapter(context, dishList, true);
        dishesAdapter.setShowPrice(true);
        // Only the exact string "true" turns this on; any other value leaves the adapter's
        // default.
        if(info[3].equals("true")){
            dishesAdapter.setShowEstablishment(true);
        }
        dishesListView.setAdapter(dishesAdapter);

        // Inflando o footer que conterá a linha de quantidade de posts
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.footer_dishes_list, null, false);
        dishesListView.addFooterView(view);
        textInfo = (TextView) view.findViewById(R.id.textView3);

        // Inflando o header
        LayoutInflater inflaterH = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewH = inflaterH.inflate(R.layout.header_dishes_list, null, false);
        dishesListView.addHeaderView(viewH);

        headerContainer = (LinearLayout) viewH.findViewById(R.id.headerContainer);
        titleMainEat = (TextView) viewH.findViewById(R.id.titleMainEat);
        titleMainEat.setText(info[2]);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is tied to onStart and onStop, so the receivers touch the views only while
        // the activity is started. Broadcasts sent while it is stopped do not reach them.
        Utils.registerAppReceiver(this, broadcastReceiver, new IntentFilter("BROADCAST_DISHES"));
        Utils.registerAppReceiver(this, receiverUpdateDishes, new IntentFilter("BROADCAST_DISHACTION"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(receiverUpdateDishes);
    }
}

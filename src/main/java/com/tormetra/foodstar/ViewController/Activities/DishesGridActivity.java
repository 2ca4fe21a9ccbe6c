/*
 * Shows the photo posts of one menu item in a three-column GridView, loaded a page at a time.
 * onCreate reads the title, the item and the edit flag from the intent and sizes the columns to a
 * third of the screen width. It then requests page 0 from DishesGridManager, using the admin
 * request in edit mode. Each page arrives as a BROADCAST_POSTGRIDNEW broadcast while the activity
 * is started: page 0 replaces dishesList and later pages append to it. In edit mode a placeholder
 * post holding the item is kept at index 0.
 */
package com.tormetra.foodstar.ViewController.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.DishesGridAdapter;
import com.tormetra.foodstar.Managers.DishesGridManager;
import com.tormetra.foodstar.Model.MenuItemModel;
import com.tormetra.foodstar.Model.PostModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.Utils;

import java.util.ArrayList;

public class DishesGridActivity extends AppCompatActivity {

    GridView gridView;
    DishesGridAdapter dishesGridAdapter;
    ArrayList<PostModel> dishesList = new ArrayList<>();
    Activity activity = this;
    Context context = this;
    int pagina;
    String titulo;

    TextView actionBarTitleText;
    ImageView actionBarTitleimg;
    ImageView actionBarAction1;
    ImageView actionBarAction2;
    ImageView actionBarAction3;
    ImageView loaderDishesGrid;
    TextView dishesText;
    boolean isEdit;

    MenuItemModel item;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A non-empty title in the broadcast overrides the current one; null or empty keeps
            // the current text.
            titulo = intent.getStringExtra("titulo");

            if(titulo != null) {
                if (!titulo.isEmpty()) {
                    actionBarTitleText.setText(titulo);
                }
            }

            int qntAtual = 0;
            // A missing "pagina" reads as -1 and closes the screen. Page 0 clears the list and, in
            // edit mode, puts the placeholder back first. Any other page stores the current size
            // in qntAtual so growth can be measured after appending.
            pagina = intent.getIntExtra("pagina", -1);
            switch (pagina) {
                case -1:
                    activity.finish();
                    break;
                case 0:
                    dishesList.clear();
                    if(isEdit)
                        setupEdit();
                    break;
                default:
                    qntAtual = dishesList.size();
                    break;
            }

            ArrayList<PostModel> receivedList = intent.<PostModel>getParcelableArrayListExtra("dishesList");
            if (receivedList != null) {
                dishesList.addAll(receivedList);
            }

            // The loader is hidden either way. The empty message appears only when nothing, not
            // even an edit placeholder, is in the list.
            if (dishesList.isEmpty()) {
                loaderDishesGrid.setVisibility(View.GONE);
                dishesText.setVisibility(View.VISIBLE);
            } else {
                loaderDishesGrid.setVisibility(View.GONE);
            }

            // Example: page 2 arrives with 40 posts shown and 20 received, giving 60 > 40, so the
            // adapter is told another page may follow. Page 0 leaves qntAtual at 0, so any
            // non-empty first page enables it. Edit mode never does.
            if (dishesList.size() > qntAtual && !isEdit) {
                dishesGridAdapter.setNextPage(true);
            }

            dishesGridAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        DishesGridManager dishesGridManager = new DishesGridManager(context);

        titulo = this.getIntent().getStringExtra("titulo");
        item = this.getIntent().getParcelableExtra("item");

        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, SplashScreenActivity.class));

        // The intent must carry "item", since it is dereferenced here before any view exists.
        Utils.sendGoogleAnalyticsView(item.getNomeEstabelecimento() + " - " + item.getTitulo(), activity);


        isEdit = getIntent().getBooleanExtra("edit", false);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_dish);
        Utils.setColorStatusBar(activity, R.color.redCell);


        // Action bar
        actionBarTitleText = (TextView) findViewById(R.id.titleText);
        actionBarTitleimg = (ImageView) findViewById(R.id.titleImg);
        actionBarAction1 = (ImageView) findViewById(R.id.action_1);
        actionBarAction2 = (ImageView) findViewById(R.id.action_2);
        actionBarAction3 = (ImageView) findViewById(R.id.action_3);
        loaderDishesGrid = (ImageView) findViewById(R.id.loaderDishesGrid);
        dishesText = (TextView) findViewById(R.id.dishesText);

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
        if (titulo != null) {
            if (!titulo.isEmpty()) {
                actionBarTitleText.setText(titulo);
            }
        }

        // Calculando a largura da tela
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Each column is a third of the display width in pixels; for example, 1080 gives 360. The
        // same value is passed to the adapter.
        int aux = width / 3;

        gridView = (GridView) findViewById(R.id.dishesGridView);
        gridView.setColumnWidth(aux);


        dishesGridAdapter = new DishesGridAdapter(context, dishesList, aux);
        gridView.setAdapter(dishesGridAdapter);

        // The item code defaults to -1 when absent. In edit mode the placeholder is added at once,
        // and the later page 0 broadcast clears and re-adds it, so it stays at index 0.
        if (isEdit) {
            dishesGridManager.getAdmDishesGrid(getIntent().getLongExtra("codigoItemMenuGrid", -1), 0);
            setupEdit();
        } else
            dishesGridManager.getDishesGrid(getIntent().getLongExtra("codigoItemMenuGrid", -1), 0);


    }

    /**
     * Wraps the menu item in an otherwise empty PostModel, inserts it ahead of all posts and
     * switches the adapter to edit mode. It is called in onCreate and on every page 0, so the
     * placeholder survives the clear.
     */
    private void setupEdit() {
        PostModel temp = new PostModel();
        temp.setMenuItemModel(item);
        dishesList.add(0, temp);
        dishesGridAdapter.setEdit(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Utils.registerAppReceiver(this, broadcastReceiver, new IntentFilter("BROADCAST_POSTGRIDNEW"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(broadcastReceiver);
    }
}

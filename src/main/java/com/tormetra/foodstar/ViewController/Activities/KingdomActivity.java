/*
 * Shows a user's kingdoms as a grid: onCreate reads the username from the launching intent, asks
 * ProfileManager for the reigns and binds an adapter to kingdomsList. The list arrives later
 * through a BROADCAST_KINGDOM broadcast, which is handled only between onStart and onStop;
 * handling it refills the list, hides the loader and resizes the grid.
 */
package com.tormetra.foodstar.ViewController.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.tormetra.foodstar.Adapters.KingdomsAdapter;
import com.tormetra.foodstar.Managers.ProfileManager;
import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.Utils;

import java.util.ArrayList;

/**
 * Classe da Activity de Reinos
 */
public class KingdomActivity extends AppCompatActivity {

    private GridView grid;
    private KingdomsAdapter kingdomsAdapter;
    private ImageView loaderKingdoms, back;
    private Activity activity = this;
    private Context context = this;
    private ArrayList<RestaurantModel> kingdomsList = new ArrayList<>();

    private ProfileManager profileManager;

    private String username;

    /**
     * Replaces the list contents in place instead of assigning a new list, so kingdomsList stays
     * the same object that was handed to KingdomsAdapter; the grid height is then recomputed, with
     * 3 passed as it stands.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            grid.setFocusable(false);

            kingdomsList.clear();
            kingdomsList.addAll(intent.<RestaurantModel>getParcelableArrayListExtra("list"));

            if (kingdomsList != null)
                loaderKingdoms.setVisibility(View.GONE);
            kingdomsAdapter.notifyDataSetChanged();
            Utils.setGridViewHeightBasedOnChildren(grid, 3);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, SplashScreenActivity.class));

        username = getIntent().getStringExtra("username");

        profileManager = new ProfileManager(context, username);
        // The request starts before the views exist. This works because the receiver is registered
        // only in onStart, after onCreate has set the grid, the loader and the adapter.
        profileManager.getReinados(username);

        setContentView(R.layout.activity_kingdoms);
        Utils.setColorStatusBar(activity, R.color.redCell);

        this.back = (ImageView) findViewById(R.id.reinosActionVoltar);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        this.loaderKingdoms = (ImageView) findViewById(R.id.loaderKingdoms);
        this.grid = (GridView) findViewById(R.id.reinosGridView);
        this.kingdomsAdapter = new KingdomsAdapter(context, kingdomsList);
        this.grid.setAdapter(kingdomsAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Utils.registerAppReceiver(this, receiver, new IntentFilter("BROADCAST_KINGDOM"));
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Paired with the registration in onStart, so a stopped activity handles no broadcasts and
        // the receiver is not left registered.
        unregisterReceiver(receiver);
    }
}

/*
 * Shows a user's badges in a grid. onCreate reads username and id from the launching Intent, asks
 * ProfileManager to fetch the badges, and binds the grid to an adapter over badgesList. The
 * results come back as a "BROADCAST_BADGES" broadcast carrying a parcelable list under "list". The
 * receiver copies that list into badgesList, then refreshes the adapter and the grid height.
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

import com.tormetra.foodstar.Adapters.BadgesAdapter;
import com.tormetra.foodstar.Managers.ProfileManager;
import com.tormetra.foodstar.Model.BadgeModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.Utils;

import java.util.ArrayList;

public class BadgesActivity extends AppCompatActivity {

    /**
     * Kept as a field so anonymous listeners and the manager can refer to the Activity.
     */
    Activity activity = this;
    private ProfileManager profileManager;
    private ArrayList<BadgeModel> badgesList = new ArrayList<>();
    private GridView grid;
    private ImageView back;
    private ImageView loaderBadges;
    private BadgesAdapter badgesAdapter;
    private String username;
    private long id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler, so uncaught exceptions on any thread now go
        // to CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(BadgesActivity.this, SplashScreenActivity.class));
        username = getIntent().getStringExtra("username");
        // id is still 0 here, so a missing extra yields 0.
        id = getIntent().getLongExtra("id",id);
        profileManager = new ProfileManager(activity, username);
        // The badges reach the screen only through the receiver below. It listens from onStart to
        // onStop, so a broadcast outside that window is not seen.
        profileManager.getBadges(username, id);
        // Setting the layout after the fetch is harmless because no result is handled before
        // onStart, when grid and adapter already exist.
        setContentView(R.layout.activity_badges);


        Utils.setColorStatusBar(activity,R.color.redCell);
        back = findViewById(R.id.badgesActionVoltar);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();

            }
        });
        loaderBadges = findViewById(R.id.loaderBadges);
        grid = findViewById(R.id.badgesGridView);
        // The adapter holds this same list instance, so the receiver refills it in place rather
        // than replacing it.
        badgesAdapter = new BadgesAdapter(activity,badgesList);
        grid.setAdapter(badgesAdapter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<BadgeModel> received;
            try {
                // Unparceling a malformed extra can throw; such a broadcast is ignored, as is one
                // without the list.
                received = intent.getParcelableArrayListExtra("list");
            } catch (RuntimeException e) {
                return;
            }
            if (received == null) {
                return;
            }
            grid.setFocusable(false);
            badgesList.clear();
            // Copies only BadgeModel items and drops anything else in the list.
            for (Object item : received) {
                if (item instanceof BadgeModel) {
                    badgesList.add((BadgeModel) item);
                }
            }
            if(badgesList != null){
                loaderBadges.setVisibility(View.GONE);
            }
            badgesAdapter.notifyDataSetChanged();
            // The height is recomputed after the data change so that it follows the new item
            // count.
            Utils.setGridViewHeightBasedOnChildren(grid,3);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so each visible period adds and removes it
        // exactly once.
        Utils.registerAppReceiver(this, receiver, new IntentFilter("BROADCAST_BADGES"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }
}

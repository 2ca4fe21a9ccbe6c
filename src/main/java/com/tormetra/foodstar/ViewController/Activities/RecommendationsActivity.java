/*
 * Shows an alphabetical list of establishments recommended for the username passed in the intent.
 * onCreate asks ProfileManager for the recommendations and binds an adapter to an empty list; the
 * results arrive later through a broadcast, whose receiver refills that same list, sorts it by
 * name and either refreshes the list or shows a no-content message. Tapping a row opens
 * EstablishmentActivity for that establishment. The receiver is registered in onStart and removed
 * in onStop.
 */
package com.tormetra.foodstar.ViewController.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.EstablishmentTypeAdapter;
import com.tormetra.foodstar.Managers.ProfileManager;
import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RecommendationsActivity extends AppCompatActivity {
    Activity activity = this;

    ListView           recommendationsList;
    ImageView          loaderRecommendations;
    TextView           titleText;
    TextView           noContentText;
    ImageView          action_1;
    ImageView          titleImg;

    private EstablishmentTypeAdapter adapter;

    /**
     * Shared with the adapter, so the receiver changes this list in place instead of replacing it,
     * and the adapter sees the new rows after notifyDataSetChanged.
     */
    private ArrayList<RestaurantModel> restaurants = new ArrayList<>();

    ProfileManager profileManager;
    String         username;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, SplashScreenActivity.class));
        setContentView(R.layout.activity_recommendations);
        Utils.setColorStatusBar(activity, R.color.redCell);
        Utils.sendGoogleAnalyticsView("ReinosVC", activity);

        username = getIntent().getStringExtra("username");

        titleImg       = (ImageView) findViewById(R.id.titleImg);
        action_1       = (ImageView) findViewById(R.id.action_1);
        titleText      = (TextView) findViewById(R.id.titleText);
        recommendationsList = (ListView) findViewById(R.id.recommendationsList);
        noContentText = (TextView) findViewById(R.id.noContentText);
        loaderRecommendations = (ImageView) findViewById(R.id.loaderRecommendations);

        titleImg.setVisibility(View.GONE);
        titleText.setText(R.string.recomendacoes);
        action_1.setImageResource(R.drawable.ic_back);

        action_1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                activity.finish();
                Utils.hideKeyboard(activity);
            }
        });

        profileManager = new ProfileManager(activity);
        // The request is only started here; its results are handled by the tabRecommendedContent
        // receiver below.
        profileManager.getRecomendacoes(username);

        adapter = new EstablishmentTypeAdapter(activity, restaurants, false);
        recommendationsList.setAdapter(adapter);

        recommendationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, EstablishmentActivity.class);
                // The establishment shown at the tapped position is passed to
                // EstablishmentActivity as the establishment extra.
                intent.putExtra("establishment", adapter.getItem(position));
                startActivity(intent);

            }
        });
    }
    //============================
    //      Registro broadcasts
    //============================

    @Override protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so the two calls stay paired across
        // each start/stop cycle.
        Utils.registerAppReceiver(this, tabRecommendedContent, new IntentFilter("BROADCAST_PROFILETAB_RECOMMENDED"));
    }

    @Override
    public void onStop() {
        super.onStop();
        this.unregisterReceiver(tabRecommendedContent);
    }

    //============================
    //      Respostas broadcasts
    //============================

    private BroadcastReceiver tabRecommendedContent = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            restaurants.clear();
            // clear followed by addAll replaces the contents while keeping the list object the
            // adapter holds.
            restaurants.addAll(intent.<RestaurantModel>getParcelableArrayListExtra("list"));
            Collections.sort(restaurants, new Comparator<RestaurantModel>() {
                @Override
                public int compare(RestaurantModel lhs, RestaurantModel rhs) {
                    // Plain String.compareTo is case-sensitive, so e.g. "Zeta" sorts before
                    // "alpha" because uppercase letters have lower code points.
                    return lhs.getNome().compareTo(rhs.getNome());
                }
            });
            // The loader is hidden in both cases; an empty result shows noContentText instead of
            // refreshing the list.
            if(!restaurants.isEmpty()){
                loaderRecommendations.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            } else {
                loaderRecommendations.setVisibility(View.GONE);
                noContentText.setVisibility(View.VISIBLE);
            }
        }
    };
}

/*
 * Shows a "Top 20" ranking screen for the user named in the "username" extra. onCreate starts two
 * requests: the ranking through ProfileManager and the followed users through FeedManager. Their
 * results come back through rankingReceiver and followingReceiver, which are registered only
 * between onStart and onStop. Both lists, plus the username, are handed to one RankingAdapter.
 * Each receiver refills its own list in place and notifies that adapter. Tapping a row opens
 * EstablishmentActivity with the adapter's item for that position.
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

import com.tormetra.foodstar.Adapters.RankingAdapter;
import com.tormetra.foodstar.Managers.FeedManager;
import com.tormetra.foodstar.Managers.ProfileManager;
import com.tormetra.foodstar.Model.RankingModel;
import com.tormetra.foodstar.Model.UserModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.Utils;

import java.util.ArrayList;

public class ScoresActivity extends AppCompatActivity {

    //elements
    Activity activity = this;
    ImageView action_1;
    TextView titleText;
    ImageView titleImg;
    ProfileManager profileManager;
    String username;
    private RankingAdapter adapter;
    ListView scoresList;
    /**
     * Filled only by rankingReceiver. The adapter is built over this list, so it must be updated
     * in place and never reassigned.
     */
    private ArrayList<RankingModel> rankingList = new ArrayList<>();
    /**
     * Filled only by followingReceiver and passed to the adapter together with rankingList.
     */
    private ArrayList<UserModel> following = new ArrayList<>();
    ImageView loaderScores;
    private FeedManager feedManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashHandler(this, SplashScreenActivity.class));
        setContentView(R.layout.activity_scores);
        Utils.setColorStatusBar(activity, R.color.redCell);
        Utils.sendGoogleAnalyticsView("PontosVC", activity);

        // The same username drives both requests and is also given to the adapter.
        username = getIntent().getStringExtra("username");

        titleImg = (ImageView)findViewById(R.id.titleImg);
        action_1 = (ImageView)findViewById(R.id.action_1);
        titleText = (TextView)findViewById(R.id.titleText);
        scoresList = (ListView)findViewById(R.id.scoresList);
        loaderScores = (ImageView) findViewById(R.id.loaderScores);

        titleImg.setVisibility(View.GONE);
        // The title is fixed text; the number of rows shown is whatever the ranking broadcast
        // contains.
        titleText.setText("Top 20");
        action_1.setImageResource(R.drawable.ic_back);
        action_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                // Hiding the keyboard still works after finish() because the activity is not
                // destroyed until later.
                Utils.hideKeyboard(activity);
            }
        });

        profileManager = new ProfileManager(activity);
        // The ranking arrives later through a "BROADCAST_RANKING" intent handled by
        // rankingReceiver.
        profileManager.getRanking(username);

        feedManager = new FeedManager(activity);
        // The followed users arrive later through a "BROADCAST_FOLLOWING" intent handled by
        // followingReceiver.
        feedManager.getFollowing(username);

        adapter = new RankingAdapter(activity, rankingList, following, username);
        scoresList.setAdapter(adapter);

        scoresList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, EstablishmentActivity.class);
                // The item goes through putExtra, so the adapter's item type must be Serializable
                // or Parcelable.
                intent.putExtra("establishment", adapter.getItem(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both receivers are unregistered in onStop, so results that arrive while the screen is
        // stopped are not applied.
        Utils.registerAppReceiver(this, rankingReceiver, new IntentFilter("BROADCAST_RANKING"));
        Utils.registerAppReceiver(this, followingReceiver, new IntentFilter("BROADCAST_FOLLOWING"));
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(rankingReceiver);
        unregisterReceiver(followingReceiver);
    }


    private BroadcastReceiver rankingReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            rankingList.clear();
            // The ranking payload is a Parcelable list under the key "list". The following payload
            // below is a Serializable list under "lista", so each key and type must match its
            // sender.
            ArrayList<RankingModel> list = intent.getParcelableArrayListExtra("list");
            rankingList.addAll(list);
            adapter.notifyDataSetChanged();
            // The loader is hidden only by ranking updates; following updates never change it.
            if (rankingList != null) {
                loaderScores.setVisibility(View.GONE);
            }
        }
    };

    private BroadcastReceiver followingReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            following.clear();
            ArrayList<UserModel> list = (ArrayList<UserModel>)intent.getSerializableExtra("lista");
            following.addAll(list);
            // The adapter also gets following, so a following update redraws the rows even though
            // the ranking itself is unchanged.
            adapter.notifyDataSetChanged();
        }
    };
}

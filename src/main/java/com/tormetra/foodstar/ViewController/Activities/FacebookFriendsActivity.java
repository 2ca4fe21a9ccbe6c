/*
 * Shows which of the signed-in user's Facebook friends also have accounts here, next to the users
 * they already follow. onCreate reads the username from shared preferences and asks FeedManager
 * for the following list. It then starts a Graph API call for /me/friends, whose friend ids are
 * passed to ProfileManager. Both managers answer by broadcast: the receivers registered in
 * onResume refill the two lists shared with the adapter, sort them by login and refresh the list
 * view. A failed-follow broadcast hands the row position back to the adapter.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetra.foodstar.Adapters.GoodPhotoAdapter;
import com.tormetra.foodstar.Managers.FeedManager;
import com.tormetra.foodstar.Managers.ProfileManager;
import com.tormetra.foodstar.Managers.UserManager;
import com.tormetra.foodstar.Model.FacebookUserModel;
import com.tormetra.foodstar.Model.UserModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.Utils;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriendsActivity extends AppCompatActivity {
    private ImageView actionBarAction2;
    private ImageView actionBarAction1;
    private ImageView actionBarTitleimg;
    private ImageView configActionVoltar;
    private ImageView actionBarAction3;
    private TextView actionBarTitletxt;

    private TextView siglaCidade;
    private ImageView loaderDishes;
    private Activity activity = this;

    private UserManager userManager;
    private ProfileManager profileManager;
    private FeedManager feedManager;

    private TextView placeholderFBFriends;

    private GoodPhotoAdapter adapter;

    /**
     * Filled only by getUsersByFacebookIdDoneReceiver. This same instance is passed to the adapter
     * constructor, so it is cleared and refilled in place and never reassigned.
     */
    private ArrayList<UserModel> friends = new ArrayList<>();

    /**
     * Filled only by followingReceiver, and changed in place the same way as friends.
     */
    private ArrayList<UserModel> following = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_photo);

        Utils.setColorStatusBar(activity, R.color.redCell);

        // Replaces the uncaught-exception handler for every thread in the process, not only for
        // this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, SplashScreenActivity.class));

        profileManager = new ProfileManager(activity);
        userManager = new UserManager(activity);
        feedManager = new FeedManager(activity);

        // Initialize
        configActionVoltar = findViewById(R.id.action_1);
        actionBarAction2 = findViewById(R.id.action_2);
        actionBarAction2.setVisibility(View.GONE);
        actionBarTitleimg = findViewById(R.id.titleImg);
        actionBarTitleimg.setVisibility(View.GONE);
        actionBarTitletxt = findViewById(R.id.titleText);
        actionBarTitletxt.setVisibility(View.VISIBLE);
        actionBarTitletxt.setText(R.string.amigos_do_facebook);
        loaderDishes = findViewById(R.id.loaderDishes);

        placeholderFBFriends = findViewById(R.id.placeholderFBFriends);

        configActionVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FacebookFriendsActivity.this.activity.finish();
            }
        });

        String username = userManager.getUsernameOnSharedPreferences();

        // Asynchronous; the answer comes back as BROADCAST_FOLLOWING and is handled by
        // followingReceiver, before or after the friend lookup finishes.
        feedManager.getFollowing(username);

        ListView list = findViewById(R.id.goodPhoto);

        // Both lists are still empty here; the receivers fill them later and then call
        // notifyDataSetChanged.
        adapter = new GoodPhotoAdapter(activity, friends, username, following, true);

        list.setAdapter(adapter);

        actionBarAction1 = findViewById(R.id.action_1);
        actionBarAction1.setImageResource(R.drawable.ic_back);
        actionBarAction1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.finish();
            }
        });

        // Started last, after the adapter exists, because the chain it begins ends in a receiver
        // that uses adapter.
        getFriendsFromFacebook();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getFriendsFromFacebook() {
        // Uses the token the Facebook SDK currently holds; the callback runs once the request
        // completes.
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", null, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject responseJson;
                JSONArray array;

                ArrayList<String> ids = new ArrayList<>();

                try {
                    responseJson = response.getJSONObject();
                    // A null body or a missing "data" array leaves ids empty, and the lookup below
                    // still runs with the empty list.
                    if (responseJson != null) {

                        array = responseJson.optJSONArray("data");

                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                // array.getJSONObject throws JSONException for a non-object entry,
                                // which jumps to the catch and skips the lookup for all ids.
                                FacebookUserModel user = new FacebookUserModel(array.getJSONObject(i));

                                ids.add(user.getId());
                            }
                        }

                    }

                    // Matching accounts come back as BROADCAST_GETUSERSBYFACEBOOKIDDONE, and
                    // errors as BROADCAST_GETUSERSBYFACEBOOKIDFAIL.
                    getUsersbyFacebookId(ids);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        request.executeAsync();
    }

    private void getUsersbyFacebookId(ArrayList<String> ids) {
        profileManager.getUsersbyFacebookId(ids);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so the screen reacts to these results only while
        // it is in the foreground.
        Utils.registerAppReceiver(activity, getUsersByFacebookIdDoneReceiver, new IntentFilter("BROADCAST_GETUSERSBYFACEBOOKIDDONE"));
        Utils.registerAppReceiver(activity, getUsersByFacebookIdDoneFail, new IntentFilter("BROADCAST_GETUSERSBYFACEBOOKIDFAIL"));
        Utils.registerAppReceiver(activity, followingReceiver, new IntentFilter("BROADCAST_FOLLOWING"));
        Utils.registerAppReceiver(activity, followFailReceiver, new IntentFilter("BROADCAST_FAILFOLLOW"));
    }

    @Override
    public void onPause() {
        super.onPause();
        activity.unregisterReceiver(getUsersByFacebookIdDoneReceiver);
        activity.unregisterReceiver(getUsersByFacebookIdDoneFail);
        activity.unregisterReceiver(followingReceiver);
        activity.unregisterReceiver(followFailReceiver);
    }

    BroadcastReceiver getUsersByFacebookIdDoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            friends.clear();
            // The "usuarios" extra is expected to hold a serialized ArrayList of UserModel; the
            // cast is unchecked.
            friends.addAll((ArrayList<UserModel>) intent.getSerializableExtra("usuarios"));

            // Case-insensitive order by login, e.g. "bob", "Alice", "carla" becomes "Alice",
            // "bob", "carla".
            Collections.sort(friends, new Comparator<UserModel>() {
                @Override
                public int compare(UserModel lhs, UserModel rhs) {
                    return lhs.getLogin().compareToIgnoreCase(rhs.getLogin());
                }
            });

            if (friends != null) {
                loaderDishes.setVisibility(View.GONE);
            }

            // Only ever made visible here; with one or more matches the placeholder keeps its
            // layout visibility.
            if (friends.isEmpty()) {
                placeholderFBFriends.setVisibility(View.VISIBLE);
            }

            adapter.notifyDataSetChanged();
        }
    };

    BroadcastReceiver getUsersByFacebookIdDoneFail = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the "erro" text from the failed lookup; the loader and the lists are left as
            // they were.
            Toast.makeText(activity, intent.getStringExtra("erro"), Toast.LENGTH_SHORT).show();
        }
    };

    private BroadcastReceiver followingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            following.clear();
            // Sorted the same way as friends, so both lists share one ordering by login.
            following.addAll((ArrayList<UserModel>) intent.getSerializableExtra("lista"));

            Collections.sort(following, new Comparator<UserModel>() {
                @Override
                public int compare(UserModel lhs, UserModel rhs) {
                    return lhs.getLogin().compareToIgnoreCase(rhs.getLogin());
                }
            });

            if (following != null) {
                // Hides the loader as well, so whichever of the two responses arrives first
                // removes it.
                loaderDishes.setVisibility(View.GONE);
            }

            adapter.notifyDataSetChanged();
        }
    };

    private BroadcastReceiver followFailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the fallback when the broadcast carries no "position", and such broadcasts are
            // ignored.
            int position = intent.getIntExtra("position", -1);
            if (position != -1) {
                adapter.setSeguindoFalse(position);
            }
        }
    };
}

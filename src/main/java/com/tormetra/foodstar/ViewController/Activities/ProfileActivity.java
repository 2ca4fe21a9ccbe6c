/*
 * Shows another user's profile as four tab fragments stacked in one container, switching which one
 * is visible with show and hide transactions. onCreate closes the screen for a missing, admin or
 * own username. Otherwise it asks ProfileManager for ranking and followers, and it builds or
 * reuses the tagged fragments. Results arrive as broadcasts registered in onStart and unregistered
 * in onStop. The profile broadcast stores the user and requests the logged-in user's following
 * list, whose broadcast merges into every fragment's arguments, while follow results go to
 * whichever fragment the current tab made fragmentCallback.
 */
package com.tormetra.foodstar.ViewController.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormetra.foodstar.Managers.FeedManager;
import com.tormetra.foodstar.Managers.PostManager;
import com.tormetra.foodstar.Managers.ProfileManager;
import com.tormetra.foodstar.Managers.UserManager;
import com.tormetra.foodstar.Model.ImageModel;
import com.tormetra.foodstar.Model.PostModel;
import com.tormetra.foodstar.Model.UserModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.DecisionListener;
import com.tormetra.foodstar.Utils.DialogUtils;
import com.tormetra.foodstar.Utils.Utils;
import com.tormetra.foodstar.ViewController.Fragments.Profile.ProfileFavoritosFragment;
import com.tormetra.foodstar.ViewController.Fragments.Profile.ProfilePhotoGridFragment;
import com.tormetra.foodstar.ViewController.Fragments.Profile.ProfileQueroFragment;
import com.tormetra.foodstar.ViewController.Fragments.Profile.ProfileRecomendoFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ProfileActivity extends AppCompatActivity {

    Activity activity;
    Context context;
    ProfileManager profileManager;
    UserManager userManager;
    PostManager postManager;
    FeedManager feedManager;
    UserModel user;
    ArrayList<PostModel> dishes = new ArrayList<PostModel>();
    TextView textTabSuperior;
    ImageView backTabSuperior;
    /**
     * Index of the visible tab, 0 to 3, matching the cases in selectProfileTab; any other value is
     * stored but shows nothing new because no case commits.
     */
    int tab;
    String myUsername;
    String username;
    /**
     * Read from the intent in onCreate and not used again in this class.
     */
    ImageModel avatar;
    private FrameLayout fragmentsContainer;
    /**
     * Stays visible until the profile broadcast arrives, whether or not that broadcast carries a
     * user.
     */
    ImageView loaderProfile;

    private ProfilePhotoGridFragment profilePosteiFragment;
    private ProfileQueroFragment profileQueroFragment;
    private ProfileFavoritosFragment profileFavoritosFragment;
    private ProfileRecomendoFragment profileRecomendoFragment;
    /**
     * Fragment that receives follow-status updates; selectProfileTab repoints it on every tab
     * change, so follow results land on the visible tab. Each of the four fragment types is
     * assignable to setUserFollowStatus.
     */
    private setUserFollowStatus fragmentCallback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Replaces the process-wide default handler for uncaught exceptions on every thread, and
        // does so again each time this screen is created.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, SplashScreenActivity.class));
        activity = this;
        context = this;
        tab = 0;
        fragmentsContainer = (FrameLayout) findViewById(R.id.profilePlaceholder);
        loaderProfile = (ImageView) findViewById(R.id.loaderProfile);
        Utils.sendGoogleAnalyticsView("ProfileUserLocal", activity);
        Utils.setColorStatusBar(activity, R.color.redCell);

        userManager = new UserManager(context);
        myUsername = userManager.getUsernameOnSharedPreferences();
        postManager = new PostManager(context);
        feedManager = new FeedManager(context);

        // All three extras are optional; an explicit "username" extra takes precedence over the
        // login inside "user", which is used only when "username" is absent.
        user = getIntent().getParcelableExtra("user");
        username = getIntent().getStringExtra("username");
        avatar = getIntent().getParcelableExtra("avatar");

        if (username == null && user != null && user.getLogin() != null) {
            username = user.getLogin();
        }

        // só abre o perfil de outro usuário; sem username, admin ou o próprio usuário fecha a tela
        if ((username == null || username.isEmpty() || username.equalsIgnoreCase("admin")) || username.equalsIgnoreCase(userManager.getUsernameOnSharedPreferences())) {
            activity.finish();
        } else {
            // ProfileManager is bound to this username, and followUser calls later reuse the same
            // instance.
            profileManager = new ProfileManager(context, username);
            // Only starts the request; fragmentsContainer stays as the layout left it until the
            // profile broadcast delivers a user.
            profileManager.fetchRankingAndFollowers(username);
            textTabSuperior = (TextView) findViewById(R.id.profileTabText);
            textTabSuperior.setText(username);
            backTabSuperior = (ImageView) findViewById(R.id.profileAction3);
            backTabSuperior.setImageResource(R.drawable.ic_back);
            // The top-bar action icon is reused as a back arrow that simply closes the screen.
            backTabSuperior.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });

            FragmentManager fragmentManager = getSupportFragmentManager();
            // After the activity is recreated, the fragment manager still holds the tagged
            // fragments, so they are looked up by tag instead of being added twice.
            profilePosteiFragment = (ProfilePhotoGridFragment) fragmentManager.findFragmentByTag("profilePostei");
            profileQueroFragment = (ProfileQueroFragment) fragmentManager.findFragmentByTag("profileQuero");
            profileFavoritosFragment = (ProfileFavoritosFragment) fragmentManager.findFragmentByTag("profileFavoritos");
            profileRecomendoFragment = (ProfileRecomendoFragment) fragmentManager.findFragmentByTag("profileRecomendo");

            // If any one of the four is missing, all four are created again with fresh arguments.
            if (profilePosteiFragment == null || profileQueroFragment == null
                    || profileFavoritosFragment == null || profileRecomendoFragment == null) {
                profilePosteiFragment = new ProfilePhotoGridFragment();
                profileQueroFragment = new ProfileQueroFragment();
                profileFavoritosFragment = new ProfileFavoritosFragment();
                profileRecomendoFragment = new ProfileRecomendoFragment();

                // The same Bundle object becomes the arguments of all four fragments, so at first
                // they share username and later merges.
                Bundle bundle = new Bundle();
                bundle.putString("username", username);
                profilePosteiFragment.setArguments(bundle);
                profileQueroFragment.setArguments(bundle);
                profileFavoritosFragment.setArguments(bundle);
                profileRecomendoFragment.setArguments(bundle);

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // All four fragments sit in the same container; only their show or hide state
                // decides which one is seen.
                fragmentTransaction.add(R.id.profilePlaceholder, profilePosteiFragment, "profilePostei");
                fragmentTransaction.add(R.id.profilePlaceholder, profileQueroFragment, "profileQuero");
                fragmentTransaction.add(R.id.profilePlaceholder, profileFavoritosFragment, "profileFavoritos");
                fragmentTransaction.add(R.id.profilePlaceholder, profileRecomendoFragment, "profileRecomendo");
                fragmentTransaction.show(profilePosteiFragment);
                fragmentTransaction.hide(profileQueroFragment);
                fragmentTransaction.hide(profileFavoritosFragment);
                fragmentTransaction.hide(profileRecomendoFragment);
                // Each visibility change is pushed on the back stack, and selectProfileTab pushes
                // one more per tab switch.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
            // Default target before any tab is chosen; selectProfileTab(0) repeats the show and
            // hide steps and assigns the same fragment again.
            fragmentCallback = profilePosteiFragment;

            selectProfileTab(tab);
        }
    }

    /**
     * Handles BROADCAST_PROFILE. It always hides the loader, but it only reveals the fragments and
     * starts the following-list request when the broadcast carries a user.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            user = intent.getParcelableExtra("user");
            loaderProfile.setVisibility(View.GONE);
            if (user != null) {
                // Asks for the following list of the logged-in user, not of the profile's owner,
                // which followingReceiver then hands to the tabs.
                feedManager.getFollowing(userManager.getUsernameOnSharedPreferences());
                fragmentsContainer.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Handles BROADCAST_FOLLOWING with the list in the "lista" extra. It copies and sorts the
     * list, then passes it on only once the profile user is known.
     */
    private BroadcastReceiver followingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<UserModel> following = new ArrayList<UserModel>();
            following.addAll((ArrayList<UserModel>) intent.getSerializableExtra("lista"));
            // Case-insensitive sort by login, so "bob", "Alice", "carl" becomes "Alice", "bob",
            // "carl".
            Collections.sort(following, new Comparator<UserModel>() {
                @Override
                public int compare(UserModel lhs, UserModel rhs) {
                    return lhs.getLogin().compareToIgnoreCase(rhs.getLogin());
                }
            });
            // If the following list arrives before the profile broadcast, user is still null and
            // the list is dropped, not queued.
            if (following != null && user != null) {
                Bundle bundle = new Bundle();
                bundle.putString("username", username);
                bundle.putParcelable("user", user);
                bundle.putParcelableArrayList("following", following);
                updateTabsInfo(bundle);
                // The user is re-sent to the fragments as a broadcast restricted to this app's
                // package, so they can refresh beyond what their stored arguments give.
                Intent i = new Intent("BROADCAST_PROFILEFRAGMENT");
                i.setPackage(context.getPackageName());
                i.putExtra("user", user);
                context.sendBroadcast(i);
            }
        }
    };

    /**
     * Handles BROADCAST_FAILFOLLOW by re-sending the stored, unchanged follow state. This undoes
     * the flipped state shown early by editProfileClicked.
     */
    private BroadcastReceiver failFollow = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fragmentCallback.setUserFollowStatus(user.getSeguidores(), user.isUsuarioLogadoSeguindo());
        }
    };

    /**
     * Handles BROADCAST_SUCCESSFOLLOW; only here does the stored follow flag change, and the
     * follower list is passed on unchanged.
     */
    private BroadcastReceiver successFollow = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            user.setUsuarioLogadoSeguindo(!user.isUsuarioLogadoSeguindo());
            fragmentCallback.setUserFollowStatus(user.getSeguidores(), user.isUsuarioLogadoSeguindo());
        }
    };


    // UPDATE FRAGMENTS------------------------------------------------------------------------------------
    public void updateTabsInfo(Bundle bundle) {
        // putAll overwrites matching keys such as "username" and adds "user" and "following"; the
        // fragments read these through their arguments. All four fragments must already exist,
        // which holds only when onCreate took its else branch.
        Bundle oldBundle = profilePosteiFragment.getArguments();
        oldBundle.putAll(bundle);
        profileRecomendoFragment.getArguments().putAll(bundle);
        profileQueroFragment.getArguments().putAll(bundle);
        profileFavoritosFragment.getArguments().putAll(bundle);
    }

    // BOTÕES----------------------------------------------------------------------------------------------
    public void selectProfileTab(int tab) {
        this.tab = tab;
        // Every case shows one fragment and hides the other three in a single committed
        // transaction, then points fragmentCallback at the shown one.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        switch (tab) {
            case 0:
                fragmentTransaction.show(profilePosteiFragment);
                fragmentTransaction.hide(profileQueroFragment);
                fragmentTransaction.hide(profileFavoritosFragment);
                fragmentTransaction.hide(profileRecomendoFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                fragmentCallback = profilePosteiFragment;
                break;

            case 1:
                fragmentTransaction.hide(profilePosteiFragment);
                fragmentTransaction.show(profileQueroFragment);
                fragmentTransaction.hide(profileFavoritosFragment);
                fragmentTransaction.hide(profileRecomendoFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                fragmentCallback = profileQueroFragment;
                break;

            case 2:
                fragmentTransaction.hide(profilePosteiFragment);
                fragmentTransaction.hide(profileQueroFragment);
                fragmentTransaction.show(profileFavoritosFragment);
                fragmentTransaction.hide(profileRecomendoFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                fragmentCallback = profileFavoritosFragment;
                break;

            case 3:
                fragmentTransaction.hide(profilePosteiFragment);
                fragmentTransaction.hide(profileQueroFragment);
                fragmentTransaction.hide(profileFavoritosFragment);
                fragmentTransaction.show(profileRecomendoFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                fragmentCallback = profileRecomendoFragment;
                break;
        }
    }

    /**
     * Callback each profile tab fragment implements to redraw the follower list and whether the
     * logged-in user follows this profile.
     */
    public interface setUserFollowStatus {
        void setUserFollowStatus(ArrayList<UserModel> seguidores, boolean logadoSeguindo);
    }

    /**
     * One followUser call serves both follow and unfollow, and its outcome comes back through the
     * success or fail broadcast. user must already be loaded by the profile broadcast before this
     * runs.
     */
    public void editProfileClicked() {
        if (user.isUsuarioLogadoSeguindo()) {

            // Unfollowing asks for confirmation first, and no state is shown early; the fragments
            // change only when the success broadcast arrives.
            DialogUtils.showDecisionDialog(activity, "Deixar de seguir usuário?", new DecisionListener() {
                @Override
                public void onAccept() {
                    profileManager.followUser(user.getLogin());
                }

                @Override
                public void onReject() {
                }
            });
        } else {
            profileManager.followUser(user.getLogin());
            // Following updates the visible fragment at once with the flipped flag, while the
            // stored user keeps the old flag until successFollow flips it.
            fragmentCallback.setUserFollowStatus(user.getSeguidores(), !user.isUsuarioLogadoSeguindo());
        }
    }

    /**
     * Needs only the username, so it works before the profile user has loaded.
     */
    public void profileKingdomsClicked() {
        Intent intent = new Intent(context, KingdomActivity.class);
        intent.putExtra("username", username);
        context.startActivity(intent);
    }

    public void profileBadgesClicked() {
        // The badges screen needs the user's id, so this click does nothing until the profile
        // broadcast has stored a user.
        if (user == null) {
            return;
        }
        Intent intent = new Intent(context, BadgesActivity.class);
        intent.putExtra("id", user.getId());
        intent.putExtra("username", username);
        context.startActivity(intent);
    }

    /**
     * Opens the same screen with the same extras as textScoreClicked.
     */
    public void profileRankingClicked() {
        Intent intent = new Intent(context, ScoresActivity.class);
        intent.putExtra("titulo", "Top 20");
        intent.putExtra("username", username);
        context.startActivity(intent);
    }

    /**
     * Followers and following open the same activity; only "titulo" tells them apart.
     */
    public void textFollowersClicked() {
        Intent intent = new Intent(context, GoodPhotoActivity.class);
        intent.putExtra("titulo", "Seguidores");
        intent.putExtra("username", username);
        context.startActivity(intent);
    }

    public void textFollowingClicked() {
        Intent intent = new Intent(context, GoodPhotoActivity.class);
        intent.putExtra("titulo", "Seguindo");
        intent.putExtra("username", username);
        context.startActivity(intent);
    }

    public void profileRecommendationsTxtClicked() {
        Intent intent = new Intent(context, RecommendationsActivity.class);
        intent.putExtra("titulo", "Recomendações");
        intent.putExtra("username", username);
        context.startActivity(intent);
    }

    public void textScoreClicked() {
        Intent intent = new Intent(context, ScoresActivity.class);
        intent.putExtra("titulo", "Top 20");
        intent.putExtra("username", username);
        context.startActivity(intent);
    }


    // MANAGER DELIVERIES----------------------------------------------------------------------------------
    @Override
    protected void onStart() {
        super.onStart();
        // Receivers listen only while the screen is started, so broadcasts that arrive while it is
        // stopped are lost.
        Utils.registerAppReceiver(context, broadcastReceiver, new IntentFilter("BROADCAST_PROFILE"));
        Utils.registerAppReceiver(context, failFollow, new IntentFilter("BROADCAST_FAILFOLLOW"));
        Utils.registerAppReceiver(context, successFollow, new IntentFilter("BROADCAST_SUCCESSFOLLOW"));
        Utils.registerAppReceiver(context, followingReceiver, new IntentFilter("BROADCAST_FOLLOWING"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters exactly the four receivers registered in onStart; the two lists must stay in
        // step.
        this.unregisterReceiver(broadcastReceiver);
        this.unregisterReceiver(failFollow);
        this.unregisterReceiver(successFollow);
        this.unregisterReceiver(followingReceiver);
    }


    // BOTTOM CONFIG---------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // super may only pop a tab back-stack entry, so finish follows to make back always leave
        // the screen instead of stepping through tab history.
        super.onBackPressed();
        activity.finish();
    }

    /**
     * Does nothing until a user is loaded. A "restaurante" role shows the display name,
     * "administrador" shows the fixed "Foodstar", and any other role keeps the username.
     */
    public void setupTabbar(){
        if (user != null){
            if (user.getPapel().equals("restaurante")){
                textTabSuperior.setText(user.getNome());
            } else if(user.getPapel().equals("administrador")) {
                textTabSuperior.setText("Foodstar");
            } else {
                textTabSuperior.setText(username);
            }
        }
    }





}

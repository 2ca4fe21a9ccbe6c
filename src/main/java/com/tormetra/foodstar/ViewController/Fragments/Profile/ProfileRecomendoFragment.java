/*
 * Shows a user profile: a header with photo, name, counters and a follow or edit button sits above
 * a sticky-header list of recommended establishments. ProfileManager.getRecomendacoes(username) is
 * called in onCreate, on swipe-to-refresh and, when a refresh is pending, in onResume. Each reply
 * comes back as a "BROADCAST_PROFILETAB_RECOMMENDED" broadcast, and its receiver adds the rows to
 * the list the adapter draws from. The header is filled when a "BROADCAST_PROFILEFRAGMENT"
 * broadcast arrives, using the fragment arguments. Both receivers are registered in onResume and
 * unregistered in onPause, so replies are handled only while the fragment is resumed.
 */
package com.tormetra.foodstar.ViewController.Fragments.Profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.ProfileEstablishmentsListAdapter;
import com.tormetra.foodstar.Managers.ProfileManager;
import com.tormetra.foodstar.Managers.UserManager;
import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.Model.UserModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.ImageLoaderSmallAS;
import com.tormetra.foodstar.Utils.Utils;
import com.tormetra.foodstar.ViewController.Activities.ProfileActivity;
import com.tormetra.foodstar.ViewController.Fragments.Main.MainProfileFragment;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Implements ProfileActivity.setUserFollowStatus so the follow button can be restyled from a list
 * of followed users. The fragment also hands itself to the list adapter when the adapter is
 * created.
 */
public class ProfileRecomendoFragment extends Fragment implements ProfileActivity.setUserFollowStatus {

    TextView name, ranking, score, textFollowers, followers, textFollowing, following, recommendations, kingdoms, badges, editProfile, textScore, profileRecommendationsTxt;
    LinearLayout profileKingdomsClickable, profileBadgesClickable, profileRankingClickable, profileTexts, profileTextsBottom, headerTop, profileTabs;
    /**
     * This is the same instance the adapter wraps, so the receiver changes it in place. Assigning
     * a new list here would leave the adapter showing old rows.
     */
    private ArrayList<RestaurantModel> list = new ArrayList<>();
    /**
     * Replaced in userUpdated by the "following" argument, then scanned to decide whether the
     * button reads "Seguindo" or "Seguir".
     */
    private ArrayList<UserModel> seguindo = new ArrayList<>();
    ImageView photo;
    private boolean isMyPerfil;
    private Activity activity;
    private Context context;
    private ProfileManager manager;
    private TextView profileNoContent;
    private ImageView profilePhotoLoader;
    private String username;
    private UserManager userManager;

    private SwipeRefreshLayout swipeRefreshLayout;
    private int pagina = 1;
    /**
     * loadingMore blocks a second request while one is in flight. refreshList makes the next reply
     * replace the list instead of adding to it. ultimaPagina is set once a reply comes back empty.
     */
    private boolean loadingMore = false, ultimaPagina = false, refreshList = false;
    private StickyListHeadersListView profileListView;
    ProfileEstablishmentsListAdapter profileEstablishmentsListAdapter;
    private View headerView, footerView;
    private UserModel user;

    /**
     * Handles a reply to getRecomendacoes. It clears the in-flight flag, stops the refresh spinner
     * and merges the batch into the shared list.
     */
    private BroadcastReceiver broadcastReceiverEstablishmentList = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            profileListView.setFocusable(false);
            swipeRefreshLayout.setRefreshing(false);
            loadingMore = false;

            // Clearing only here, after a reply arrives, keeps the old rows on screen while a
            // refresh is loading. The flag is reset so later batches are added after the existing
            // rows.
            if(refreshList){
                list.clear();
                refreshList = false;
            }

            // The batch arrives as a serializable extra named "list".
            ArrayList<RestaurantModel> returnedList = (ArrayList<RestaurantModel>) intent.getSerializableExtra("list");

            list.addAll(returnedList);

            // The list shows when it holds rows from this reply or an earlier one. With none, a
            // placeholder is shown instead: for username "ana" the text is "ana " followed by the
            // placeholder_recomendacoes string.
            if(profileEstablishmentsListAdapter != null && !list.isEmpty()){
                profileNoContent.setVisibility(View.GONE);
                footerView.setVisibility(View.INVISIBLE);

                profileEstablishmentsListAdapter.notifyDataSetChanged();
                profileListView.setFocusable(false);
            }
            else{
                profileNoContent.setVisibility(View.VISIBLE);

                String text = username + " " + getString(R.string.placeholder_recomendacoes);

                profileNoContent.setText(text);

                footerView.setVisibility(View.INVISIBLE);
            }

            // Judged by this batch alone, so an empty reply marks the last page even when earlier
            // pages filled the list.
            if(returnedList.isEmpty()){
                ultimaPagina = true;
            }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        context = getContext();

        manager = new ProfileManager(context);
        // getArguments() is dereferenced directly, so the fragment needs arguments. A null
        // username skips the request.
        username = getArguments().getString("username");

        if(list.isEmpty() && username != null){
            loadingMore = true;
            manager.getRecomendacoes(username);
            ultimaPagina = false;
            refreshList = true;
        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            profileListView.setSelection(0);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_dish_list, container, false);

        userManager = new UserManager(activity);

        profilePhotoLoader = (ImageView) view.findViewById(R.id.profilePhotoLoader);
        profileNoContent = (TextView) view.findViewById(R.id.profileNoContent);

        profileListView = (StickyListHeadersListView) view.findViewById(R.id.profileListView);
        profileListView.setFocusable(false);

        // equals is called on username, so username must be non-null by the time the view is
        // created. The result decides between own-profile and visitor layout.
        isMyPerfil = username.equals(userManager.getUsernameOnSharedPreferences());

        // The adapter gets the shared list, the fragment and the own-profile flag.
        profileEstablishmentsListAdapter = new ProfileEstablishmentsListAdapter(activity, list, this, isMyPerfil);
        profileListView.setAdapter(profileEstablishmentsListAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);

        swipeRefreshLayout.setColorSchemeResources(R.color.redDefault, R.color.redCell);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while a request is in flight is ignored. Otherwise it resets paging and
                // marks the reply to replace the list.
                if(username != null && !loadingMore){
                    loadingMore = true;
                    ultimaPagina = false;
                    refreshList = true;
                    manager.getRecomendacoes(username);
                }
            }
        });

        LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Inflated without a parent and added as a list header, so the profile header scrolls
        // together with the rows.
        headerView = inflater2.inflate(R.layout.header_main_profile_fragment, null, false);
        profileListView.addHeaderView(headerView);

        LayoutInflater inflater3 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Loader footer; the receiver makes it invisible once a reply arrives.
        footerView = inflater3.inflate(R.layout.loader_footer, null, false);
        profileListView.addFooterView(footerView);

        photo = (ImageView) headerView.findViewById(R.id.profilePhoto);

        name = (TextView) headerView.findViewById(R.id.profileName);
        ranking = (TextView) headerView.findViewById(R.id.profileRanking);
        score = (TextView) headerView.findViewById(R.id.profileScore);
        textFollowers = (TextView) headerView.findViewById(R.id.textFollowers);
        followers = (TextView) headerView.findViewById(R.id.profileFollowers);
        textFollowing = (TextView) headerView.findViewById(R.id.textFollowing);
        following = (TextView) headerView.findViewById(R.id.profileFollowing);
        recommendations = (TextView) headerView.findViewById(R.id.profileRecommendations);
        kingdoms = (TextView) headerView.findViewById(R.id.profileKingdoms);
        badges = (TextView) headerView.findViewById(R.id.profileBadges);
        profileRecommendationsTxt = (TextView) headerView.findViewById(R.id.profileRecommendationsTxt);
        textScore =  (TextView) headerView.findViewById(R.id.textScore);

        profileTexts = (LinearLayout) headerView.findViewById(R.id.profileTexts);
        profileTextsBottom = (LinearLayout) headerView.findViewById(R.id.profileTextsBottom);
        profileTabs = (LinearLayout) headerView.findViewById(R.id.profileTabs);

        //VISIBILITY
        if(!isMyPerfil){
            recommendations.setVisibility(View.GONE);
            profileRecommendationsTxt.setVisibility(View.GONE);
        }

        //LISTENERS
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwarded only when nested in a parent fragment; hosted directly in an activity,
                // a tap on the photo does nothing.
                if (getParentFragment() != null) {
                    ((MainProfileFragment) getParentFragment()).photoClicked();
                }
            }
        });

        editProfile = (TextView) headerView.findViewById(R.id.profileEdit);

        // For another user's profile the edit button becomes a 95-wide follow button. It reads
        // "Seguir" until setUserFollowStatus restyles it.
        if (!isMyPerfil) {
            editProfile.setWidth(Utils.convertPixelsInDp(95, activity.getApplicationContext()));
            editProfile.setText("Seguir");
            editProfile.setTextColor(activity.getResources().getColor(R.color.greenDefault));
            editProfile.setBackground(activity.getResources().getDrawable(R.drawable.rounded_white_button_green));
        }
        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same forwarding pattern as the other header taps: to the parent fragment cast to
                // MainProfileFragment, or else to the host activity cast to ProfileActivity.
                // Either cast assumes that host type.
                if (getParentFragment() != null) {
                    ((MainProfileFragment) getParentFragment()).editProfileClicked();
                } else {
                    ((ProfileActivity) getActivity()).editProfileClicked();
                }

            }
        });


        profileKingdomsClickable = (LinearLayout) headerView.findViewById(R.id.profileKingdomsClickable);
        profileKingdomsClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFragment() != null) {
                    ((MainProfileFragment) getParentFragment()).profileKingdomsClicked();
                } else {
                    ((ProfileActivity) getActivity()).profileKingdomsClicked();
                }
            }
        });

        profileBadgesClickable = (LinearLayout) headerView.findViewById(R.id.profileBadgesClickable);
        profileBadgesClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getParentFragment() != null) {
                    ((MainProfileFragment) getParentFragment()).profileBadgesClicked();
                } else {
                    ((ProfileActivity) getActivity()).profileBadgesClicked();
                }
            }
        });

        profileRankingClickable = (LinearLayout) headerView.findViewById(R.id.profileRankingClickable);
        profileRankingClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getParentFragment() != null) {
                    ((MainProfileFragment) getParentFragment()).profileRankingClicked();
                } else {
                    ((ProfileActivity) getActivity()).profileRankingClicked();
                }
            }
        });

        textFollowers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getParentFragment() != null) {
                    ((MainProfileFragment) getParentFragment()).textFollowersClicked();
                } else {
                    ((ProfileActivity) getActivity()).textFollowersClicked();
                }
            }
        });

        textFollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getParentFragment() != null) {
                    ((MainProfileFragment) getParentFragment()).textFollowingClicked();
                } else {
                    ((ProfileActivity) getActivity()).textFollowingClicked();
                }
            }
        });

        profileRecommendationsTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getParentFragment() != null) {
                    ((MainProfileFragment) getParentFragment()).profileRecommendationsTxtClicked();
                } else {
                    ((ProfileActivity) getActivity()).profileRecommendationsTxtClicked();
                }
            }
        });

        textScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getParentFragment() != null){
                    ((MainProfileFragment) getParentFragment()).textScoreClicked();
                } else {
                    ((ProfileActivity) getActivity()).textScoreClicked();
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Utils.registerAppReceiver(context, broadcastReceiverEstablishmentList, new IntentFilter("BROADCAST_PROFILETAB_RECOMMENDED"));
        Utils.registerAppReceiver(context, userReceiver, new IntentFilter("BROADCAST_PROFILEFRAGMENT"));

        if(refreshList && !loadingMore && username != null){
            loadingMore = true;
            manager.getRecomendacoes(username);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        context.unregisterReceiver(broadcastReceiverEstablishmentList);
        context.unregisterReceiver(userReceiver);

        loadingMore = false;
    }

    /**
     * Refreshes the header whenever the profile broadcast is received.
     */
    private BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            userUpdated();
        }
    };

    /**
     * Rereads username, user and the following list from the fragment arguments, so the header
     * shows whatever the arguments hold when the broadcast arrives. The "user" argument must be
     * non-null because it is dereferenced right away.
     */
    public void userUpdated() {

        username = getArguments().getString("username");
        user = getArguments().getParcelable("user");
        seguindo = getArguments().getParcelableArrayList("following");

        photo.setVisibility(View.VISIBLE);

        // Loads the high-resolution avatar when there is one, or otherwise shows a local
        // placeholder image.
        if(user.getAvatar() != null){
            ImageLoaderSmallAS.getInstance(context).displayImage(user.getAvatar().getHighResUrl(), photo);
        } else {
            photo.setImageResource(R.drawable.placeholder_badge__1x);
        }

        profileTexts.setVisibility(View.VISIBLE);
        profileTextsBottom.setVisibility(View.VISIBLE);

        // Counters are written as plain numbers via String.valueOf; the name is first name and
        // surname joined by one space.
        name.setText(user.getNome() + " " + user.getSobrenome());
        score.setText(String.valueOf(user.getPontos()));
        ranking.setText(String.valueOf(user.getPosicaoRanking()));
        followers.setText(String.valueOf(user.getContagemSeguidores()));
        following.setText(String.valueOf(user.getContagemSeguindo()));
        recommendations.setText(String.valueOf(user.getContagemRecomendacoes()));
        kingdoms.setText(String.valueOf(user.getContagemReinos()));
        badges.setText(String.valueOf(user.getContagemBadges()));

        // Follow state matters only on another user's profile; change is false, so only the list
        // decides.
        if(!isMyPerfil){
            setUserFollowStatus(seguindo, false);
        }
    }

    @Override
    public void setUserFollowStatus(ArrayList<UserModel> result, boolean change){

        // This local shadows the username field and holds the displayed user's login.
        String username = user.getLogin();

        boolean isFollowing = change;

        // A null or empty login, or a null list, skips the scan, and then change alone decides the
        // style.
        if(username != null && username.length() > 0 && result != null ){
            for(UserModel obj : result){
                // Each entry's login is dereferenced, so entries must have a non-null login. The
                // loop keeps going after a match, and extra matches change nothing.
                if (obj.getLogin().equals(username)) {
                    isFollowing = true;
                }
            }
        }

        if(isFollowing){
            editProfile.setText("Seguindo");
            editProfile.setTextColor(activity.getResources().getColor(R.color.white));
            editProfile.setBackground(activity.getResources().getDrawable(R.drawable.rounded_button_green));
        }
        else{
            editProfile.setText("Seguir");
            editProfile.setTextColor(activity.getResources().getColor(R.color.greenDefault));
            editProfile.setBackground(activity.getResources().getDrawable(R.drawable.rounded_white_button_green));
        }
    }
}

/*
 * Shows a user's favorite posts in a paged sticky-header list, under a header of profile counts
 * and action buttons. onCreate registers the list receiver and asks for page 1. Each page that
 * comes back is appended to the list that the adapter reads, and the scroll listener and
 * swipe-to-refresh ask for later pages or for page 1 again. The flags loadingMore, refreshList and
 * ultimaPagina, with the counter pagina, allow only one scroll or refresh request to be pending at
 * a time, make a refresh replace the list, and stop paging after an empty page. userReceiver fills
 * the header from the fragment arguments and, on another user's profile, sets the follow button.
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
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.ProfileDishesListAdapter;
import com.tormetra.foodstar.Managers.ProfileManager;
import com.tormetra.foodstar.Managers.UserManager;
import com.tormetra.foodstar.Model.PostModel;
import com.tormetra.foodstar.Model.UserModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.ImageLoaderSmallAS;
import com.tormetra.foodstar.Utils.ProgressDialogNoText;
import com.tormetra.foodstar.Utils.Utils;
import com.tormetra.foodstar.ViewController.Activities.ProfileActivity;
import com.tormetra.foodstar.ViewController.Fragments.Main.MainProfileFragment;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Implements ProfileActivity's setUserFollowStatus callback and passes itself to the list adapter
 * in onCreateView.
 */
public class ProfileFavoritosFragment extends Fragment implements ProfileActivity.setUserFollowStatus {

    private Context context;
    private Activity activity;

    private View headerView;
    private View footerView;

    ImageView photo;
    TextView name;

    TextView ranking;
    TextView score;
    TextView followers;
    TextView following;
    TextView recommendations;
    TextView kingdoms;
    TextView badges;

    TextView profileRecommendationsTxt;
    TextView textScore;
    TextView textFollowers;
    TextView textFollowing;

    TextView actionBarTitletxt;
    TextView editProfile;

    TextView tabPosted;
    TextView tabTasted;
    TextView tabWanted;
    TextView tabFavorite;

    View underline;
    View underlineTasted;
    View underlineWanted;

    View underlineFavorite;

    LinearLayout action1Container;

    LinearLayout profileTexts;
    LinearLayout profileTextsBottom;

    LinearLayout profileKingdomsClickable;
    LinearLayout profileBadgesClickable;
    LinearLayout profileRankingClickable;

    /**
     * The adapter is given this same instance, so the receiver changes it in place and then calls
     * notifyDataSetChanged; reassigning it would cut the adapter off from new pages.
     */
    private ArrayList<PostModel> list = new ArrayList<>();
    private ArrayList<UserModel> seguindo = new ArrayList<>();

    private ProfileManager manager;
    private ProgressDialogNoText dialog;

    private String username;
    private UserModel user;
    private int tipo;

    /**
     * Number of the last page requested; it starts at 1 because onCreate requests page 1.
     */
    private int pagina = 1;

    /**
     * True from the moment a getFavoritos request is sent until the receiver handles its answer.
     * Scroll paging and refresh do nothing while it is set.
     */
    private boolean loadingMore = false;

    /**
     * Set when a page comes back empty; this stops scroll paging until a refresh clears it.
     */
    private boolean ultimaPagina = false;

    /**
     * Makes the next answer replace the list instead of being appended to it.
     */
    private boolean refreshList = false;

    /**
     * Set in onCreateView. It chooses the adapter arguments, whether the recommendations count is
     * shown, and whether the edit button becomes a follow button.
     */
    private boolean isMyPerfil;

    private StickyListHeadersListView profileListView;
    private TextView profileNoContent;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView profilePhotoLoader;

    private ProfileDishesListAdapter profileDishesListAdapter;

    private UserManager userManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        context = getContext();
        manager = new ProfileManager(context);

        // The receiver is registered before the first request is sent, so the page-1 answer cannot
        // arrive unheard.
        Utils.registerAppReceiver(context, broadcastReceiverDishList, new IntentFilter("BROADCAST_PROFILEFAVORITOS"));

        // Both values come from the fragment arguments. A null username skips the first request
        // here, but onCreateView still calls equals on it.
        username = getArguments().getString("username");
        user = getArguments().getParcelable("user");

        if (list.isEmpty() && username != null) {
            // loadingMore is set so that scrolling does not request page 2 before page 1 arrives,
            // and refreshList is set so that this answer replaces the list.
            loadingMore = true;
            manager.getFavoritos(username, 1);
            ultimaPagina = false;
            refreshList = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_dish_list, container, false);

        userManager = new UserManager(activity);

        profilePhotoLoader = (ImageView) view.findViewById(R.id.profilePhotoLoader);
        profileNoContent = (TextView) view.findViewById(R.id.profileNoContent);
        profileListView = (StickyListHeadersListView) view.findViewById(R.id.profileListView);

        // Compares the shown profile against the username stored in shared preferences to tell
        // whether this is the signed-in user's own profile.
        isMyPerfil = username.equals(userManager.getUsernameOnSharedPreferences());

        if (isMyPerfil) {
            profileDishesListAdapter = new ProfileDishesListAdapter(activity, list, username, 3, this, true);
        } else {
            profileDishesListAdapter = new ProfileDishesListAdapter(activity, list, username, 2, this, false);
        }


        profileListView.setAdapter(profileDishesListAdapter);
        profileListView.setFocusable(false);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.redDefault, R.color.redCell);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A pull made while a page is pending sends nothing, and the spinner stays on
                // until the pending answer reaches the receiver, which calls setRefreshing(false).
                // Resetting pagina to 1 makes later scroll paging continue from page 2.
                if (username != null && !loadingMore) {

                    loadingMore = true;
                    ultimaPagina = false;
                    refreshList = true;
                    pagina = 1;
                    manager.getFavoritos(username, 1);
                }
            }
        });

        LayoutInflater inflaterTwo = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header holds the profile photo, name and counts, and the footer holds the loader
        // shown while a later page is loading.
        headerView = inflaterTwo.inflate(R.layout.header_main_profile_fragment, null, false);
        profileListView.addHeaderView(headerView);

        LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater2.inflate(R.layout.loader_footer, null, false);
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
        textScore = (TextView) headerView.findViewById(R.id.textScore);

        profileTexts = (LinearLayout) headerView.findViewById(R.id.profileTexts);
        profileTextsBottom = (LinearLayout) headerView.findViewById(R.id.profileTextsBottom);

        // Recommendations are shown only on the user's own profile.
        if (!isMyPerfil) {
            recommendations.setVisibility(View.GONE);
            profileRecommendationsTxt.setVisibility(View.GONE);
        }

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photo click goes only to a parent MainProfileFragment; when the fragment has
                // no parent, it does nothing.
                if (getParentFragment() != null) {
                    ((MainProfileFragment) getParentFragment()).photoClicked();
                }
            }
        });

        editProfile = (TextView) headerView.findViewById(R.id.profileEdit);

        // On another user's profile the edit button is restyled as the "Seguir" follow button.
        // setUserFollowStatus later switches it between the following and not-following styles.
        if (!isMyPerfil) {
            editProfile.setWidth(Utils.convertPixelsInDp(95, activity.getApplicationContext()));
            editProfile.setText("Seguir");
            editProfile.setTextColor(activity.getResources().getColor(R.color.greenDefault));
            editProfile.setBackground(activity.getResources().getDrawable(R.drawable.rounded_white_button_green));
        }

        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each header click is forwarded to the parent MainProfileFragment when one
                // exists, and otherwise to the host activity cast to ProfileActivity, so the
                // fragment must live in one of these two.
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
            public void onClick(View v) {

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
            public void onClick(View v) {

                if (getParentFragment() != null) {
                    ((MainProfileFragment) getParentFragment()).profileRankingClicked();
                } else {
                    ((ProfileActivity) getActivity()).profileRankingClicked();
                }
            }
        });

        textFollowers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFragment() != null) {
                    ((MainProfileFragment) getParentFragment()).textFollowersClicked();
                } else {
                    ((ProfileActivity) getActivity()).textFollowersClicked();
                }
            }
        });

        textFollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFragment() != null) {
                    ((MainProfileFragment) getParentFragment()).textFollowingClicked();
                } else {
                    ((ProfileActivity) getActivity()).textFollowingClicked();
                }
            }
        });

        profileRecommendationsTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getParentFragment() != null) {
                    ((MainProfileFragment) getParentFragment()).profileRecommendationsTxtClicked();
                } else {
                    ((ProfileActivity) getActivity()).profileRecommendationsTxtClicked();
                }
            }
        });

        textScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFragment() != null) {
                    ((MainProfileFragment) getParentFragment()).textScoreClicked();
                } else {
                    ((ProfileActivity) getActivity()).textScoreClicked();
                }
            }
        });

        profileListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                int lastInScreen = 0;

                // Example: with 20 posts loaded, first visible position 14 and 4 child views,
                // lastInScreen is 18, which is at least 17 (20 − 3), so page pagina + 1 is
                // requested. The child count and positions include the header row.
                int count = profileListView.getChildCount();
                int size = list.size();
                int currentPosition = profileListView.getFirstVisiblePosition();

                // With an empty list nothing is requested, so paging starts only after a first
                // page with posts has arrived.
                if (size > 0) {
                    lastInScreen = currentPosition + count;
                    if (lastInScreen >= (size - 3) && (!ultimaPagina && !loadingMore)) {
                        loadingMore = true;
                        pagina++;
                        footerView.setVisibility(View.VISIBLE);
                        manager.getFavoritos(username, pagina);
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When the fragment is shown again, the list jumps back to the top.
        if (!hidden) {
            profileListView.setSelection(0);
        }
    }

    private BroadcastReceiver broadcastReceiverDishList = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Another profile's page (ProfileActivity) comes under the same action; only a page this list asked for is taken.
            if (!loadingMore) {
                return;
            }

            // Setting loadingMore back to false here lets the next scroll or refresh send a
            // request.
            profileListView.setFocusable(false);

            swipeRefreshLayout.setRefreshing(false);

            loadingMore = false;
            // The list is cleared only when the refreshed page arrives, so the old posts stay on
            // screen while the refresh is loading.
            if (refreshList) {
                list.clear();
                refreshList = false;
            }
            // The answer is expected in the "list" extra as an ArrayList of PostModel.
            ArrayList<PostModel> response = (ArrayList<PostModel>) intent.getSerializableExtra("list");
            list.addAll(response);

            // If the list is still empty after this page, the no-content placeholder text is shown
            // instead of the list.
            if (profileDishesListAdapter != null && !list.isEmpty()) {
                profileNoContent.setVisibility(View.GONE);
                footerView.setVisibility(View.INVISIBLE);
                profileDishesListAdapter.notifyDataSetChanged();
            } else {
                profileNoContent.setVisibility(View.VISIBLE);
                profileNoContent.setText(R.string.placeholder_grid_fotos);
                footerView.setVisibility(View.INVISIBLE);
            }
            // An empty page marks the end, even when earlier pages filled the list. For example,
            // if page 3 comes back empty, scrolling no longer requests page 4.
            if (response.isEmpty()) {
                ultimaPagina = true;
            }

            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // The user receiver listens only between onStart and onStop. The list receiver listens
        // from onCreate to onDestroy, so page responses are always applied to this list.
        Utils.registerAppReceiver(context, userReceiver, new IntentFilter("BROADCAST_PROFILEFRAGMENT"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters in step with the registration in onStart.
        context.unregisterReceiver(userReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list receiver lives until onDestroy, matching its registration in onCreate.
        context.unregisterReceiver(broadcastReceiverDishList);
    }

    private BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            userUpdated();
        }
    };

    /**
     * Reads the profile from the fragment arguments and not from the broadcast intent, so the
     * header shows whatever the arguments hold when the broadcast arrives. "user" must be present,
     * because its fields are read without a null check.
     */
    public void userUpdated() {

        username = getArguments().getString("username");
        user = getArguments().getParcelable("user");
        seguindo = getArguments().getParcelableArrayList("following");

        photo.setVisibility(View.VISIBLE);


        // Without an avatar, a local placeholder image is shown instead of a loaded one.
        if (user.getAvatar() != null) {
            ImageLoaderSmallAS.getInstance(context).displayImage(user.getAvatar().getHighResUrl(), photo);
        } else {
            photo.setImageResource(R.drawable.placeholder_badge__1x);
        }

        profileTexts.setVisibility(View.VISIBLE);
        profileTextsBottom.setVisibility(View.VISIBLE);

        name.setText(user.getNome() + " " + user.getSobrenome());

        score.setText(String.valueOf(user.getPontos()));
        ranking.setText(String.valueOf(user.getPosicaoRanking()));

        followers.setText(String.valueOf(user.getContagemSeguidores()));
        following.setText(String.valueOf(user.getContagemSeguindo()));

        recommendations.setText(String.valueOf(user.getContagemRecomendacoes()));
        kingdoms.setText(String.valueOf(user.getContagemReinos()));
        badges.setText(String.valueOf(user.getContagemBadges()));

        // Only another user's profile has a follow button; its state comes from the "following"
        // list in the arguments.
        if (!isMyPerfil) {

            setUserFollowStatus(seguindo, false);
        }
    }

    @Override
    public void setUserFollowStatus(ArrayList<UserModel> list, boolean changeStats) {

        boolean follows = changeStats;

        String loginUser = user.getLogin();

        if (loginUser != null && loginUser.length() > 0 && list != null) {
            for (UserModel um : list) {
                if (um.getLogin().equals(loginUser)) {
                    follows = true;
                }
            }
        }

        if (follows) {
            editProfile.setText("Seguindo");
            editProfile.setTextColor(activity.getResources().getColor(R.color.white));
            editProfile.setBackground(activity.getResources().getDrawable(R.drawable.rounded_button_green));
        } else {
            editProfile.setText("Seguir");
            editProfile.setTextColor(activity.getResources().getColor(R.color.greenDefault));
            editProfile.setBackground(activity.getResources().getDrawable(R.drawable.rounded_white_button_green));
        }
    }
}

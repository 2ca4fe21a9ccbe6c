/*
 * Shows a user's profile header above a paged grid of that user's posts, and sends header taps to
 * whichever parent hosts it. Pages are requested through ProfileManager: onCreate asks for page 0,
 * scrolling near the end asks for the next page, and swipe-refresh starts again from page 0. Each
 * response arrives as a "BROADCAST_PROFILETABGRID" broadcast that broadcastReceiverPostei merges
 * into the list shared with the adapter. The header is filled by userUpdated from the fragment
 * arguments when "BROADCAST_PROFILEFRAGMENT" arrives. Both receivers exist only between onStart
 * and onStop, and the paging flags coordinate a request with its response.
 */
package com.tormetra.foodstar.ViewController.Fragments.Profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.ProfileDishesGridAdapter;
import com.tormetra.foodstar.Managers.ProfileManager;
import com.tormetra.foodstar.Managers.UserManager;
import com.tormetra.foodstar.Model.PostModel;
import com.tormetra.foodstar.Model.UserModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.ImageLoaderSmallAS;
import com.tormetra.foodstar.Utils.Utils;
import com.tormetra.foodstar.ViewController.Activities.PostActivity;
import com.tormetra.foodstar.ViewController.Activities.ProfileActivity;
import com.tormetra.foodstar.ViewController.Fragments.Main.MainProfileFragment;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Implements ProfileActivity.setUserFollowStatus so a caller holding this fragment can push a
 * following list into the follow button.
 */
public class ProfilePhotoGridFragment extends Fragment implements ProfileActivity.setUserFollowStatus {

    /**
     * The adapter gets this same list at construction, so the receiver changes it in place and
     * then calls notifyDataSetChanged; it must never be reassigned, or the adapter would keep
     * showing the old list.
     */
    private ArrayList<PostModel> list = new ArrayList<>();

    private UserManager userManager;
    /**
     * True when the "username" argument equals the username held by UserManager; it hides the
     * recommendations for other profiles and turns the edit button into a follow button.
     */
    private boolean isMyPerfil;

    private Activity activity;
    private Context context;

    private View headerView;
    private View footerView;
    private String username;

    private UserModel user;
    /**
     * Replaced by the "following" argument on each userUpdated call.
     */
    private ArrayList<UserModel> seguindo = new ArrayList<>();

    // input and views
    ImageView profileLoader;

    TextView actionBarTitletxt;
    ImageView photo;

    TextView name;
    TextView ranking;
    TextView score;
    TextView followers;
    TextView following;
    TextView recommendations;
    TextView kingdoms;
    TextView badges;

    TextView textFollowers;
    TextView textFollowing;

    LinearLayout profileTexts;
    LinearLayout profileTextsBottom;

    LinearLayout action1Container;
    TextView editProfile;

    // tabs
    LinearLayout profileTabs;
    TextView tabPosted;
    TextView tabTasted;
    TextView tabWanted;
    TextView tabFavorite;
    View underline;
    View underlineTasted;
    View underlineWanted;
    View underlineFavorite;

    TextView profileRecommendationsTxt;
    TextView textScore;

    LinearLayout profileKingdomsClickable;
    LinearLayout profileBadgesClickable;
    LinearLayout profileRankingClickable;

    private ProfileDishesGridAdapter profileDishesGridAdapter;
    private StickyListHeadersListView profileGridView;
    private ImageView profilePhotoLoader;
    private TextView profileNoContent;
    private ProfileManager manager;
    /**
     * Zero-based page index: incremented before each scroll-triggered request and reset to 0 by
     * swipe-refresh.
     */
    private int pagina = 0;
    /**
     * Set when a request is sent and cleared only when broadcastReceiverPostei runs, so until a
     * response broadcast arrives neither scrolling nor swipe-refresh sends another request.
     */
    private boolean loadingMore = false;
    /**
     * Set once a page comes back empty, which stops scroll loading until a refresh clears it.
     */
    private boolean ultimaPaginaPostei = false;
    /**
     * Makes the next response replace the list instead of appending to it; the first load and
     * every refresh set it.
     */
    private boolean refreshList = false;

    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        context = getContext();
        manager = new ProfileManager(context);

        // getArguments() must be non-null here; a null "username" skips the first request.
        username = getArguments().getString("username");

        // The request goes out before any view exists; its result is only applied by the receiver
        // that onStart registers.
        if (list.isEmpty() && username != null) {
            loadingMore = true;
            manager.getPostadosPorPagina(username, pagina);
            ultimaPaginaPostei = false;
            refreshList = true;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_profile_grid, container, false);
        userManager = new UserManager(activity);

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // A third of the screen width in pixels, passed to the adapter; integer division drops the
        // remainder, so both 1080 and 1081 give 360.
        int aux = width / 3;

        profilePhotoLoader = (ImageView) view.findViewById(R.id.profilePhotoLoader);
        profileNoContent = (TextView) view.findViewById(R.id.profileNoContent);

        profileGridView = (StickyListHeadersListView) view.findViewById(R.id.profileGridView);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.redDefault, R.color.redCell);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe during a load in flight sends nothing; the spinner is cleared when that
                // load's response arrives.
                if (username != null && !loadingMore) {
                    loadingMore = true;
                    pagina = 0;
                    ultimaPaginaPostei = false;
                    refreshList = true;
                    manager.getPostadosPorPagina(username, 0);
                }
            }
        });

        isMyPerfil = username.equals(userManager.getUsernameOnSharedPreferences());

        profileDishesGridAdapter = new ProfileDishesGridAdapter(context, list, aux, this, isMyPerfil);

        profileGridView.setAdapter(profileDishesGridAdapter);

        profileGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count the header views first, so subtracting them gives the index
                // into list; positions outside the list, such as the footer, are ignored.
                int index = position - profileGridView.getHeaderViewsCount();
                if (index < 0 || index >= list.size()) {
                    return;
                }
                Intent intent = new Intent(activity, PostActivity.class);
                // PostModel must be Parcelable for this cast to succeed.
                intent.putExtra("post", (Parcelable) list.get(index));
                startActivity(intent);
            }
        });

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        headerView = layoutInflater.inflate(R.layout.header_main_profile_fragment, null, false);
        profileGridView.addHeaderView(headerView);

        LayoutInflater layoutInflaterFooter = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = layoutInflaterFooter.inflate(R.layout.loader_footer, null, false);
        // The footer acts as the page loader: the scroll listener shows it before requesting a
        // page and the receiver hides it.
        profileGridView.addFooterView(footerView);

        photo = (ImageView) view.findViewById(R.id.profilePhoto);

        name = (TextView) view.findViewById(R.id.profileName);
        ranking = (TextView) view.findViewById(R.id.profileRanking);
        score = (TextView) view.findViewById(R.id.profileScore);

        textFollowers = (TextView) view.findViewById(R.id.textFollowers);
        followers = (TextView) view.findViewById(R.id.profileFollowers);
        textFollowing = (TextView) view.findViewById(R.id.textFollowing);
        following = (TextView) view.findViewById(R.id.profileFollowing);
        recommendations = (TextView) view.findViewById(R.id.profileRecommendations);
        kingdoms = (TextView) view.findViewById(R.id.profileKingdoms);
        badges = (TextView) view.findViewById(R.id.profileBadges);
        profileRecommendationsTxt = (TextView) view.findViewById(R.id.profileRecommendationsTxt);
        textScore = (TextView) view.findViewById(R.id.textScore);

        profileTexts = (LinearLayout) view.findViewById(R.id.profileTexts);
        profileTextsBottom = (LinearLayout) view.findViewById(R.id.profileTextsBottom);

        profileTabs = (LinearLayout) view.findViewById(R.id.profileTabs);

        // Recommendation counts are shown only on the viewer's own profile.
        if (!isMyPerfil) {
            recommendations.setVisibility(View.GONE);
            profileRecommendationsTxt.setVisibility(View.GONE);
        }

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFragment() != null) {
                    ((MainProfileFragment) getParentFragment()).photoClicked();
                }
            }
        });

        editProfile = (TextView) headerView.findViewById(R.id.profileEdit);

        // On other profiles the edit button becomes a follow button, 95 units wide via
        // Utils.convertPixelsInDp; it starts as "Seguir" until setUserFollowStatus runs.
        if (!isMyPerfil) {
            editProfile.setWidth(Utils.convertPixelsInDp(95, activity.getApplicationContext()));
            editProfile.setText("Seguir");
            editProfile.setTextColor(activity.getResources().getColor(R.color.greenDefault));
            editProfile.setBackground(activity.getResources().getDrawable(R.drawable.rounded_white_button_green));
        }

        // This and the header listeners below send the tap to MainProfileFragment when nested in
        // one, otherwise to the host activity, which must then be a ProfileActivity or the cast
        // throws.
        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Infinite scroll: onScroll can fire many times per gesture, so loadingMore and
        // ultimaPaginaPostei keep each page to one request.
        profileGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // count is the number of child views now on screen, including the header and
                // footer when they are visible.
                int count = profileGridView.getChildCount();
                int itemCount = list.size();
                int currentFirstVisibleItem = profileGridView.getFirstVisiblePosition();

                if (itemCount > 0) {
                    // The threshold is list size minus three, divided by three, minus one. With 30
                    // posts it is 27/3-1 = 8, so the next page is requested once first visible
                    // position plus visible children reach 8. With 1 to 5 posts it is -1 or 0, so
                    // the first scroll event triggers a load at once.
                    if (currentFirstVisibleItem + count >= (((itemCount - 3) / 3) - 1) && !ultimaPaginaPostei) {
                        if (!loadingMore) {
                            loadingMore = true;
                            // The page counter moves forward before the request, so the response
                            // is read as the next page.
                            pagina++;
                            footerView.setVisibility(View.VISIBLE);
                            manager.getPostadosPorPagina(username, pagina);
                        }
                    }
                }
            }
        });

        return view;

    }

    /**
     * Overrides Fragment.onHiddenChanged: each time the fragment is shown again, the grid jumps
     * back to its first row.
     */
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);

        if (!hidden) {

            profileGridView.setSelection(0);

        }
    }

    /**
     * Handles every page response: it stops the refresh spinner, releases loadingMore, merges the
     * posts and updates the empty placeholder.
     */
    private BroadcastReceiver broadcastReceiverPostei = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            profileGridView.setFocusable(false);
            swipeRefreshLayout.setRefreshing(false);
            loadingMore = false;

            // The first load and each refresh drop the old posts only now, when the new page
            // arrives, so the grid keeps its content while loading.
            if (refreshList) {
                list.clear();
                refreshList = false;
            }

            // The broadcast must carry the page as a serializable ArrayList of PostModel under
            // "list".
            ArrayList<PostModel> response = (ArrayList<PostModel>) intent.getSerializableExtra("list");
            list.addAll(response);

            // The placeholder depends on the merged list, not on this page; an empty later page
            // leaves the earlier posts on screen.
            if (profileDishesGridAdapter != null && !list.isEmpty()) {
                profileNoContent.setVisibility(View.GONE);
                footerView.setVisibility(View.GONE);
                profileDishesGridAdapter.notifyDataSetChanged();
                profileGridView.setFocusable(false);
            } else {
                profileNoContent.setVisibility(View.VISIBLE);
                profileNoContent.setText(R.string.placeholder_grid_fotos);
                footerView.setVisibility(View.GONE);
            }

            // An empty page marks the end: if page 2 returns no posts, scrolling stops requesting,
            // while swipe-refresh still works because it resets the flag.
            if (response.isEmpty()) {
                ultimaPaginaPostei = true;
            }

            // Called in both branches above, so the adapter also redraws after an empty result.
            profileDishesGridAdapter.notifyDataSetChanged();

        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister calls in onStop; broadcasts sent while the fragment is
        // stopped are not received.
        Utils.registerAppReceiver(context, broadcastReceiverPostei, new IntentFilter("BROADCAST_PROFILETABGRID"));
        Utils.registerAppReceiver(context, userReceiver, new IntentFilter("BROADCAST_PROFILEFRAGMENT"));

    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters on the stored context, so Utils.registerAppReceiver must have registered on
        // that same context.
        context.unregisterReceiver(broadcastReceiverPostei);
        context.unregisterReceiver(userReceiver);
    }

    /**
     * The broadcast carries nothing that is used; it only tells the fragment to re-read its
     * arguments.
     */
    private BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            userUpdated();
        }
    };

    /**
     * Reads everything from the arguments bundle, so a sender must store "user" and "following"
     * there before broadcasting; with no "user" the header is left unchanged.
     */
    public void userUpdated() {

        username = getArguments().getString("username");

        user = getArguments().getParcelable("user");
        seguindo = getArguments().getParcelableArrayList("following");

        if (user != null) {

            photo.setVisibility(View.VISIBLE);

            // Without an avatar the photo falls back to a bundled placeholder; with one,
            // ImageLoaderSmallAS loads the high-resolution URL into it.
            if (user.getAvatar() != null) {
                ImageLoaderSmallAS.getInstance(context).displayImage(user.getAvatar().getHighResUrl(), photo);
            } else {
                photo.setImageResource(R.drawable.placeholder_badge__1x);
            }

            profileTexts.setVisibility(View.VISIBLE);
            profileTextsBottom.setVisibility(View.VISIBLE);

            // String concatenation prints a null first or last name as "null".
            name.setText(user.getNome() + " " + user.getSobrenome());
            score.setText(String.valueOf(user.getPontos()));
            ranking.setText(String.valueOf(user.getPosicaoRanking()));

            followers.setText(String.valueOf(user.getContagemSeguidores()));

            following.setText(String.valueOf(user.getContagemSeguindo()));

            recommendations.setText(String.valueOf(user.getContagemRecomendacoes()));

            kingdoms.setText(String.valueOf(user.getContagemReinos()));

            badges.setText(String.valueOf(user.getContagemBadges()));

            // Follow state is computed only for other users' profiles, starting from not
            // following.
            if (!isMyPerfil) {

                setUserFollowStatus(seguindo, false);
            }
        }
    }

    /**
     * The incoming isFollowing is the starting value, and the loop can only set it to true.
     * Passing true therefore always shows "Seguindo", and passing false shows it only if some
     * entry's login equals user's login, e.g. user "ana" with entries "bob" and "ana". user must
     * already be set by userUpdated.
     */
    @Override
    public void setUserFollowStatus(ArrayList<UserModel> seguindo, boolean isFollowing) {

        String nomeUser = user.getLogin();

        // An empty or null login on the shown user, or a null list, skips matching and keeps the
        // incoming value.
        if (nomeUser != null && nomeUser.length() > 0 && seguindo != null) {
            for (UserModel userSeguindo : seguindo) {
                String nomeUserSeguindo = userSeguindo.getLogin();
                if (nomeUserSeguindo.equals(nomeUser)) {
                    isFollowing = true;
                }
            }
        }

        // Following uses a filled green button with white text; not following uses the outlined
        // style that onCreateView first sets.
        if (isFollowing) {
            // Im following him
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

/*
 * Shows a user's profile header above a paged, sticky-header list of posts, where each page is
 * requested through ProfileManager and the result comes back as a broadcast rather than a return
 * value. onCreate asks for page 1, the list receiver either replaces or appends entries, and the
 * scroll listener asks for the next page when the user nears the end. The flags loadingMore,
 * ultimaPagina and refreshList plus the counter pagina are shared by these three paths and decide
 * when a request may start and how its answer is merged. Header taps are passed to the parent
 * MainProfileFragment when nested, otherwise to the hosting ProfileActivity.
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

public class ProfileJaProveiFragment extends Fragment {

    private Activity activity;
    private Context context;
    ImageView photo;
    TextView profileRecommendationsTxt, name, score, textScore, ranking, textFollowers, followers, textFollowing, following, recommendations, kingdoms, badges, editProfile;
    LinearLayout headerTop, profileTexts, profileTextsBottom, profileTabs, profileRankingClickable, profileBadgesClickable, profileKingdomsClickable;
    private ProfileManager manager;
    private ProgressDialogNoText dialog;

    private TextView profileNoContent;
    private ImageView profilePhotoLoader;

    private String username;
    private UserModel user;

    private int tipo;

    private StickyListHeadersListView profileListView;
    private ProfileDishesListAdapter profileDishesListAdapter;
    /**
     * The same instance is handed to the adapter in onCreateView and is only changed in place by
     * the list receiver, through clear and addAll.
     */
    private ArrayList<PostModel> list = new ArrayList<PostModel>();
    private View footerView;
    /**
     * Page last requested: starts at 1 to match the request in onCreate, goes up by one per
     * scroll-triggered load, and goes back to 1 on pull-to-refresh.
     */
    private int pagina = 1;
    /**
     * True from the moment a request is sent until the list receiver handles its broadcast. It
     * blocks both scroll paging and pull-to-refresh, so if no broadcast arrives, no further load
     * starts.
     */
    private boolean loadingMore = false;
    /**
     * Set once a response comes back with no items. It stops scroll paging until a pull-to-refresh
     * clears it.
     */
    private boolean ultimaPagina = false;
    /**
     * Marks the next response as a full reload, so the receiver clears the list before adding,
     * instead of appending.
     */
    private boolean refreshList = false;

    private View headerView;

    private SwipeRefreshLayout swipeRefreshLayout;

    public ProfileJaProveiFragment() {
        // Required empty public constructor
    }

    /**
     * The list receiver is registered here and removed in onDestroy, not tied to resume and pause,
     * so a response that arrives while the fragment is paused still reaches the list. The fragment
     * must be created with an arguments bundle.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        context = getContext();
        manager = new ProfileManager(context);
        Utils.registerAppReceiver(context, broadcastReceiverDishList, new IntentFilter("BROADCAST_PROFILEJAPROVEI"));
        username = getArguments().getString("username");
        user = getArguments().getParcelable("user");

        // With no username no request is made, and the list stays empty until some later load.
        if (list.isEmpty() && username != null) {
            loadingMore = true;
            manager.getJaProvei(username, 1);
            ultimaPagina = false;
            refreshList = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_dish_list, container, false);

        profilePhotoLoader = (ImageView) view.findViewById(R.id.profilePhotoLoader);
        profileNoContent = (TextView) view.findViewById(R.id.profileNoContent);

        profileListView = (StickyListHeadersListView) view.findViewById(R.id.profileListView);
        // The adapter gets the shared list object, so later changes to the list only appear after
        // notifyDataSetChanged.
        profileDishesListAdapter = new ProfileDishesListAdapter(activity, list, username, 1, this, true);

        profileListView.setAdapter(profileDishesListAdapter);
        profileListView.setFocusable(false);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.redDefault, R.color.redCell);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh while a load is still running is ignored. The spinner is then cleared
                // by the broadcast of the request that is already running.
                if (username != null && !loadingMore) {
                    loadingMore = true;
                    pagina = 1;
                    ultimaPagina = false;
                    refreshList = true;
                    manager.getJaProvei(username, 1);
                }
            }
        });

        headerView = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header_main_profile_fragment, null, false);
        profileListView.addHeaderView(headerView);

        // The footer is the paging loader. It is shown when a next page is requested and made
        // INVISIBLE, keeping its space, whenever a response arrives.
        footerView = ((LayoutInflater) getActivity().getSystemService("layout_inflater")).inflate(R.layout.loader_footer, null, false);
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
        profileTabs = (LinearLayout) headerView.findViewById(R.id.profileTabs);

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a parent fragment handles photo taps; when hosted directly in an activity
                // the tap does nothing.
                if (getParentFragment() != null) {
                    ((MainProfileFragment)getParentFragment()).photoClicked();
                }
            }
        });

        editProfile = (TextView) headerView.findViewById(R.id.profileEdit);
        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This and the other header taps below assume one of two hosts: a parent
                // MainProfileFragment, or else an activity that is a ProfileActivity, since the
                // cast fails for any other activity.
                if (getParentFragment() != null) {
                    ((MainProfileFragment)getParentFragment()).editProfileClicked();
                } else {
                    ((ProfileActivity)getActivity()).editProfileClicked();
                }
            }
        });

        profileKingdomsClickable = (LinearLayout) headerView.findViewById(R.id.profileKingdomsClickable);
        profileKingdomsClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFragment() != null) {
                    ((MainProfileFragment)getParentFragment()).profileKingdomsClicked();
                } else {
                    ((ProfileActivity)getActivity()).profileKingdomsClicked();
                }
            }
        });

        profileBadgesClickable = (LinearLayout) headerView.findViewById(R.id.profileBadgesClickable);
        profileBadgesClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFragment() != null) {
                    ((MainProfileFragment)getParentFragment()).profileBadgesClicked();
                } else {
                    ((ProfileActivity)getActivity()).profileBadgesClicked();
                }
            }
        });

        profileRankingClickable = (LinearLayout) headerView.findViewById(R.id.profileRankingClickable);
        profileRankingClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFragment() != null) {
                    ((MainProfileFragment)getParentFragment()).profileRankingClicked();
                } else {
                    ((ProfileActivity)getActivity()).profileRankingClicked();
                }
            }
        });

        textFollowers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFragment() != null) {
                    ((MainProfileFragment)getParentFragment()).textFollowersClicked();
                } else {
                    ((ProfileActivity)getActivity()).textFollowersClicked();
                }
            }
        });

        textFollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFragment() != null) {
                    ((MainProfileFragment)getParentFragment()).textFollowingClicked();
                } else {
                    ((ProfileActivity)getActivity()).textFollowingClicked();
                }
            }
        });

        profileRecommendationsTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFragment() != null) {
                    ((MainProfileFragment)getParentFragment()).profileRecommendationsTxtClicked();
                } else {
                    ((ProfileActivity)getActivity()).profileRecommendationsTxtClicked();
                }
            }
        });

        textScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParentFragment() != null) {
                    ((MainProfileFragment)getParentFragment()).textScoreClicked();
                } else {
                    ((ProfileActivity)getActivity()).textScoreClicked();
                }
            }
        });

        headerTop = (LinearLayout) headerView.findViewById(R.id.headerTop);

        profileListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Uses the list's own child count and first visible position rather than the
                // callback arguments. Example: with 20 loaded posts and threshold 3, a load starts
                // once the first visible position plus the visible child count reaches 17, such as
                // position 10 with 7 children.
                int threshold = 3;
                int count = profileListView.getChildCount();
                int total = list.size();
                int pos = profileListView.getFirstVisiblePosition();

                // No paging starts while the list is empty, so an empty first page never leads to
                // a request for page 2.
                if (total > 0) {
                    // AutoLoading
                    if (pos + count >= total - threshold && !ultimaPagina && !loadingMore) {
                        loadingMore = true;
                        // pagina is raised before the answer arrives, so the next scroll-triggered
                        // load asks for the page after it whatever that answer holds.
                        pagina++;
                        footerView.setVisibility(View.VISIBLE);
                        manager.getJaProvei(username, pagina);
                    }
                }
            }
        });

        return view;
    }

    /**
     * When a hide/show transaction shows this fragment again, the list jumps back to the top.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            profileListView.setSelection(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This receiver is active only while the fragment is resumed and is removed in onPause, so
        // header updates are applied only to a visible, resumed fragment.
        Utils.registerAppReceiver(context, userReceiver, new IntentFilter("BROADCAST_PROFILEFRAGMENT"));
    }

    @Override
    public void onPause() {
        super.onPause();
        context.unregisterReceiver(userReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(broadcastReceiverDishList);
    }

    /**
     * Handles the answer to every getJaProvei call, whether from first load, refresh or paging.
     * For example, a refresh holding 10 items replaces the list with those 10, while page 2
     * holding 10 items grows a 10-item list to 20.
     */
    private BroadcastReceiver broadcastReceiverDishList = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both the in-flight flag and the refresh spinner are cleared first, so a new refresh
            // or page load can start once this response is handled.
            loadingMore = false;
            swipeRefreshLayout.setRefreshing(false);

            if (refreshList) {
                list.clear();
                refreshList = false;
            }
            ArrayList<PostModel> response = (ArrayList<PostModel>) intent.getSerializableExtra("list");
            list.addAll(response);

            // The placeholder text is shown whenever the merged list is empty after this response,
            // such as a refresh that returns nothing. In that branch the adapter is not notified.
            if (profileDishesListAdapter != null && !list.isEmpty()) {
                profileNoContent.setVisibility(View.GONE);
                footerView.setVisibility(View.INVISIBLE);
                profileDishesListAdapter.notifyDataSetChanged();
            } else {
                profileNoContent.setVisibility(View.VISIBLE);
                profileNoContent.setText(R.string.placeholder_grid_fotos);
                footerView.setVisibility(View.INVISIBLE);
            }

            // An empty page marks the end. For example, if page 3 returns no posts, scroll paging
            // stops asking for page 4 until a refresh resets the flag.
            if (response.isEmpty())
                ultimaPagina = true;

            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };

    private BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            userUpdated();
        }
    };

    /**
     * Ignores the broadcast's intent and re-reads username and user from the fragment's arguments,
     * so the header shows whatever those arguments hold at that moment. It needs the header views
     * from onCreateView and a non-null user.
     */
    public void userUpdated() {
        username = getArguments().getString("username");
        user = getArguments().getParcelable("user");

        photo.setVisibility(View.VISIBLE);
        // Without an avatar a bundled placeholder image is used instead of loading from a URL.
        if (user.getAvatar() != null) {
            ImageLoaderSmallAS.getInstance(context).displayImage(user.getAvatar().getHighResUrl(), photo);
        } else {
            photo.setImageResource(R.drawable.placeholder_badge__1x);
        }

        profileTexts.setVisibility(View.VISIBLE);
        profileTextsBottom.setVisibility(View.VISIBLE);

        // The counters are shown as plain decimal numbers with no formatting, such as 1234 for
        // 1234 points.
        name.setText(user.getNome() + " " + user.getSobrenome());
        score.setText(String.valueOf(user.getPontos()));
        ranking.setText(String.valueOf(user.getPosicaoRanking()));
        followers.setText(String.valueOf(user.getContagemSeguidores()));
        following.setText(String.valueOf(user.getContagemSeguindo()));

        recommendations.setText(String.valueOf(user.getContagemRecomendacoes()));
        kingdoms.setText(String.valueOf(user.getContagemReinos()));
        badges.setText(String.valueOf(user.getContagemBadges()));
    }

}

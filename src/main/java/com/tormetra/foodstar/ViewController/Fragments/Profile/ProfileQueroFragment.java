/*
 * Shows a user's profile header above a paged list of that user's posts, fetched page by page
 * through ProfileManager.getQuero. Each page comes back as a "BROADCAST_PROFILEQUERO" broadcast,
 * and broadcastReceiverDishList either appends it to the list or uses it to replace the list. The
 * fields loadingMore, pagina, ultimaPagina and refreshList are shared by onCreate, the
 * swipe-refresh listener, the scroll listener and that receiver, and together they allow one page
 * request at a time. Header taps go to a parent MainProfileFragment when there is one, and
 * otherwise to the host ProfileActivity. Between onStart and onStop, a second receiver redraws the
 * header from the fragment arguments.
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
 * Implementing ProfileActivity.setUserFollowStatus lets the host push a following list into this
 * fragment, which then switches the follow button between "Seguir" and "Seguindo".
 */
public class ProfileQueroFragment extends Fragment implements ProfileActivity.setUserFollowStatus{

    private Activity activity;
    private Context context;

    private ProfileManager manager;

    private String username;
    private UserModel user;
    private boolean isMyPerfil;

    private int tipo;

    //Content Dishes list variables:
    private ProfileDishesListAdapter profileDishesListAdapter;
    /**
     * This list is passed to the adapter constructor. The page receiver changes it in place
     * (clear, then addAll) and then calls notifyDataSetChanged.
     */
    private ArrayList<PostModel> list = new ArrayList<>();
    /**
     * Replaced in userUpdated by the "following" argument, and then used to decide the follow
     * button state.
     */
    private ArrayList<UserModel> seguindo = new ArrayList<>();
    /**
     * One-based page number of the last page requested. The scroll listener increments it before
     * each request, and swipe refresh resets it to 1.
     */
    private int pagina = 1;
    /**
     * True while a page request is outstanding. It blocks new scroll and refresh requests, and the
     * page receiver discards broadcasts while it is false.
     */
    private boolean loadingMore = false;
    /**
     * Set once a page arrives with no posts. Scroll paging then stops until a swipe refresh clears
     * it.
     */
    private boolean ultimaPagina = false;
    /**
     * When set, the next page that arrives first clears the list, so it replaces the posts instead
     * of adding to them.
     */
    private boolean refreshList = false;
    private StickyListHeadersListView profileListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView profileNoContent;
    private ImageView profilePhotoLoader;
    private ProgressDialogNoText dialog;
    /**
     * Loading row at the bottom of the list. It is made visible when a scroll triggers a request
     * and set invisible when any page arrives.
     */
    private View footerView;
    private UserManager userManager;

    //Header variables
    private View headerView;
    ImageView profileLoader, photo;
    TextView name, ranking, score, textFollowers, followers, textFollowing, following,
            recommendations, kingdoms, badges, profileRecommendationsTxt, editProfile, textScore;
    LinearLayout profileKingdomsClickable,profileRankingClickable,
            profileBadgesClickable, profileTexts, profileTextsBottom;

    //ACTIONBAR
    LinearLayout action1Container;
    TextView actionBarTitletxt;

    //Tab Selector
    TextView tabPosted, tabTasted, tabWanted, tabFavorite;
    View underline, underlineTasted, underlineWanted, underlineFavorite;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        context = getContext();
        manager = new ProfileManager(context);
        // getArguments() must be non-null here. username may be null, and the initial fetch below
        // checks for that.
        username = getArguments().getString("username");
        user = getArguments().getParcelable("user");
        Utils.registerAppReceiver(context, broadcastReceiverDishList, new IntentFilter("BROADCAST_PROFILEQUERO"));

        // The fetch starts before any view exists. The response only arrives through the receiver
        // registered above, and refreshList makes that first answer replace whatever the
        // list holds.
        if (list.isEmpty() && username != null){
            loadingMore = true;
            // Requests page 1; pagina keeps its initial value of 1, so the first scroll-triggered
            // request asks for page 2.
            manager.getQuero(username, 1);
            ultimaPagina = false;
            refreshList = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_dish_list, container, false);

        userManager = new UserManager(activity);

        //Content Dishes List Variables:
        profilePhotoLoader = (ImageView) rootView.findViewById(R.id.profilePhotoLoader);
        profileNoContent = (TextView) rootView.findViewById(R.id.profileNoContent);
        profileListView = (StickyListHeadersListView) rootView.findViewById(R.id.profileListView);

        // Compares the shown username with the stored logged-in username. The result chooses the
        // adapter arguments, whether the recommendations count is shown, and how the edit button
        // looks.
        isMyPerfil = username.equals(userManager.getUsernameOnSharedPreferences());
        if(isMyPerfil){
            // The two constructor calls differ only in the fourth and sixth arguments, and
            // isMyPerfil chooses between them.
            profileDishesListAdapter = new ProfileDishesListAdapter(activity, list, username, 2,  this, true);
        }
        else{
            profileDishesListAdapter = new ProfileDishesListAdapter(activity, list, username, 1, this, false);
        }
        profileListView.setAdapter(profileDishesListAdapter);
        profileListView.setFocusable(false);


        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.redDefault, R.color.redCell);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull made while a request is in flight is ignored. The spinner stays on until
                // that pending response reaches the receiver, which calls setRefreshing(false).
                if(username != null && !loadingMore){
                    loadingMore = true;
                    // Resetting pagina here means that after the refresh, scrolling asks for page
                    // 2 again rather than continuing from the old page count.
                    pagina = 1;
                    ultimaPagina = false;
                    refreshList = true;
                    manager.getQuero(username , 1);
                }
            }
        });


        //HEADER
        headerView = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header_main_profile_fragment, null, false);
        profileListView.addHeaderView(headerView);

        footerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loader_footer, null, false);
        profileListView.addFooterView(footerView);



        photo = (ImageView)headerView.findViewById(R.id.profilePhoto);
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
        profileRecommendationsTxt = (TextView)headerView.findViewById(R.id.profileRecommendationsTxt);
        textScore = (TextView)headerView.findViewById(R.id.textScore);
        // Recommendations are hidden when another user's profile is shown. userUpdated still sets
        // their text.
        if(!isMyPerfil){
            recommendations.setVisibility(View.GONE);
            profileRecommendationsTxt.setVisibility(View.GONE);
        }
        profileTexts = (LinearLayout)headerView.findViewById(R.id.profileTexts);
        profileTextsBottom = (LinearLayout)headerView.findViewById(R.id.profileTextsBottom);


        // Unlike the other header actions, a photo tap is forwarded only to a parent
        // MainProfileFragment. Under ProfileActivity alone it does nothing.
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getParentFragment() != null) {
                    ((MainProfileFragment) getParentFragment()).photoClicked();
                }
            }
        });

        editProfile = (TextView) headerView.findViewById(R.id.profileEdit);
        // On another user's profile, the edit button is restyled as a follow button.
        // setUserFollowStatus later switches it between "Seguir" and "Seguindo".
        if(!isMyPerfil){
            editProfile.setWidth(Utils.convertPixelsInDp(95, activity.getApplicationContext()));
            editProfile.setText("Seguir");
            editProfile.setTextColor(activity.getResources().getColor(R.color.greenDefault));
            editProfile.setBackground(activity.getResources().getDrawable(R.drawable.rounded_white_button_green));
        }
        // The same handler serves both cases; the parent fragment or activity decides what
        // editProfileClicked does. Each header listener casts to MainProfileFragment or
        // ProfileActivity, so any other host type would throw ClassCastException.
        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getParentFragment() != null) {
                    ((MainProfileFragment) getParentFragment()).editProfileClicked();
                } else{
                    ((ProfileActivity)getActivity()).editProfileClicked();
                }
            }
        });


        profileKingdomsClickable = (LinearLayout) headerView.findViewById(R.id.profileKingdomsClickable);
        profileKingdomsClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getParentFragment() != null) {
                    ((MainProfileFragment) getParentFragment()).profileKingdomsClicked();
                } else{
                    ((ProfileActivity)getActivity()).profileKingdomsClicked();
                }
            }
        });

        profileBadgesClickable = (LinearLayout) headerView.findViewById(R.id.profileBadgesClickable);
        profileBadgesClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getParentFragment() != null) {
                    ((MainProfileFragment) getParentFragment()).profileBadgesClicked();
                } else{
                    ((ProfileActivity)getActivity()).profileBadgesClicked();
                }
            }
        });

        profileRankingClickable = (LinearLayout) headerView.findViewById(R.id.profileRankingClickable);
        profileRankingClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getParentFragment() != null) {
                    ((MainProfileFragment) getParentFragment()).profileRankingClicked();
                } else{
                    ((ProfileActivity)getActivity()).profileRankingClicked();
                }
            }
        });

        textFollowers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getParentFragment() != null) {
                    ((MainProfileFragment) getParentFragment()).textFollowersClicked();
                } else{
                    ((ProfileActivity)getActivity()).textFollowersClicked();
                }
            }
        });

        textFollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getParentFragment() != null) {
                    ((MainProfileFragment) getParentFragment()).textFollowingClicked();
                } else{
                    ((ProfileActivity)getActivity()).textFollowingClicked();
                }
            }
        });

        profileRecommendationsTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getParentFragment() != null) {
                    ((MainProfileFragment) getParentFragment()).profileRecommendationsTxtClicked();
                } else{
                    ((ProfileActivity)getActivity()).profileRecommendationsTxtClicked();
                }
            }
        });
        textScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getParentFragment() != null) {
                    ((MainProfileFragment) getParentFragment()).textScoreClicked();
                }
                else{
                    ((ProfileActivity)getActivity()).textScoreClicked();
                }
            }
        });


        //Carregar mais itens (scroll)
        profileListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // getChildCount counts only the row views now laid out, which can include the
                // header and footer. It is not the adapter's item count.
                int lista = profileListView.getChildCount();
                int listaReal = list.size();
                int firstItem = profileListView.getFirstVisiblePosition();

                // An empty list never triggers paging. The first page must come from onCreate or a
                // swipe refresh.
                if (listaReal > 0) {
                    // This fires once the visible range reaches three items before the
                    // end of the data. For example, with 20 posts, a first visible position of 10
                    // and 7 child views, 10 + 7 == 17 == 20 - 3 requests the next page. A fling
                    // that skips past that sum still sends the request.
                    if ((firstItem + lista) >= listaReal-3) {
                        if (!ultimaPagina && !loadingMore ) {
                            loadingMore = true;
                            // The page number advances when the request is sent, not when its
                            // answer arrives.
                            pagina++;
                            footerView.setVisibility(View.VISIBLE);
                            manager.getQuero(username, pagina);
                        }
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Scrolls back to the top each time the fragment is shown again through show/hide.
            profileListView.setSelection(0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The header-update receiver is registered only while the fragment is started. onStop
        // unregisters it, which keeps each register and unregister paired.
        Utils.registerAppReceiver(context, userReceiver, new IntentFilter("BROADCAST_PROFILEFRAGMENT"));
    }

    @Override
    public void onStop() {
        super.onStop();
        context.unregisterReceiver(userReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each unregister must match a register from onCreate, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        context.unregisterReceiver(broadcastReceiverDishList);

    }

    private BroadcastReceiver broadcastReceiverDishList = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Another profile's page (ProfileActivity) comes under the same action; only a page this list asked for is taken.
            if (!loadingMore)
                return;
            // Any arriving page ends both kinds of loading: the swipe spinner stops and
            // loadingMore is cleared, which lets the next request go out.
            profileListView.setFocusable(false);
            swipeRefreshLayout.setRefreshing(false);
            loadingMore = false;
            // The old posts are cleared only when the replacement page arrives, so they stay
            // visible while a refresh is loading.
            if (refreshList) {
                list.clear();
                refreshList = false;
            }
            ArrayList<PostModel> response = new ArrayList<>();
            // A missing or non-list extra gives an empty response, and any item that is not a
            // PostModel is dropped. Either way, an empty response marks the last page below.
            Object extra = intent.getSerializableExtra("list");
            if (extra instanceof ArrayList) {
                for (Object item : (ArrayList<?>) extra) {
                    if (item instanceof PostModel) {
                        response.add((PostModel) item);
                    }
                }
            }
            list.addAll(response);
            // If the list is still empty after the merge, the placeholder text is shown instead of
            // rows. In both branches the footer loader is hidden.
            if (profileDishesListAdapter != null && !list.isEmpty()) {
                profileNoContent.setVisibility(View.GONE);
                footerView.setVisibility(View.INVISIBLE);
                profileDishesListAdapter.notifyDataSetChanged();
            } else {
                profileNoContent.setVisibility(View.VISIBLE);
                profileNoContent.setText(R.string.placeholder_grid_fotos);
                footerView.setVisibility(View.INVISIBLE);
            }

            // For example, if page 3 comes back with zero posts, ultimaPagina becomes true and
            // scrolling sends no more requests until a swipe refresh resets it. Because the list
            // is not cleared here, posts from pages 1 and 2 stay visible.
            if (response.isEmpty()) {
                ultimaPagina = true;
            }
            if (dialog != null)
                dialog.dismiss();

        }
    };

    private BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            userUpdated();
        }
    };

    /**
     * Rereads username, user and following from the fragment arguments, so it shows whatever those
     * arguments hold when the broadcast arrives. It uses the header views, which exist because the
     * receiver is only registered from onStart onward.
     */
    public void userUpdated(){
        username = getArguments().getString("username");
        user = getArguments().getParcelable("user");
        seguindo = getArguments().getParcelableArrayList("following");

        photo.setVisibility(View.VISIBLE);
        // With no avatar, a bundled placeholder drawable is shown instead of a loaded image.
        if(user.getAvatar() != null){
            ImageLoaderSmallAS.getInstance(context).displayImage(user.getAvatar().getHighResUrl(), photo);
        }
        else{
            photo.setImageResource(R.drawable.placeholder_badge__1x);
        }


        profileTexts.setVisibility(View.VISIBLE);
        profileTextsBottom.setVisibility(View.VISIBLE);
        // Java string concatenation prints "null" for a missing first or last name rather than
        // throwing.
        name.setText(user.getNome() + " " +user.getSobrenome());
        score.setText(String.valueOf(user.getPontos()));
        ranking.setText(String.valueOf(user.getPosicaoRanking()));
        followers.setText(String.valueOf(user.getContagemSeguidores()));
        following.setText(String.valueOf(user.getContagemSeguindo()));
        recommendations.setText(String.valueOf(user.getContagemRecomendacoes()));
        kingdoms.setText(String.valueOf(user.getContagemReinos()));
        badges.setText(String.valueOf(user.getContagemBadges()));

        // The follow state is computed only for other users' profiles. Passing false means it
        // depends only on whether the shown user appears in seguindo.
        if(!isMyPerfil){
            setUserFollowStatus(seguindo, false);
        }
    }

    @Override
    public void setUserFollowStatus(ArrayList<UserModel> seguindo, boolean isInfoPerfil){
        boolean follows = isInfoPerfil;
        // This local variable hides the username field. It holds the login of the user object
        // shown in the header.
        String username = user.getLogin();
        // A null or empty login, or a null list, skips the search, so follows keeps the value of
        // isInfoPerfil.
        if(username != null && username.length() > 0 && seguindo != null) {
            for (UserModel userModel : seguindo) {
                if (userModel.getLogin().equals(username)) {
                    follows = true;
                }
            }
        }
        // The two branches set the same three properties, text, text color and background, so
        // either state fully overwrites the other.
        if(follows){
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

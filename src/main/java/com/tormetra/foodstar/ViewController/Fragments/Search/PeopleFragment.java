/*
 * Lets the user search for people and shows the results with their follow state. onCreateView
 * reads the stored username, builds GoodPhotoAdapter over the result list and the following list,
 * and asks FeedManager for the users that username follows. Pressing the search key with at least
 * three characters calls SearchManager.searchPeople. Results arrive on "BROADCAST_PESSOAS",
 * followed users on "BROADCAST_FOLLOWING" and failed follows on "BROADCAST_FAILFOLLOW". All three
 * receivers are active only between onStart and onStop, and pull-to-refresh repeats the last
 * query.
 */
package com.tormetra.foodstar.ViewController.Fragments.Search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.GoodPhotoAdapter;
import com.tormetra.foodstar.Managers.FeedManager;
import com.tormetra.foodstar.Managers.SearchManager;
import com.tormetra.foodstar.Managers.UserManager;
import com.tormetra.foodstar.Model.UserModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.Utils;

import java.util.ArrayList;

public class PeopleFragment extends Fragment {
    private Context context;

    /**
     * Search results given to the adapter, refilled in place by broadcastReceiver.
     */
    private ArrayList<UserModel> list = new ArrayList<>();
    private SearchManager searchManager;
    private GoodPhotoAdapter adapter;

    /**
     * Set when a swipe re-runs the last query, cleared by the next result reply.
     */
    private boolean isRefreshing = false;

    private FeedManager feedManager;

    private LinearLayout searchBarPeople;
    private EditText searchField;

    ImageView loaderPeople;

    /**
     * Users the current user follows, passed to the adapter's constructor and refilled in place by
     * followingReceiver.
     */
    private ArrayList<UserModel> following = new ArrayList<>();
    /**
     * Null until the first search-key press; it is stored before the length check, so a short
     * query also replaces it.
     */
    private String lastSearch;
    String username;

    private SwipeRefreshLayout swipeRefreshLayout;

    public PeopleFragment() {

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_people, container, false);
        context = getContext();

        ListView people = (ListView) rootView.findViewById(R.id.people);

        // The stored username is used both by the adapter and for the following request below.
        username = new UserManager(context).getUsernameOnSharedPreferences();
        adapter = new GoodPhotoAdapter(getActivity(), list, username, following, false);
        people.setAdapter(adapter);

        searchManager = new SearchManager(context);
        feedManager = new FeedManager(context);
        // Its reply is handled by followingReceiver, which is registered only in onStart, so it
        // must arrive after onStart to be applied.
        feedManager.getFollowing(username);

        loaderPeople = (ImageView) rootView.findViewById(R.id.loaderPeople);
        // Hidden at first because no search runs until the user submits one.
        loaderPeople.setVisibility(View.GONE);

        searchBarPeople = (LinearLayout) rootView.findViewById(R.id.searchBarPeople);
        searchField = (EditText) rootView.findViewById(R.id.searchField);

        // Tapping anywhere on the search bar focuses the text field and asks for the soft
        // keyboard.
        searchBarPeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchField.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled. The length must be over 2: "ana" starts a
                // search, while "an" falls through to return false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    lastSearch = searchField.getText().toString();
                    if (lastSearch.length() > 2) {
                        // The loader stays visible until broadcastReceiver receives the results.
                        loaderPeople.setVisibility(View.VISIBLE);
                        searchManager.searchPeople(lastSearch);
                        Utils.hideKeyboard(getActivity());
                        return true;
                    }
                }
                // Returning false leaves other actions and short queries to the default editor
                // handling.
                return false;
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.redDefault, R.color.redCell);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no stored query nothing is sent, so the spinner is stopped here because no
                // reply will come to stop it. Any non-empty stored query is sent, even one the
                // search key skipped as too short.
                if (lastSearch == null || lastSearch.equals("")) {
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    searchManager.searchPeople(lastSearch);
                    isRefreshing = true;
                }
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Search results, the following list and failed follows each have their own receiver and
        // action.
        Utils.registerAppReceiver(context, broadcastReceiver, new IntentFilter("BROADCAST_PESSOAS"));
        Utils.registerAppReceiver(context, followingReceiver, new IntentFilter("BROADCAST_FOLLOWING"));
        Utils.registerAppReceiver(context, followFailReceiver, new IntentFilter("BROADCAST_FAILFOLLOW"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters all three receivers from onStart, so none of these updates apply while
        // stopped.
        context.unregisterReceiver(broadcastReceiver);
        context.unregisterReceiver(followingReceiver);
        context.unregisterReceiver(followFailReceiver);
    }

    /**
     * Each result reply stops the spinner, replaces all results with the "lista" extra, hides the
     * loader and redraws.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            swipeRefreshLayout.setRefreshing(false);
            if (isRefreshing)
                isRefreshing = false;

            list.clear();
            // Unchecked cast: "lista" must hold UserModel items for this action.
            list.addAll((ArrayList<UserModel>) intent.getSerializableExtra("lista"));
            if (list != null)
                loaderPeople.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Reads the row position from the "position" extra; a missing extra gives -1 and is ignored.
     * Otherwise the position goes to the adapter's setSeguindoFalse.
     */
    private BroadcastReceiver followFailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("position", -1);
            if (position != -1) {
                adapter.setSeguindoFalse(position);
            }
        }
    };

    /**
     * Replaces the contents of following with the "lista" extra and redraws, so rows can show the
     * updated follow state.
     */
    private BroadcastReceiver followingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            following.clear();
            following.addAll((ArrayList<UserModel>) intent.getSerializableExtra("lista"));
            adapter.notifyDataSetChanged();
        }
    };
}

/*
 * Shows occasion search entries with pull-to-refresh. onCreateView requests the data through
 * SearchManager with "BROADCAST_OCASIAO", the action the receiver filters on once onStart
 * registers it. Each reply replaces the list contents, hides the loader and redraws. Nothing is
 * received after onStop until the next onStart.
 */
package com.tormetra.foodstar.ViewController.Fragments.Search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.tormetra.foodstar.Adapters.SearchAdapter;
import com.tormetra.foodstar.Managers.SearchManager;
import com.tormetra.foodstar.Model.SearchModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.Utils;

import java.util.ArrayList;

public class OccasionFragment extends Fragment {
    private Context context;

    /**
     * Shared with SearchAdapter and refilled in place, so the adapter sees new data after
     * notifyDataSetChanged.
     */
    private ArrayList<SearchModel> list = new ArrayList<>();
    private SearchManager searchManager;
    private SearchAdapter adapter;

    /**
     * Set by a swipe reload, cleared when its reply arrives.
     */
    private boolean isRefreshing = false;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Loader image, hidden when a list is received.
     */
    ImageView loaderOccasion;

    public OccasionFragment() {

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_occasion, container, false);
        context = getContext();

        ListView occasion = (ListView) rootView.findViewById(R.id.occasion);

        searchManager = new SearchManager(context);
        // This first request precedes registration in onStart, so it is handled only if the reply
        // comes after onStart.
        searchManager.getSearchList("BROADCAST_OCASIAO");
        adapter = new SearchAdapter(getActivity(), list);
        occasion.setAdapter(adapter);

        loaderOccasion = (ImageView) rootView.findViewById(R.id.loaderOccasion);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.WTESwipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.redDefault, R.color.redCell);
        // Pulling down re-sends the request; the spinner stops in onReceive.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                searchManager.getSearchList("BROADCAST_OCASIAO");
                isRefreshing = true;
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The action must equal the request string passed to getSearchList.
        Utils.registerAppReceiver(context, broadcastReceiver, new IntentFilter("BROADCAST_OCASIAO"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onStart, so replies are ignored while stopped.
        context.unregisterReceiver(broadcastReceiver);
    }


    /**
     * Any reply stops the spinner, clears the list, fills it from the "lista" extra, hides the
     * loader and redraws.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            swipeRefreshLayout.setRefreshing(false);
            if (isRefreshing)
                isRefreshing = false;

            list.clear();
            // The element type is not checked by this cast; "lista" must hold SearchModel items.
            list.addAll((ArrayList<SearchModel>) intent.getSerializableExtra("lista"));
            if (list != null)
                loaderOccasion.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    };
}

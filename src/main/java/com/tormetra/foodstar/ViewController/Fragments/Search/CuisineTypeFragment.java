/*
 * Shows a list of cuisine-type search entries with pull-to-refresh. onCreateView asks
 * SearchManager for the list using the string "BROADCAST_TIPODECOZINHA", which is also the action
 * broadcastReceiver listens for, so the reply is expected as a broadcast with that action. The
 * receiver replaces the contents of the list and tells the adapter to redraw. It is registered
 * only between onStart and onStop.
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

public class CuisineTypeFragment extends Fragment {
    private Context context;

    /**
     * Given to SearchAdapter once, then refilled in place with clear and addAll, so the object the
     * adapter was built with is the one that changes.
     */
    private ArrayList<SearchModel> list = new ArrayList<>();
    private SearchManager searchManager;
    private SearchAdapter adapter;

    /**
     * Set when a swipe starts a reload and cleared by the next reply.
     */
    private boolean isRefreshing = false;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Loader image, hidden once a reply arrives.
     */
    ImageView loaderCuisineType;

    public CuisineTypeFragment() {

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cuisine_type, container, false);
        context = getContext();

        ListView cuisineType = (ListView) rootView.findViewById(R.id.cuisineType);

        searchManager = new SearchManager(context);
        // The request is sent here, but the receiver is only registered in onStart, so the reply
        // is handled only if it is delivered after onStart.
        searchManager.getSearchList("BROADCAST_TIPODECOZINHA");
        loaderCuisineType = (ImageView)rootView.findViewById(R.id.loaderCuisineType);
        adapter = new SearchAdapter(getActivity(), list);
        cuisineType.setAdapter(adapter);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.WTESwipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.redDefault, R.color.redCell);
        // A pull-down sends the same request again; the spinner keeps running until onReceive
        // calls setRefreshing(false).
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                searchManager.getSearchList("BROADCAST_TIPODECOZINHA");
                isRefreshing = true;
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This filter action must match the string passed to getSearchList, or replies are never
        // handled.
        Utils.registerAppReceiver(context, broadcastReceiver, new IntentFilter("BROADCAST_TIPODECOZINHA"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so replies are handled only while the fragment
        // is started.
        context.unregisterReceiver(broadcastReceiver);
    }


    /**
     * Every reply for this action, whether from the first load or a refresh, stops the spinner,
     * replaces the whole list with the "lista" extra, hides the loader and redraws.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            swipeRefreshLayout.setRefreshing(false);
            if (isRefreshing)
                isRefreshing = false;

            list.clear();
            // The cast is unchecked for the element type, so "lista" must hold SearchModel items.
            list.addAll((ArrayList<SearchModel>) intent.getSerializableExtra("lista"));
            if (list != null)
                loaderCuisineType.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    };
}

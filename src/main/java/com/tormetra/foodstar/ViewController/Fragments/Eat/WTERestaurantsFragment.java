/*
 * Shows restaurant sections in a searchable, pull-to-refresh sticky-header list filled from
 * broadcasts. onCreateView builds the views and gives one list, whatToEatRestaurantModels, to both
 * the adapter and SearchBar. onStart registers the receiver for "BROADCAST_WTE_RESTAURANTS_DONE",
 * and onResume then asks WhatToEatManager.getRestaurants() whenever that list is empty. A swipe
 * also requests data and sets isRefreshing, which tells the receiver to clear the list before
 * adding the "ListWTERestaurants" extra. onStop unregisters the receiver.
 */
package com.tormetra.foodstar.ViewController.Fragments.Eat;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tormetra.foodstar.Adapters.WTERestaurantsAdapter;
import com.tormetra.foodstar.Managers.WhatToEatManager;
import com.tormetra.foodstar.Model.WhatToEatSection;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.SearchBar;
import com.tormetra.foodstar.Utils.Utils;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class WTERestaurantsFragment extends Fragment {

    Context context;

    WTERestaurantsAdapter wteRestaurantsAdapter;
    /**
     * The same instance goes to the adapter and to SearchBar, and the receiver changes it in
     * place.
     */
    ArrayList<WhatToEatSection> whatToEatRestaurantModels;
    WhatToEatManager whatToEatManager;

    LinearLayout searchBarEstablishments;
    EditText editText;
    StickyListHeadersListView listView;
    private SwipeRefreshLayout swipeRefresh;
    ImageView loaderMainEstablishment;
    /**
     * Decides whether the next broadcast replaces the list (after a swipe) or adds to it.
     */
    private boolean isRefreshing = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main_establishments, container, false);

        context = getContext();

        // Created before the adapter and SearchBar so that both receive this same instance.
        whatToEatRestaurantModels = new ArrayList<>();
        whatToEatManager = new WhatToEatManager(context);

        listView           = (StickyListHeadersListView) view.findViewById(R.id.establishmentsListView);
        editText           = (EditText) view.findViewById(R.id.establishmentsSearchBarTextView);
        editText.setHint("Buscar restaurantes...");
        loaderMainEstablishment  = (ImageView) view.findViewById(R.id.loaderMainEstablishment);

        wteRestaurantsAdapter = new WTERestaurantsAdapter(context, whatToEatRestaurantModels);

        listView.setDivider(null);
        listView.setAdapter(wteRestaurantsAdapter);

        searchBarEstablishments = (LinearLayout) view.findViewById(R.id.searchBarEstablishments);
        searchBarEstablishments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.requestFocus();
                // Focusing the field first lets SHOW_IMPLICIT open the keyboard when the user taps
                // anywhere in the search bar container.
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // Passes 1 where the bars fragment passes 2 for the same layout.
        SearchBar.setSearch(context, editText, whatToEatRestaurantModels, listView, 1);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.establishmentsSwipeRefresh);
        swipeRefresh.setColorSchemeResources(R.color.redDefault, R.color.redCell);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner keeps turning until the receiver calls setRefreshing(false).
                whatToEatManager.getRestaurants();
                isRefreshing = true;
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart, which runs before onResume, so the receiver is ready before
        // onResume makes its request.
        Utils.registerAppReceiver(context, receiverRestaurantsDone, new IntentFilter("BROADCAST_WTE_RESTAURANTS_DONE"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // A first display with an empty list triggers a load; returning to a filled list does not
        // request again.
        if (whatToEatRestaurantModels.isEmpty()){
            whatToEatManager.getRestaurants();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Must match the registration in onStart; Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered.
        context.unregisterReceiver(receiverRestaurantsDone);
    }

    private BroadcastReceiver receiverRestaurantsDone = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stops the spinner whether or not a swipe started this load.
            swipeRefresh.setRefreshing(false);
            // After a swipe, the list is cleared so it holds only the new sections. Without a
            // pending swipe, new sections are added to whatever is already there; for example, 3
            // existing plus 3 received gives 6.
            if (isRefreshing){
                isRefreshing = false;
                whatToEatRestaurantModels.clear();
            }
            whatToEatRestaurantModels.addAll(intent.<WhatToEatSection>getParcelableArrayListExtra("ListWTERestaurants"));
            // Hides the first-load spinner image once any broadcast arrives.
            loaderMainEstablishment.setVisibility(View.GONE);
            wteRestaurantsAdapter.notifyDataSetChanged();
        }
    };

}

/*
 * Shows bar sections in a searchable, pull-to-refresh sticky-header list whose data comes in by
 * broadcast. onCreateView builds the views and hands one list, whatToEatBarModels, to both the
 * adapter and SearchBar. A swipe asks WhatToEatManager.getBars() for data. The receiver,
 * registered in onStart and unregistered in onStop, refills that list from the "ListWTEBars" extra
 * and notifies the adapter. In this fragment only the swipe handler makes a request, so the list
 * stays empty until a matching broadcast arrives.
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

import com.tormetra.foodstar.Adapters.WTEBarsAdapter;
import com.tormetra.foodstar.Managers.WhatToEatManager;
import com.tormetra.foodstar.Model.WhatToEatSection;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.SearchBar;
import com.tormetra.foodstar.Utils.Utils;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class WTEBarsFragment extends Fragment {

    Context context;

    WTEBarsAdapter wteBarsAdapter;

    /**
     * One instance is given to the adapter and to SearchBar, and the receiver refills it in place
     * rather than assigning a new list.
     */
    ArrayList<WhatToEatSection> whatToEatBarModels;
    WhatToEatManager whatToEatManager;

    LinearLayout searchBarEstablishments;
    EditText editText;
    StickyListHeadersListView listView;
    ImageView loaderMainEstablishment;

    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set when a swipe starts a reload and reset by the receiver.
     */
    private boolean isRefreshing = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main_establishments, container, false);
        context = getContext();
        // Created before the adapter and SearchBar so that both receive this same instance.
        whatToEatBarModels = new ArrayList<>();
        whatToEatManager = new WhatToEatManager(context);

        listView           = (StickyListHeadersListView) view.findViewById(R.id.establishmentsListView);
        editText           = (EditText) view.findViewById(R.id.establishmentsSearchBarTextView);
        editText.setHint("Buscar bares...");
        loaderMainEstablishment  = (ImageView) view.findViewById(R.id.loaderMainEstablishment);

        wteBarsAdapter = new WTEBarsAdapter(context, whatToEatBarModels);

        listView.setDivider(null);
        listView.setAdapter(wteBarsAdapter);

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

        // Passes 2 where the restaurants fragment passes 1 for the same layout.
        SearchBar.setSearch(context, editText, whatToEatBarModels, listView,2);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.establishmentsSwipeRefresh);
        swipeRefresh.setColorSchemeResources(R.color.redDefault, R.color.redCell);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner keeps turning until the receiver calls setRefreshing(false).
                whatToEatManager.getBars();
                isRefreshing = true;
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with the unregister in onStop, so the receiver is registered once for each
        // started period.
        Utils.registerAppReceiver(context, receiver, new IntentFilter("BROADCAST_WTE_BARS"));

    }

    @Override
    public void onStop() {
        super.onStop();
        // Must match the registration in onStart; Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered.
        context.unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stops the spinner whether or not a swipe started this load.
            swipeRefresh.setRefreshing(false);

            if (isRefreshing){
                isRefreshing = false;

            }
            // Clearing before addAll makes each broadcast replace the whole list rather than
            // append to it.
            whatToEatBarModels.clear();
            whatToEatBarModels.addAll(intent.<WhatToEatSection>getParcelableArrayListExtra("ListWTEBars"));
            // Hides the first-load spinner image once data has arrived.
            if (whatToEatBarModels != null)
                loaderMainEstablishment.setVisibility(View.GONE);
            wteBarsAdapter.notifyDataSetChanged();
        }
    };
}

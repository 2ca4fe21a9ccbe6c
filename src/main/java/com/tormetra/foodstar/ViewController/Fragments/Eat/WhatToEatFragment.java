/*
 * Shows the main what-to-eat list of sections, with a header that holds a city banner and
 * explanatory text, and a footer. onCreateView asks WhatToEatManager for data at once, and
 * onResume asks again while the list is still empty. Results arrive as a "BROADCAST_WHAT_TO_EAT"
 * broadcast carrying "WhatToEatList". The receiver is registered between onStart and onStop, and
 * it refills the shared list in place and reveals the loader-hidden parts. The selected city is
 * read from shared preferences as Gson JSON. It is used for the banner URL, and onResume uses it
 * to tell when the city has changed.
 */
package com.tormetra.foodstar.ViewController.Fragments.Eat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.WhatToEatAdapter;
import com.tormetra.foodstar.Managers.UserManager;
import com.tormetra.foodstar.Managers.WhatToEatManager;
import com.tormetra.foodstar.Model.CityModel;
import com.tormetra.foodstar.Model.WhatToEatSection;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.ImageLoaderAS;
import com.tormetra.foodstar.Utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;

public class WhatToEatFragment extends Fragment {

    ImageView loaderWTE;

    ListView listView;
    WhatToEatAdapter whatToEatAdapter;

    EditText editText;

    // Add banner
    ImageView bannerImgView;

    WhatToEatManager whatToEatManager;

    LinearLayout textoExplicativoContainer;

    TextView WTEText;

    String legenda;

    boolean isJSessionId = false;

    View headerView;
    View footerView;

    /**
     * Stays null until the first onResume; onCreateView parses into a local of the same name and
     * does not set this field.
     */
    CityModel cidade;

    Gson gson;

    TextView titleMainEat;

    UserManager userManager;

    /**
     * Shared with the adapter and refilled in place by the receiver, so the adapter always sees
     * the current data.
     */
    ArrayList<WhatToEatSection> whatToEatModels;

    Context context;

    Activity activity;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set to true on a swipe and back to false when data arrives.
     */
    private boolean isRefreshing = false;

    public WhatToEatFragment() {
        //contrutor padrao
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_what_to_eat, container, false);

        context = getContext();
        gson = new Gson();

        userManager = new UserManager(context);

        whatToEatModels = new ArrayList<>();

        whatToEatManager = new WhatToEatManager(context);
        // This request is made before onStart registers the receiver; onResume repeats it if the
        // list is still empty.
        whatToEatManager.getWhatToEat();

        listView = (ListView) view.findViewById(R.id.WTEListView);

        titleMainEat = (TextView) view.findViewById(R.id.titleMainEat);
        loaderWTE = (ImageView) view.findViewById(R.id.loaderWTE);

        // A non-empty stored session id sets the flag handed to the adapter; an empty string
        // leaves it false.
        if (userManager.getJSessionIdOnSharedPreferences().length() > 0) {
            isJSessionId = true;
        }

        whatToEatAdapter = new WhatToEatAdapter(context, whatToEatModels);
        whatToEatAdapter.setJSessionId(isJSessionId);
        listView.setDivider(null);
        listView.setAdapter(whatToEatAdapter);

        footerView = inflater.inflate(R.layout.footer_wte_guia_foodstar, null, false);

        // Header and footer take list positions of their own: the header is position 0, so the
        // adapter's first item is at list position 1.
        listView.addFooterView(footerView);

        headerView = inflater.inflate(R.layout.header_wte_guia_foodstar, null, false);

        listView.addHeaderView(headerView);

        // cria variavel para exibir texto explicativo
        textoExplicativoContainer = (LinearLayout) headerView.findViewById(R.id.textoExplicativoContainer);

        // cria banner
        bannerImgView = (ImageView) headerView.findViewById(R.id.bannerImg);

        // When no city is stored or parsed, the banner is not requested and the image view stays
        // empty.
        CityModel cidade = gson.fromJson(userManager.getCidadeOnSharedPreferences(), CityModel.class);

        // valida se tem banner
        if (cidade != null) {
            // For a city whose code is 12, this gives the environment base followed by
            // "/rest/info.Cidade/consultarBanner?codigo=12".
            String urlBanner = Utils.getEnvironment(context) + "/rest/info.Cidade/consultarBanner?codigo=" + cidade.getCodigo();
            ImageLoaderAS.getInstance(context).displayImage(urlBanner, bannerImgView);
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // The banner's minimum height is half the screen width, for example 540 px on a 1080 px
        // wide display, so the header keeps its space before the image has loaded.
        bannerImgView.setMinimumHeight(width / 2);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.WTESwipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.redDefault, R.color.redCell);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads the whole list, and the receiver clears the spinner when the
                // result arrives.
                whatToEatManager.getWhatToEat();
                isRefreshing = true;
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Retries when no data has been received yet, for example when the broadcast from the
        // onCreateView request came before the receiver was registered.
        if (whatToEatModels.isEmpty()) {
            whatToEatManager.getWhatToEat();
        }

        CityModel novaCidade = gson.fromJson(userManager.getCidadeOnSharedPreferences(), CityModel.class);

        // Three cases copy the stored city into the field and redraw the adapter: no city was
        // held, the stored city is now missing, or the codes differ. The list data is not
        // refetched here, and the banner is not reloaded.
        if (cidade == null) {
            cidade = gson.fromJson(userManager.getCidadeOnSharedPreferences(), CityModel.class);
            whatToEatAdapter.notifyDataSetChanged();
        } else if (novaCidade == null) {
            cidade = gson.fromJson(userManager.getCidadeOnSharedPreferences(), CityModel.class);
            whatToEatAdapter.notifyDataSetChanged();
        } else if (cidade.getCodigo() != novaCidade.getCodigo()) {
            cidade = gson.fromJson(userManager.getCidadeOnSharedPreferences(), CityModel.class);
            whatToEatAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Utils.registerAppReceiver(context, receiver, new IntentFilter("BROADCAST_WHAT_TO_EAT"));
    }

    @Override
    public void onStop() {
        super.onStop();
        context.unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stops the spinner on every broadcast, whether or not a swipe started it.
            swipeRefreshLayout.setRefreshing(false);
            if (isRefreshing)
                isRefreshing = false;

            whatToEatModels.clear();
            whatToEatModels.addAll(intent.<WhatToEatSection>getParcelableArrayListExtra("WhatToEatList"));
            // The field is assigned in onCreateView, so this holds on every broadcast and the
            // banner and text are revealed even for an empty result.
            if (whatToEatModels != null) {

                loaderWTE.setVisibility(View.GONE);
                bannerImgView.setVisibility(View.VISIBLE);
                textoExplicativoContainer.setVisibility(View.VISIBLE);
            }

            // Redraws the rows from the refilled shared list.
            whatToEatAdapter.notifyDataSetChanged();
        }
    };

}

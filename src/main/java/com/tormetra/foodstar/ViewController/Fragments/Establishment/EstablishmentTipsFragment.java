/*
 * Shows an establishment's tips in three sections. onCreate takes the establishment from the
 * arguments. onStart registers two receivers and onResume then asks EstablishmentManager for that
 * establishment's tips, so the receivers are already listening when the request goes out. A
 * BROADCAST_GETIPS broadcast fills the sections through showTips. A BROADCAST_ESTABLISHMENT
 * broadcast only swaps the stored establishment, which the next onResume uses. onStop unregisters
 * both receivers, pairing with onStart.
 */
package com.tormetra.foodstar.ViewController.Fragments.Establishment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.TipsAdapter;
import com.tormetra.foodstar.Managers.EstablishmentManager;
import com.tormetra.foodstar.Model.RecommendationModel;
import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.Model.TipsModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.Utils;

import java.util.ArrayList;

/**
 * Tips tab of the establishment screen: what to order, why to go and notes, each shown under its
 * own title with TipsAdapter rows.
 */
public class EstablishmentTipsFragment extends Fragment {

    private Activity activity;
    private Context context;
    private EstablishmentManager manager;
    private RestaurantModel restaurantModel;

    private ImageView loaderTips;
    private TextView tipsNoContent;
    private TextView tipsPedirTitle, tipsPorqueTitle, tipsAnoteTitle;
    private LinearLayout tipsPedirList, tipsPorqueList, tipsAnoteList;

    /**
     * Replaces the establishment without reloading the tips; the new code is requested only on the
     * next onResume.
     */
    private BroadcastReceiver broadcastReceiverEstablishment = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            restaurantModel = intent.getParcelableExtra("establishment");
        }
    };

    private BroadcastReceiver broadcastReceiverTips = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The loader is hidden on any tips reply, so a reply with no tips still clears it.
            loaderTips.setVisibility(View.GONE);

            TipsModel tips = intent.getParcelableExtra("tips");

            // Each section is filled in its own statement rather than inside one || expression, so
            // all three are cleared and refilled even when an earlier one has tips. With pedir
            // empty and porque holding two tips, pedir is hidden, porque shows two rows and the
            // no-content text stays hidden.
            boolean pedir = showTips(tips.getPedir(), tipsPedirTitle, tipsPedirList);
            boolean porque = showTips(tips.getPorque(), tipsPorqueTitle, tipsPorqueList);
            boolean anote = showTips(tips.getAnote(), tipsAnoteTitle, tipsAnoteList);

            if (pedir || porque || anote) {
                tipsNoContent.setVisibility(View.GONE);
            } else {
                tipsNoContent.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
        this.context = getContext();
        this.manager = new EstablishmentManager(context);
        // The arguments bundle must be set. A missing "establishment" leaves restaurantModel null,
        // and onResume then requests nothing until a BROADCAST_ESTABLISHMENT arrives.
        restaurantModel = getArguments().getParcelable("establishment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_establishment_tips, container, false);

        loaderTips = (ImageView) rootView.findViewById(R.id.loaderTips);
        tipsNoContent = (TextView) rootView.findViewById(R.id.tipsNoContent);

        tipsPedirTitle = (TextView) rootView.findViewById(R.id.tipsPedirTitle);
        tipsPorqueTitle = (TextView) rootView.findViewById(R.id.tipsPorqueTitle);
        tipsAnoteTitle = (TextView) rootView.findViewById(R.id.tipsAnoteTitle);

        tipsPedirList = (LinearLayout) rootView.findViewById(R.id.tipsPedirList);
        tipsPorqueList = (LinearLayout) rootView.findViewById(R.id.tipsPorqueList);
        tipsAnoteList = (LinearLayout) rootView.findViewById(R.id.tipsAnoteList);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered after onCreateView has set every view the receivers touch, and before
        // onResume sends the request.
        Utils.registerAppReceiver(context, broadcastReceiverTips, new IntentFilter("BROADCAST_GETIPS"));
        Utils.registerAppReceiver(context, broadcastReceiverEstablishment, new IntentFilter("BROADCAST_ESTABLISHMENT"));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (restaurantModel != null) {
            // Runs on every resume, so coming back to the screen asks again; because showTips
            // clears each section first, a repeated reply replaces the rows instead of adding to
            // them.
            manager.getEstablishmentTips(restaurantModel.getCodigo());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        context.unregisterReceiver(broadcastReceiverTips);
        context.unregisterReceiver(broadcastReceiverEstablishment);
    }

    /**
     * Fills one section with TipsAdapter rows. The sections sit in one scrolling page, so the rows
     * are added to a plain LinearLayout instead of a ListView of their own. Returns whether the
     * section has any tip; an empty one is hidden with its title.
     */
    private boolean showTips(ArrayList<RecommendationModel> list, TextView title, LinearLayout container) {
        // Old rows are removed first, so two replies of three tips leave three rows, not six.
        container.removeAllViews();

        if (list == null || list.isEmpty()) {
            title.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
            return false;
        }

        // The adapter is used only to build rows: with no recycled view passed in, getView makes a
        // new row for each position, and rows are added in list order.
        TipsAdapter adapter = new TipsAdapter(activity, list);
        for (int i = 0; i < adapter.getCount(); i++) {
            container.addView(adapter.getView(i, null, container));
        }

        title.setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);
        return true;
    }
}

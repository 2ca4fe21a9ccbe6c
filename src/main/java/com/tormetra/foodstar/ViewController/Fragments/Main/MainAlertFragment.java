/*
 * Switches the alert screen between two child fragments that share one placeholder. onCreateView
 * adds both children hidden and wires the tab labels. When the host shows this fragment,
 * onHiddenChanged reapplies the remembered tab through selectAlertTab. selectAlertTab restyles
 * both labels and, in one transaction, shows one child and hides the other.
 */
package com.tormetra.foodstar.ViewController.Fragments.Main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormetra.foodstar.R;
import com.tormetra.foodstar.ViewController.Fragments.Alert.AlertMyNotificationFragment;
import com.tormetra.foodstar.ViewController.Fragments.Alert.AlertSeguindoFragment;

/**
 * Screen for the alert tab. Two tab buttons switch between the user's own notifications ("Você")
 * and those of the people followed ("Seguindo"), held as child fragments in one placeholder.
 */
public class MainAlertFragment extends Fragment {

    private TextView alertTabVoce, alertTabSeguindo;
    private View alertUnderlineVoce, alertUnderlineSeguindo;

    AlertMyNotificationFragment alertMyNotificationFragment;
    AlertSeguindoFragment alertSeguindoFragment;

    /**
     * The last chosen tab, kept while this fragment is hidden and shown again; it stays 0 until a
     * label is tapped.
     */
    private int tab = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_main_alert, container, false);

        alertTabVoce = (TextView) rootView.findViewById(R.id.alertTabVoce);
        alertTabSeguindo = (TextView) rootView.findViewById(R.id.alertTabSeguindo);
        alertUnderlineVoce = rootView.findViewById(R.id.alertUnderlineVoce);
        alertUnderlineSeguindo = rootView.findViewById(R.id.alertUnderlineSeguindo);

        // New children are made each time the view is built, and selectAlertTab works on these
        // fields, so it must run after onCreateView while the fragment has a context.
        alertMyNotificationFragment = new AlertMyNotificationFragment();
        alertSeguindoFragment = new AlertSeguindoFragment();

        // Both children start hidden: each loads its list when it is shown (onHiddenChanged), so
        // the first show happens when this tab is opened.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.alertPlaceholder, alertMyNotificationFragment);
        fragmentTransaction.add(R.id.alertPlaceholder, alertSeguindoFragment);
        fragmentTransaction.hide(alertMyNotificationFragment);
        fragmentTransaction.hide(alertSeguindoFragment);
        fragmentTransaction.commit();

        alertTabVoce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAlertTab(0);
            }
        });

        alertTabSeguindo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAlertTab(1);
            }
        });

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Opening the tab shows the last selected child ("Você" the first time).
        if (!hidden) {
            // Only becoming visible triggers a selection; hiding this fragment leaves both
            // children as they are.
            selectAlertTab(tab);
        }
    }

    /**
     * Marks the chosen tab (0 "Você", 1 "Seguindo") and shows its fragment.
     */
    public void selectAlertTab(int tab) {
        // Any value other than 0 counts as Seguindo and is stored as given, so selectAlertTab(2)
        // shows Seguindo and reopens it on the next show.
        this.tab = tab;

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        // Both labels and underlines are reset before one is marked, so going from tab 1 to tab 0
        // leaves no Seguindo styling behind.
        alertTabVoce.setTextColor(ContextCompat.getColor(getContext(), R.color.grayDefault));
        alertTabSeguindo.setTextColor(ContextCompat.getColor(getContext(), R.color.grayDefault));
        alertUnderlineVoce.setVisibility(View.INVISIBLE);
        alertUnderlineSeguindo.setVisibility(View.INVISIBLE);

        if (tab == 0) {
            alertTabVoce.setTextColor(ContextCompat.getColor(getContext(), R.color.redCell));
            alertUnderlineVoce.setVisibility(View.VISIBLE);
            fragmentTransaction.show(alertMyNotificationFragment);
            fragmentTransaction.hide(alertSeguindoFragment);
        } else {
            alertTabSeguindo.setTextColor(ContextCompat.getColor(getContext(), R.color.redCell));
            alertUnderlineSeguindo.setVisibility(View.VISIBLE);
            fragmentTransaction.hide(alertMyNotificationFragment);
            fragmentTransaction.show(alertSeguindoFragment);
        }

        // Show and hide are committed together. Showing a child that is already visible does not
        // change its hidden state.
        fragmentTransaction.commit();
    }
}

/*
 * Runs a five-tab food guide screen. Five icons switch between six child fragments that all sit in
 * the layout at once and are shown or hidden, never replaced. onCreateView either adds the
 * children to the fragment manager under fixed tags or picks up the ones already there, then shows
 * only the first. Each icon's click handler calls selectSection, which moves the underline,
 * recolours the icons and sets the action bar title, and then commits a transaction that leaves
 * exactly one child visible. Tabs two to five check the stored session id on every tap and show
 * the not-logged-in child when it is empty.
 */
package com.tormetra.foodstar.ViewController.Fragments.Main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tormetra.foodstar.Managers.UserManager;
import com.tormetra.foodstar.Managers.WhatToEatManager;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.Utils;
import com.tormetra.foodstar.ViewController.Activities.TabsMainActivity;
import com.tormetra.foodstar.ViewController.Fragments.Eat.WTEBarsFragment;
import com.tormetra.foodstar.ViewController.Fragments.Eat.WTEMapFragment;
import com.tormetra.foodstar.ViewController.Fragments.Eat.WTERestaurantsFragment;
import com.tormetra.foodstar.ViewController.Fragments.Eat.WTESnacksFragment;
import com.tormetra.foodstar.ViewController.Fragments.Eat.WhatToEatFragment;
import com.tormetra.foodstar.ViewController.Fragments.General.NotLoggedFragment;

public class MainEatFragment extends Fragment {

    ImageView loaderMainEat;
    /**
     * Tab icons numbered as selectSection numbers them: eatSection1 is tab 1, and so on up to
     * eatSection5.
     */
    ImageView eatSection1, eatSection2, eatSection3, eatSection4, eatSection5;
    /**
     * Marker under the selected icon. selectSection slides it sideways by whole multiples of its
     * own width.
     */
    View underline;
    UserManager userManager;
    /**
     * True while a non-empty session id is found in shared preferences. While it is false,
     * tabs 2 to 5 show notLoggedFragment instead of their content.
     */
    boolean isJSessionId = false;

    /**
     * After onCreateView, these six fields point at the instances the fragment manager holds, and
     * the click handlers show and hide those exact objects.
     */
    WhatToEatFragment whatToEatFragment;
    WTEBarsFragment wteBarsFragment;
    WTERestaurantsFragment wteRestaurantsFragment;
    WTESnacksFragment wteSnacksFragment;
    WTEMapFragment wteMapFragment;
    NotLoggedFragment notLoggedFragment;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        userManager = new UserManager(getContext());
        // Only the length is checked, so any non-empty stored session id counts as logged in.
        if(userManager.getJSessionIdOnSharedPreferences().length()>0) {
            isJSessionId = true;
        }

        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.fragment_main_eat, container, false);

        underline = rootview.findViewById(R.id.underline);

        eatSection1 = (ImageView)rootview.findViewById(R.id.eatSection1);
        eatSection2 = (ImageView)rootview.findViewById(R.id.eatSection2);
        eatSection3 = (ImageView)rootview.findViewById(R.id.eatSection3);
        eatSection4 = (ImageView)rootview.findViewById(R.id.eatSection4);
        eatSection5 = (ImageView)rootview.findViewById(R.id.eatSection5);

        // Assumes the host is TabsMainActivity. Under any other activity this cast throws
        // ClassCastException.
        TabsMainActivity parent = (TabsMainActivity) getActivity();
        // Starts on the section title; selectSection replaces it with a sub-tab title once an icon
        // is tapped.
        parent.actionBarTitletxt.setText(getResources().getString(R.string.tab_eat));

        // estao como add aqui, onclick só dah um hide/show para mudar as abas
        whatToEatFragment = new WhatToEatFragment();
        // Fresh instances are made on every call but kept only when no tagged children exist yet;
        // otherwise the else branch below replaces them with the registered ones.
        wteBarsFragment = new WTEBarsFragment();
        wteRestaurantsFragment = new WTERestaurantsFragment();
        wteSnacksFragment = new WTESnacksFragment();
        wteMapFragment = new WTEMapFragment();
        notLoggedFragment = new NotLoggedFragment();

        // Uses getFragmentManager, not a child manager, so the six tags are looked up in the same
        // manager that holds this fragment.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Only the first tag is checked, as a sign that the whole set was added before. On a later
        // call the six are found and reused instead of being added a second time into the same
        // placeholders.
        if (fragmentManager.findFragmentByTag("whatToEat") == null) {
            // Each child gets its own placeholder, so all six stay attached and a tab switch only
            // changes visibility.
            fragmentTransaction.add(R.id.eatPlaceHolder1,whatToEatFragment,"whatToEat");
            fragmentTransaction.add(R.id.eatPlaceHolder2,wteBarsFragment,"wteBars");
            fragmentTransaction.add(R.id.eatPlaceHolder3,wteRestaurantsFragment,"wteRestaurants");
            fragmentTransaction.add(R.id.eatPlaceHolder4,wteSnacksFragment,"wteSnacks");
            fragmentTransaction.add(R.id.eatPlaceHolder5,wteMapFragment,"wteMap");
            fragmentTransaction.add(R.id.eatPlaceHolder6,notLoggedFragment,"notLogged");
        } else {
            // The casts rely on each tag having been registered with the matching type in the add
            // branch.
            whatToEatFragment = (WhatToEatFragment) fragmentManager.findFragmentByTag("whatToEat");
            wteBarsFragment = (WTEBarsFragment) fragmentManager.findFragmentByTag("wteBars");
            wteRestaurantsFragment = (WTERestaurantsFragment) fragmentManager.findFragmentByTag("wteRestaurants");
            wteSnacksFragment = (WTESnacksFragment) fragmentManager.findFragmentByTag("wteSnacks");
            wteMapFragment = (WTEMapFragment) fragmentManager.findFragmentByTag("wteMap");
            notLoggedFragment = (NotLoggedFragment) fragmentManager.findFragmentByTag("notLogged");
        }
        // Resets visibility to the first child even when existing children were reused, so the
        // screen opens on that child whatever was visible before.
        fragmentTransaction.show(whatToEatFragment);
        fragmentTransaction.hide(wteBarsFragment);
        fragmentTransaction.hide(wteRestaurantsFragment);
        fragmentTransaction.hide(wteSnacksFragment);
        fragmentTransaction.hide(wteMapFragment);
        fragmentTransaction.hide(notLoggedFragment);
        // Every later switch goes on the back stack, so Back undoes the last show/hide. This first
        // one does not, so Back never removes the children.
        fragmentTransaction.commit();

        // Tab 1 is the only tab shown without a session check, so users who are not logged in can
        // still open it.
        eatSection1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Utils.sendGoogleAnalyticsView("OsMelhoresOQC",getActivity());
                // selectSection runs before the transaction, so icon, underline and title change
                // straight away, while the commit is applied asynchronously.
                selectSection(1);
                FragmentManager manager = getFragmentManager();
                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                fragmentTransaction.show(whatToEatFragment);
                fragmentTransaction.hide(wteBarsFragment);
                fragmentTransaction.hide(wteRestaurantsFragment);
                fragmentTransaction.hide(wteSnacksFragment);
                fragmentTransaction.hide(wteMapFragment);
                fragmentTransaction.hide(notLoggedFragment);
                // Every tap adds an entry, repeat taps on the current tab included, and Back pops
                // them one at a time in reverse order.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        // Tab 2 shows the restaurants child. Tabs 3, 4 and 5 show snacks, bars and map, in that
        // order.
        eatSection2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Utils.sendGoogleAnalyticsView("RestaurantesOQC",getActivity());
                selectSection(2);
                FragmentManager manager = getFragmentManager();
                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                userManager = new UserManager(getContext());
                // The session id is read again on every tap, so a login made after this view was
                // created unlocks the tab. The flag follows it both ways, so a logout locks the
                // tab again.
                isJSessionId = userManager.getJSessionIdOnSharedPreferences().length()>0;
                // When logged in, only the restaurants child is visible. Otherwise only
                // notLoggedFragment, which has its own placeholder, is visible.
                if(isJSessionId) {
                    fragmentTransaction.hide(whatToEatFragment);
                    fragmentTransaction.hide(wteBarsFragment);
                    fragmentTransaction.show(wteRestaurantsFragment);
                    fragmentTransaction.hide(wteSnacksFragment);
                    fragmentTransaction.hide(wteMapFragment);
                    fragmentTransaction.hide(notLoggedFragment);
                    fragmentTransaction.addToBackStack(null);
                } else {
                    fragmentTransaction.hide(whatToEatFragment);
                    fragmentTransaction.hide(wteBarsFragment);
                    fragmentTransaction.hide(wteRestaurantsFragment);
                    fragmentTransaction.hide(wteSnacksFragment);
                    fragmentTransaction.hide(wteMapFragment);
                    fragmentTransaction.show(notLoggedFragment);
                    fragmentTransaction.addToBackStack(null);
                }
                fragmentTransaction.commit();
            }
        });
        eatSection3.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Utils.sendGoogleAnalyticsView("ComidinhasOQC",getActivity());
                // For tab 3, selectSection also starts a snacks request through WhatToEatManager.
                // This happens before the session check, so it runs even when the not-logged-in
                // child is shown.
                selectSection(3);
                FragmentManager manager = getFragmentManager();
                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                userManager = new UserManager(getContext());
                isJSessionId = userManager.getJSessionIdOnSharedPreferences().length()>0;
                // Logged in shows only the snacks child; not logged in shows only
                // notLoggedFragment.
                if(isJSessionId) {
                    fragmentTransaction.hide(whatToEatFragment);
                    fragmentTransaction.hide(wteBarsFragment);
                    fragmentTransaction.hide(wteRestaurantsFragment);
                    fragmentTransaction.show(wteSnacksFragment);
                    fragmentTransaction.hide(wteMapFragment);
                    fragmentTransaction.hide(notLoggedFragment);
                    fragmentTransaction.addToBackStack(null);
                } else {
                    fragmentTransaction.hide(whatToEatFragment);
                    fragmentTransaction.hide(wteBarsFragment);
                    fragmentTransaction.hide(wteRestaurantsFragment);
                    fragmentTransaction.hide(wteSnacksFragment);
                    fragmentTransaction.hide(wteMapFragment);
                    fragmentTransaction.show(notLoggedFragment);
                    fragmentTransaction.addToBackStack(null);
                }
                fragmentTransaction.commit();
            }
        });
        eatSection4.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Utils.sendGoogleAnalyticsView("BaresOQC",getActivity());
                // For tab 4, selectSection starts a bars request, again before the session check
                // below.
                selectSection(4);
                FragmentManager manager = getFragmentManager();
                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                userManager = new UserManager(getContext());
                isJSessionId = userManager.getJSessionIdOnSharedPreferences().length()>0;
                // Logged in shows only the bars child; not logged in shows only notLoggedFragment.
                if(isJSessionId) {
                    fragmentTransaction.hide(whatToEatFragment);
                    fragmentTransaction.show(wteBarsFragment);
                    fragmentTransaction.hide(wteRestaurantsFragment);
                    fragmentTransaction.hide(wteSnacksFragment);
                    fragmentTransaction.hide(wteMapFragment);
                    fragmentTransaction.hide(notLoggedFragment);
                    fragmentTransaction.addToBackStack(null);
                } else {
                    fragmentTransaction.hide(whatToEatFragment);
                    fragmentTransaction.hide(wteBarsFragment);
                    fragmentTransaction.hide(wteRestaurantsFragment);
                    fragmentTransaction.hide(wteSnacksFragment);
                    fragmentTransaction.hide(wteMapFragment);
                    fragmentTransaction.show(notLoggedFragment);
                    fragmentTransaction.addToBackStack(null);
                }
                fragmentTransaction.commit();

            }
        });
        eatSection5.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Utils.sendGoogleAnalyticsView("PorPertoOQC",getActivity());
                // Tab 5 starts no request in selectSection; it only switches visibility to the map
                // child.
                selectSection(5);
                FragmentManager manager = getFragmentManager();
                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                userManager = new UserManager(getContext());
                isJSessionId = userManager.getJSessionIdOnSharedPreferences().length()>0;
                // Logged in shows only the map child; not logged in shows only notLoggedFragment.
                if(isJSessionId) {
                    fragmentTransaction.hide(whatToEatFragment);
                    fragmentTransaction.hide(wteBarsFragment);
                    fragmentTransaction.hide(wteRestaurantsFragment);
                    fragmentTransaction.hide(wteSnacksFragment);
                    fragmentTransaction.show(wteMapFragment);
                    fragmentTransaction.hide(notLoggedFragment);
                    fragmentTransaction.addToBackStack(null);
                } else {
                    fragmentTransaction.hide(whatToEatFragment);
                    fragmentTransaction.hide(wteBarsFragment);
                    fragmentTransaction.hide(wteRestaurantsFragment);
                    fragmentTransaction.hide(wteSnacksFragment);
                    fragmentTransaction.hide(wteMapFragment);
                    fragmentTransaction.show(notLoggedFragment);
                    fragmentTransaction.addToBackStack(null);
                }
                fragmentTransaction.commit();
            }
        });
        return rootview;
    }

    /**
     * The session id is not rechecked here; tabs 2 to 5 read it on each tap instead.
     */
    @Override public void onResume() {
        super.onResume();
    }

    /**
     * Takes the 1-based tab number the click handlers pass in. It changes only the tab bar, the
     * title and, for tabs 3 and 4, starts a data request. Which child is visible is left to the
     * caller's transaction.
     */
    public void selectSection(int index){
        TabsMainActivity parent = (TabsMainActivity) getActivity();
        // Hides the keyboard on every tab change, before any visual update.
        Utils.hideKeyboard(parent);

        // Converts to 0-based so tab 1 leaves the underline at translation 0. For example, tab 4
        // becomes index 3 and slides the underline three of its own widths to the right over 150
        // ms.
        index--;
        underline.animate().translationX(underline.getWidth() * index).setDuration(150);

        // Every icon goes gray first, so the one set red in the switch ends up as the only
        // highlighted icon.
        eatSection1.setImageResource(R.drawable.tab_eat_trending_gray);
        eatSection2.setImageResource(R.drawable.tab_eat_dishes_gray);
        eatSection3.setImageResource(R.drawable.tab_eat_burger_gray);
        eatSection4.setImageResource(R.drawable.tab_eat_beer_gray);
        eatSection5.setImageResource(R.drawable.tab_eat_location_gray);

        // An index outside 1 to 5 matches no case: all icons stay gray and the title is kept,
        // though the underline still moves.
        switch (index) {
            case 0:
                eatSection1.setImageResource(R.drawable.tab_eat_trending_red);
                parent.actionBarTitletxt.setText("Guia Foodstar");
                break;
            case 1:
                eatSection2.setImageResource(R.drawable.tab_eat_dishes_red);
                parent.actionBarTitletxt.setText("Restaurantes");
                break;
            case 2:
                eatSection3.setImageResource(R.drawable.tab_eat_burger_red);
                parent.actionBarTitletxt.setText("Comidinhas");
                // getView() is non-null here because this method is only called from clicks on
                // this fragment's own views. A new manager is made per tap, so each visit to tab 3
                // issues a new getSnacks call.
                WhatToEatManager comidinhas = new WhatToEatManager(getView().getContext());
                comidinhas.getSnacks();
                break;
            case 3:
                eatSection4.setImageResource(R.drawable.tab_eat_beer_red);
                parent.actionBarTitletxt.setText("Bares");
                // As with snacks, each visit to tab 4 builds a new manager and issues a new
                // getBars call.
                WhatToEatManager bares = new WhatToEatManager(getView().getContext());
                bares.getBars();
                break;
            case 4:
                eatSection5.setImageResource(R.drawable.tab_eat_location_red);
                parent.actionBarTitletxt.setText("Por Perto");
                break;
            default:
                break;
        }
    }
}

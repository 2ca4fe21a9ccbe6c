/*
 * Hosts five search tabs as fragments stacked in one container and switches between them by
 * showing one and hiding the rest, so all five stay added. onCreate adds them all with only the
 * picks fragment visible. Each tab icon logs an analytics view name and calls selectSection to
 * move the underline, recolour the icons and set the title. It then commits a show/hide
 * transaction onto the back stack. onBackPressed pops those transactions until one entry is left
 * and then closes the screen. onResume reloads the saved city from shared preferences as JSON
 * through Gson.
 */
package com.tormetra.foodstar.ViewController.Activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetra.foodstar.Managers.UserManager;
import com.tormetra.foodstar.Model.CityModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.Utils;
import com.tormetra.foodstar.ViewController.Fragments.Search.CuisineTypeFragment;
import com.tormetra.foodstar.ViewController.Fragments.Search.FoodstarPicksFragment;
import com.tormetra.foodstar.ViewController.Fragments.Search.NeighborhoodFragment;
import com.tormetra.foodstar.ViewController.Fragments.Search.OccasionFragment;
import com.tormetra.foodstar.ViewController.Fragments.Search.PeopleFragment;
import com.google.gson.Gson;

public class SearchActivity extends AppCompatActivity {

    //elements
    private Activity activity;
    private Context context;
    private TextView titleText;
    private ImageView eatSection1, eatSection2, eatSection3, eatSection4, eatSection5;
    private View underline;
    private FoodstarPicksFragment foodstarPicksFragment;
    private NeighborhoodFragment neighborhoodFragment;
    private OccasionFragment occasionFragment;
    private PeopleFragment peopleFragment;
    private CuisineTypeFragment cuisineTypeFragment;
    private UserManager userManager;
    private Gson gson;
    /**
     * Parsed again on every onResume, so it reflects the stored city each time the screen comes
     * back.
     */
    private CityModel cidade;
    /**
     * Set to true in onCreate only when the stored session id has at least one character.
     */
    private boolean isJSessionId = false;
    private RelativeLayout container;

    public SearchActivity() {
        this.activity = this;
        this.context = this;
    }

    //onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The crash handler is installed here before super.onCreate, so it is already in place
        // while the base class sets up.
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashHandler(this, SplashScreenActivity.class));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Utils.setColorStatusBar(activity, R.color.redCell);

        //init elements
        gson = new Gson();
        userManager = new UserManager(context);
        container = (RelativeLayout)findViewById(R.id.container);
        ImageView action_1 = (ImageView) findViewById(R.id.action_1);
        ImageView titleImg = (ImageView) findViewById(R.id.titleImg);
        titleText = (TextView) findViewById(R.id.titleText);

        //set default values
        titleImg.setVisibility(View.INVISIBLE);
        action_1.setImageResource(R.drawable.ic_back);

        action_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.finish();
            }
        });

        titleText.setText(getResources().getString(R.string.foodstar_picks));

        if (userManager.getJSessionIdOnSharedPreferences().length() > 0) {
            isJSessionId = true;
        }
        userManager.getUsernameOnSharedPreferences();

        //Search fragments, one per tab
        foodstarPicksFragment = new FoodstarPicksFragment();
        cuisineTypeFragment = new CuisineTypeFragment();
        occasionFragment = new OccasionFragment();
        neighborhoodFragment = new NeighborhoodFragment();
        peopleFragment = new PeopleFragment();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // All five fragments share the eatPlaceHolder container and are told apart by these tags.
        ft.add(R.id.eatPlaceHolder, foodstarPicksFragment, "Foodstar Picks");
        ft.add(R.id.eatPlaceHolder, cuisineTypeFragment, "Tipo de Cozinha");
        ft.add(R.id.eatPlaceHolder, occasionFragment, "Ocasião");
        ft.add(R.id.eatPlaceHolder, neighborhoodFragment, "Bairro");
        ft.add(R.id.eatPlaceHolder, peopleFragment, "Pessoas");
        ft.show(foodstarPicksFragment);
        ft.hide(cuisineTypeFragment);
        ft.hide(occasionFragment);
        ft.hide(neighborhoodFragment);
        ft.hide(peopleFragment);
        // This first transaction goes on the back stack, so the count is 1 after creation;
        // onBackPressed relies on that when it treats a count of 1 or less as "close the screen".
        ft.addToBackStack(null);
        ft.commit();

        underline = findViewById(R.id.underline);
        eatSection1 = (ImageView) findViewById(R.id.eatSection1);
        eatSection1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.sendGoogleAnalyticsView("OndeComerSearch", activity);
                // Underline, icons and title are updated before the fragment transaction is built.
                // Tapping the tab that is already open still pushes another back-stack entry.
                selectSection(1);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.show(foodstarPicksFragment);
                ft.hide(cuisineTypeFragment);
                ft.hide(occasionFragment);
                ft.hide(neighborhoodFragment);
                ft.hide(peopleFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        eatSection2 = (ImageView) findViewById(R.id.eatSection2);
        eatSection2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.sendGoogleAnalyticsView("RestaurantesSearch", activity);
                selectSection(2);

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.hide(foodstarPicksFragment);
                ft.show(cuisineTypeFragment);
                ft.hide(occasionFragment);
                ft.hide(neighborhoodFragment);
                ft.hide(peopleFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        eatSection3 = (ImageView) findViewById(R.id.eatSection3);
        eatSection3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.sendGoogleAnalyticsView("ComidinhasSearch", activity);
                selectSection(3);

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.hide(foodstarPicksFragment);
                ft.hide(cuisineTypeFragment);
                ft.show(occasionFragment);
                ft.hide(neighborhoodFragment);
                ft.hide(peopleFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        eatSection4 = (ImageView) findViewById(R.id.eatSection4);
        eatSection4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.sendGoogleAnalyticsView("BaresSearch", activity);
                selectSection(4);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.hide(foodstarPicksFragment);
                ft.hide(cuisineTypeFragment);
                ft.hide(occasionFragment);
                ft.show(neighborhoodFragment);
                ft.hide(peopleFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        eatSection5 = (ImageView) findViewById(R.id.eatSection5);
        eatSection5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.sendGoogleAnalyticsView("PessoasSearch", activity);
                selectSection(5);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.hide(foodstarPicksFragment);
                ft.hide(cuisineTypeFragment);
                ft.hide(occasionFragment);
                ft.hide(neighborhoodFragment);
                ft.show(peopleFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // For example, open the screen (count 1), tap tab 3 (count 2), then press Back. The first
        // Back pops the tab-3 transaction and reverses its show/hide. The second Back sees count 1
        // and finishes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            activity.finish();
        }
        else {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Expects i from 1 to 5, matching eatSection1 to eatSection5. Any other value leaves all icons
     * gray and the title unchanged, while the underline still moves.
     */
    public void selectSection(int i) {
        Utils.hideKeyboard(activity);
        // The underline moves by whole multiples of its own width over 150 ms. For example, with a
        // width of 144 px, i = 3 gives translationX 144 × 2 = 288 px.
        underline.animate().translationX(underline.getWidth() * (i - 1)).setDuration(150);
        // Every icon is reset to gray first, so only the case below turns one red.
        eatSection1.setImageResource(R.drawable.tab_search_foodstar_picks_gray);
        eatSection2.setImageResource(R.drawable.tab_search_cuisine_type_gray);
        eatSection3.setImageResource(R.drawable.tab_search_occasion_gray);
        eatSection4.setImageResource(R.drawable.tab_search_neighborhood_gray);
        eatSection5.setImageResource(R.drawable.tab_search_people_gray);
        switch (i) {
            case 1:
                eatSection1.setImageResource(R.drawable.tab_search_foodstar_picks_red);
                titleText.setText(getResources().getString(R.string.foodstar_picks));
                break;
            case 2:
                eatSection2.setImageResource(R.drawable.tab_search_cuisine_type_red);
                titleText.setText(getResources().getString(R.string.tipo_cozinha));
                break;
            case 3:
                eatSection3.setImageResource(R.drawable.tab_search_occasion_red);
                titleText.setText(getResources().getString(R.string.ocasiao));
                break;
            case 4:
                eatSection4.setImageResource(R.drawable.tab_search_neighborhood_red);
                titleText.setText(getResources().getString(R.string.bairro));
                break;
            case 5:
                eatSection5.setImageResource(R.drawable.tab_search_people_red);
                titleText.setText(getResources().getString(R.string.pessoas));
                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the stored city JSON and deserializes it into a CityModel with Gson.
        cidade = gson.fromJson(userManager.getCidadeOnSharedPreferences(), CityModel.class);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The keyboard is hidden through the root container whenever the screen stops.
        Utils.hideKeyboard(container, activity);
    }
}

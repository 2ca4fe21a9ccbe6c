/*
 * Hosts the main tabbed screen: five fragments are added once to one container, and navigate()
 * switches between them by hiding all of them and showing one in a back-stacked transaction, while
 * also reconfiguring the custom action-bar views for that tab. The static onTabChanged callback
 * handles tab selections: position 2 opens another activity instead of switching, and position 3
 * also clears the notification badge. Three broadcast receivers, registered in onStart and
 * unregistered in onStop, update the badge, restart the activity after a relogin, or react to a
 * failed request. The isJSessionId flag, refreshed in onResume, decides in each tab whether the
 * user stays or is sent to LoginActivity.
 */
package com.tormetra.foodstar.ViewController.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.tormetra.foodstar.Managers.NotificationsManager;
import com.tormetra.foodstar.Managers.UserManager;
import com.tormetra.foodstar.Model.CityModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.Utils;
import com.tormetra.foodstar.ViewController.Fragments.General.NotLoggedFragment;
import com.tormetra.foodstar.ViewController.Fragments.Main.MainAlertFragment;
import com.tormetra.foodstar.ViewController.Fragments.Main.MainEatFragment;
import com.tormetra.foodstar.ViewController.Fragments.Main.MainHomeFragment;
import com.tormetra.foodstar.ViewController.Fragments.Main.MainProfileFragment;
import com.tormetra.foodstar.ViewController.Tab.OnTabChanged;
import com.tormetra.foodstar.ViewController.Tab.TabsView;
import com.google.gson.Gson;

import java.util.Stack;

public class TabsMainActivity extends FragmentActivity {
    private static final int PICK_IMAGE_REQUEST_CODE = 9721;

    private static final String TAG = TabsMainActivity.class.getSimpleName();
    private Activity activity = TabsMainActivity.this;
    TabsView tabs;
    MainHomeFragment homeFragment;
    MainEatFragment eatFragment;
    MainAlertFragment alertFragment;
    MainProfileFragment profileFragment;
    NotLoggedFragment notLoggedFragment;
    View superior;
    public TextView actionBarTitletxt;
    ImageView actionBarTitleimg;
    ImageView actionBarAction1;
    LinearLayout action1Container;
    ImageView actionBarAction2;
    ImageView actionBarAction3;
    ImageView loader;
    private int paddingAction;
    private int paddingDefault;
    /**
     * Static, so the last position passed to navigate() is shared by every instance of this
     * activity, not kept per instance.
     */
    private static int mCurrentTab = 1;
    /**
     * Gets a push for every position passed to navigate(), repeats included.
     */
    Stack<Integer> positionStack = new Stack<>();

    /**
     * Public and static, so it outlives this instance: onCreate assigns it, and onDestroy clears
     * it only if it still holds this instance's callback.
     */
    public static OnTabChanged onTabChanged;
    /**
     * Keeps this instance's own callback so onDestroy can tell whether a newer instance has
     * replaced the static one.
     */
    private OnTabChanged ownTabChanged;
    CityModel cidade;

    /**
     * True when a non-empty session id is stored. It is recomputed in onResume and set to false by
     * failedRequest after one retry.
     */
    boolean isJSessionId = false;
    private Gson gson;
    UserManager userManager;
    /**
     * Last tab that navigate() handled. It starts at 0, and the default case resets it to 0;
     * failedRequest navigates back to it.
     */
    int pos = 0;
    int novasNotifs = 0;

    public TextView siglaCidade;

    NotificationsManager notificationsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate so that exceptions thrown during the rest of setup also
        // reach the CrashHandler, which is built with SplashScreenActivity.class.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, SplashScreenActivity.class));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs_main);

        Utils.setColorStatusBar(activity, R.color.redCell);

        gson = new Gson();

        tabs = (TabsView) findViewById(R.id.tabs);
        new NotificationsManager(getBaseContext()).getNewNotifications();
        // The initial badge count comes from the launching intent, under the same key that the
        // newNotifications receiver reads; a missing extra gives 0.
        novasNotifs = getIntent().getIntExtra("BROADCAST_NEW_NOTIFICATIONS", 0);
        tabs.updateBadge(novasNotifs);
        // Two paddings: paddingDefault resets action_2 on every navigate(), and paddingAction is
        // applied to the action icons a tab makes visible.
        paddingDefault = Utils.convertPixelsInDp(5, activity);
        paddingAction = Utils.convertPixelsInDp(10, activity);

        homeFragment = new MainHomeFragment();
        eatFragment = new MainEatFragment();
        alertFragment = new MainAlertFragment();
        profileFragment = new MainProfileFragment();
        notLoggedFragment = new NotLoggedFragment();

        superior = findViewById(R.id.superior);
        actionBarTitletxt = (TextView) findViewById(R.id.titleText);
        actionBarTitleimg = (ImageView) findViewById(R.id.titleImg);
        actionBarAction1 = (ImageView) findViewById(R.id.action_1);
        action1Container = (LinearLayout) findViewById(R.id.action1Container);

        // Only the container is hidden here; navigate() toggles actionBarAction1 itself but never
        // this container.
        action1Container.setVisibility(View.GONE);
        actionBarAction2 = (ImageView) findViewById(R.id.action_2);
        actionBarAction3 = (ImageView) findViewById(R.id.action_3);
        loader = (ImageView) findViewById(R.id.loader);

        userManager = new UserManager(getApplicationContext());

        if (userManager.getJSessionIdOnSharedPreferences().length() > 0) {
            isJSessionId = true;
        }

        // Seeds the last-visualization date on first use. Showing tab 3 overwrites it afterwards.
        if (userManager.getLastVisualizationDate().isEmpty()) {
            userManager.saveLastVisualizationDate();
        }

        //botao de reservas apenas para usuarios que nao sejam
        // nem do tipo restaurante nem do tipo admin
        if (userManager.getPapelOnSharedPreferences().equals("admin") || userManager.getPapelOnSharedPreferences().equals("restaurante"))
            actionBarAction3.setVisibility(View.GONE);


        // All five fragments are added once, each with a tag, so navigate() only hides and shows
        // them and each one keeps its state. This transaction is not back-stacked, so the first
        // back-stack entry comes from navigate(pos) at the end of onCreate.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.content_tabs_main, homeFragment, "Home");
        fragmentTransaction.add(R.id.content_tabs_main, eatFragment, "Eat");
        fragmentTransaction.add(R.id.content_tabs_main, alertFragment, "Alert");
        fragmentTransaction.add(R.id.content_tabs_main, profileFragment, "Profile");
        fragmentTransaction.add(R.id.content_tabs_main, notLoggedFragment, "NotLogged");
        fragmentTransaction.commit();
        // Runs the adds now, so that the hide/show transaction in navigate(pos) below works on
        // fragments that are already attached.
        getSupportFragmentManager().executePendingTransactions();

        onTabChanged = new OnTabChanged() {
            @Override
            public void onTabChanged(Integer position) {

                // Position 2 never switches fragments. Restaurant and administrator roles open
                // EditMenuActivity, every other role opens PublishPictureActivity, and the
                // indicator and mCurrentTab stay as they were.
                if (position == 2) {
                    String papel = userManager.getPapelOnSharedPreferences();
                    if (papel.equals(getString(R.string.constant_tipo_usuario_restaurante)) || papel.equals(getString(R.string.constant_tipo_usuario_administrador))) {
                        Intent intent = new Intent(TabsMainActivity.this, EditMenuActivity.class);
                        TabsMainActivity.this.startActivity(intent);
                    } else {
                        Log.d(TAG, "Chamando publish picture activity");
                        Intent intent = new Intent(TabsMainActivity.this, PublishPictureActivity.class);
                        TabsMainActivity.this.startActivity(intent);
                    }
                } else {
                    navigate(position);
                    // Showing the alert tab counts as viewing it: after navigating, the badge is
                    // set to 0 and the visualization date is saved.
                    if (position == 3) {
                        tabs.updateBadge(0);
                        userManager.saveLastVisualizationDate();
                    }
                }
            }
        };

        ownTabChanged = onTabChanged;

        // pos is still 0 here, so the screen opens on Home; without a session, navigate(0) opens
        // LoginActivity and finishes this activity.
        navigate(pos);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance that has already replaced the static callback keeps its own, for
        // example after reloginReceiver restarts the activity.
        if (onTabChanged == ownTabChanged) {
            onTabChanged = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Receivers exist only between onStart and onStop, so broadcasts sent while the activity
        // is stopped are not received; onStop unregisters these same three.
        Utils.registerAppReceiver(this, newNotifications, new IntentFilter("BROADCAST_NEW_NOTIFICATIONS"));
        Utils.registerAppReceiver(this, reloginReceiver, new IntentFilter("BROADCAST_RELOGIN_DONE"));
        Utils.registerAppReceiver(this, failedRequest, new IntentFilter("BROADCAST_FAILEDREQUEST"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on every resume, so a login or logout done in another activity affects the next
        // navigate() call.
        isJSessionId = userManager.getJSessionIdOnSharedPreferences().length() > 0;
        // Parses the stored city JSON into a CityModel each time the activity resumes.
        cidade = gson.fromJson(userManager.getCidadeOnSharedPreferences(), CityModel.class);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(newNotifications);
        unregisterReceiver(reloginReceiver);
        unregisterReceiver(failedRequest);
    }

    private BroadcastReceiver failedRequest = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without a session, a failed request sends the user to login. With one, it retries
            // once by re-showing tab pos and clears the flag, so a second failure before the next
            // onResume also goes to login.
            if (!isJSessionId) {
                startActivity(new Intent(activity, LoginActivity.class));
                activity.finish();
            } else {
                navigate(pos);
                isJSessionId = false;
            }
        }
    };

    private BroadcastReceiver reloginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Restarts the activity with its original intent: finish() and then startActivity(),
            // so onCreate rebuilds everything with the new session.
            Intent intent1 = getIntent();
            finish();
            startActivity(intent1);
        }
    };

    BroadcastReceiver newNotifications = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The count extra uses the action name as its key; if it is missing, the count is 0
            // and the badge is cleared.
            int contNewNotifs = intent.getIntExtra("BROADCAST_NEW_NOTIFICATIONS", 0);
            Log.w("TabsMainActivity", "onReceive: " + String.valueOf(contNewNotifs));
            tabs.updateBadge(contNewNotifs);
        }
    };

    @Override
    public void onBackPressed() {
        // Back closes the activity when the back stack holds only the first tab.
        if(getSupportFragmentManager().getBackStackEntryCount()<=1) {
            activity.finish();
        } else getSupportFragmentManager().popBackStack();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // goPerfil wins over goHome. If shouldRefresh is also set, the activity ends on Home
        // anyway: goPerfil=true with shouldRefresh=true shows Profile, refreshes both lists, then
        // shows Home.
        boolean goPerfil = intent.getBooleanExtra("goPerfil", false);
        boolean goHome = intent.getBooleanExtra("goHome", false);

        if (goPerfil) {
            navigate(4);
        } else if (goHome) {
            navigate(0);
        }

        boolean shouldRefresh = intent.getBooleanExtra("shouldRefresh", false);
        if (shouldRefresh) {
            homeFragment.refreshList();
            profileFragment.refreshProfile();
            navigate(0);
        }
    }

    public void navigate(int position) {
        this.mCurrentTab = position;
        positionStack.push(mCurrentTab);

        tabs.setTabPositionIndicator(position);
        // Each call first hides all five fragments and every action-bar piece and resets
        // action_2's padding, so each case below turns on only what its tab needs.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.hide(homeFragment);
        fragmentTransaction.hide(eatFragment);
        fragmentTransaction.hide(alertFragment);
        fragmentTransaction.hide(profileFragment);
        fragmentTransaction.hide(notLoggedFragment);
        superior.setVisibility(View.GONE);
        actionBarTitleimg.setVisibility(View.GONE);
        actionBarTitletxt.setVisibility(View.GONE);
        actionBarAction1.setVisibility(View.GONE);
        actionBarAction2.setVisibility(View.GONE);
        actionBarAction2.setPadding(paddingDefault, paddingDefault, paddingDefault, paddingDefault);
        actionBarAction3.setVisibility(View.GONE);

        Utils.hideKeyboard(activity);

        // Positions 0–4 each configure one tab. Any other value leaves everything hidden, sets pos
        // to 0 and adds no back-stack entry.
        switch (position) {
            case 0://Home
                pos = 0;
                superior.setVisibility(View.VISIBLE);
                actionBarTitleimg.setVisibility(View.VISIBLE);
                actionBarAction2.setVisibility(View.VISIBLE);
                actionBarAction2.setPadding(paddingAction, paddingAction, paddingAction, paddingAction);
                actionBarAction2.setImageResource(R.drawable.star_plus);
                actionBarAction2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(activity, SearchActivity.class);
                        startActivity(intent);

                    }
                });

                // Without a session, the transaction is still committed below with everything
                // hidden, while LoginActivity opens and this activity finishes.
                if (isJSessionId) {
                    fragmentTransaction.show(homeFragment);
                    fragmentTransaction.hide(notLoggedFragment);
                    fragmentTransaction.addToBackStack(null);
                } else {
                    startActivity(new Intent(activity, LoginActivity.class));
                    activity.finish();
                }
                break;
            case 1://Eat
                pos = 1;
                // Unlike the other tabs, Eat is shown and back-stacked before the session check;
                // selectSection(1) only runs when a session exists.
                fragmentTransaction.show(eatFragment);
                fragmentTransaction.hide(notLoggedFragment);
                fragmentTransaction.addToBackStack(null);
                superior.setVisibility(View.VISIBLE);
                actionBarTitletxt.setVisibility(View.VISIBLE);
                actionBarTitletxt.setText(R.string.guia_foodstar);

                if (isJSessionId) {
                    eatFragment.selectSection(1);
                } else {
                    startActivity(new Intent(activity, LoginActivity.class));
                    activity.finish();
                }
                break;
            case 2://Publish
                // Reached only through a direct navigate(2) call; it shows the home fragment with
                // the whole action bar left hidden.
                pos = 2;
                if (isJSessionId) {
                    fragmentTransaction.show(homeFragment);
                    fragmentTransaction.hide(notLoggedFragment);
                    fragmentTransaction.addToBackStack(null);
                } else {
                    startActivity(new Intent(activity, LoginActivity.class));
                    activity.finish();
                }
                break;
            case 3://Alert
                pos = 3;
                superior.setVisibility(View.VISIBLE);
                actionBarTitletxt.setVisibility(View.VISIBLE);
                actionBarTitletxt.setText(getResources().getString(R.string.tab_alert));
                if (isJSessionId) {
                    fragmentTransaction.show(alertFragment);
                    fragmentTransaction.hide(notLoggedFragment);
                    fragmentTransaction.addToBackStack(null);
                } else {
                    startActivity(new Intent(activity, LoginActivity.class));
                    activity.finish();
                }
                break;
            case 4://Profile
                // The analytics view is sent on every profile visit, with or without a session.
                Utils.sendGoogleAnalyticsView("ProfileUserExternal", activity);
                pos = 4;
                superior.setVisibility(View.VISIBLE);
                actionBarAction1.setVisibility(View.VISIBLE);
                actionBarTitletxt.setVisibility(View.VISIBLE);
                // The title view is made visible but empty on this tab.
                actionBarTitletxt.setText("");

                if (isJSessionId) {
                    fragmentTransaction.show(profileFragment);
                    fragmentTransaction.hide(notLoggedFragment);
                    fragmentTransaction.addToBackStack(null);
                    actionBarAction2.setVisibility(View.VISIBLE);
                    actionBarAction2.setImageResource(R.drawable.ic_preferences_fill);
                    actionBarAction2.setPadding(paddingAction, paddingAction, paddingAction, paddingAction);
                    actionBarAction2.setOnClickListener(options);
                    //botao de reservas apenas para usuarios que nao sejam
                    // nem do tipo restaurante nem do tipo admin
                    if (!userManager.getPapelOnSharedPreferences().equals("admin") && !userManager.getPapelOnSharedPreferences().equals("restaurante")) {
                        actionBarAction3.setVisibility(View.VISIBLE);
                        actionBarAction3.setImageResource(R.drawable.ic_feed_calendar);
                        actionBarAction3.setPadding(paddingAction, paddingAction, paddingAction, paddingAction);
                        actionBarAction3.setOnClickListener(reservar);
                    } else {
                        actionBarAction3.setVisibility(View.GONE);
                    }
                } else {
                    startActivity(new Intent(activity, LoginActivity.class));
                    activity.finish();
                }

                break;
            default:
                pos = 0;
                break;
        }
        // Committed and run at once, so fragment visibility matches the action-bar changes above
        // before navigate() returns, even on the branches that finish the activity.
        fragmentTransaction.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Attached to action_2 on the Profile tab; opens ConfigurationActivity.
     */
    private View.OnClickListener options = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, ConfigurationActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener reservar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            PopupMenu popupMenu = new PopupMenu(getApplicationContext(), v);

            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.menu_popup_booking,
                    popupMenu.getMenu());

            // Setting the listener after show() still works, because it is in place before the
            // user can pick an item.
            popupMenu.show();

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Items are matched by their displayed title text. A title that matches
                    // neither case falls to default, which returns false and opens nothing.
                    switch (item.toString()) {
                        case "Reservar":
                            Intent intent1 = new Intent(activity, RestaurantBookingActivity.class);
                            intent1.putExtra("nome", "Reservar");
                            startActivity(intent1);
                            return true;
                        case "Minhas reservas":
                            Intent intent2 = new Intent(activity, MyBookingsActivity.class);
                            intent2.putExtra("nome", "Minhas Reservas");
                            startActivity(intent2);
                            return true;
                        default:
                            return false;
                    }
                }
            });
        }
    };

}

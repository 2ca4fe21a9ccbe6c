/*
 * The bottom tab bar: it inflates five TabPagesView cells and a badge, and wires each cell's click
 * to a tab index from 0 to 4. A click highlights that cell through setTabPositionIndicator and
 * passes the index to the static TabsMainActivity.onTabChanged callback. That field must be set
 * before any click or navigate call. A repeated tap on home also sends a broadcast. navigate does
 * the same highlight and callback for code-driven switches.
 */
package com.tormetra.foodstar.ViewController.Tab;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormetra.foodstar.R;
import com.tormetra.foodstar.ViewController.Activities.TabsMainActivity;

public class TabsView extends LinearLayout {

    TabPagesView mHomeTabView;
    TabPagesView mEatTabView;
    TabPagesView mCameraTabView;
    TabPagesView mAlertTabView;
    TabPagesView mProfileTabView;

    /**
     * Set only by the click listeners, not by navigate or setTabPositionIndicator. After a
     * navigate call it still holds the last clicked tab.
     */
    int selectedTab = 0;

    Context ctx;
    TextView badge;

    public TabsView(Context context) {
        super(context);

        LayoutInflater.from(getContext()).inflate(R.layout.view_tab, this);

        ctx = context;

        setTabPagesViews();
    }

    public TabsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.view_tab, this);

        ctx = context;

        setTabPagesViews();
    }

    public TabsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(getContext()).inflate(R.layout.view_tab, this);

        ctx = context;

        setTabPagesViews();
    }

    /**
     * Runs from every constructor right after inflation. view_tab must contain all five tab ids
     * and the badge, or the setOnClickListener and setText calls below would throw on null.
     */
    public void setTabPagesViews() {
        mHomeTabView = (TabPagesView) findViewById(R.id.tab_home);
        mHomeTabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights first, then notifies the activity; the callback receives the same
                // index that was just highlighted.
                setTabPositionIndicator(0);
                TabsMainActivity.onTabChanged.onTabChanged(0);

                // Tapping the already selected home tab again
                if (selectedTab == 0) {
                    // An implicit broadcast identified only by this action string; any receiver
                    // registered for "BROADCAST_HOME_DOUBLE_TAP_ACTION" gets it.
                    Intent intent = new Intent("BROADCAST_HOME_DOUBLE_TAP_ACTION");
                    getContext().sendBroadcast(intent);
                }

                selectedTab = 0;
            }
        });

        mEatTabView = (TabPagesView) findViewById(R.id.tab_eat);
        mEatTabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabPositionIndicator(1);
                TabsMainActivity.onTabChanged.onTabChanged(1);

                selectedTab = 1;
            }
        });

        mCameraTabView = (TabPagesView) findViewById(R.id.tab_camera);
        mCameraTabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabPositionIndicator(2);
                TabsMainActivity.onTabChanged.onTabChanged(2);

                selectedTab = 2;
            }
        });

        mAlertTabView = (TabPagesView) findViewById(R.id.tab_alert);
        mAlertTabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabPositionIndicator(3);
                TabsMainActivity.onTabChanged.onTabChanged(3);

                selectedTab = 3;
            }
        });

        mProfileTabView = (TabPagesView) findViewById(R.id.tab_profile);
        mProfileTabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabPositionIndicator(4);
                TabsMainActivity.onTabChanged.onTabChanged(4);

                selectedTab = 4;
            }
        });

        badge = (TextView) findViewById(R.id.badge);
        // Clears the text only; whether the badge is visible at first is left to the layout until
        // updateBadge is called.
        badge.setText("");

    }

    /**
     * A count of 1 or more shows that number. A count of 0 or less hides the badge. Nothing
     * happens before the badge is bound.
     */
    public void updateBadge(int notificationsCount) {

        if (badge != null) {
            if (notificationsCount > 0) {
                    badge.setVisibility(View.VISIBLE);
                    badge.setText(String.valueOf(notificationsCount));
            } else {
                    badge.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Switches tabs from code with the same highlight and callback as a click, but it neither
     * updates selectedTab nor sends the home broadcast. Positions outside 0 to 4 do nothing.
     */
    public void navigate(int position) {
        switch (position) {
            case 0:
                setTabPositionIndicator(0);
                TabsMainActivity.onTabChanged.onTabChanged(0);
                break;

            case 1:
                setTabPositionIndicator(1);
                TabsMainActivity.onTabChanged.onTabChanged(1);
                break;

            case 2:
                setTabPositionIndicator(2);
                TabsMainActivity.onTabChanged.onTabChanged(2);
                break;

            case 3:
                setTabPositionIndicator(3);
                TabsMainActivity.onTabChanged.onTabChanged(3);
                break;

            case 4:
                setTabPositionIndicator(4);
                TabsMainActivity.onTabChanged.onTabChanged(4);
                break;
        }
    }

    /**
     * Turns all five cells off and then turns one on, so at most one cell is ever active. For
     * example, position 3 leaves only the alert cell active. Any position outside 0 to 4 leaves
     * every cell inactive.
     */
    public void setTabPositionIndicator(int position) {

        mHomeTabView.setState(false);
        mEatTabView.setState(false);
        mCameraTabView.setState(false);
        mAlertTabView.setState(false);
        mProfileTabView.setState(false);

        switch (position) {

            case 0:
                mHomeTabView.setState(true);
                break;

            case 1:
                mEatTabView.setState(true);
                break;

            case 2:
                mCameraTabView.setState(true);
                break;

            case 3:
                mAlertTabView.setState(true);
                break;

            case 4:
                mProfileTabView.setState(true);
                break;
        }

    }
}

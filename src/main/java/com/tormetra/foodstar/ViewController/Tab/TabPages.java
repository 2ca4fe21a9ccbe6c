/*
 * Fixed list of the five bottom tabs, holding each tab's title string and its inactive and active
 * icon drawables.
 */
package com.tormetra.foodstar.ViewController.Tab;

import com.tormetra.foodstar.R;

public enum TabPages {
    /**
     * Declaration order is significant: TabPagesView picks its entry with values()[position], so
     * the ordinals 0 to 4 must match the positions TabsView uses for home, eat, camera, alerts and
     * profile.
     */
    HOME(R.string.tab_home, R.drawable.tab_main_home_off_claro, R.drawable.tab_main_home_on, true),
    EAT(R.string.tab_eat, R.drawable.tab_main_eat_off_claro, R.drawable.tab_main_eat_on, true),
    CAMERA(R.string.tab_camera, R.drawable.tab_main_camera_off_claro, R.drawable.tab_main_camera_on, false),
    NOTIFICATIONS(R.string.tab_alert, R.drawable.tab_main_alert_off_claro, R.drawable.tab_main_alert_on, false),
    PROFILE(R.string.tab_profile, R.drawable.tab_main_perfil_off_claro, R.drawable.tab_main_perfil_on, false);

    Integer titleResId;
    Integer resIconId;
    Integer resActiveIconId;
    /**
     * Set true only for HOME and EAT; the flag is just passed through the constructor and returned
     * by getVisibility.
     */
    Boolean visibility;

    TabPages(Integer titleResId, Integer resIconId, Integer resActiveIconId, Boolean visibility) {
        this.titleResId = titleResId;
        this.resIconId = resIconId;
        this.resActiveIconId = resActiveIconId;
        this.visibility = visibility;
    }

    public Integer getTitleResId() {
        return titleResId;
    }

    public Boolean getVisibility() {
        return visibility;
    }

    public Integer getResIconId() {
        return resIconId;
    }

    public Integer getResActiveIconId() {
        return resActiveIconId;
    }
}

/*
 * Switches the main activity's bottom bar by hand for one position from 0 to 4. It finds the five
 * tab icons in the activity's current layout. It shows the "on" drawable for the chosen tab and
 * the "off_claro" drawable for the other four. It then replaces the fragment in the
 * content_tabs_main container, tagged with the tab's name.
 */
package com.tormetra.foodstar.ViewController.Tab;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;

import com.tormetra.foodstar.R;

public class SelectFragment {

    // Indicate Tab on switch
    public static void open(int position, FragmentManager f, Activity c) {
        // A new empty Fragment is made on every call, so each branch below puts the same kind of
        // blank fragment in the container; only the tag differs by position.
        Fragment fg = new Fragment();

        // All five ids must exist in the activity's current layout, since findViewById returns
        // null otherwise and the first setImageResource call below would throw.
        ImageView main_tab_main = (ImageView) c.findViewById(R.id.main_tab_main);
        ImageView main_tab_eat = (ImageView) c.findViewById(R.id.main_tab_eat);
        ImageView main_tab_camera = (ImageView) c.findViewById(R.id.main_tab_camera);
        ImageView main_tab_alert = (ImageView) c.findViewById(R.id.main_tab_alert);
        ImageView main_tab_perfil = (ImageView) c.findViewById(R.id.main_tab_perfil);

        // Each case sets exactly one icon to "on" and the other four to "off_claro". Any position
        // outside 0 to 4 matches no case, so no icon changes and no transaction is committed.
        switch (position) {
            case 0:
                main_tab_main.setImageResource(R.drawable.tab_main_home_on);
                main_tab_eat.setImageResource(R.drawable.tab_main_eat_off_claro);
                main_tab_camera.setImageResource(R.drawable.tab_main_camera_off_claro);
                main_tab_alert.setImageResource(R.drawable.tab_main_alert_off_claro);
                main_tab_perfil.setImageResource(R.drawable.tab_main_perfil_off_claro);
                // replace removes whatever fragment is in content_tabs_main and adds this one
                // under the tag "Main", which findFragmentByTag can look up later. commit() only
                // schedules the change, and it throws if the activity's state has already been
                // saved.
                f.beginTransaction().replace(R.id.content_tabs_main, fg, "Main").commit();
                break;

            case 1:
                main_tab_main.setImageResource(R.drawable.tab_main_home_off_claro);
                main_tab_eat.setImageResource(R.drawable.tab_main_eat_on);
                main_tab_camera.setImageResource(R.drawable.tab_main_camera_off_claro);
                main_tab_alert.setImageResource(R.drawable.tab_main_alert_off_claro);
                main_tab_perfil.setImageResource(R.drawable.tab_main_perfil_off_claro);
                f.beginTransaction().replace(R.id.content_tabs_main, fg, "Eat").commit();
                break;

            case 2:
                main_tab_main.setImageResource(R.drawable.tab_main_home_off_claro);
                main_tab_eat.setImageResource(R.drawable.tab_main_eat_off_claro);
                main_tab_camera.setImageResource(R.drawable.tab_main_camera_on);
                main_tab_alert.setImageResource(R.drawable.tab_main_alert_off_claro);
                main_tab_perfil.setImageResource(R.drawable.tab_main_perfil_off_claro);
                f.beginTransaction().replace(R.id.content_tabs_main, fg, "Camera").commit();
                break;

            case 3:
                main_tab_main.setImageResource(R.drawable.tab_main_home_off_claro);
                main_tab_eat.setImageResource(R.drawable.tab_main_eat_off_claro);
                main_tab_camera.setImageResource(R.drawable.tab_main_camera_off_claro);
                main_tab_alert.setImageResource(R.drawable.tab_main_alert_on);
                main_tab_perfil.setImageResource(R.drawable.tab_main_perfil_off_claro);
                f.beginTransaction().replace(R.id.content_tabs_main, fg, "Alert").commit();
                break;

            case 4:
                main_tab_main.setImageResource(R.drawable.tab_main_home_off_claro);
                main_tab_eat.setImageResource(R.drawable.tab_main_eat_off_claro);
                main_tab_camera.setImageResource(R.drawable.tab_main_camera_off_claro);
                main_tab_alert.setImageResource(R.drawable.tab_main_alert_off_claro);
                main_tab_perfil.setImageResource(R.drawable.tab_main_perfil_on);
                f.beginTransaction().replace(R.id.content_tabs_main, fg, "Perfil").commit();
                break;
        }
    }

    public static void openTab(int position, View rootView, Activity c) {

    }
}

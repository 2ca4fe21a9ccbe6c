/*
 * Callback that TabsView calls with the chosen tab's position, 0 to 4.
 */
package com.tormetra.foodstar.ViewController.Tab;

public interface OnTabChanged {
    void onTabChanged(Integer position);
}

/*
 * Listener contract with a single no-argument method that returns nothing.
 */
package com.tormetra.foodstar.Utils;

public interface DefaultListener {
    void onDefault();
}

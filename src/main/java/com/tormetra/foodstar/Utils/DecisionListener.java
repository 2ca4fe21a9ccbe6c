/*
 * Listener contract with one method for acceptance and one for rejection.
 */
package com.tormetra.foodstar.Utils;

public interface DecisionListener {
    void onAccept();
    void onReject();
}

/*
 * Abstract Parcelable base holding two flags: isSection, which both shown subclasses set to true,
 * and hideRanking, which neither of them parcels.
 */
package com.tormetra.foodstar.Model;

public abstract class WhatToEatSection implements android.os.Parcelable {

    public boolean isSection;
    private boolean hideRanking;

    public boolean isHideRanking() {
        return hideRanking;
    }

    public void setHideRanking(boolean hideRanking) {
        this.hideRanking = hideRanking;
    }

    public boolean getSection() {
        return isSection;
    }
}

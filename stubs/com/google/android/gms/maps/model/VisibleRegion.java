// Stand-in for the Google Maps SDK's VisibleRegion: the box the camera shows, from Projection.getVisibleRegion.
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}

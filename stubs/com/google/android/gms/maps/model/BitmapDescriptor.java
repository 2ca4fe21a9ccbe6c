// Stand-in for the Google Maps SDK's BitmapDescriptor: names the drawable resource of a marker icon
// (nothing is drawn).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}

// Stand-in for the Google Maps SDK's Projection: a snapshot of the camera, from which the visible region
// is computed (nothing is drawn, so the view is taken as 256 dp square: at zoom z it spans 360/2^z
// degrees of longitude, and the same distance north to south, i.e. that span times cos(latitude)
// in degrees of latitude).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    public VisibleRegion getVisibleRegion() {
        double lngSpan = 360.0 / Math.pow(2, camera.zoom);
        double latSpan = lngSpan * Math.cos(Math.toRadians(camera.target.latitude));
        LatLng southwest = new LatLng(camera.target.latitude - latSpan / 2, camera.target.longitude - lngSpan / 2);
        LatLng northeast = new LatLng(camera.target.latitude + latSpan / 2, camera.target.longitude + lngSpan / 2);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }
}

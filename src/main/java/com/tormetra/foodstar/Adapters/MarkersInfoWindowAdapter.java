/*
 * Supplies a custom map-marker popup, inflated from a layout, that shows the marker's title and
 * snippet.
 */
package com.tormetra.foodstar.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tormetra.foodstar.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MarkersInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private Context context;
    private int resource;
    private Marker marker;

    public MarkersInfoWindowAdapter(Context context, int resource, Marker marker) {
        this.context = context;
        this.resource = resource;
        this.marker = marker;
    }

    /**
     * A non-null view returned here replaces the whole info window frame, so the map does not fall
     * back to getInfoContents.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View v = LayoutInflater.from(context).inflate(R.layout.map_marker_layout, null);
        this.marker = marker;

        TextView mapMarkerTitle = (TextView)v.findViewById(R.id.mapMarkerTitle);
        mapMarkerTitle.setText(marker.getTitle());

        TextView mapMarkerAddress = (TextView)v.findViewById(R.id.mapMarkerAddress);
        mapMarkerAddress.setText(marker.getSnippet());

        return v;
    }

    @Override
    public View getInfoContents(final Marker marker) {

        // A null here means default contents, but it only matters if getInfoWindow returns null.
        return null;
    }
}

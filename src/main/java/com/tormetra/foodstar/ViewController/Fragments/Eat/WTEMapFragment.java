/*
 * Shows establishments near the user as markers on a Google map and reloads them as the camera
 * moves. onCreateView creates the MapView and asks for the map asynchronously. onMapReady then
 * goes through the permissions dispatcher, which runs setupMap once location permissions are held.
 * setupMap centers on the last known location, requests establishments in a box around it, and
 * installs listeners. The camera-move-start listener records the old center, and the camera-idle
 * listener refetches behind a blocking loader once the center has moved more than 400 m. The
 * "BROADCAST_ESTABLISHMENT_MAP_DONE" receiver, live between onResume and onPause, takes the
 * "restaurantes" extra, hides the loader, clears the map and redraws every marker.
 */
package com.tormetra.foodstar.ViewController.Fragments.Eat;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormetra.foodstar.Adapters.MarkersInfoWindowAdapter;
import com.tormetra.foodstar.Managers.MapManager;
import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.Utils;
import com.tormetra.foodstar.ViewController.Activities.EstablishmentActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class WTEMapFragment extends Fragment implements OnMapReadyCallback {

    private MapView mMapView;
    private GoogleMap map;
    Gson gson;

    Activity activity;
    Context context;
    private MapManager mapManager;

    /**
     * restaurantes is replaced by each broadcast's list; restaurantesGlobal keeps a copy of its
     * contents for info-window lookups by name.
     */
    ArrayList<RestaurantModel> restaurantes;
    ArrayList<RestaurantModel> restaurantesGlobal;

    /**
     * The old values are captured when a camera move starts and the new values when it goes idle;
     * shouldFetchForNewRegion compares the two centers.
     */
    private LatLngBounds oldBounds;
    private LatLng oldCameraLatLng;

    private LatLngBounds newBounds;
    private LatLng newCameraLatLng;
    /**
     * Target of the initial camera position, used as the center of the first fetch.
     */
    private LatLng cameraPositionLatLng;

    private FrameLayout overlayMap;
    private ImageView loaderMap;

    String selectedMarker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        activity = getActivity();
        context = getContext();
        gson = new Gson();
        mapManager = new MapManager(context);
        restaurantes = new ArrayList<>();
        restaurantesGlobal = new ArrayList<>();
        View rootview = inflater.inflate(R.layout.fragment_wtemap, container,
                false);

        mMapView = (MapView) rootview.findViewById(R.id.map);
        overlayMap = (FrameLayout) rootview.findViewById(R.id.overlayMap);
        loaderMap = (ImageView) rootview.findViewById(R.id.loaderMap);

        mMapView.onCreate(savedInstanceState);
        // Starts the map view at once; onResume calls it again on each later resume.
        mMapView.onResume();

        try {
            // Prepares the Maps factories such as BitmapDescriptorFactory and CameraUpdateFactory
            // before they are used; a failure is only logged.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The map is delivered later through onMapReady on the main thread.
        mMapView.getMapAsync(this);

        return rootview;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Users cannot zoom out past level 15, which keeps the visible region small.
        map.setMinZoomPreference(15.0F);
        // Runs setupMap now if location permissions are already held, otherwise requests them;
        // onRequestPermissionsResult completes that path.
        WTEMapFragmentPermissionsDispatcher.setupMapWithCheck(this);
    }

    @SuppressWarnings("MissingPermission")
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void setupMap() {
        map.setMyLocationEnabled(true);
        Criteria criteria = new Criteria();
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The empty Criteria with enabledOnly false may name a disabled provider. If no last
        // location is known, the initial fetch is skipped, but the listeners below are still
        // installed.
        String provider = locationManager.getBestProvider(criteria, false);
        Location location = locationManager.getLastKnownLocation(provider);

        if (location != null) {
            CameraPosition newCameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude()))
                    .zoom(16.0F)
                    .build();
            // The fetch below is centered on the requested target, cameraPositionLatLng, rather
            // than on the camera position read back afterwards.
            map.animateCamera(CameraUpdateFactory.newCameraPosition(newCameraPosition));

            cameraPositionLatLng = newCameraPosition.target;
            oldCameraLatLng = map.getCameraPosition().target;
            oldBounds = map.getProjection().getVisibleRegion().latLngBounds;

            newCameraLatLng = map.getCameraPosition().target;
            newBounds = map.getProjection().getVisibleRegion().latLngBounds;
            // Skips the initial fetch when restaurants are already loaded.
            if (restaurantes.size() == 0) {
                getRestaurantes(cameraPositionLatLng, newBounds);
            }
        }

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                String markerTitle = marker.getTitle();

                // Matches by display name, so when two establishments share a name, the first one
                // in the list opens.
                for (RestaurantModel restaurante : restaurantesGlobal) {
                    if (markerTitle.equals(restaurante.getNome())) {
                        Intent intent = new Intent(getActivity(), EstablishmentActivity.class);
                        intent.putExtra("establishment", restaurante);
                        getActivity().startActivity(intent);
                        break;
                    }
                }
            }
        });

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning false keeps the default behavior, in which the camera centers on the
                // marker and its info window opens; that camera move passes through the idle check
                // like any other.
                return false;
            }
        });

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                selectedMarker = null;
            }
        });

        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                // Reset at every move start, so distance is measured for each move, not since the
                // last fetch. For example, two 300 m pans in a row fetch nothing, though they add
                // up to 600 m.
                oldCameraLatLng = map.getCameraPosition().target;
                oldBounds = map.getProjection().getVisibleRegion().latLngBounds;
            }
        });

        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                newCameraLatLng = map.getCameraPosition().target;
                newBounds = map.getProjection().getVisibleRegion().latLngBounds;

                if (shouldFetchForNewRegion()) {
                    // Blocks gestures until results arrive, so the camera stays on the region
                    // being fetched.
                    showLoading();
                    getRestaurantes(newCameraLatLng, newBounds);
                }
            }
        });
    }

    private void showLoading() {
        overlayMap.setVisibility(View.VISIBLE);
        loaderMap.setVisibility(View.VISIBLE);
        // Turned back on by hideLoading when the receiver runs.
        map.getUiSettings().setAllGesturesEnabled(false);
    }

    private void hideLoading() {
        overlayMap.setVisibility(View.GONE);
        loaderMap.setVisibility(View.GONE);
        map.getUiSettings().setAllGesturesEnabled(true);
    }

    // Fetch again only when the camera moved more than 400 meters
    private boolean shouldFetchForNewRegion() {

        float[] results = new float[3];
        // distanceBetween writes the distance in meters to results[0]. For example, a 0.005 degree
        // move north is about 556 m, which triggers a fetch.
        Location.distanceBetween(oldCameraLatLng.latitude, oldCameraLatLng.longitude, newCameraLatLng.latitude, newCameraLatLng.longitude, results);

        boolean check = results[0] > 400;
        return check;
    }

    private double getLatitudeDelta(LatLngBounds bounds) {
        // The span is capped at 0.1 degrees, so a query box never exceeds 0.2 degrees of latitude.
        double latDelta = Math.abs(bounds.northeast.latitude - bounds.southwest.latitude);
        if (latDelta > 0.1) {
            latDelta = 0.1;
        }
        return latDelta;
    }

    private double getLongitudeDelta(LatLngBounds bounds) {
        // Same cap for longitude: a visible span of 0.3 degrees counts as 0.1.
        double lngDelta = Math.abs(bounds.northeast.longitude - bounds.southwest.longitude);
        if (lngDelta > 0.1) {
            lngDelta = 0.1;
        }
        return lngDelta;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // Paired with the unregister in onPause, so results are received only while the fragment
        // is resumed.
        Utils.registerAppReceiver(activity, receiver, new IntentFilter("BROADCAST_ESTABLISHMENT_MAP_DONE"));
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        activity.unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    private void criarMarkers() {
        for (RestaurantModel restaurant : restaurantes) {
            // Chooses between the open and closed icon variants below.
            boolean isOpen = restaurant.isOpen(restaurant.getHorarioFuncionamentoHoje());

            // Restaurants missing either coordinate get no marker, but they stay in
            // restaurantesGlobal.
            if (restaurant.getLatitude() != null && restaurant.getLongitude() != null) {
                LatLng latLng = new LatLng(Double.valueOf(restaurant.getLatitude()), Double.valueOf(restaurant.getLongitude()));

                MarkerOptions markerOptions = new MarkerOptions()
                        .position(latLng)
                        .title(restaurant.getNome())
                        .snippet(restaurant.getEndereco().split("-")[0]);

                // "COMIDINHA" uses the bites icons, "BAR" the pubs icons, and any other type the
                // restaurant icons.
                switch (restaurant.getTipoComida().getTipoEstabelecimento()) {
                    case "COMIDINHA":
                        if (isOpen) {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_bites_open));
                        } else {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_bites_close));
                        }
                        break;
                    case "BAR":
                        if (isOpen) {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pubs_open));
                        } else {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pubs_close));
                        }
                        break;
                    default:
                        if (isOpen) {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_restaurant_open));
                        } else {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_restaurant_close));
                        }
                }

                Marker m = map.addMarker(markerOptions);
                MarkersInfoWindowAdapter balao_adapter = new MarkersInfoWindowAdapter(context, R.layout.map_marker_layout, m);
                map.setInfoWindowAdapter(balao_adapter);
            }
        }
    }

    private void getRestaurantes(LatLng position, LatLngBounds bounds) {
        double MinLat, MinLon, MaxLat, MaxLon;

        // The full visible span, not half of it, is added on each side. For example, with center
        // latitude -23.55 and a span of 0.03, the box runs from -23.58 to -23.52; a span of 0.3 is
        // capped, giving -23.65 to -23.45.
        MinLat = position.latitude - getLatitudeDelta(bounds);
        MaxLat = position.latitude + getLatitudeDelta(bounds);

        MinLon = position.longitude - getLongitudeDelta(bounds);
        MaxLon = position.longitude + getLongitudeDelta(bounds);

        // DecimalFormat follows the default locale, which may print "-23,5800"; replacing the
        // comma sends a dot-separated value.
        String minLatitudeRounded = roundDoubles(MinLat).replaceAll(",", ".");
        String minLongitudeRounded = roundDoubles(MinLon).replaceAll(",", ".");
        String maxLatitudeRounded = roundDoubles(MaxLat).replaceAll(",", ".");
        String maxLongitudeRounded = roundDoubles(MaxLon).replaceAll(",", ".");
        mapManager.getEstabelecimentosEmCoordenadas(minLatitudeRounded, minLongitudeRounded, maxLatitudeRounded, maxLongitudeRounded, activity);
    }

    private String roundDoubles(Double value) {
        // Four decimals with rounding to even; the '#' drops a leading zero, so 0.05 formats as
        // ".0500".
        DecimalFormat df = new DecimalFormat("#.0000");
        return String.valueOf(df.format(value));
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideLoading();
            restaurantes = intent.getParcelableArrayListExtra("restaurantes");
            // Removes every marker from the previous region before drawing the new set.
            map.clear();
            restaurantesGlobal.clear();
            restaurantesGlobal.addAll(restaurantes);
            criarMarkers();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets the dispatcher run setupMap once the requested permissions are granted.
        WTEMapFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}

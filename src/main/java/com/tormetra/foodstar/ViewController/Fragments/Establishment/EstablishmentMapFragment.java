/*
 * Shows one establishment on a Google map as a single marker and centres the camera on it; the
 * marker's icon reflects the kind of establishment and whether it is open. The establishment comes
 * from the fragment arguments, and a "BROADCAST_ESTABLISHMENT" broadcast can replace it while the
 * fragment is resumed. The map loads asynchronously: onMapReady marks it ready and hands off to
 * EstablishmentMapFragmentPermissionsDispatcher, which calls setupMap once location permission is
 * held, and setupMap draws the marker through criarMarkers. The MapView does not follow the
 * fragment lifecycle by itself, so the fragment's lifecycle callbacks forward to it.
 */
package com.tormetra.foodstar.ViewController.Fragments.Establishment;

import android.Manifest.permission;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tormetra.foodstar.Managers.MapManager;
import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.DialogUtils;
import com.tormetra.foodstar.Utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class EstablishmentMapFragment extends Fragment implements OnMapReadyCallback{

    /**
     * Set only in onMapReady; the broadcast receiver checks it so it never touches map before the
     * map exists, leaving the drawing to setupMap in that case.
     */
    boolean isMapReady = false;
    MapView mMapView;
    Context context;
    Activity activity;
    private MapManager mapManager;
    private GoogleMap map;
    private ImageView loaderEstabMap;
    private int headerHeight;
    /**
     * Establishment being drawn. It is read from the "establishment" argument in onCreate and
     * overwritten by each broadcast, with null when the extra is absent.
     */
    private RestaurantModel restaurante;
    private LatLng cameraPositionLatLng;

    Gson gson;
    String selectedMarker;
    private BroadcastReceiver broadcastReceiverEstablishment = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            restaurante = intent.getParcelableExtra("establishment");
            // Redraws only when the map is ready, and map.clear() removes the old marker first so
            // that switching establishment leaves exactly one marker. Before the map is ready the
            // new value is just kept, and setupMap draws it later.
            if(restaurante != null && isMapReady){
                map.clear();
                criarMarkers();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
        this.context = getContext();
        restaurante = getArguments().getParcelable("establishment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        gson = new Gson();
        mapManager = new MapManager(context);
        View rootview = inflater.inflate(R.layout.fragment_establishment_map, container,false);
        loaderEstabMap = (ImageView) rootview.findViewById(R.id.loaderEstabMap);
        mMapView = (MapView) rootview.findViewById(R.id.establishmentMapView);
        mMapView.onCreate(savedInstanceState);
        // The MapView must receive onCreate with the saved state before getMapAsync is called.
        // onResume is also sent here so the map starts rendering, and the fragment's onResume
        // forwards it again later.
        mMapView.onResume();

        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mMapView.getMapAsync(this);

        // Without Play services the map may never become ready, so criarMarkers would never hide
        // the loader; it is hidden here instead.
        if(!isGooglePlayServicesAvailable(activity))
            loaderEstabMap.setVisibility(View.GONE);

        return rootview;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        isMapReady = true;
        // Marker drawing waits on the permission check: setupMap runs now if location permission
        // is held, otherwise after the user grants it.
        EstablishmentMapFragmentPermissionsDispatcher.setupMapWithCheck(this);

    }

    @NeedsPermission({permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION})
    void setupMap(){
        try {
            // Needs a location permission. If it is missing at this point, the SecurityException
            // is caught and printed, and that also skips the marker and the listeners below.
            map.setMyLocationEnabled(true);
            criarMarkers();
            // Returning false keeps the map's default marker-click behaviour, which shows the
            // title and moves the camera to the marker.
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    return false;
                }
            });
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // A tap on empty map clears selectedMarker.
                    selectedMarker = null;
                }
            });
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Haversine great-circle distance between two points given in degrees, with longitude before
     * latitude in each pair. Degrees are converted with d2r, a is the haversine of the central
     * angle, and c is the angle itself.
     */
    private double calculateDistance (double fromLong, double fromLat, double toLong, double toLat)
    {
        double d2r = Math.PI / 180;

        double dlong = (toLong - fromLong) * d2r;
        double dlat = (toLat - fromLat) * d2r;

        double a = Math.pow(Math.sin(dlat / 2.0), 2)
                + Math.cos(fromLat * d2r)
                * Math.cos(toLat * d2r)
                * Math.pow(Math.sin(dlong / 2.0), 2);

        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        // Example: from lat 0, long 0 to lat 1, long 0, dlat is 0.017453 rad, a is about 0.0000762
        // and c is 0.017453, so d is about 111125 after rounding. Math.round yields a long, which
        // widens back to double.
        double d = 6367000 * c;

        return Math.round(d);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // Registered here and unregistered in onPause, so broadcasts only reach the map while the
        // fragment is resumed; the two calls must stay paired.
        Utils.registerAppReceiver(context, broadcastReceiverEstablishment, new IntentFilter("BROADCAST_ESTABLISHMENT"));
    }
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        context.unregisterReceiver(broadcastReceiverEstablishment);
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
    /**
     * Mostra a geolocalização no mapa
     */
    private void criarMarkers(){
        // The loader is hidden before any check, so it also disappears when the establishment has
        // no usable coordinates and no marker is drawn.
        loaderEstabMap.setVisibility(View.GONE);
        // Coordinates are strings. They must be non-null, non-empty and not the text "null" before
        // Double.valueOf parses them; any other non-numeric text makes Double.valueOf throw
        // NumberFormatException.
        if(restaurante.getLatitude() != null && restaurante.getLongitude() != null) {
            if (!restaurante.getLatitude().equals("") && !restaurante.getLongitude().equals("")) {
                // Open state comes from today's opening hours and only selects the open or closed
                // variant of the icon.
                boolean isOpen = restaurante.isOpen(restaurante.getHorarioFuncionamentoHoje());
                if (!restaurante.getLatitude().equals("null") && !restaurante.getLongitude().equals("null")) {
                    LatLng latLng = new LatLng(Double.valueOf(restaurante.getLatitude()), Double.valueOf(restaurante.getLongitude()));

                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(latLng)
                            .title(restaurante.getNome());

                    // The kind selects the icon family: "COMIDINHA" uses the bites icons, "BAR"
                    // the pubs icons, and every other value the restaurant icons, each with an
                    // open and a closed image.
                    switch(restaurante.getTipoComida().getTipoEstabelecimento()) {
                        case "COMIDINHA":
                            if (isOpen)
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_bites_open));
                            else
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_bites_close));
                            break;

                        case "BAR":
                            if (isOpen)
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pubs_open));
                            else
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pubs_close));
                            break;

                        default:
                            if (isOpen)
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_restaurant_open));
                            else
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_restaurant_close));
                            break;
                    }


                    map.addMarker(markerOptions);
                    // The camera animates to the same coordinates at zoom 16, a street-level view.
                    CameraPosition newCameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(Double.valueOf(restaurante.getLatitude()), Double.valueOf(restaurante.getLongitude())))
                            .zoom(16.0f)
                            .build();

                    map.animateCamera(CameraUpdateFactory.newCameraPosition(newCameraPosition));
                    this.cameraPositionLatLng = newCameraPosition.target;
                }
            }
        }
    }



    // NOTE: delegate the permission handling to generated method
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the dispatcher can run setupMap once the location permissions are
        // granted.
        EstablishmentMapFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale({permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION})
    void showRationaleForContact(PermissionRequest request) {
        // Called when Android says a rationale is due. The dialog receives the PermissionRequest,
        // whose proceed asks again and whose cancel does nothing, so the map then stays without a
        // marker.
        DialogUtils.showRationaleDialog(activity, activity.getResources().getString(R.string.permissao_localizacao), request);
    }

    /**
     * Returns true only when Play services reports SUCCESS; any other status, such as missing or
     * out of date, returns false.
     */
    private boolean isGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if(status != ConnectionResult.SUCCESS) {
            return false;
        } else {
            return true;
        }
    }
}

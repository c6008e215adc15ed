/*
 * Shows an organization's locations in two tabs: a map tab with one marker per leaf location, and
 * a list tab that holds a stack of LocationsFragment children. Event-bus subscriptions drive it:
 * incoming location lists (ready or changed) rebuild the markers, folder navigation pushes another
 * list fragment, and selecting a location moves the camera, opens that marker's info window and
 * switches to the map tab. Marker icons are fetched with Glide on a background thread and applied
 * on the UI thread. The camera either follows the first device location fix or falls back to the
 * primary location, and the MapView receives its lifecycle calls by hand from the fragment
 * callbacks.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MapView;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.LocationFolderNavigationEvent;
import com.pelnonix.schoolinfocore.event.LocationSelectedEvent;
import com.pelnonix.schoolinfocore.event.LocationsReadyEvent;
import com.pelnonix.schoolinfocore.event.content.LocationsChangedEvent;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.infrastructure.FeatureChecker;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.infrastructure.SiaRecyclerViewFilterHandler;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.DataNodeUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.TabUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.AnimatedTabHostListener;
import com.pelnonix.schoolinfocore.view.MapInfoWindow;
import com.pelnonix.schoolinfocore.view.MapInfoWindow_;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Gets map-loaded notice through OnMapLoadedCallback, which is registered only once the async map
 * is ready, and hides the keyboard on focus changes through OnFocusChangeListener.
 */
@EFragment(R.layout.fragment_map)
public class MapFragment extends ContentFragmentBase  implements GoogleMap.OnMapLoadedCallback, View.OnFocusChangeListener {

    /**
     * Zoom level used for every camera move in this class, whether to the device position or to a
     * stored location.
     */
    private static final int DEFAULT_ZOOM = 14;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

    /**
     * Tab tags; after a tab switch, currentTabId holds one of these.
     */
    public static final String TAB_MAP = "Map";
    public static final String TAB_LOCATION_LIST = "Locations";

    /**
     * Defaults to showing all locations; SINGLE_LOCATION must be set before the views are built,
     * because afterViewsMapFragment reads it once to skip the tab listener and the bulk markers.
     */
    private MapMode mapMode = MapMode.LOCATIONS;
    /**
     * Null until the user changes tab; only the tab-change listener sets it, and that listener is
     * installed only in LOCATIONS mode.
     */
    private String currentTabId;

    public String getCurrentTabId() {
        return currentTabId;
    }

    // The root node with all locations as children
    private LocationDataNode rootLocationNode;

    /**
     * Must be set before the views are built: afterViewsMapFragment passes it to the first list
     * fragment and reads its children for the markers.
     */
    public void setRootLocationNode(LocationDataNode rootLocationNode) {
        this.rootLocationNode = rootLocationNode;
    }

    // The node that is shown as primary (the node with 'primary' set to true)
    protected LocationDataNode primaryLocation;

    protected TabHost mapTabHost;

    public void setMapMode(MapMode mapMode) {
        this.mapMode = mapMode;
    }

    /**
     * LOCATIONS shows every leaf location with a switchable list tab; SINGLE_LOCATION shows only
     * primaryLocation, and its tab bar gets no change listener.
     */
    public enum MapMode {
        LOCATIONS, SINGLE_LOCATION
    }

    /**
     * In SINGLE_LOCATION mode this must be non-null before the map loads, as setupSingleMarker
     * reads its coordinates directly.
     */
    public void setPrimaryLocation(LocationDataNode primaryLocation) {
        this.primaryLocation = primaryLocation;
    }

    /**
     * The generated subclass injects this in init_ from the activity's LOCATION_SERVICE.
     */
    @SystemService
    protected LocationManager locationManager;

    // Markers with loaded BitmapDescriptors
    private List<Marker> markers;
    /**
     * Built in afterInjectMapFragment; the same instance goes to both requestLocationUpdates and
     * removeUpdates so that the registration can be cancelled.
     */
    private LocationListener locationListener;

    // Needed to recreate MapView after configuration changes
    protected Bundle savedInstanceState;

    /**
     * Null until the async map callback fires; every marker and camera method writes through it.
     */
    protected GoogleMap googleMap;

    /**
     * Bound by the generated subclass when the view is created and set back to null in
     * onDestroyView, which is why the lifecycle forwards below check for null.
     */
    protected @ViewById(R.id.mapView) MapView mapView;
    protected  @ViewById(R.id.mapRoot) LinearLayout mapRoot;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected AppThemeService appThemeService;

    @Bean
    protected SiaRecyclerViewFilterHandler filterHandler;

    /**
     * Registering in the constructor rather than in onCreate means bus events can reach the
     * fragment before its views and map exist.
     */
    public MapFragment() {
        Bus.register(this);
    }

    @AfterInject
    protected void afterInjectMapFragment() {
        // On the first fix, hide the progress indicator, centre the map on the device, then
        // unregister, so later fixes do not move the camera again. If both location permissions
        // are gone by then, the listener stays registered until the fragment is destroyed.
        locationListener = new LocationListener() {
            @Override
            @SuppressLint("MissingPermission")
            public void onLocationChanged(Location location) {
                ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
                moveCameraToLocation(location.getLatitude(), location.getLongitude(), DEFAULT_ZOOM);

                // Stop listening for location changes once the location has been found
                if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locationManager.removeUpdates(locationListener);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            // A disabled provider will deliver no fix, so the progress indicator shown by
            // askForPermission is hidden here instead.
            @Override
            public void onProviderDisabled(String provider) {
                ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
            }
        };
    }

    /**
     * Handles the answer to the request made by askForPermission(true).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST_CODE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission is now granted, so this re-enters askForPermission with showNew
                    // false: it starts updates and cannot prompt a second time.
                    askForPermission(false);
                } else {
                    // Permission was denied or request was cancelled.
                    moveCameraToPrimaryLocation();
                    showPrimaryInfoWindow();
                }

                break;
        }
    }

    /**
     * Runs once the generated subclass has bound the views. The MapView is first created from the
     * saved state and resumed, then the map is fetched asynchronously, and then the two tabs are
     * built, with the list tab's content loaded as a child fragment.
     */
    @AfterViews
    protected void afterViewsMapFragment() {

        // The MapView needs its lifecycle forwarded by hand; savedInstanceState is the bundle kept
        // in onCreate and is null on first creation.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        MapsInitializer.initialize(activity);

        // onMapReady arrives later; only then is googleMap set and onMapLoaded registered, and
        // onMapLoaded drives the single-location marker.
        mapView.getExtendedMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap _googleMap) {
                googleMap = _googleMap;

                if (googleMap != null) {
                    googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                    googleMap.setOnMapLoadedCallback(MapFragment.this);
                }
            }
        });

        mapTabHost = (TabHost) mapRoot.findViewById(android.R.id.tabhost);
        // A TabHost found by id must be set up before any tab is added to it.
        mapTabHost.setup();

        TabHost.TabSpec mapTab = mapTabHost.newTabSpec(TAB_MAP);
        mapTab.setContent(R.id.tab_one_container);
        Drawable mapTabIcon = ContextCompat.getDrawable(mainActivity, R.drawable.bb_globe);
        // Tints the icon with the theme's bottom bar colour; SRC_IN keeps the icon's shape and
        // replaces its colour.
        mapTabIcon.setColorFilter(organizationManager.getAppTheme().getBottomBarTintColor(), PorterDuff.Mode.SRC_IN);
        mapTab.setIndicator("", mapTabIcon);

        mapTabHost.addTab(mapTab);

        TabHost.TabSpec listTab = mapTabHost.newTabSpec(TAB_LOCATION_LIST);

        // Loads the root list fragment into the second tab's container; a null root gets the tag
        // LocationRoot.
        loadLocationFragment(rootLocationNode);

        listTab.setContent(R.id.tab_two_container);
        Drawable listTabIcon = ContextCompat.getDrawable(mainActivity, R.drawable.bb_list);
        listTabIcon.setColorFilter(organizationManager.getAppTheme().getBottomBarTintColor(), PorterDuff.Mode.SRC_IN);
        listTab.setIndicator("", listTabIcon);

        mapTabHost.addTab(listTab);

        TabWidget widget = (TabWidget) mapTabHost.findViewById(android.R.id.tabs);
        appThemeService.setBottomBarBackground(widget);

        final AppTheme appTheme = organizationManager.getAppTheme();
        TabUtils.setTabColors(mapTabHost, appTheme);

        // If this mapfragment isn't used as a normal tab and should only show a single location,
        // don't proceed with the rest of this method, as the user should only see the single location on the map
        if (mapMode == MapMode.SINGLE_LOCATION) {
            return;
        }

        // The tab bar is made visible only in LOCATIONS mode; onLocationsReady hides it again when
        // there are fewer than two locations.
        mapTabHost.getTabWidget().setVisibility(View.VISIBLE);

        // Recolours the tabs after each switch, so the selected tab takes the theme colours, and
        // records the new tab id.
        mapTabHost.setOnTabChangedListener(new AnimatedTabHostListener(mapTabHost, new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                TabUtils.setTabColors(mapTabHost, appTheme);
                currentTabId = tabId;
            }
        }));

        // When there is at least one child, this opens the list tab (index 1), takes the first
        // child as primary, overriding any earlier value, and places markers for all children.
        if (rootLocationNode != null && rootLocationNode.getChildren() != null && rootLocationNode.getChildren().size() > 0) {
            mapTabHost.setCurrentTab(1);

            primaryLocation = rootLocationNode.getChildren().get(0);
            setupMarkers(rootLocationNode.getChildren());
        }
    }

    /**
     * Any focus change, whether gained or lost, hides the soft keyboard.
     */
    @Override
    public void onFocusChange(View view, boolean isFocused) {
        Utils.hideKeyboard(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so that afterViewsMapFragment can pass it to mapView.onCreate.
        this.savedInstanceState = savedInstanceState;
    }

    private Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Treats the host context as an Activity; this reference is used for maps initialisation,
        // keyboard hiding and the single-location info window.
        activity = (Activity) context;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mapView != null) {
            mapView.onPause();
        }
    }

    /**
     * Removing the listener here drops any registration still active, such as one kept after a fix
     * because both permissions had been revoked.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(mapView != null) {
            mapView.onDestroy();
        }

        locationManager.removeUpdates(locationListener);
        Bus.unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * Runs on the posting thread, since no threadMode is given. In LOCATIONS mode the markers are
     * rebuilt from the new list; otherwise the primary node is looked up by id in the new items
     * and its marker redrawn, without requesting the device location.
     */
    @Subscribe
    public void onLocationsChanged(LocationsChangedEvent event){
        if(mapMode == MapMode.LOCATIONS) {
            setupMarkers(event.getItems());
        } else {
            if(primaryLocation != null) {
                LocationDataNode node = (LocationDataNode) DataNodeUtils.getDataNodeById(event.getItems(), primaryLocation.getNodeId());

                if(node != null) {
                    primaryLocation = node;

                    setupSingleMarker(true);
                }
            }
        }
    }

    /**
     * Pushes a LocationsFragment for the given folder into the list tab. Every call, the root
     * included, goes on the back stack under a tag built from the node id (node 42 gives
     * Location_42), and only non-root folders get the slide animations for forward and back.
     */
    private void loadLocationFragment(LocationDataNode parentNode){
        LocationsFragment fragment = LocationsFragment_.builder().build();
        fragment.setParentNode(parentNode);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        String tag;
        if(parentNode == null){
            tag = "LocationRoot";
        } else {
            tag = "Location_" + parentNode.getNodeId();
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        }

        transaction.addToBackStack(tag);
        transaction.replace(R.id.tab_two_container, fragment);
        // Lets the commit go through even after state has been saved, since bus events may arrive
        // then; such a transaction can be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onLocationFolderNavigation(LocationFolderNavigationEvent e) {
        loadLocationFragment(e.getLocation());
    }

    /**
     * Moves the camera before opening the info window, then switches to the map tab (index 0) so
     * the result is visible.
     */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onLocationSelected(LocationSelectedEvent event) {
        LocationDataNode location = event.getLocation();

        moveCameraToLocation(location.getLatitude(), location.getLongitude(), DEFAULT_ZOOM);
        openInfoWindowForLocation(location);

        mapTabHost.setCurrentTab(0);
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onLocationsReady(LocationsReadyEvent e){
        // A single-location map keeps its one marker (setupSingleMarker), as onLocationsChanged does.
        if (mapMode == MapMode.LOCATIONS) {
            setupMarkers(e.getLocations());
        }

        // With no list or fewer than two locations, the tab bar is hidden and the map tab is
        // forced into view.
        if((e.getLocations() == null || e.getLocations().size() < 2) && mapTabHost != null && mapTabHost.getTabWidget() != null){
            mapTabHost.getTabWidget().setVisibility(View.GONE);

            if(mapTabHost.getCurrentTab() != 0){
                mapTabHost.setCurrentTab(0);
            }
        }
    }

    /**
     * Called once the map has loaded; only single-location mode reacts here, because LOCATIONS
     * mode places its markers from events.
     */
    @Override
    public void onMapLoaded() {
        // In single location mode, only the primary location is marked
        if (mapMode == MapMode.SINGLE_LOCATION) {
            setupSingleMarker(false);
        }
    }

    /**
     * Runs on the UI thread through the generated subclass. Replaces the marker list with one
     * marker for primaryLocation and installs the info-window adapter; with skipMyLocation true,
     * as onLocationsChanged passes, it centres on the primary location and opens its window
     * instead of asking for the device location.
     */
    @UiThread
    protected void setupSingleMarker(boolean skipMyLocation) {
        // paused is inherited from the base class; a call made while paused is dropped, not
        // deferred.
        if(paused){ return; }

        // Markers with loaded BitmapDescriptors
        markers = new ArrayList<>();

        LocationDataNode location = primaryLocation;

        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(location.getLatitude(), location.getLongitude()));
        options.title(location.getName());
        options.data(location);
        options.snippet(String.valueOf(location.getNodeId()));

        final Marker marker = googleMap.addMarker(options);
        markers.add(marker);

        // Returning null from getInfoWindow keeps the default frame, while getInfoContents
        // supplies a MapInfoWindow bound to the marker's node.
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null custom InfoWindow
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Getting the location stored in the marker.
                LocationDataNode location = (LocationDataNode) marker.getData();

                // Getting the inflated marker view
                MapInfoWindow markerView = MapInfoWindow_.build(activity);

                // Binding the location to the views.
                markerView.bind(location, marker);

                return markerView;
            }
        });

        // When the feature is on, the camera follows the device fix instead; if permission is
        // missing, a request is made and onRequestPermissionsResult continues from there.
        if (FeatureChecker.useCurrentLocation(mainActivity) && !skipMyLocation) {
            askForPermission(true);
        } else {
            moveCameraToPrimaryLocation();
            markers.get(0).showInfoWindow();
        }
    }

    @SuppressLint("MissingPermission")
    private void askForPermission(boolean showNew) {
        if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);
            // Show current location instead of primary location if permission is granted
            // Location will be set in callback onLocationChanged
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        } else {
            if(showNew) {
                // Request permission
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        LOCATION_PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * UI-thread rebuild for a location list: clears the map and the marker list, adds a marker per
     * leaf (recursing into folders), installs the adapter, then centres on either the device or
     * the primary location.
     */
    @UiThread
    protected void setupMarkers(List<LocationDataNode> locations){
        if(paused){ return; }

        // Markers with loaded BitmapDescriptors
        markers = new ArrayList<>();

        // Clearing first makes repeated events replace the markers rather than stack new ones on
        // top.
        googleMap.clear();
        addMarkers(locations);

        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null custom InfoWindow
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Getting the location stored in the marker.
                LocationDataNode location = (LocationDataNode) marker.getData();

                // Getting the inflated marker view
                MapInfoWindow markerView = MapInfoWindow_.build(mainActivity);

                // Binding the location to the views.
                markerView.bind(location, marker);

                return markerView;
            }
        });

        if (FeatureChecker.useCurrentLocation(mainActivity)) {
            askForPermission(true);
        } else {
            moveCameraToPrimaryLocation();
            showPrimaryInfoWindow();
        }
    }

    /**
     * Walks depth-first: leaf nodes become markers, and other nodes are walked through their
     * children, with a null list ending that branch. The first primary leaf found becomes
     * primaryLocation only when none is set, so an earlier choice, such as the first root child
     * set in afterViewsMapFragment, is kept.
     */
    private void addMarkers(List<LocationDataNode> locations) {
        if(locations == null){ return; }

        for(LocationDataNode location : locations){
            if(location.isLeaf()) {
                if(location.isPrimary() && primaryLocation == null){
                    primaryLocation = location;
                }

                MarkerOptions options = new MarkerOptions();
                options.position(new LatLng(location.getLatitude(), location.getLongitude()));
                options.title(location.getName());
                options.data(location);
                // The snippet carries the node id as text; data carries the node object itself,
                // whose node id the info-window lookups compare.
                options.snippet(String.valueOf(location.getNodeId()));

                final Marker marker = googleMap.addMarker(options);
                markers.add(marker);

                // Load the BitmapDescriptor in background
                loadMarkerIcon(marker);
            } else {
                addMarkers(location.getChildren());
            }
        }
    }

    /**
     * Runs on a background executor through the generated subclass; it blocks on Glide's future,
     * so it must not run on the UI thread.
     */
    @Background
    protected void loadMarkerIcon(Marker marker) {
        LocationDataNode location = (LocationDataNode) marker.getData();

        if(location == null){ return; }

        try {
            String url = UrlUtils.getFileResourceUrl(location.getImage());
            // Without an image URL no custom icon is set, and the default pin stays.
            if(StringUtils.isNullOrEmpty(url)) return;

            FutureTarget<Bitmap> futureTarget =
                    GlideApp.with(mainActivity)
                            .asBitmap()
                            .load(url)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .skipMemoryCache(false)
                            .priority(Priority.IMMEDIATE)
                            .submit(200, 200);

            // get() waits for the download and decode; a failure surfaces as an ExecutionException
            // and leaves the default icon in place.
            Bitmap bitmap = futureTarget.get();
            if(bitmap != null){
                refreshMarkerIcon(marker, BitmapDescriptorFactory.fromBitmap(bitmap));
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marker changes are posted to the UI thread and dropped if the fragment is paused by then.
     */
    @UiThread
    protected  void refreshMarkerIcon(Marker marker, BitmapDescriptor icon){
        if(paused){ return; }

        marker.setIcon(icon);
    }

    private void showPrimaryInfoWindow(){
        // Found by node id: after a refresh the markers hold the new list's nodes, while
        // primaryLocation may still be the node of an earlier list.
        if(primaryLocation != null){
            openInfoWindowForLocation(primaryLocation);
        }
    }

    private void moveCameraToPrimaryLocation() {
        // With no primary location known, the camera stays where it is.
        if(primaryLocation == null){ return; }

        moveCameraToLocation(primaryLocation.getLatitude(), primaryLocation.getLongitude(), DEFAULT_ZOOM);
    }

    private void moveCameraToLocation(double latitude, double longitude, int zoom) {
        // Builds a camera position with no tilt and a bearing of 0 (north up), and jumps there
        // without animation.
        CameraUpdate cameraUpdate =
                CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), zoom,  0, 0));

        googleMap.moveCamera(cameraUpdate);
    }

    /**
     * Finds the marker of the given location and opens its infowindow.
     * @param location The location to open the infowindow of.
     */
    private void openInfoWindowForLocation(LocationDataNode location) {
        // The list is null until a marker setup has run.
        if (markers == null) {
            return;
        }

        // A linear scan that opens only the first matching marker.
        for (int i=0; i<markers.size(); i++) {
            Marker marker = markers.get(i);
            // Compared by node id, as the list may hold the nodes of another load than the markers.
            if (((LocationDataNode) marker.getData()).getNodeId() == location.getNodeId()) {
                marker.showInfoWindow();
                return;
            }
        }
    }
}

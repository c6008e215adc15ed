/*
 * Wires MapFragment through annotation processing: in onCreate it injects the location service,
 * the singleton beans and the title argument, then runs afterInjectMapFragment. Once the view
 * exists it binds mapView and mapRoot, then runs the base and map after-views hooks in that order.
 * It moves setupSingleMarker, setupMarkers and refreshMarkerIcon onto the UI thread, and
 * loadMarkerIcon onto a background executor, by overriding each one to queue the superclass call.
 * Its builder creates instances that carry a title argument.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.androidmapsextensions.MapView;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.infrastructure.SiaRecyclerViewFilterHandler_;
import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapFragment_
        extends MapFragment
        implements
        HasViews,
        OnViewChangedListener
{

    public static final String TITLE_ARG = "title";
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes the fragment's own notifier current while init_ runs, so that registering as a
        // view listener attaches to it, and restores the previous notifier afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view is created or after it is destroyed.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the view from the superclass when there is one, and otherwise inflates
        // fragment_map.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_map, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing the view fields lets MapFragment's lifecycle forwards skip the MapView once the
        // view is gone.
        mapView = null;
        mapRoot = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // getActivity() must be non-null here, which holds during onCreate.
        locationManager = ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE));
        appThemeService = AppThemeService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        filterHandler = SiaRecyclerViewFilterHandler_.getInstance_(getActivity());
        afterInjectMapFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, which binds the views and runs the after-views hooks.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mapView = ((MapView) hasViews.internalFindViewById(R.id.mapView));
        mapRoot = ((LinearLayout) hasViews.internalFindViewById(R.id.mapRoot));
        // The base class hook runs before the map fragment's, so its setup is in place first.
        afterViewsContentFragmentBase();
        afterViewsMapFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    @Override
    protected void setupSingleMarker(final boolean skipMyLocation) {
        // Queues the base implementation on the UI thread executor with no delay, instead of
        // calling it directly.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MapFragment_.super.setupSingleMarker(skipMyLocation);
            }
        }, 0L);
    }

    @Override
    protected void setupMarkers(final List<LocationDataNode> locations) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MapFragment_.super.setupMarkers(locations);
            }
        }, 0L);
    }

    @Override
    protected void refreshMarkerIcon(final Marker marker, final BitmapDescriptor icon) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MapFragment_.super.refreshMarkerIcon(marker, icon);
            }
        }, 0L);
    }

    @Override
    protected void loadMarkerIcon(final Marker marker) {
        // Runs on the AndroidAnnotations background executor; any throwable goes to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MapFragment_.super.loadMarkerIcon(marker);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, MapFragment>
    {


        @Override
        public MapFragment build() {
            // The builder's arguments become the fragment's arguments, which
            // injectFragmentArguments_ reads back in onCreate.
            MapFragment_ fragment_ = new MapFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}

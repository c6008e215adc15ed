/*
 * Sorts portal apps into one-, ten- and thirty-mile buckets by great-circle distance from the
 * device, and reports whether the GPS or network location provider is on. getAppsByDistance
 * measures each app in meters with calculateDistance (Haversine), using the nearest member
 * organization for a district. It writes the distance in miles back onto the app and adds the app
 * to the first bucket whose limit it fits. Apps beyond thirty miles get their distance set but
 * land in no bucket.
 */
package com.pelnonix.schoolinfocore.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.local.PortalAppsByDistanceResult;

import java.util.List;

import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

public class LocationHelper {

    /**
     * These limits are in meters and are compared against calculateDistance output; one mile is
     * about 1609 m, rounded here to 1610.
     */
    private static final int ONE_MILE = 1610;
    private static final int TEN_MILES = 16100;
    private static final int THIRTY_MILES = 48300;

    public static PortalAppsByDistanceResult getAppsByDistance(Location currentLocation, List<PortalAppModel> items) {
        PortalAppsByDistanceResult result =  new PortalAppsByDistanceResult();

        // A null location or null list yields the empty result rather than an exception.
        if (currentLocation == null || items == null) {
            return result;
        }

        for (PortalAppModel item : items) {
            double distance = 0;
            if (item.isDistrict() && item.getOrganizations() != null) {
                distance = getDistrictDistance(currentLocation, item);
            } else {
                distance = calculateDistance(currentLocation.getLatitude(), item.getLatitude(), currentLocation.getLongitude(), item.getLongitude());
            }

            item.setDistance(convertMetersToMiles(distance));

            // Bounds are inclusive and checked smallest first, so exactly 1610 m counts as within
            // one mile and each app lands in at most one bucket.
            if (distance <= ONE_MILE) {
                result.getAppsWithinOneMile().add(item);
            } else if (distance <= TEN_MILES) {
                result.getAppsWithinTenMiles().add(item);
            } else if (distance <= THIRTY_MILES) {
                result.getAppsWithinThirtyMiles().add(item);
            }
        }

        return result;
    }

    /**
     * Any exception, such as a missing location service, is printed and reported as disabled.
     */
    public static boolean isGpsProviderEnabled(Context context) {
        try {
            LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isNetworkProviderEnabled(Context context) {
        try {
            LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Takes the minimum over the district's organizations; an empty organization list returns
     * Double.MAX_VALUE, which falls outside every bucket.
     */
    private static double getDistrictDistance(Location currentLocation, PortalAppModel item) {
        double closestDistance = Double.MAX_VALUE;
        for (PortalAppModel organization : item.getOrganizations()) {
            double distance = calculateDistance(currentLocation.getLatitude(), organization.getLatitude(), currentLocation.getLongitude(), organization.getLongitude());

            if (closestDistance > distance) {
                closestDistance = distance;
            }
        }

        return closestDistance;
    }

    /**
     * Example: two points one degree of latitude apart on one meridian give latDistance of about
     * 0.01745 rad and c of about 0.01745. That is roughly 111,195 m, or about 69.1 miles, which
     * lies beyond every bucket.
     */
    private static double calculateDistance(double latitudeCurrent, double latitudeItem, double longitudeCurrent, double longitudeItem) {
        //Haversine Formula
        int RADIUS = 6371; // Radius of the earth
        double latDistance = Math.toRadians(latitudeItem - latitudeCurrent);
        double lonDistance = Math.toRadians(longitudeItem - longitudeCurrent);

        double a = sin(latDistance / 2) * sin(latDistance / 2) + cos(Math.toRadians(latitudeCurrent))
                * cos(Math.toRadians(latitudeItem)) * sin(lonDistance / 2) * sin(lonDistance / 2);
        double c = 2 * atan2(sqrt(a), sqrt(1 - a));
        double distance = RADIUS * c * 1000; // convert to meters

        // The square root of the square is the absolute value, and the Haversine result is already
        // non-negative.
        return Math.sqrt(pow(distance, 2));
    }

    /**
     * For example, 1609.34 m times this factor is about 1.0 mile.
     */
    private static double convertMetersToMiles(double meters) {
        return 0.000621371192 * meters;
    }

}

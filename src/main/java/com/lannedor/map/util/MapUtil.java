/*
 * Holds map helpers behind a lazily created singleton: marker sizing from screen size and
 * horizontal dpi, great-circle distance, location provider selection and registration, scaling of
 * marker bitmaps into map icons, a fixed default coordinate, and asynchronous loading of marker
 * images. loadMarkerImage ties the parts together. It fetches one image per URL key, hands each
 * bitmap to the marker renderer, then asks the IAddMapMarkers callback to place the points that
 * share that URL.
 */
package com.lannedor.map.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;

import com.lannedor.map.adapter.MarkerRender;
import com.lannedor.map.model.Point;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.HashMap;
import java.util.List;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MapUtil {
    /**
     * Created on the first getInstance call and kept for the process; the class holds no other
     * state.
     */
    private static MapUtil instance;

    private MapUtil() {

    }

    private int calculateMarkerSizeInDp(Context context) {
        return (int) Util.dp2pixel(context, 300);
    }

    public static MapUtil getInstance() {
        if (instance == null)
            instance = new MapUtil();
        return instance;
    }

    /**
     * Inverse of dpToPx; for example, xdpi 320 gives a factor of 2, so 90 px becomes 45 dp.
     */
    private int pxToDp(int px, DisplayMetrics displayMetrics) {
        return Math.round(px / (displayMetrics.xdpi / 160.0f));
    }

    /**
     * Large screens get 60 dp, normal screens 45 dp, and every other size class, including small
     * and xlarge, gets 30 dp. For example, a normal screen with xdpi 480 gives 45 * 3 = 135 px.
     */
    public int calculateMarkerSizeInPx(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int size;
        switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                size = dpToPx(60, metrics);
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                size = dpToPx(45, metrics);
                break;
            default:
                size = dpToPx(30, metrics);
                break;
        }
        return size;
    }

    // Haversine distance between two coordinates, in meters
    public double distance(double lat1, double lng1, double lat2, double lng2) {

        // Radius is in kilometres, hence the factor 1000 below. The haversine term is in [0, 1] and
        // the central angle in radians. For example, one degree of latitude gives 6371
        // * π/180 ≈ 111.19 km ≈ 111195 m.
        double earthRadius = 6371;
        double dLat = Math.toRadians((lat2 - lat1));
        double dLng = Math.toRadians((lng2 - lng1));

        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);

        double haversine = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
                * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));

        // atan2 of sqrt(h) and sqrt(1 - h) yields the central angle, from 0 for identical points
        // to π for antipodal ones, where h is 1 and the distance is about 20015 km.
        double centralAngle = 2 * Math.atan2(Math.sqrt(haversine), Math.sqrt(1 - haversine));
        double distance = earthRadius * centralAngle;

        // Squaring and then taking the root yields the absolute value of the distance in meters,
        // so the result is never negative.
        return Math.sqrt(Math.pow(distance * 1000, 2));
    }

    /**
     * Scales by the horizontal physical dpi over the 160 dpi baseline and rounds; for example, 45
     * dp at xdpi 320 gives 90 px.
     */
    public int dpToPx(int dp, DisplayMetrics displayMetrics) {
        return Math.round(dp * (displayMetrics.xdpi / 160.0f));
    }

    /**
     * Registers the listener with the first enabled provider, in the order network, GPS, passive,
     * and returns that provider's last known fix, which is null if it has none yet. Returns null
     * without registering when no provider is enabled. The listener stays registered until the
     * caller removes it, and the location permission must be granted or the platform throws
     * SecurityException.
     */
    @SuppressLint("MissingPermission")
    @Nullable
    public Location getCurrentLocation(Context context, LocationListener listener, long minimumMillisecondsToUpdate, float minimumMetersToUpdate) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        String provider;
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    minimumMillisecondsToUpdate,
                    minimumMetersToUpdate, listener);
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    minimumMillisecondsToUpdate,
                    minimumMetersToUpdate, listener);
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
            locationManager.requestLocationUpdates(
                    LocationManager.PASSIVE_PROVIDER,
                    minimumMillisecondsToUpdate,
                    minimumMetersToUpdate, listener);
            provider = LocationManager.PASSIVE_PROVIDER;
        } else {
            return null;
        }
        return locationManager.getLastKnownLocation(provider);
    }

    @SuppressLint("MissingPermission")
    @Nullable
    public LocationManager getLocationManager(Context context, LocationListener listener, long minimumMillisecondsToUpdate, float minimumMetersToUpdate) {

        if (context == null)
            return null;
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    minimumMillisecondsToUpdate,
                    minimumMetersToUpdate, listener);

        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    minimumMillisecondsToUpdate,
                    minimumMetersToUpdate, listener);
        } else if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
            locationManager.requestLocationUpdates(
                    LocationManager.PASSIVE_PROVIDER,
                    minimumMillisecondsToUpdate,
                    minimumMetersToUpdate, listener);
        }
        return locationManager;
    }

    public BitmapDescriptor getMapPointIcon(Bitmap bitmap,
                                            int dimenSize) {
        // Stretches the bitmap to a dimenSize square, so non-square images lose their aspect
        // ratio; filtering is off.
        Bitmap output = Bitmap.createScaledBitmap(bitmap, dimenSize, dimenSize, false);
        return BitmapDescriptorFactory.fromBitmap(output);
    }

    public LatLng getTehranLatLng() {
        return new LatLng(35.6892, 51.3890);
    }

    /**
     * One load runs per distinct URL key, so points sharing an icon trigger a single download.
     * Loads are asynchronous, and their callbacks arrive later in any order. On success, the
     * bitmap is registered with markerRender under the URL before the group is added, so the
     * renderer can find it. On failure, the group is still added without a bitmap, and a cancelled
     * load adds nothing.
     */
    public void loadMarkerImage(final Context context, final HashMap<String, List<Point>> groupPoints,
                                final MarkerRender markerRender, ImageLoader imageLoader,
                                DisplayImageOptions displayImageOptions, final IAddMapMarkers addMapMarkers) {
        calculateMarkerSizeInDp(context);
        for (final String markerUrl : groupPoints.keySet()) {
            // The 200 by 500 px target size guides how far each image is downscaled when decoded.
            imageLoader.loadImage(markerUrl, new ImageSize(200, 500), displayImageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    addMapMarkers.addMapMarkers(groupPoints.get(markerUrl));
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    markerRender.addMarker(markerUrl, bitmap);
                    addMapMarkers.addMapMarkers(groupPoints.get(markerUrl));
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }

}

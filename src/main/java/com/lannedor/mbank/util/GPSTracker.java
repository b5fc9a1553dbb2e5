package com.lannedor.mbank.util;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

public class GPSTracker extends Service implements LocationListener {

    public final Context context;
    public LocationManager locationManager;

    public Location lastLocation;
    public boolean gpsEnabled = false;
    public boolean networkEnabled = false;

    public double latitude;
    public double longitude;
    public LocationCallback listener;
    public String provider;


    public GPSTracker(Context context, LocationCallback onLocationReceived) {
        this.context = context;
        this.listener = onLocationReceived;
        this.updateLocation();
    }

    public GPSTracker(Context context) {
        this.context = context;
        this.updateLocation();
    }

    public void updateLocation() {
        try {
            locationManager = (LocationManager)context.getSystemService(LOCATION_SERVICE);
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if(networkEnabled)
                provider = LocationManager.NETWORK_PROVIDER;
            else if(gpsEnabled)
                provider = LocationManager.GPS_PROVIDER;
            if(!provider.isEmpty()){
                boolean permissionsMissing = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED);
                if(permissionsMissing) {
                    locationManager.requestLocationUpdates(provider, 60 * 1000L, 10, this);
                }
                if (locationManager != null) {
                    lastLocation = locationManager.getLastKnownLocation(provider);
                    notifyListener();
                }
            }
        }catch (Exception ignored){ }
    }

    public long getLocationTime(){
        if(lastLocation != null)
            return lastLocation.getTime();
        return 0;
    }

    public float getAccuracy(){
        if(lastLocation != null)
            return lastLocation.getAccuracy();
        return 0;
    }

    public double getLatitude() {
        if(lastLocation != null)
            latitude = lastLocation.getLatitude();
        return latitude;
    }

    public double getLongitude() {
        if(lastLocation != null)
            longitude = lastLocation.getLongitude();
        return longitude;
    }

    public void stopListening() {
        if(locationManager != null)
            locationManager.removeUpdates(this);
    }

    public void notifyListener() {
        if(lastLocation != null){
            latitude = lastLocation.getLatitude();
            longitude = lastLocation.getLongitude();
            if(listener != null){
                listener.onLocationReceived(latitude,longitude);
                this.stopListening();
            }
        }
    }

    @Override
    public void onLocationChanged(Location arg0) {

    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    public interface LocationCallback{
        public void onLocationReceived(double latitude,double longitude);
    }

}

package ralvorix.samangan.ir.doctoryabappvolley.Helpers;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

/**
 * The device's location through LocationManager. On construction it takes the last known location
 * of the network or GPS provider and keeps listening for updates, so later reads get newer values.
 * Without a location permission, or with both providers off, canGetLocation() is false and the
 * coordinates stay 0.0.
 */
public class GpsTracker implements LocationListener {

    private final Context mContext;

    // at most one update a minute, and only after moving 10 meters
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    /**
     * Null when the system returned no location service. canGetLocation then stays false.
     */
    private LocationManager locationManager;
    private Location location;
    private boolean canGetLocation = false;
    private double latitude;
    private double longitude;

    /**
     * All the work happens here. showSettingsAlert builds an AlertDialog, so the context has to be
     * an Activity for the dialog to show.
     */
    public GpsTracker(Context context) {
        this.mContext = context;
        getLocation();
    }

    private void getLocation() {
        try {
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return;
            }
            // No permission means no location, even where the platform would not throw.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                canGetLocation = false;
                return;
            }

            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!isGPSEnabled && !isNetworkEnabled) {
                // no provider on: the caller offers the location settings
                canGetLocation = false;
                return;
            }

            // The network provider answers first; GPS fills in when the network had nothing.
            if (isNetworkEnabled) {
                // This overload delivers updates on the calling thread's Looper, so it must run on
                // a thread that has one, such as the main thread. Otherwise it throws, and the
                // catch below leaves canGetLocation false.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (isGPSEnabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                // The GPS last-known value is read only when the network gave none, even if the
                // GPS fix is newer.
                if (location == null) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
            // True once a provider is on, even when no last-known fix exists yet. In that case the
            // coordinates stay 0.0 until onLocationChanged supplies one.
            canGetLocation = true;
        } catch (SecurityException e) {
            // permission missing or revoked
            canGetLocation = false;
            e.printStackTrace();
        } catch (Exception e) {
            // Any other failure, such as a provider the device lacks, also reports no location.
            canGetLocation = false;
            e.printStackTrace();
        }
    }

    // 0.0 until a location is known
    public double getLatitude() {
        // location may have been replaced by onLocationChanged since construction, so the value is
        // re-read on every call.
        if (location != null) {
            latitude = location.getLatitude();
        }
        return latitude;
    }

    // 0.0 until a location is known
    public double getLongitude() {
        if (location != null) {
            longitude = location.getLongitude();
        }
        return longitude;
    }

    public boolean canGetLocation() {
        return this.canGetLocation;
    }

    // Asks the user to turn the location on; the positive button opens the location settings.
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("تنظیمات موقعیت مکانی");
        alertDialog.setMessage("موقعیت یاب دستگاه خاموش است یا دسترسی به آن داده نشده. آیا می خواهید به تنظیمات بروید؟");
        alertDialog.setPositiveButton("تنظیمات", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(intent);
            }
        });
        alertDialog.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // keeps the newest fix for the getters
        this.location = location;
    }

    // Implemented for devices before API 30, where these are abstract.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}

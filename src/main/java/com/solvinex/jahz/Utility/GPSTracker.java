/*
 * Gives a single position for the device without registering for updates. The constructor calls
 * getLocation() once. It asks the GPS provider first, then the network one, and keeps the first
 * enabled provider's last known fix. The getters read that cached fix and return 0 when there is
 * none, so callers always get a number. Call getLocation() again to refresh it.
 */
package com.solvinex.jahz.Utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The last known location of the enabled GPS or network provider.
 */
public class GPSTracker {
    private final Context context;
    /**
     * Null until a provider gives a fix. A later getLocation() that finds nothing keeps the
     * previous fix.
     */
    private Location location;

    public GPSTracker(Context context) {
        this.context = context;
        getLocation();
    }

    public Location getLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // The order sets the priority: an enabled GPS provider with a fix wins, even when the
            // network fix is newer.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // A disabled provider is skipped without asking it, and one that is enabled but
                // has no fix also yields null, so the loop tries the next.
                Location last = locationManager.isProviderEnabled(provider) ? locationManager.getLastKnownLocation(provider) : null;
                if (last != null) {
                    location = last;
                    break;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return location;
    }

    public double getLatitude() {
        // With no fix the result is 0, which callers cannot tell apart from a real position at 0.
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    /**
     * Offers to open the system location settings. Cancel just closes the dialog, and the position
     * isn't read again afterwards.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle("Location is off");
        adb.setMessage("Location is not enabled. Do you want to go to the settings?");
        adb.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        adb.show();
    }
}

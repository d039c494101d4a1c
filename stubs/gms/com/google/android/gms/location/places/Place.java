/*
 * Stand-in for Google Play services, which these machines lack: only the members that the app calls.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    CharSequence getName();

    CharSequence getAddress();

    CharSequence getAttributions();

    LatLng getLatLng();
}

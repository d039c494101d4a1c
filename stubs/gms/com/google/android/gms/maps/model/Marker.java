/*
 * Stand-in for Google Play services, which these machines lack: only the members that the app calls.
 */
package com.google.android.gms.maps.model;

public class Marker {
    private final LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
        title = options.getTitle();
    }

    public void setIcon(BitmapDescriptor icon) {
    }

    /**
     * Shows nothing, unlike the real marker's info window.
     */
    public void showInfoWindow() {
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}

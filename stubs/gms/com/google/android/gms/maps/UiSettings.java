/*
 * Stand-in for Google Play services, which these machines lack: only the members that the app calls.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    public void setZoomGesturesEnabled(boolean enabled) {
    }
}

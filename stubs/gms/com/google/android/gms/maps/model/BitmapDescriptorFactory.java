/*
 * Stand-in for Google Play services, which these machines lack: only the members that the app calls.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    /**
     * Ignores resourceId, whereas the real factory's descriptor shows that image.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}

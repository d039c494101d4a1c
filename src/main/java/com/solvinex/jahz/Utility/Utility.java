/*
 * Static helpers over the app's private "jahz" preferences and connectivity. Every call looks up
 * the same file, so values written by one screen are read by the others. Writes use apply(), so
 * they are visible to later reads in the process at once and are saved to disk in the background.
 */
package com.solvinex.jahz.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads and writes the app's "jahz" preferences.
 */
public class Utility {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("jahz", Context.MODE_PRIVATE);
    }

    public static void setStringSharedPreference(Context context, String name, String value) {
        preferences(context).edit().putString(name, value).apply();
    }

    public static String getStringSharedPreferences(Context context, String name) {
        // A missing key reads as an empty string, never null, so callers can call equals on the
        // result directly.
        return preferences(context).getString(name, "");
    }

    public static void setDoubleSharedPreference(Context context, String name, double value) {
        // Preferences have no double type, so the exact 64-bit pattern is stored as a long. This
        // round-trips without rounding: 24.70 reads back as exactly 24.70.
        preferences(context).edit().putLong(name, Double.doubleToLongBits(value)).apply();
    }

    public static double getDoubleSharedPreferences(Context context, String name) {
        // The default is the bit pattern of 0.0, so a key that was never written reads as 0.0.
        return Double.longBitsToDouble(preferences(context).getLong(name, Double.doubleToLongBits(0)));
    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // False when there is no active network at all, not only when the active one is
        // disconnected.
        return info != null && info.isConnected();
    }
}

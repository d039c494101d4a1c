/*
 * Runs for each incoming cloud message. It first records the message text as the ride's status. It
 * then copies the optional driver extras into preferences and rebroadcasts the status, so screens
 * that listen for it can react.
 */
package com.solvinex.jahz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvinex.jahz.Constant.Constants;
import com.solvinex.jahz.Utility.Utility;

/**
 * Receives the app's cloud messages. It stores the ride status and the driver that a message
 * carries, then hands the status to the open screen as "some_msg".
 */
public class GcmMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        // The status is stored before the broadcast goes out, so a listener that reads
        // REQUEST_STATUS sees the new value.
        Utility.setStringSharedPreference(context, Constants.REQUEST_STATUS, message);
        // Driver extras are optional. When a message lacks them, the driver_id and driver_data
        // stored earlier stay in place rather than being cleared.
        if (intent.getStringExtra("driver_id") != null) {
            Utility.setStringSharedPreference(context, "driver_id", intent.getStringExtra("driver_id"));
        }
        if (intent.getStringExtra("driver_data") != null) {
            Utility.setStringSharedPreference(context, "driver_data", intent.getStringExtra("driver_data"));
        }
        // The rebroadcast uses the generic MAIN action with the status under "some_msg". Any
        // receiver filtering on that action gets it.
        Intent status = new Intent(Intent.ACTION_MAIN);
        status.putExtra("some_msg", message);
        context.sendBroadcast(status);
    }
}

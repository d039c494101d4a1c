/*
 * The home screen. Both buttons share one handler. It records the device's current position as the
 * pickup point and the booking type, and for "Now" also records the current time. It then opens
 * the car choice screen, which reads these preferences to decide the next step.
 */
package com.solvinex.jahz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.solvinex.jahz.Constant.Constants;
import com.solvinex.jahz.CustomViews.CustomButton;
import com.solvinex.jahz.CustomViews.CustomTextView;
import com.solvinex.jahz.Utility.GPSTracker;
import com.solvinex.jahz.Utility.Utility;

import java.util.Date;

/**
 * Home screen. A booking starts here, now or later, from the current location.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_actionbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((CustomTextView) findViewById(R.id.headet_text)).setText("BOOK YOUR JAHZ");
        ((CustomButton) findViewById(R.id.now)).setOnClickListener(this);
        ((CustomButton) findViewById(R.id.later)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A new tracker is made on each click, so the position is the last known one at that
        // moment. With no fix it stores 0, 0.
        GPSTracker gps = new GPSTracker(context);
        Utility.setDoubleSharedPreference(context, Constants.LATITUDE, gps.getLatitude());
        Utility.setDoubleSharedPreference(context, Constants.LONGITUDE, gps.getLongitude());
        // Only R.id.now takes this branch. Any other view with this listener, here R.id.later,
        // counts as a later booking.
        if (v.getId() == R.id.now) {
            Utility.setStringSharedPreference(context, Constants.BOOK_TYPE, "Now");
            // Uses the same format as a picked time, so later screens read BOOK_TIME the same way
            // for both types.
            Utility.setStringSharedPreference(context, Constants.BOOK_TIME, TimeOptionActivity.bookTime(new Date()));
        } else {
            // BOOK_TIME is left unchanged here. The pickup time screen overwrites it when the user
            // confirms a time.
            Utility.setStringSharedPreference(context, Constants.BOOK_TYPE, "Later");
        }
        startActivity(new Intent(context, ChooseCarActivity.class));
    }
}

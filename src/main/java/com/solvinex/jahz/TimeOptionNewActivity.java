/*
 * Version of the pickup time screen opened from the request screen. Both buttons write BOOK_TYPE
 * and BOOK_TIME and then finish, so control returns to the screen below instead of opening a new
 * request screen. It inherits the base's toolbar, pickers, time format and animations, and
 * replaces only the button wiring.
 */
package com.solvinex.jahz;

import android.view.View;

import com.solvinex.jahz.Constant.Constants;
import com.solvinex.jahz.CustomViews.CustomButton;
import com.solvinex.jahz.Utility.Utility;

import java.util.Date;

/**
 * Time row of the request screen: now, or a picked time for later. It returns to the request
 * screen, which shows the choice on resume.
 */
public class TimeOptionNewActivity extends TimeOptionActivity {
    @Override
    public void init() {
        ((CustomButton) findViewById(R.id.now)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.setStringSharedPreference(context, Constants.BOOK_TYPE, "Now");
                // Takes the time at the moment of the tap, in the same pattern as a picked time.
                Utility.setStringSharedPreference(context, Constants.BOOK_TIME, bookTime(new Date()));
                finish();
            }
        });
        ((CustomButton) findViewById(R.id.done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.setStringSharedPreference(context, Constants.BOOK_TYPE, "Later");
                // Type and time are both written, so switching from "Now" to a picked time leaves
                // no stale type behind.
                Utility.setStringSharedPreference(context, Constants.BOOK_TIME, pickedTime());
                finish();
            }
        });
    }
}

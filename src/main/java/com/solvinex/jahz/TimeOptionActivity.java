/*
 * Pickup time screen, built from a date picker and a time picker. onCreate sets up the toolbar and
 * then calls init(), which subclasses override to rewire the buttons. pickedTime() reads both
 * pickers and formats the result with bookTime(), which also formats "now" elsewhere, so all
 * stored times share one pattern. Entering and leaving use matching slide animations.
 */
package com.solvinex.jahz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.solvinex.jahz.Constant.Constants;
import com.solvinex.jahz.CustomViews.CustomButton;
import com.solvinex.jahz.CustomViews.CustomTextView;
import com.solvinex.jahz.Utility.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Pickup time of a "Later" booking. Done stores BOOK_TIME and opens the request screen, which then
 * sends the request as a later one.
 */
public class TimeOptionActivity extends AppCompatActivity {
    Context context;
    Toolbar mToolbar;
    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_option);
        // Called right after setContentView so the left-slide entry animation replaces the
        // default.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        context = this;
        setupToolbar();
        // init() is called late in onCreate on purpose. Views and toolbar exist by then, and an
        // overriding init() in a subclass runs instead of this one.
        init();
    }

    public void init() {
        ((CustomButton) findViewById(R.id.now)).setVisibility(View.GONE);
        ((CustomButton) findViewById(R.id.done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time is stored before the next screen starts, so it reads the picked value.
                Utility.setStringSharedPreference(context, Constants.BOOK_TIME, pickedTime());
                Intent intent = new Intent(context, SendJahzRequestActivity.class);
                intent.putExtra("rqsttype1", "later");
                startActivity(intent);
            }
        });
    }

    /**
     * BOOK_TIME's form: yyyy-MM-dd HH:mm:ss.
     */
    public static String bookTime(Date date) {
        // Locale.US keeps the digits ASCII whatever the device language. HH is a 0 to 23 hour, so
        // 9 PM becomes "21".
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    public String pickedTime() {
        DatePicker date = (DatePicker) findViewById(R.id.date_picker);
        TimePicker time = (TimePicker) findViewById(R.id.time_picker);
        Calendar calendar = Calendar.getInstance();
        // DatePicker months are 0-based like Calendar's, so they pass through unchanged. Seconds
        // are fixed at 0, and the milliseconds left from getInstance are dropped by the format.
        // For example, hour 9 and minute 5 give a time part of "09:05:00".
        calendar.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getCurrentHour(), time.getCurrentMinute(), 0);
        return bookTime(calendar.getTime());
    }

    @Override
    public void onBackPressed() {
        // The transition is overridden after super so the right-slide exit animation applies to
        // this finish.
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    public void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_choose_jahz_back);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        ((CustomTextView) findViewById(R.id.headet_text)).setText("PICK UP TIME");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow is routed through onBackPressed so it closes the screen with
            // the same exit animation as the Back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}

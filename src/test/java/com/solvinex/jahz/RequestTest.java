/*
 * Drives the booking screens under Robolectric: the time pickers, the payment choice, the
 * destination picker with its note, and the send button. Each test checks what lands in shared
 * preferences, which screen opens next and which fields reach the test server. Every test starts
 * from the preferences that booking() writes and changes only what it is about. Screens pass data
 * to each other through shared preferences, so a screen that is already open sees a change only
 * after pause().resume(), which the tests use to imitate returning to it.
 */
package com.solvinex.jahz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.solvinex.jahz.Constant.Constants;
import com.solvinex.jahz.Utility.Utility;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class RequestTest extends AppTest {
    /**
     * Runs before each test and writes a complete Now booking with a user, a pickup point and a
     * car. BOOK_TIME is filled here so that the time check passes, and tests that need it empty
     * clear it themselves.
     */
    @Before
    public void booking() {
        Utility.setStringSharedPreference(app, Constants.USER_ID, "1001");
        Utility.setDoubleSharedPreference(app, Constants.LATITUDE, PICKUP_LAT);
        Utility.setDoubleSharedPreference(app, Constants.LONGITUDE, PICKUP_LNG);
        Utility.setStringSharedPreference(app, Constants.BOOK_TYPE, "Now");
        Utility.setStringSharedPreference(app, Constants.BOOK_TIME, "2026-12-16 10:00:00");
        Utility.setStringSharedPreference(app, Constants.CAR_TYPE, "3");
    }

    /**
     * Sets the date, then the hour and minute, and only then clicks done, so the screen reads all
     * three pickers together. month is zero-based as in DatePicker, so 0 is the first month. The
     * screen passed in must have date_picker, time_picker and done in its layout, or the casts and
     * calls below fail.
     */
    static void pick(Activity screen, int year, int month, int day, int hour, int minute) {
        ((DatePicker) screen.findViewById(R.id.date_picker)).updateDate(year, month, day);
        ((TimePicker) screen.findViewById(R.id.time_picker)).setCurrentHour(hour);
        ((TimePicker) screen.findViewById(R.id.time_picker)).setCurrentMinute(minute);
        screen.findViewById(R.id.done).performClick();
    }

    @Test
    public void timeScreensStoreTheTimeAndTheRequestScreenShowsIt() {
        pick(open(TimeOptionActivity.class), 2027, 0, 5, 9, 30);
        // Picker month 0, day 5 and 9:30 must come back as month 01, day 05 and seconds 00. This
        // shows the screen adds one to the month and pads each field to two digits.
        assertEquals("2027-01-05 09:30:00", Utility.getStringSharedPreferences(app, Constants.BOOK_TIME));
        // TimeOptionActivity is expected to go straight on to the request screen and to pass
        // rqsttype1 along.
        Intent next = nextStarted();
        assertEquals(SendJahzRequestActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getStringExtra("rqsttype1"));

        // Built by hand rather than with open, so the controller stays at hand for the
        // pause().resume() calls below.
        ActivityController<SendJahzRequestActivity> request = Robolectric.buildActivity(SendJahzRequestActivity.class).setup();
        request.get().findViewById(R.id.time_layout).performClick();
        assertEquals(TimeOptionNewActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Opened on its own rather than from the intent just checked, so the test relies on this
        // screen needing no extras.
        TimeOptionNewActivity later = open(TimeOptionNewActivity.class);
        pick(later, 2027, 1, 2, 18, 5);
        // Picking a time here finishes the screen and switches BOOK_TYPE to Later, as well as
        // storing the time.
        assertTrue(later.isFinishing());
        assertEquals("Later", Utility.getStringSharedPreferences(app, Constants.BOOK_TYPE));
        assertEquals("2027-02-02 18:05:00", Utility.getStringSharedPreferences(app, Constants.BOOK_TIME));
        // The request screen is expected to reread BOOK_TYPE on resume, and this cycle imitates
        // coming back to it.
        request.pause().resume();
        assertEquals("Later", text(request.get(), R.id.now_time));

        TimeOptionNewActivity now = open(TimeOptionNewActivity.class);
        now.findViewById(R.id.now).performClick();
        assertTrue(now.isFinishing());
        assertEquals("Now", Utility.getStringSharedPreferences(app, Constants.BOOK_TYPE));
        // Only requires that the picked later time is gone, not any exact new value.
        assertFalse(Utility.getStringSharedPreferences(app, Constants.BOOK_TIME).startsWith("2027-02-02"));
        request.pause().resume();
        assertEquals("Now", text(request.get(), R.id.now_time));
    }

    @Test
    public void thePaymentRowOpensThePayOptionsAndShowsTheChoice() {
        ActivityController<SendJahzRequestActivity> request = Robolectric.buildActivity(SendJahzRequestActivity.class).setup();
        // Cash is the expected label while PAYMENT_TYPE has not been chosen.
        assertEquals("Cash", text(request.get(), R.id.request_pay));
        request.get().findViewById(R.id.payment_method_layout).performClick();
        // Opened with the intent the request screen started, so the pay screen gets whatever
        // extras that intent carries.
        PayOptionActivity pay = open(PayOptionActivity.class, nextStarted());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.cash_check).getVisibility());

        // Choosing a row writes PAYMENT_TYPE at once and swaps which check mark is visible.
        pay.findViewById(R.id.online_layout).performClick();
        assertEquals("Online", Utility.getStringSharedPreferences(app, Constants.PAYMENT_TYPE));
        assertEquals(View.GONE, pay.findViewById(R.id.cash_check).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.online_check).getVisibility());
        // save_card answers with a confirmation dialog, which is read back through dialogText.
        pay.findViewById(R.id.save_card).performClick();
        assertEquals("Your card saved successfully", dialogText());
        // The request screen learns of the Online choice only through the stored PAYMENT_TYPE.
        request.pause().resume();
        assertEquals("Online", text(request.get(), R.id.request_pay));

        // case_layout is the cash row, and clicking it brings back the first state.
        pay.findViewById(R.id.case_layout).performClick();
        assertEquals("Cash", Utility.getStringSharedPreferences(app, Constants.PAYMENT_TYPE));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.cash_check).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.online_check).getVisibility());
    }

    @Test
    public void jahzSendsThePickedRequestAndOpensWait() throws Exception {
        SendJahzRequestActivity request = open(SendJahzRequestActivity.class);
        // The destination row is expected to launch the place picker by its action, the intent
        // that the stub PlacePicker.IntentBuilder builds.
        request.findViewById(R.id.destination_layout).performClick();
        Intent picker = nextStarted();
        assertEquals(PlacePicker.ACTION_PICK_PLACE, picker.getAction());
        // Carries the extras that the stub PlacePicker.getPlace reads. The address is empty, so
        // the destination field is expected to show the name instead.
        Intent picked = new Intent().putExtra(PlacePicker.EXTRA_NAME, "Kingdom Centre")
                .putExtra(PlacePicker.EXTRA_ADDRESS, "").putExtra(PlacePicker.EXTRA_LATITUDE, 24.711)
                .putExtra(PlacePicker.EXTRA_LONGITUDE, 46.674);
        // Delivers the result to onActivityResult as if the picker had returned RESULT_OK.
        shadowOf(request).receiveResult(picker, Activity.RESULT_OK, picked);
        assertEquals("Kingdom Centre", text(request, R.id.destination_address));

        // Calls the click handler directly, and the null view works only as long as addnote never
        // touches its argument.
        request.addnote(null);
        // The note dialog's custom view must be the EditText itself, or the cast below fails.
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(note).getView()).setText("Gate 2");
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted, so the note is stored before the send below.
        shadowOf(Looper.getMainLooper()).idle();

        request.findViewById(R.id.jahz).performClick();
        // A Now booking ends on the wait screen.
        assertEquals(WaitActivity.class.getName(), awaitScreen());
        // The expected id 1 is also the key used for server.requests below.
        assertEquals("1", Utility.getStringSharedPreferences(app, "request_id"));
        Map<String, String> sent = server.requests.get("1").sent;
        assertEquals("1001", sent.get("client_ID"));
        // The origin is LATITUDE and LONGITUDE joined with a comma, and the destination comes from
        // the picked extras. The time and car come from the preferences written in booking().
        assertEquals(PICKUP_LAT + "," + PICKUP_LNG, sent.get("client_origin_latitude_longitude"));
        assertEquals("24.711,46.674", sent.get("client_destination_latitude_longitude"));
        assertEquals("2026-12-16 10:00:00", sent.get("client_pickup_date_time"));
        assertEquals("3", sent.get("client_car_type"));
        assertEquals("Gate 2", sent.get("client_note_to_driver"));
        // A Now booking sends no request_type field at all.
        assertFalse(sent.containsKey("request_type"));
    }

    @Test
    public void aLaterBookingIsSentAsLaterAndGoesHome() throws Exception {
        // Later in BOOK_TYPE, together with the rqsttype1 extra below, makes this a booking for
        // later.
        Utility.setStringSharedPreference(app, Constants.BOOK_TYPE, "Later");
        SendJahzRequestActivity request = open(SendJahzRequestActivity.class,
                new Intent(app, SendJahzRequestActivity.class).putExtra("rqsttype1", "later"));
        ((CheckBox) request.findViewById(R.id.check_direct)).setChecked(true);
        // check_direct was ticked first, so the send goes ahead with no destination picked and the
        // destination goes out as 0.0,0.0.
        request.findViewById(R.id.jahz).performClick();
        // A later booking returns home instead of opening the wait screen.
        assertEquals(MainActivity.class.getName(), awaitScreen());
        assertEquals("later", server.requests.get("1").sent.get("request_type"));
        assertEquals("0.0,0.0", server.requests.get("1").sent.get("client_destination_latitude_longitude"));
    }

    @Test
    public void aMissingDestinationTimeOrCarShowsItsMessageAndSendsNothing() {
        // Both values are cleared so that the checks can be met one at a time.
        Utility.setStringSharedPreference(app, Constants.BOOK_TIME, "");
        Utility.setStringSharedPreference(app, Constants.CAR_TYPE, "");
        SendJahzRequestActivity request = open(SendJahzRequestActivity.class);
        request.findViewById(R.id.jahz).performClick();
        // The checks run in order: destination, then time, then car. Each click shows only the
        // first one that fails.
        assertEquals("Please select destination address", dialogText());
        ((CheckBox) request.findViewById(R.id.check_direct)).setChecked(true);
        // With check_direct ticked the destination check passes, so the time message shows next.
        request.findViewById(R.id.jahz).performClick();
        assertEquals("Please select pick up time", dialogText());
        // Setting the time between clicks works only because the screen reads BOOK_TIME at click
        // time.
        Utility.setStringSharedPreference(app, Constants.BOOK_TIME, "2026-12-16 10:00:00");
        request.findViewById(R.id.jahz).performClick();
        assertEquals("Please choose jahz!", dialogText());
        // Posted work runs first, so an empty server.requests means nothing was sent at all.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void withLocationOffTheSettingsAlertShows() {
        // With both the GPS and network providers off, the screen counts location as off.
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        SendJahzRequestActivity request = open(SendJahzRequestActivity.class);
        ((CheckBox) request.findViewById(R.id.check_direct)).setChecked(true);
        request.findViewById(R.id.jahz).performClick();
        // The send stops at the settings alert, which is found by its title.
        assertEquals("Location is off", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.requests.isEmpty());
    }
}

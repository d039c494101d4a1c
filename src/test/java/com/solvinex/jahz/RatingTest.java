/*
 * Rating screen tests. Each starts from a ride created on the server as another client would, with
 * preferences seeded as if that ride had ended. Results are checked on both the screen and the
 * server's records.
 */
package com.solvinex.jahz;

import static org.junit.Assert.assertEquals;

import android.widget.RatingBar;

import com.solvinex.jahz.Constant.Constants;
import com.solvinex.jahz.Utility.Utility;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RatingTest extends AppTest {
    String requestId, driverId;
    RattingActivity rating;

    @Before
    public void endedRide() throws Exception {
        // The ride is created straight on the server, so it gets a request id and an assigned
        // driver without going through the booking screens.
        requestId = post("sendRequest", "client_ID=1001&client_origin_latitude_longitude=24.7,46.65"
                + "&client_pickup_date_time=2026-12-16+10:00:00&client_car_type=3").getString("request_id");
        driverId = server.driverOf(requestId);
        Utility.setStringSharedPreference(app, "request_id", requestId);
        Utility.setStringSharedPreference(app, "driver_id", driverId);
        // This status marks the ride as ended, the state in which the rating screen is expected to
        // open.
        Utility.setStringSharedPreference(app, Constants.REQUEST_STATUS, "end_request");
        rating = open(RattingActivity.class);
    }

    @Test
    public void noStarsAsksForARating() {
        rating.findViewById(R.id.submit_ratting).performClick();
        // With zero stars the screen only asks for a rating.
        assertEquals("Please give rating first!", dialogText());
    }

    @Test
    public void fourStarsAreStoredAndThankYouGoesHome() throws Exception {
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
        rating.findViewById(R.id.submit_ratting).performClick();
        await(() -> "Thank you for give rating!".equals(dialogText()));
        // With no review text entered, the server records this fixed message for the ride.
        assertEquals(Arrays.asList("User gave no review"), server.requests.get(requestId).ratingMessages);
        // Reads the driver's rate back from the server's own record, not from the app.
        assertEquals(4.0, new JSONObject(server.driverData(driverId)).getDouble("rate"), 0);

        // Tapping yes on the thank-you dialog clears the stored status and sends the user home.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals("", Utility.getStringSharedPreferences(app, Constants.REQUEST_STATUS));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aRatingTheServerRefusesAsksToTryAgain() throws Exception {
        // Replaces the stored driver with one the server does not accept for this rating, which it
        // refuses.
        Utility.setStringSharedPreference(app, "driver_id", "9");
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(3);
        rating.findViewById(R.id.submit_ratting).performClick();
        await(() -> "Please try again!".equals(dialogText()));
    }
}

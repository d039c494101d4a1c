/*
 * Follows a request after it is sent: the wait screen's countdown, the booked and I-am-here
 * screens that poll the driver, and the screen changes that ride-status cloud messages cause.
 * requestARide() posts the request straight to the test server and stores its id under request_id,
 * so no test goes through the booking screens. The polling tests count the queued copies of a
 * screen's poll runnable. They show that each screen keeps one poll queued, drops it while paused
 * and ignores status messages once destroyed.
 */
package com.solvinex.jahz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.solvinex.jahz.Constant.Constants;
import com.solvinex.jahz.Utility.Utility;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class RideTest extends AppTest {
    /**
     * Set before each test. driverId is the driver that the test server gave this request, and it
     * is sent along with cloud messages.
     */
    String requestId, driverId;

    @Before
    public void requestARide() throws Exception {
        // The pickup marker on the booked map is expected at these coordinates.
        Utility.setDoubleSharedPreference(app, Constants.LATITUDE, PICKUP_LAT);
        Utility.setDoubleSharedPreference(app, Constants.LONGITUDE, PICKUP_LNG);
        // Posted straight to the test server, so the server holds a request with a driver before
        // any screen opens.
        requestId = post("sendRequest", "client_ID=1001&client_origin_latitude_longitude=" + PICKUP_LAT + "," + PICKUP_LNG
                + "&client_pickup_date_time=2026-12-16+10:00:00&client_car_type=3").getString("request_id");
        driverId = server.driverOf(requestId);
        // Stored under the same request_id key that the request screen writes after a send.
        Utility.setStringSharedPreference(app, "request_id", requestId);
    }

    @Test
    public void waitCountsDownAndAnAcceptedRequestOpensBooked() throws Exception {
        WaitActivity wait = open(WaitActivity.class);
        // Advances ten seconds of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        int left = Integer.parseInt(text(wait, R.id.time).replace(" sec", ""));
        // A countdown that began near 120 seconds leaves about 110 after 10. The open bounds of
        // 105 and 115 allow a few seconds either way.
        assertTrue(left > 105 && left < 115);
        // The progress bar is expected to hold the same number of seconds left.
        assertEquals(left, ((ProgressBar) wait.findViewById(R.id.progressBar)).getProgress());

        // An accept_request message both opens the booked screen and is stored as REQUEST_STATUS.
        cloudMessage("accept_request", driverId);
        assertEquals(BookedActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("accept_request", Utility.getStringSharedPreferences(app, Constants.REQUEST_STATUS));
        BookedActivity booked = open(BookedActivity.class);
        assertEquals("Omar Saleh", text(booked, R.id.name));
        assertEquals(4, ((RatingBar) booked.findViewById(R.id.ratting)).getRating(), 0);
    }

    @Test
    public void changeCarCancelsTheRequestAndGoesHome() throws Exception {
        // Calls the handler directly with a null view, then confirms the dialog it shows.
        open(WaitActivity.class).changecar(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), awaitScreen());
        // The server state proves the cancel was actually sent, not only that the screen changed.
        assertEquals("cancelled", server.requests.get(requestId).state);
    }

    @Test
    public void noDriverInTwoMinutesGoesHome() {
        open(WaitActivity.class);
        // 121 seconds passes the two-minute wait by one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals("No driver available , please try again after some time!", dialogText());
        // The no-driver dialog is a custom one, and its yes button leads home.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void bookedTracksTheDriverAndCallsThem() throws Exception {
        // The request is accepted first, so the booked screen has a driver to track.
        cloudMessage("accept_request", driverId);
        BookedActivity booked = open(BookedActivity.class);
        // Here this is the stub GoogleMap, which keeps its markers and camera position so they can
        // be read back.
        final GoogleMap map = booked.googleMap;
        // The map and the arrival text fill in after the screen opens, so the test waits until
        // both markers and the text are there.
        await(() -> map.getMarkers().size() == 2 && text(booked, R.id.tt2).startsWith("Will"));
        assertEquals("Will reach you in 8 mins", text(booked, R.id.tt2));
        List<Marker> markers = map.getMarkers();
        // The driver marker is expected first and the pickup marker second, in the order they were
        // added.
        assertEquals("Driver here", markers.get(0).getTitle());
        assertEquals(24.72, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals("Pickup Location", markers.get(1).getTitle());
        assertEquals(PICKUP_LNG, markers.get(1).getPosition().longitude, 1e-9);
        assertEquals(46.68, map.getCameraPosition().target.longitude, 1e-9);

        // sign_in on this screen places the call, so the intent must carry ACTION_CALL and a tel:
        // number.
        booked.findViewById(R.id.sign_in).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+966500000007", call.getDataString());
    }

    @Test
    public void aDestroyedWaitNeitherTimesOutNorOpensBooked() throws Exception {
        // Runs the whole lifecycle down to destroy before any time passes or any message arrives.
        Robolectric.buildActivity(WaitActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        cloudMessage("accept_request", driverId);
        // Neither a timeout dialog nor a screen start may follow, so destroy must stop both the
        // countdown and the status handling.
        assertNull(dialogText());
        assertNull(nextStarted());
    }

    /** The screen polls the driver once at a time, not while paused, and lets status messages go once destroyed. */
    void pollsOnlyWhileShown(ActivityController<?> screen, Runnable poll) throws Exception {
        awaitOnePoll(poll);
        screen.pause();
        // Pausing must take the queued poll off the looper.
        assertEquals(0, pending(poll));
        screen.resume();
        awaitOnePoll(poll);
        screen.pause().stop().destroy();
        // On a live screen end_request opens the rating screen, so after destroy nothing may
        // start.
        cloudMessage("end_request", null);
        assertNull(nextStarted());
    }

    /**
     * Waits until a poll is queued, then allows 300 ms of real time. Exactly one queued copy then
     * means each poll replaces itself rather than adding another.
     */
    void awaitOnePoll(Runnable poll) throws InterruptedException {
        await(() -> pending(poll) > 0);
        Thread.sleep(300);
        assertEquals(1, pending(poll));
    }

    @Test
    public void bookedPollsOnlyWhileShown() throws Exception {
        cloudMessage("accept_request", driverId);
        // Built by hand so the test holds the controller for pause, resume and destroy.
        ActivityController<BookedActivity> screen = Robolectric.buildActivity(BookedActivity.class).setup();
        final GoogleMap map = screen.get().googleMap;
        // Waiting for both markers makes sure the first poll has been handled before any counting
        // starts.
        await(() -> map.getMarkers().size() == 2);
        // refreshTask and refreshRunnable are the screens' own poll runnables, read straight from
        // their fields.
        pollsOnlyWhileShown(screen, screen.get().refreshTask);
    }

    @Test
    public void iAmHerePollsOnlyWhileShown() throws Exception {
        cloudMessage("arrived_request", driverId);
        ActivityController<IAmHereActivity> screen = Robolectric.buildActivity(IAmHereActivity.class).setup();
        pollsOnlyWhileShown(screen, screen.get().refreshRunnable);
    }

    @Test
    public void iAmHereKeepsPollingWhenTheDriverHasNoCoordinatesYet() throws Exception {
        cloudMessage("arrived_request", driverId);
        // Makes every reply carry empty coordinates, which must not stop polling: one copy must
        // stay queued.
        serveOnly("{\"error\":false,\"driver\":{\"latitude\":\"\",\"longitude\":\"\"}}");
        IAmHereActivity here = open(IAmHereActivity.class);
        await(() -> pending(here.refreshRunnable) == 1);
    }

    @Test
    public void bookedCancelCancelsOnTheServer() throws Exception {
        cloudMessage("accept_request", driverId);
        open(BookedActivity.class).findViewById(R.id.register).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), awaitScreen());
        assertEquals("cancelled", server.requests.get(requestId).state);
    }

    @Test
    public void rideStatusMessagesMoveBookedOn() throws Exception {
        cloudMessage("accept_request", driverId);
        open(BookedActivity.class);
        // Pairs each status with the screen it should open. The status is the assert message, so a
        // failure names it.
        String[][] moves = {{"arrived_request", "IAmHereActivity"}, {"start_request", "IAmHereActivity"},
                {"end_request", "RattingActivity"}, {"cancel_request", "MainActivity"}};
        for (String[] move : moves) {
            cloudMessage(move[0], null);
            assertEquals(move[0], "com.solvinex.jahz." + move[1], nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void iAmHereShowsTheRideAndFollowsItsStatus() throws Exception {
        cloudMessage("arrived_request", driverId);
        IAmHereActivity here = open(IAmHereActivity.class);
        assertEquals("Omar Saleh", text(here, R.id.name));
        assertEquals("ABC 1234", text(here, R.id.car_number));
        assertEquals("Jahz is HERE!", text(here, R.id.tt1));

        // The message appears only after the server answers, so the test waits for it rather than
        // asserting at once.
        here.findViewById(R.id.register).performClick();
        await(() -> "Your Jahz is on the way.".equals(dialogText()));

        // start_request changes the heading in place, and no new screen is expected.
        cloudMessage("start_request", null);
        assertEquals("Your Ride Started", text(here, R.id.tt1));
        cloudMessage("end_request", null);
        assertEquals(RattingActivity.class.getName(), nextStarted().getComponent().getClassName());
        cloudMessage("cancel_request", null);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}

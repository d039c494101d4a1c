/*
 * Base for the screen tests. Before each test it starts the API server on port 80, grants the
 * permissions and sets a GPS fix, and afterwards it stops whichever server is running. The helpers
 * drive the main looper: await() runs it until a condition holds, and awaitNext() until a screen
 * is started. Because replies arrive on background threads, tests wait through these helpers
 * rather than asserting right after a click.
 */
package com.solvinex.jahz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.widget.TextView;

import apistub.ApiServer;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the API server stand-in on port 80 (api.example points here through the hosts file) and
 * gives the app the permissions and a location, as a device would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The GPS fix given to every test. HomeTest expects exactly these values in LATITUDE and
     * LONGITUDE.
     */
    static final double PICKUP_LAT = 24.70, PICKUP_LNG = 46.65;
    protected ApiServer server;
    private HttpServer oneReplyServer;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 80 matches the port-less address in Constants, so the app's real requests reach
        // this server.
        server = new ApiServer(80, "stubs/server/data.txt");
        server.start();
        // Granting location first lets GPSTracker's lookup succeed instead of falling into its
        // SecurityException path.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CALL_PHONE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider must be enabled as well, since GPSTracker skips disabled providers without
        // reading their fix.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(PICKUP_LAT);
        here.setLongitude(PICKUP_LNG);
        here.setAccuracy(5);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void stopServer() {
        // Only the server that is running gets a real stop. serveOnly already stopped the main
        // one.
        server.stop();
        if (oneReplyServer != null) {
            oneReplyServer.stop(0);
        }
    }

    /** In place of the API server stand-in, a server that gives every request this reply. */
    void serveOnly(String reply) throws IOException {
        // The main server is stopped first so port 80 is free for the new one to bind.
        server.stop();
        oneReplyServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        // The "/" context matches every path, so each API call gets the same body with status 200.
        oneReplyServer.createContext("/", exchange -> {
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        oneReplyServer.start();
    }

    /** How many times the task waits in the main looper's queue. */
    static int pending(Runnable task) {
        // Walks the queue's private message list by reflection, holding the queue's lock so the
        // main thread cannot change the list mid-walk. A count above 1 means the same runnable was
        // posted more than once.
        MessageQueue queue = Looper.getMainLooper().getQueue();
        int count = 0;
        synchronized (queue) {
            for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
                // Matches by identity, so only this exact Runnable object is counted, not an equal
                // or new one.
                count += m.getCallback() == task ? 1 : 0;
            }
        }
        return count;
    }

    /** Runs the main looper until the condition holds, for about 15 s at most (Robolectric's clock is not the wall's). */
    void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before any idling, so a test whose condition already holds does
        // not run the looper at all.
        boolean held = condition.getAsBoolean();
        // The limit is 1500 rounds of a 10 ms sleep, about 15 s of real time. Each round also runs
        // whatever reached the main queue from background threads.
        for (int i = 0; i < 1500 && !held; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            held = condition.getAsBoolean();
        }
        assertTrue("timed out", held);
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume, so its views and listeners
        // exist when the call returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    Intent nextStarted() {
        // Each call removes the intent it returns from Robolectric's record, so repeated calls
        // walk through started screens in order.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The next started screen's intent, once the looper has run until one is started. */
    Intent awaitNext() throws InterruptedException {
        final Intent[] next = new Intent[1];
        // The lambda can't assign a local, so the one-slot array carries the intent out of it.
        await(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** The class name of the next started screen, once the looper has run until one is started. */
    String awaitScreen() throws InterruptedException {
        return awaitNext().getComponent().getClassName();
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown, or when the latest one has no view with the app's message
        // id.
        return d == null || d.findViewById(R.id.message) == null ? null : ((TextView) d.findViewById(R.id.message)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The cloud message, as the device's messaging app delivers it. */
    void cloudMessage(String message, String driverId) throws InterruptedException {
        // Sent as a broadcast with the messaging action and extras the receiver reads. Driver data
        // is taken from the server's current record for that driver.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("message", message);
        if (driverId != null) {
            intent.putExtra("driver_id", driverId);
            intent.putExtra("driver_data", server.driverData(driverId));
        }
        app.sendBroadcast(intent);
        // Idling the looper runs the receivers before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A request made straight to the server, as another client would. */
    static JSONObject post(String api, String form) throws Exception {
        // HttpURLConnection switches to POST when output is enabled, and the form is sent as the
        // body. A non-2xx status throws from getInputStream.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/taxi/api/v1.0/" + api).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}

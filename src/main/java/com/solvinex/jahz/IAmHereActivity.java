/*
 * Shows a booked driver on a map during a ride and reacts to ride-status broadcasts. Two loops
 * draw on the one shared googleMap. The first is a Handler poll that runs trackDriver() on a
 * background thread while the screen is resumed. The second is ride_details(), an AQuery request
 * that sends itself again after each successful reply while is_open holds. init() fills the driver
 * card from the stored driver_data and registers a receiver whose status strings move the user to
 * the rating or main screen. onPause/onResume stop and restart the poll, onStop ends the request
 * loop, and onDestroy unregisters the receiver.
 */
package com.solvinex.jahz;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solvinex.jahz.Constant.Constants;
import com.solvinex.jahz.CustomViews.CustomTextView;
import com.solvinex.jahz.CustomViews.MyDialog;
import com.solvinex.jahz.Utility.Utility;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IAmHereActivity extends AppCompatActivity {
    Context context;
    /**
     * Both loops clear this map before they draw, so the reply that arrives last decides which
     * markers are on screen.
     */
    GoogleMap googleMap;
    /**
     * Gate for the ride_details() loop. It is true from onCreate and onResume and false after
     * onStop.
     */
    boolean is_open;
    BroadcastReceiver mReceiver;
    Runnable refreshRunnable;
    /**
     * Volatile because trackDriver() reads it on the background poll thread. It starts true, so
     * the first onResume after onCreate does not post a second poll chain.
     */
    volatile boolean isResumed = true;
    /**
     * Created on the main thread in onCreate, so every runnable posted to it runs there.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i_am_here);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        context = this;
        is_open = true;
        // init() runs before the first poll is posted, so googleMap is already looked up when a
        // reply is drawn.
        init();
        // The handler runs this on the main thread. The blocking request in trackDriver() goes to a
        // new background thread, and map changes come back through runOnUiThread.
        refreshRunnable = new Runnable() {

            @Override
            public void run() {
                Log.e("insie runn","yo");
                Thread backgroundThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                              trackDriver();
                            Log.e("sukcessss1", "yo");
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                            if (isResumed)
                                handler.postDelayed(refreshRunnable, 10000);
                        }

                    }
                });

                // Run the new Thread
                backgroundThread.start();



            }

        };
        handler = new Handler();
        // The first poll runs right away. Later polls are queued by trackDriver() itself.
        handler.post(refreshRunnable);

    }
    /**
     * Polls "trackDriver" for the stored driver id. When error is false, it redraws a driver
     * marker and a pickup marker. It then queues the next poll while the screen is resumed. If the
     * error flag or the driver fields are missing, or the coordinates are not numbers, the
     * exception leaves before the re-post, and the runnable queues the next poll instead.
     */
    public void trackDriver() throws JSONException {

        List<Pair<String, String>> requestData = new ArrayList<>();
        String api = "trackDriver";
        SharedPreferences settings = getSharedPreferences("jahz", MODE_PRIVATE);
        // The "jahz" settings file is read directly here. When no driver_id is stored, the literal
        // default is sent as is.
        requestData.add(new Pair<String, String>("driver_id", settings.getString("driver_id", "def111")));

        // Blocks this background thread until the reply comes. A null reply skips drawing but
        // still reaches the re-post below.
        JSONObject responseData = Utilities.postData(api, requestData, this);
        if (responseData != null) {
            // org.json getBoolean accepts a JSON boolean or the strings "true"/"false". A missing
            // key throws.
            if (!responseData.getBoolean("error")) {
                JSONObject jo = responseData.getJSONObject("driver");
                String latitude=jo.getString("latitude");
                String longitude=jo.getString("longitude");
                // Final so the UI runnable can capture it. For example, strings "24.5" and "46.7"
                // give LatLng(24.5, 46.7).
                final LatLng latlng=new LatLng(Double.parseDouble(latitude),Double.parseDouble(longitude));
                // Map calls must run on the main thread, so the drawing is handed to
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        googleMap.clear();
                        googleMap.addMarker(new MarkerOptions()
                                .position(latlng)
                                .title("Driver here"));
                        // The pickup marker comes from the coordinates stored in Utility's
                        // preferences, not from this reply.
                        googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(Utility.getDoubleSharedPreferences(IAmHereActivity.this, Constants.LATITUDE),Utility.getDoubleSharedPreferences(IAmHereActivity.this, Constants.LONGITUDE)))
                                .title("Pickup Location"));
                        // Zoom 14, tilt 0, bearing 0, centred on the driver, so the camera follows
                        // the driver on every poll.
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, 14, 0, 0)));



                    }
                });



            }
        }
        // Runs after a null or error response too, so polling carries on every 10000 ms (10 s)
        // until onPause.
        if (isResumed)
            handler.postDelayed(refreshRunnable, 10000);


    }


    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        // This drops a queued poll. A poll already on its thread sees isResumed false and skips
        // its own re-post.
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        is_open = true;
        // Restarts the request loop that onStop ended by clearing is_open.
        ride_details();
        // Restarts the polls that onPause stopped; the chain that onCreate started still runs.
        if (handler != null && refreshRunnable != null && !isResumed)
            handler.post(refreshRunnable);
        // Set after the check above, so that check reads the value onPause left behind.
        isResumed = true;
    }

    /**
     * The body is empty and does not call super, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Clearing this stops ride_details() from calling itself again, until onResume.
        is_open = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in init().
        unregisterReceiver(mReceiver);
    }

    /**
     * Three separate try blocks, so a missing map, bad driver data or a failed registration does
     * not skip the other steps.
     */
    public void init() {
        try {
            // On failure the stack trace is printed and googleMap keeps its previous value.
            googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map_goo_book)).getMap();
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Within this block, the first missing key throws and skips every later step. For
            // example, a missing "car_number" leaves the status text, photo and register button
            // unset.
            final JSONObject js = new JSONObject(Utility.getStringSharedPreferences(context, "driver_data"));

            ((CustomTextView) findViewById(R.id.name)).setText(js.getString("first_name") +" "+ js.getString("last_name"));
            findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The phone number is read from the captured js when the button is
                        // clicked. ACTION_CALL dials at once and needs CALL_PHONE, which
                        // MarshmallowCheck requests.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + js.getString("phone")));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ((CustomTextView) findViewById(R.id.car_number)).setText(js.getString("car_number"));

            // "arrived_request" gives the arrival text. Any other stored status gives the
            // ride-started text.
            if(Utility.getStringSharedPreferences(context, Constants.REQUEST_STATUS).equalsIgnoreCase("arrived_request")){
                ((CustomTextView) findViewById(R.id.tt1)).setText("Jahz is HERE!");
            }else{
                ((CustomTextView) findViewById(R.id.tt1)).setText("Your Ride Started");
            }
            // An empty picture string skips the image load.
            if (!js.getString("picture").equalsIgnoreCase("")) {
                AQuery aqUtils = new AQuery(context);
                // The two true flags turn on AQuery's memory and file caches for this image.
                aqUtils.id((ImageView) findViewById(R.id.user_image)).image(js.getString("picture"), true, true);
            }
            findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelRide();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
            mReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only three status values are handled; any other value does nothing.
                    String rideStatus = intent.getStringExtra("some_msg");
                    if (rideStatus.equalsIgnoreCase("end_request")) {
                        try {
                            Intent i = new Intent(context, RattingActivity.class);
                            // Used with NEW_TASK, CLEAR_TASK empties the current task, so the
                            // rating screen becomes the only activity and back cannot return here.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if (rideStatus.equalsIgnoreCase("cancel_request")) {
                        // The stored status is cleared before returning to MainActivity.
                        Utility.setStringSharedPreference(context,Constants.REQUEST_STATUS,"");
                        Intent i = new Intent(context, MainActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }else if (rideStatus.equalsIgnoreCase("start_request")) {
                        ((CustomTextView) findViewById(R.id.tt1)).setText("Your Ride Started");
                    }
                }
            };
            // Passing C2D_MESSAGE as the broadcast permission means only senders that hold it can
            // deliver to this receiver.
            registerReceiver(mReceiver, intentFilter, Manifest.permission.C2D_MESSAGE, null);
        } catch (Exception e) {
        }
    }

    /**
     * Sends driver_id and request_id to Constants.DRIVER_LOCATION. On success it redraws the map
     * and sends the next request as soon as the reply is handled, with no delay. An error or null
     * reply shows a dialog and ends the loop until the next onResume.
     */
    public void ride_details() {
        String url = Constants.DRIVER_LOCATION;
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("driver_id",Utility.getStringSharedPreferences(context, "driver_id"));
        params.put("request_id",Utility.getStringSharedPreferences(context, "request_id"));
        AQuery aq = new AQuery(context);
        aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Log.e("result ride", "" + json);
                try {
                    if (json != null) {
                        // getString returns "false" for a JSON boolean false as well, so either
                        // form passes this check.
                        if (json.getString("error").equalsIgnoreCase("false")) {
                            JSONObject ride_details = json.getJSONObject("info");
                            try {
                                // This also removes the markers drawn by trackDriver(), since both
                                // loops share one map.
                                googleMap.clear();
                            } catch (Exception e) {
                            }
                            try {
                                // getDouble also parses numeric strings. A failure here is caught
                                // below, and the loop still continues.
                                LatLng position = new LatLng(ride_details.getDouble("lat"), ride_details.getDouble("lng"));
                                MarkerOptions marker = new MarkerOptions().position(position);
                                // The same options are added twice, giving two markers at one
                                // point: this one with the pin icon, and a default one that opens
                                // its info window.
                                googleMap.addMarker(marker).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_icon));
                                googleMap.addMarker(marker).showInfoWindow();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Checked only when a reply arrives, so a request that is in flight at
                            // onStop still draws before the loop stops.
                            if (is_open) {
                                ride_details();
                            }
                        } else {
                            MyDialog.iPhone("Something went wrong",context);
                        }
                    } else {
                        MyDialog.iPhone("Please check internet connection",context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Posts the stored request_id to Constants.RIDE_INFO, shows the returned "status" text, and
     * reads the pickup point from "ride_details".
     */
    public void cancelRide() {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        // Not cancelable, so it stays up until the callback dismisses it. That is the first step
        // there, so it closes on every reply, including null.
        progressDialog.setCancelable(false);
        progressDialog.show();
        String url = Constants.RIDE_INFO;
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("request_id",Utility.getStringSharedPreferences(context, "request_id"));
        AQuery aq = new AQuery(context);
        aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Log.e("result", "" + json);
                progressDialog.dismiss();
                try {
                    if (json != null) {
                        if (!json.getBoolean("error")) {
                            MyDialog.iPhone(json.getString("status"),context);
                            JSONObject ride_details = json.getJSONObject("ride_details");
                            // A local lookup that shadows the field. If it fails, the callback
                            // returns after the status dialog has already been shown.
                            GoogleMap googleMap;
                            try {
                                googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map_goo_book)).getMap();
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            try {
                                // "pickup_latlong" is split at the comma, so "24.5,46.7" gives
                                // LatLng(24.5, 46.7). Without a comma, index 1 throws, and the
                                // catch below skips the remaining map steps.
                                LatLng pickup = new LatLng(Double.parseDouble(ride_details.getString("pickup_latlong").split(",")[0]), Double.parseDouble(ride_details.getString("pickup_latlong").split(",")[1]));
                                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                MarkerOptions markerOptions = new MarkerOptions().position(pickup).title(ride_details.getString("duration"));
                                // Turns on pinch zoom for the map.
                                googleMap.getUiSettings().setZoomGesturesEnabled(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            MyDialog.iPhone("Something went wrong",context);
                        }
                    } else {
                        MyDialog.iPhone("Please check internet connection",context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}

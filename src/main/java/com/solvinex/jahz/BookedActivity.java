/*
 * Shows a booked ride while the customer waits for the driver, with a map, the driver's details,
 * and buttons to call the driver or cancel. Every ten seconds a Runnable on the main-thread
 * handler starts a worker thread that fetches the driver's position and posts map and arrival-time
 * updates back to the UI thread. The `resumed` flag, written in `onPause`/`onResume` and read by
 * the worker, decides whether the loop reschedules itself. A broadcast receiver registered in
 * `init` and unregistered in `onDestroy` moves the user to the next screen when a ride-status
 * message arrives.
 */
package com.solvinex.jahz;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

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
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BookedActivity extends AppCompatActivity {
    Context context;
    GoogleMap googleMap;
    Handler handler;
    Runnable refreshTask;
    /**
     * Starts true so that the first `onResume` after `onCreate` does not post `refreshTask` a
     * second time. It is volatile because the polling worker thread reads it while lifecycle
     * callbacks on the main thread change it.
     */
    volatile boolean resumed = true;
    boolean is_open;
    BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booked_car);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        is_open = true;
        context = BookedActivity.this;
        // Must run before the polling starts, because `trackDriver` draws on the `googleMap` that
        // `init` obtains.
        init();

        // Polls the driver's position on a background thread
        refreshTask = new Runnable() {

            public void run() {
                Log.e("insie runn", "yo");
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            trackDriver();
                            Log.e("sukcessss1", "yo");

                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                            if (resumed)
                                handler.postDelayed(refreshTask, 10000);
                        }
                    }
                });
                t.start();

            }
        };

        handler = new Handler();
        // Posting rather than calling directly runs the first poll after `onCreate` returns, still
        // on the main looper.
        handler.post(refreshTask);




    }


    /**
     * Runs on a worker thread. It posts the stored driver id to the `trackDriver` API and, when
     * `error` is false, reads the driver's latitude and longitude as strings and parses them to
     * doubles. All map and view changes go through `runOnUiThread`. It ends by scheduling the next
     * poll in ten seconds if the screen is still resumed, which keeps the loop going.
     */
    public void trackDriver() throws JSONException {
        List<Pair<String, String>> requestData = new ArrayList<Pair<String, String>>();
        String api = "trackDriver";
        SharedPreferences settings = getSharedPreferences("jahz", MODE_PRIVATE);
        // Reads `driver_id` directly from the "jahz" preferences file, falling back to "def111"
        // when the key is absent.
        requestData.add(new Pair<String, String>("driver_id", settings.getString("driver_id", "def111")));

        // A null response skips the map update but still falls through to the rescheduling below,
        // so polling continues through failed requests.
        JSONObject responseData = Utilities.postData(api, requestData, this);

        if (responseData != null) {
            boolean error = responseData.getBoolean("error");
            if (!error) {
                final JSONObject jo = responseData.getJSONObject("driver");
                String s = jo.getString("latitude");
                String s2 = jo.getString("longitude");
                final LatLng latlng = new LatLng(Double.parseDouble(s), Double.parseDouble(s2));

                BookedActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Clearing first means each poll shows exactly one driver marker and one
                        // pickup marker, not a growing trail.
                        googleMap.clear();
                        googleMap.addMarker(new MarkerOptions().position(latlng).title("Driver here"));

                        googleMap.addMarker(new MarkerOptions().position(new LatLng(Utility.getDoubleSharedPreferences(BookedActivity.this, Constants.LATITUDE), Utility.getDoubleSharedPreferences(BookedActivity.this, Constants.LONGITUDE))).title("Pickup Location"));

// Moving Camera to CenterOnMap
                        googleMap.animateCamera(CameraUpdateFactory
                                .newCameraPosition(new CameraPosition(latlng, 14, 0, 0)));
                        // Used when the response has no `time` field: the label then reads "Will
                        // reach you in 2 mins".
                        String time = "2";
                        try {
                            time = jo.getString("time");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // will reach you in
                        CustomTextView tt2 = (CustomTextView) findViewById(R.id.tt2);
                        tt2.setText("Will reach you in " + time + " mins");

                    }
                });


            }
        }
        // Reached after both a successful and a null response. Checking `resumed` here stops the
        // loop once `onPause` has run, even if a poll was already in flight.
        if (resumed)
            handler.postDelayed(refreshTask, 10000);

    }

    @Override
    protected void onStop() {
        super.onStop();
        is_open = false;
    }

    protected void onPause() {
        super.onPause();

        resumed = false;
        // Removes any pending poll. A poll already running on a worker thread sees `resumed ==
        // false` and does not reschedule.
        handler.removeCallbacks(refreshTask);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes ride details on every resume, including the first one, in addition to the call
        // made from `init`.
        ride_details();

        // Restarts polling only after a pause. On the first resume `resumed` is still true from
        // its initializer, and `onCreate` has already posted the task.
        if (handler != null && refreshTask != null && !resumed)
            handler.post(refreshTask);
        resumed = true;


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the `registerReceiver` call in `init`.
        unregisterReceiver(mReceiver);
    }

    public void init() {
        // Kept in its own try block so that a failure to get the map does not stop the driver
        // details and buttons below from being set up.
        try {
            googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map_goo_book)).getMap();
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } catch (Exception e) {
            e.printStackTrace();

        }
        try {
            ride_details();
            // `driver_data` is a JSON string stored in preferences. Any missing field or parse
            // error jumps to the catch block and leaves the rest of this block's views and buttons
            // unset.
            final JSONObject js = new JSONObject(Utility.getStringSharedPreferences(context, "driver_data"));

            CustomTextView nametextView = (CustomTextView) findViewById(R.id.name);
            nametextView.setText(js.getString("first_name") + " " + js.getString("last_name"));
            CustomTextView btnCall = (CustomTextView) findViewById(R.id.sign_in);
            btnCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + js.getString("phone")));
                        // When `CALL_PHONE` has not been granted, the click does nothing. No
                        // permission request is made here.
                        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            if (!js.getString("picture").equalsIgnoreCase("")) {

                AQuery aq = new AQuery(context);
                // The two `true` arguments are AQuery's memory-cache and file-cache flags for the
                // downloaded picture.
                aq.id(((ImageView) findViewById(R.id.user_image))).image(js.getString("picture"), true, true);
            }
            RatingBar rb = (RatingBar) findViewById(R.id.ratting);
            rb.setRating(js.getInt("rate"));


            CustomTextView btnCancel = (CustomTextView) findViewById(R.id.register);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(BookedActivity.this);
                    adb.setMessage("Cancelling 5 mins after requesting, you may be charged a certain amount of cancellation fees.");
                    adb.setTitle("Are you sure you want to cancel you want to cancel?");
                    adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            cancelRide();
                        }
                    });
                    adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    adb.show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Receives broadcasts whose action is `Intent.ACTION_MAIN`. The ride status is carried
            // in the `some_msg` extra.
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);

            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, android.content.Intent intent) {
                    String rideStatus = intent.getStringExtra("some_msg");

                    // Each recognised status opens its next screen with `CLEAR_TASK` and
                    // `NEW_TASK`, which starts a fresh task and removes this activity.
                    // `arrived_request` and `start_request` both open `IAmHereActivity`, but only
                    // `start_request` also clears the stored request status.
                    if (rideStatus.equalsIgnoreCase("arrived_request")) {
                        try

                        {
                            Intent intent2 = new Intent(context, IAmHereActivity.class);

                            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            startActivity(intent2);


                        } catch (Exception e)

                        {
                            e.printStackTrace();
                        }

                    } else if (rideStatus.equalsIgnoreCase("cancel_request")) {

                        // Clears the stored request status so the app no longer treats a ride as
                        // pending, then returns to `MainActivity`.
                        Utility.setStringSharedPreference(context, Constants.REQUEST_STATUS, "");
                        Intent intent2 = new Intent(context, MainActivity.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        BookedActivity.this.startActivity(intent2);

                    } else if (rideStatus.equalsIgnoreCase("end_request")) {
                        Intent intent2 = new Intent(context, RattingActivity.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        BookedActivity.this.startActivity(intent2);


                    } else if (rideStatus.equalsIgnoreCase("start_request")) {

                        Utility.setStringSharedPreference(context, Constants.REQUEST_STATUS, "");
                        Intent intent2 = new Intent(context, IAmHereActivity.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        BookedActivity.this.startActivity(intent2);

                    }
                }
            };

            registerReceiver(mReceiver,
                    intentFilter);

        } catch (Exception e) {
        }

    }

    /**
     * Back is ignored, so the user leaves this screen only through cancelling or a ride-status
     * broadcast.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Posts the stored driver and request ids to `Constants.DRIVER_LOCATION` through AQuery, whose
     * callback runs after the request completes. A null response shows a connection dialog, and
     * any `error` other than the string "false" shows a generic one.
     */
    public void ride_details() {
        String url = Constants.DRIVER_LOCATION;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("driver_id", Utility.getStringSharedPreferences(context, "driver_id"));
        params.put("request_id", Utility.getStringSharedPreferences(context, "request_id"));


        AQuery aq = new AQuery(context);
        aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                Log.e("result ride", "" + json);

                try {
                    if (json == null) {
                        MyDialog.iPhone("Please check internet connection", context);

                    } else if (json.getString("error").equalsIgnoreCase("false")) {
                        JSONObject ride_details = json.getJSONObject("info");

                        try {


                            final LatLng position = new LatLng(ride_details.getDouble("lat"), ride_details.getDouble("lng"));

                            final MarkerOptions marker = new MarkerOptions().position(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else {
                        MyDialog.iPhone("Something went wrong", context);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void cancelRide() {
        // Non-cancelable, so the user cannot act again until the cancel request returns. The
        // callback dismisses it before checking the result, so it closes on every outcome except
        // an exception thrown before the callback runs.
        final ProgressDialog p = new ProgressDialog(context);
        p.setMessage("Please wait...");
        p.setCancelable(false);
        p.show();
        String url = Constants.CANCEL_RIDE;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("request_id", Utility.getStringSharedPreferences(context, "request_id"));

        AQuery aq = new AQuery(context);
        aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                Log.e("result", "" + json);
                p.dismiss();
                try {
                    if (json != null) {

                        // On success, the stored request status is cleared and `MainActivity`
                        // opens in a fresh task, as in the `cancel_request` broadcast case.
                        if (!json.getBoolean("error")) {

                            Utility.setStringSharedPreference(context, Constants.REQUEST_STATUS, "");
                            Intent intent2 = new Intent(context, MainActivity.class);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent2);


                        } else {
                            MyDialog.iPhone("Errors", context);

                        }
                    } else {
                        MyDialog.iPhone("Please check internet connection", context);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
}

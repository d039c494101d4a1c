/*
 * Builds and sends a ride request from values that several screens share through preferences.
 * onCreate clears any stored destination and the "i_will" marker, then init wires the rows:
 * payment and time open other screens, car class goes back, destination opens the Place Picker,
 * and the jahz button validates and sends. onActivityResult stores the picked place, and setData,
 * called from onResume, re-reads the preferences to refresh the labels. A successful send stores
 * the returned request_id and routes to MainActivity for later bookings or WaitActivity otherwise.
 */
package com.solvinex.jahz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solvinex.jahz.Constant.Constants;
import com.solvinex.jahz.CustomViews.CustomButton;
import com.solvinex.jahz.CustomViews.CustomTextView;
import com.solvinex.jahz.CustomViews.MyDialog;
import com.solvinex.jahz.Utility.GPSTracker;
import com.solvinex.jahz.Utility.Utility;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendJahzRequestActivity extends AppCompatActivity implements View.OnClickListener {
    Toolbar mToolbar;
    ActionBar actionBar;
    Context appContext;
    String gcarz;
    /**
     * Filled in by Getlocation each time it runs; the two flags record which location providers
     * were enabled on that call.
     */
    private LocationManager locationManager;
    private boolean isNetworkEnabled = false;
    private boolean isGPSEnabled = false;
    /**
     * Written by Getlocation from the GPS tracker.
     */
    double lat = 0, lng = 0;
    double dest_lat = 0, dest_lng = 0;
    /**
     * Request code passed to the Place Picker and matched in onActivityResult.
     */
    int PLACE_PICKER_REQUEST = 1;
    /**
     * Note text edited through addnote and sent as client_note_to_driver; starts empty, so the
     * field is sent empty unless the user saves a note.
     */
    String custommsg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        appContext = this;
        setupToolbar();
        // Resets the destination values so that a place picked for an earlier booking is not
        // reused in this request.
        Utility.setDoubleSharedPreference(appContext, Constants.LATITUDE_DESTINATION, 0);
        Utility.setDoubleSharedPreference(appContext, Constants.LONGITUDE_DESTINATION, 0);
        Utility.setStringSharedPreference(appContext, Constants.ADDRESS_DESTINATION, "");
        // An empty "i_will" means no place has been picked on this screen yet; setData and
        // onActivityResult read and write this marker.
        Utility.setStringSharedPreference(appContext, "i_will", "");
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the labels each time the screen returns to the front, so values stored by the
        // screens opened from init are shown.
        setData();
    }

    public void setData() {
        CustomTextView payment_mathod_txt = (CustomTextView) findViewById(R.id.request_pay);
        // An empty preference shows the default label "Cash"; any other stored value is shown as
        // it is.
        payment_mathod_txt.setText(Utility.getStringSharedPreferences(appContext, Constants.PAYMENT_TYPE).equalsIgnoreCase("") ? "Cash" : Utility.getStringSharedPreferences(appContext, Constants.PAYMENT_TYPE));
        CustomTextView custome_time = (CustomTextView) findViewById(R.id.now_time);
        custome_time.setText(Utility.getStringSharedPreferences(appContext, Constants.BOOK_TYPE).equalsIgnoreCase("") ? "Now" : Utility.getStringSharedPreferences(appContext, Constants.BOOK_TYPE));
        CustomTextView address = (CustomTextView) findViewById(R.id.destination_address);
        address.setText(Utility.getStringSharedPreferences(appContext, Constants.ADDRESS_DESTINATION).equalsIgnoreCase("") ? "specify your  destination to know the estimated cost" : Utility.getStringSharedPreferences(appContext, Constants.ADDRESS_DESTINATION));
        CheckBox check_direct = (CheckBox) findViewById(R.id.check_direct);
        // Once a place is picked the marker is non-empty, so the direct checkbox is cleared and
        // sendRequest uses the picked destination. This code only unchecks the box and never
        // checks it.
        if (!Utility.getStringSharedPreferences(appContext, "i_will").equalsIgnoreCase("")) {
            check_direct.setChecked(false);
        }
        // Car label order: the "carz" intent extra, then gcarz, then "Jahz". For example, a
        // missing extra becomes "", gcarz is null, and the label is "Jahz".
        String scarz = getIntent().getStringExtra("carz");
        if (scarz == null) {
            scarz = "";
        }
        if (scarz.equals("")) {
            if (gcarz == null) {
                scarz = "Jahz";
            } else {
                scarz = gcarz;
            }
        }
        // Catches gcarz holding an empty string, which the branch above would otherwise copy into
        // the label.
        if (scarz.equals("")) {
            scarz = "Jahz";
        }
        CustomTextView cart_type = (CustomTextView) findViewById(R.id.car_type);
        cart_type.setText(scarz);
    }

    public void init() {
        RelativeLayout payment_method_layout = (RelativeLayout) findViewById(R.id.payment_method_layout);
        payment_method_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SendJahzRequestActivity.this, PayOptionActivity.class));
            }
        });

        RelativeLayout time_layout = (RelativeLayout) findViewById(R.id.time_layout);
        time_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent time_layout = new Intent(SendJahzRequestActivity.this, TimeOptionNewActivity.class);
                startActivity(time_layout);
            }
        });
        RelativeLayout car_class_layout = (RelativeLayout) findViewById(R.id.car_class_layout);
        car_class_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The car class row goes back to the previous screen, where the car is chosen, and
                // closes this one.
                onBackPressed();
            }
        });
        RelativeLayout destination_layout = (RelativeLayout) findViewById(R.id.destination_layout);
        destination_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    PlacePicker.IntentBuilder intentBuilder = new PlacePicker.IntentBuilder();
                    Intent intent = intentBuilder.build(SendJahzRequestActivity.this);
                    // The chosen place arrives in onActivityResult under PLACE_PICKER_REQUEST.
                    startActivityForResult(intent, PLACE_PICKER_REQUEST);

                } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    // When Play services is missing or needs repair, the error is only logged and
                    // no picker opens.
                    e.printStackTrace();
                }
            }
        });
        CustomButton jahz = (CustomButton) findViewById(R.id.jahz);
        jahz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure. A destination is needed only
                // while the direct checkbox is unchecked. Getlocation runs last and may show the
                // settings alert instead of sending.
                if (Utility.getStringSharedPreferences(appContext, Constants.ADDRESS_DESTINATION).equalsIgnoreCase("") && !((CheckBox) findViewById(R.id.check_direct)).isChecked()) {
                    MyDialog.iPhone("Please select destination address", appContext);
                } else if (Utility.getStringSharedPreferences(appContext, Constants.BOOK_TIME).equalsIgnoreCase("")) {
                    MyDialog.iPhone("Please select pick up time", appContext);
                } else if (Utility.getStringSharedPreferences(appContext, Constants.CAR_TYPE).equalsIgnoreCase("")) {
                    MyDialog.iPhone("Please choose jahz!", appContext);
                } else if (Getlocation()) {
                    sendRequest();
                }
            }
        });
        CustomTextView cancel = (CustomTextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request, or a cancelled pick, goes to the superclass.
        if (requestCode == PLACE_PICKER_REQUEST && resultCode == Activity.RESULT_OK) {
            final Place place = PlacePicker.getPlace(this, data);
            CharSequence name = place.getName();
            CharSequence address = place.getAddress();
            String attributions = (String) place.getAttributions();
            if (attributions == null) {
                attributions = "";
            }
            // Uses the place name when the address is null or empty, so the destination label
            // always has some text.
            if (address == null) {
                address = name;
            } else if (address.equals("")) {
                address = name;
            }
            Utility.setDoubleSharedPreference(getApplicationContext(), Constants.LATITUDE_DESTINATION, place.getLatLng().latitude);
            Utility.setStringSharedPreference(getApplicationContext(), Constants.ADDRESS_DESTINATION, address.toString());
            // The value "aa" only serves as a non-empty marker for setData.
            Utility.setStringSharedPreference(getApplicationContext(), "i_will", "aa");
            Utility.setDoubleSharedPreference(getApplicationContext(), Constants.LONGITUDE_DESTINATION, place.getLatLng().longitude);
            Log.d("Result :", "" + place.getLatLng().latitude);
            Log.d("Result :", "" + place.getLatLng().longitude);
            Log.d("Result :", name + "----" + address + "---" + Html.fromHtml(attributions));
            // Updates the labels at once with the new destination.
            setData();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    public void setupToolbar() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        // Replaces the up arrow with a custom back icon; the home press itself is handled in
        // onOptionsItemSelected.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_choose_jahz_back);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        CustomTextView headet_text = (CustomTextView) findViewById(R.id.headet_text);
        headet_text.setText("CHOOSE YOUR JAHZ");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routing home through onBackPressed gives the toolbar arrow the same slide-out
            // animation as the Back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

    }

    public void sendRequest() {
        final ProgressDialog progressDialog = new ProgressDialog(appContext);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();

        String url = Constants.SENT_REQUEST_URL;
        Log.e("url", url);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("client_ID", Utility.getStringSharedPreferences(appContext, Constants.USER_ID));
        Log.e("idssz", ":" + Utility.getStringSharedPreferences(appContext, Constants.USER_ID));
        // Origin comes from the stored LATITUDE and LONGITUDE preferences joined by a comma, for
        // example 24.7 and 46.6 give "24.7,46.6".
        params.put("client_origin_latitude_longitude", Utility.getDoubleSharedPreferences(appContext, Constants.LATITUDE) + "," + Utility.getDoubleSharedPreferences(appContext, Constants.LONGITUDE));
        Log.e("orig", ":" + Utility.getDoubleSharedPreferences(appContext, Constants.LATITUDE) + "," + Utility.getDoubleSharedPreferences(appContext, Constants.LONGITUDE));
        // With the direct box checked, the destination is sent as "0.0,0.0" in place of the picked
        // coordinates.
        if (!((CheckBox) findViewById(R.id.check_direct)).isChecked()) {
            params.put("client_destination_latitude_longitude", Utility.getDoubleSharedPreferences(appContext, Constants.LATITUDE_DESTINATION) + "," + Utility.getDoubleSharedPreferences(appContext, Constants.LONGITUDE_DESTINATION));
            Log.e("put1dest", ":" + Utility.getDoubleSharedPreferences(appContext, Constants.LATITUDE_DESTINATION) + "," + Utility.getDoubleSharedPreferences(appContext, Constants.LONGITUDE_DESTINATION));
        } else {
            params.put("client_destination_latitude_longitude", "0.0,0.0");
            Log.e("put2dest", ":" + "0.0,0.0");
        }
        // Adds request_type "later" only when the "rqsttype1" extra is present, whatever its
        // value.
        if (getIntent().getStringExtra("rqsttype1") != null) {
            params.put("request_type", "later");
        }
        params.put("client_pickup_date_time", Utility.getStringSharedPreferences(appContext, Constants.BOOK_TIME));
        params.put("client_car_type", Utility.getStringSharedPreferences(appContext, Constants.CAR_TYPE));
        // Sends a fixed "1"; the PAYMENT_TYPE preference shown in setData is not read here.
        params.put("client_payment_type", "1");
        params.put("client_note_to_driver", custommsg);
        Log.e("params", params.toString());
        AQuery aq = new AQuery(appContext);
        aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Log.e("result", "" + json);
                progressDialog.dismiss();
                try {
                    if (json != null) {
                        if (json.getString("error").equalsIgnoreCase("false")) {
                            // Stores the server's request_id; the rating screen later sends it
                            // back as "request_id".
                            Utility.setStringSharedPreference(appContext, "request_id", json.getString("request_id"));
                            // A BOOK_TYPE of "Later", in any letter case, returns to MainActivity;
                            // any other value, including empty, opens WaitActivity. Both use flags
                            // that clear the task.
                            if (Utility.getStringSharedPreferences(appContext, Constants.BOOK_TYPE).equalsIgnoreCase("Later")) {
                                Intent intent = new Intent(appContext, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(appContext, WaitActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                        } else {
                            MyDialog.iPhone("Please try again!", appContext);
                        }
                    } else {
                        // A null reply is split into two cases: no connectivity, or a server that
                        // could not be reached or did not answer.
                        if (!Utility.isConnectingToInternet(appContext)) {
                            MyDialog.iPhone("Please check internet connection", appContext);
                        } else {
                            MyDialog.iPhone("Unable to connect to server. try again", appContext);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Takes a View argument, the form Android click handlers use; it opens a dialog to edit the
     * driver note.
     */
    public void addnote(View v) {
        final EditText ed = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        ed.setLayoutParams(lp);


        // Pre-fills the editor with the current note, so reopening the dialog keeps earlier text.
        ed.setText(custommsg);

        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        adb.setView(ed);

        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Only OK saves the note; closing the dialog any other way keeps the old note.
                // Concatenation converts the editor text to a String.
                custommsg = "" + ed.getText();
            }
        });
        adb.show();
    }

    /**
     * Returns false and shows the settings alert when both the GPS and network providers are off.
     * Otherwise it reads a location into lat and lng and returns true, whatever coordinates the
     * tracker gives.
     */
    public boolean Getlocation() {
        locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!isGPSEnabled && !isNetworkEnabled) {
            // neither GPS nor network location provider is enabled
            GPSTracker gpsTrack = new GPSTracker(appContext);
            gpsTrack.showSettingsAlert();
            return false;
        } else {
            GPSTracker location = new GPSTracker(appContext);
            location.getLocation();
            // lat and lng each come from their own new GPSTracker, not from the instance on which
            // getLocation was called.
            lat = new GPSTracker(appContext).getLatitude();
            lng = new GPSTracker(appContext).getLongitude();
            System.out.println("value of lat and long " + lat + ":" + lng);
            return true;
        }
    }
}

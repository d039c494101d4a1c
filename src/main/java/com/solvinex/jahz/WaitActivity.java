/*
 * Shows the waiting screen after a ride request, running a two-minute countdown while listening
 * for a broadcast that says the request was accepted. onCreate starts the timer before init
 * registers the receiver, and onDestroy unregisters that receiver and cancels the timer. An
 * accept_request message cancels the countdown and opens BookedActivity. When the countdown ends,
 * a no-driver dialog leads back to MainActivity. The change-car action asks for confirmation,
 * cancels the stored request on the server, and then returns to MainActivity. Back presses are
 * ignored, so the screen is left only through these paths.
 */
package com.solvinex.jahz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solvinex.jahz.Constant.Constants;
import com.solvinex.jahz.CustomViews.CustomTextView;
import com.solvinex.jahz.CustomViews.MyDialog;
import com.solvinex.jahz.Utility.Utility;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class WaitActivity extends AppCompatActivity {
    /**
     * Created and registered in init, unregistered in onDestroy.
     */
    BroadcastReceiver mReceiver;

    /**
     * Created in setTimer; cancelled by the accept broadcast and in onDestroy.
     */
    CountDownTimer countDownTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_for_request);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        ((TextView) findViewById(R.id.headet_text)).setText("Sending Request");
        // The timer is created first because the receiver calls countDownTimer.cancel(), so it
        // must already exist when a broadcast can arrive.
        setTimer();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        countDownTimer.cancel();
    }
    /**
     * The confirmation dialog cannot be dismissed by tapping outside it; only YES calls
     * cancelRide, and NO just closes the dialog.
     */
    public void changecar(View v){
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setCancelable(false);
        adb.setTitle("Are you sure?");
        adb.setMessage("We will cancel your existing booking and make a new one.");
        adb.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                cancelRide();
            }
        });
        adb.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        adb.show();
    }
    private void cancelRide() {
        // The progress dialog is non-cancelable and blocks input until the callback dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        final String url = Constants.CANCEL_RIDE;
        Map<String, Object> params = new HashMap<>();
        // The request being cancelled is identified by the request_id value kept in shared
        // preferences.
        params.put("request_id", Utility.getStringSharedPreferences(WaitActivity.this, "request_id"));
        final WaitActivity activity = WaitActivity.this;

        new AQuery(this).ajax(url, params, JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {

                        Log.e("result", "" + json);
                        progressDialog.dismiss();

                        try {
                            // A null json means the call or its parsing failed and shows the
                            // connection message; error true shows a generic dialog; success
                            // clears REQUEST_STATUS and restarts MainActivity.
                            if (json != null) {
                                if (!json.getBoolean("error")) {
                                    Utility.setStringSharedPreference(activity, Constants.REQUEST_STATUS, "");
                                    Intent i = new Intent(activity, MainActivity.class);
                                    // CLEAR_TASK together with NEW_TASK empties the back stack, so
                                    // MainActivity becomes the only activity and this screen is
                                    // dropped.
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);

                                } else {
                                    MyDialog.iPhone("Errors",activity);
                                }
                            }else{
                                MyDialog.iPhone("Please check internet connection",activity);
                            }

                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }


                    }
                });
    }

    /**
     * Left empty so the back button cannot leave the screen while a request is pending.
     */
    @Override
    public void onBackPressed() {
    }
    public void init() {
        try {
            // The receiver listens for ACTION_MAIN broadcasts and acts only when the some_msg
            // extra equals accept_request, ignoring case.
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getStringExtra("some_msg").equalsIgnoreCase("accept_request")) {
                        try {
                            // The timer is cancelled first so that onFinish cannot show the
                            // no-driver dialog after the screen has moved on.
                            countDownTimer.cancel();
                            Intent bookedIntent=new Intent(context, BookedActivity.class);
                            startActivity(bookedIntent);
                            WaitActivity.this.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            };
            registerReceiver(mReceiver, intentFilter);
        } catch (Exception e) {

        }
    }

    private void setTimer() {
        // Runs 120000 ms with a tick every 1000 ms, which gives roughly 120 updates.
        countDownTimer=new CountDownTimer(2*60*1000, 1000) {

            public void onTick(long millisUntilFinished) {
                final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
                Log.e("time 1 ", "" + TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));
                // Logs the whole minutes remaining, converted to seconds; for example, 95000 ms
                // gives 1 minute, logged as 60.
                Log.e("time 2 ", "" + TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                // The bar and the label both show the remaining whole seconds; for example, 95000
                // ms is shown as 95 and "95 sec".
                progressBar.setProgress((int) (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));
                ((TextView) findViewById(R.id.time)).setText(
                        String.format("%d", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished))+ " sec"

                );
            }

            public void onFinish() {
                try{
                    // The dialog's yes button is rebound to close the dialog and return to
                    // MainActivity with the back stack cleared.
                    final Dialog dialog = MyDialog.iPhone("No driver available , please try again after some time!", WaitActivity.this);
                    dialog.setCancelable(false);
                    ((CustomTextView) dialog.findViewById(R.id.yes))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    Intent i = new Intent(WaitActivity.this, MainActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                }
                            });
                }catch (Exception e){

                }
            }

        }.start();

    }
}

/*
 * Collects a star rating and an optional text review for a finished request and posts them, with
 * the stored request and driver ids, to the rating endpoint. The submit button reads the rating
 * bar and the message. It refuses a zero rating, puts a default text in place of an empty message,
 * and then calls giveRating. giveRating shows a progress dialog and sends the form asynchronously
 * through AQuery. On a success reply it shows a thank-you dialog whose yes button clears the
 * stored request status and restarts MainActivity as a fresh task.
 */
package com.solvinex.jahz;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.RatingBar;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solvinex.jahz.Constant.Constants;
import com.solvinex.jahz.CustomViews.CustomEditText;
import com.solvinex.jahz.CustomViews.CustomTextView;
import com.solvinex.jahz.CustomViews.MyDialog;
import com.solvinex.jahz.Utility.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RattingActivity extends AppCompatActivity {
    /**
     * Set in onCreate; the click listener, the dialogs and the AJAX callback all use it as their
     * context.
     */
    Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        appContext = this;
        CustomTextView submit_ratting = (CustomTextView) findViewById(R.id.submit_ratting);
        submit_ratting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
                float rating = ratingBar.getRating();

                CustomEditText msg = (CustomEditText) findViewById(R.id.msg);
                String ms = msg.getText().toString();
                // A rating of zero means no star is selected, so the message is checked only after
                // this test passes.
                if (rating == 0) {
                    MyDialog.iPhone("Please give rating first!", appContext);
                } else {
                    if (ms.equals("")) {
                        ms = "User gave no review";
                    }
                    // Concatenation turns the float into text, for example 4.0f becomes "4.0" and
                    // 3.5f becomes "3.5".
                    giveRating(rating + "", ms);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so the slide-out animation applies to this screen
        // closing.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    public void giveRating(String rating_number, String rating_message) {
        final ProgressDialog progressDialog = new ProgressDialog(appContext);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        String provider_url = Constants.RATING_URL;
        Map<String, Object> params = new HashMap<String, Object>();
        // The send-request screen writes "request_id" to preferences when the server accepts a
        // booking.
        params.put("request_id", Utility.getStringSharedPreferences(appContext, "request_id"));
        params.put("driver_id", Utility.getStringSharedPreferences(appContext, "driver_id"));
        params.put("rating_number", rating_number);
        params.put("rating_message", rating_message);


        AQuery aq = new AQuery(appContext);
        aq.ajax(provider_url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Log.e("result", "" + json);
                // The dialog is dismissed before parsing, so an exception below cannot leave the
                // spinner showing.
                progressDialog.dismiss();
                try {
                    if (json != null) {
                        // getString throws if "error" is absent; the catch below only logs it, so
                        // no dialog appears in that case.
                        if (json.getString("error").equalsIgnoreCase("false")) {
                            // This is the thank-you dialog, shown after the progress dialog
                            // above. It cannot be cancelled, so the user must press yes.
                            final Dialog thanksDialog = MyDialog.iPhone("Thank you for give rating!", appContext);
                            thanksDialog.setCancelable(false);
                            CustomTextView yes = (CustomTextView) thanksDialog.findViewById(R.id.yes);
                            yes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Utility.setStringSharedPreference(appContext, Constants.REQUEST_STATUS, "");
                                    thanksDialog.dismiss();
                                    Intent intent = new Intent(appContext, MainActivity.class);
                                    // CLEAR_TASK together with NEW_TASK empties the back stack, so
                                    // Back from MainActivity cannot return to this rating screen.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            MyDialog.iPhone("Please try again!", appContext);
                        }
                    } else {
                        MyDialog.iPhone("Please check internet connection", appContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

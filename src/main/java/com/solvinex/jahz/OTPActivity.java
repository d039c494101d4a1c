/*
 * Verifies the mobile number. When the typed SMS code is not blank, signUp() posts it with the
 * stored user id to Constants.OTP_URL through AQuery. A reply with error "false" marks the user as
 * logged in and restarts at MainActivity in a fresh task. Any other reply shows its "errors" text.
 * No reply shows a connectivity or server message, depending on whether the device is online.
 */
package com.solvinex.jahz;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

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

public class OTPActivity extends AppCompatActivity {

    ActionBar actionBar;
    Toolbar mToolbar;
    Context context;
    CustomEditText otp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);
        context = this;
        otp = (CustomEditText)findViewById(R.id.otp);
        setupToolbar();

        findViewById(R.id.otp_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim() makes input of only spaces count as empty, and signUp() sends the same
                // trimmed text.
                if(otp.getText().toString().trim().isEmpty()){
                    MyDialog.iPhone("Please enter OTP",OTPActivity.this);
                }else{
                    signUp();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse slide after super finishes the activity.
        overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);
    }

    public void setupToolbar() {
        mToolbar = (Toolbar)findViewById(R.id.toolbar_actionbar);
        // setSupportActionBar must run first, or getSupportActionBar would not return the
        // toolbar-backed bar configured below.
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_login_back);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        ((CustomTextView)findViewById(R.id.headet_text)).setText("MOBILE VERIFICATION");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow goes through onBackPressed, so it gets the same exit animation. The
            // result still comes from super.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    public void signUp() {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        // Cancelable, so the user can dismiss the dialog while the request goes on. The callback
        // still runs.
        progressDialog.setCancelable(true);
        progressDialog.show();
        String url = Constants.OTP_URL;
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("client_ID", Utility.getStringSharedPreferences(context, Constants.USER_ID));
        params.put("sms_code", otp.getText().toString().trim());
        AQuery aq = new AQuery(this);
        aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Log.e("result","" + json);
                // Dismissed first, so the dialog closes on every reply.
                progressDialog.dismiss();
                try {
                    if(json!=null){
                        // getString returns "false" for a JSON boolean false too, so either form
                        // counts as success.
                        if(json.getString("error").equalsIgnoreCase("false")){
                            // IS_LOGIN is stored before navigating, so the logged-in state is
                            // saved even if the next screen fails to start.
                            Utility.setStringSharedPreference(context,Constants.IS_LOGIN,"YES");
                            Intent i = new Intent(context, MainActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // CLEAR_TASK together with NEW_TASK empties the task, so back cannot
                            // return to this screen.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }else{
                            // If "errors" is missing, getString throws, the catch below prints it,
                            // and no dialog is shown.
                            MyDialog.iPhone(json.getString("errors"),context);
                        }
                    }else{
                        // A null reply is told apart by whether the device reports a connection.
                        if(!Utility.isConnectingToInternet(context)) {
                            MyDialog.iPhone("Please check internet connection",context);
                        }else{
                            MyDialog.iPhone("Unable to connect to server. try again",context);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
}

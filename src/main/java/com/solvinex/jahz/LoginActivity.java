/*
 * The login screen. A blank or space-only number gets a prompt dialog and no request is sent.
 * Otherwise login() sends the number and, on success, stores the returned id and opens the code
 * screen. A missing reply is split into "no network" and "no server" by checking connectivity. The
 * mobile field has package access, which the tests use to fill it in.
 */
package com.solvinex.jahz;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solvinex.jahz.Constant.Constants;
import com.solvinex.jahz.CustomViews.CustomButton;
import com.solvinex.jahz.CustomViews.CustomEditText;
import com.solvinex.jahz.CustomViews.CustomTextView;
import com.solvinex.jahz.CustomViews.MyDialog;
import com.solvinex.jahz.Utility.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Takes the user's mobile number, stores the client id that the server gives it and opens
 * OTPActivity, where the SMS code sent to that number is checked.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate. The ajax callback uses it for preferences, dialogs and the
     * next intent.
     */
    Context context;
    CustomEditText mobile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        // Read again in login() when the request is built, so the sent number is whatever the
        // field holds at click time.
        mobile = (CustomEditText)findViewById(R.id.mobile);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar_actionbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((CustomTextView)findViewById(R.id.headet_text)).setText("LOGIN");

        ((CustomButton)findViewById(R.id.login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means " " counts as empty, so nothing is sent and only this one
                // dialog appears.
                if(mobile.getText().toString().trim().isEmpty()){
                    MyDialog.iPhone("Please enter mobile number",LoginActivity.this);
                }else{
                    login();
                }
            }
        });
    }

    /**
     * Posts the trimmed number as mobile to LOGIN_URL; the reply's client_ID becomes USER_ID.
     */
    public void login() {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        // Cancelling only hides the dialog. The request keeps going and its callback still runs
        // and may open the next screen.
        progressDialog.setCancelable(true);
        progressDialog.show();
        Map<String, Object> params = new HashMap<String, Object>();
        // The same trimmed text that passed the empty check is sent, so surrounding spaces never
        // reach the server.
        params.put("mobile", mobile.getText().toString().trim());
        AQuery aq = new AQuery(this);
        aq.ajax(Constants.LOGIN_URL, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Logs the raw reply, or "null" when none could be parsed.
                Log.e("result","" + json);
                // The dialog is dismissed before any parsing, so it also closes when the reply is
                // malformed and the catch below runs.
                progressDialog.dismiss();
                try {
                    // A null json means there is no parseable reply: no connection, no server, or
                    // a body that isn't JSON.
                    if(json!=null){
                        // Success needs the "error" field to read "false" in any letter case. Any
                        // other value is treated as a refusal, and its "errors" text is shown.
                        if(json.getString("error").equalsIgnoreCase("false")){
                            // The id must be stored before OTPActivity starts, because the code
                            // check is made for this user.
                            Utility.setStringSharedPreference(context,Constants.USER_ID,json.getString("client_ID"));
                            startActivity(new Intent(context, OTPActivity.class));
                        }else{
                            MyDialog.iPhone(json.getString("errors"),context);
                        }
                    }else{
                        // No active connected network means the device is offline. With a network
                        // up but no reply, the server is blamed instead.
                        if(!Utility.isConnectingToInternet(context)) {
                            MyDialog.iPhone("Please check internet connection",context);
                        }else{
                            MyDialog.iPhone("Unable to connect to server. try again",context);
                        }
                    }
                }catch (Exception e){
                    // A reply missing "error", "client_ID" or "errors" ends here. The progress
                    // dialog is already closed and no message is shown.
                    e.printStackTrace();
                }
            }
        });
    }
}

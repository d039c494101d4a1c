/*
 * Entry screen. It waits two seconds on the main thread's handler, then picks the next screen from
 * the stored login flag and closes itself.
 */
package com.solvinex.jahz;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.solvinex.jahz.Constant.Constants;
import com.solvinex.jahz.Utility.Utility;

/**
 * Shows the app's name briefly, then opens MainActivity for a logged-in user, else LoginActivity.
 */
public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Utilities.driverPrefs = getSharedPreferences("jahz", MODE_PRIVATE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A fresh install has no IS_LOGIN, which reads as the default empty value rather
                // than null, so it compares safely and goes to login.
                if (Utility.getStringSharedPreferences(SplashActivity.this, Constants.IS_LOGIN).equals("YES")) {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                } else {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                }
                // Finishing removes the splash from the back stack, so Back from the next screen
                // leaves the app rather than replaying the delay.
                finish();
            }
        }, 2000);
    }
}

/*
 * Works as a start gate. On API 23 (Android 6.0) and later it opens SplashActivity only when both
 * fine location and phone-call permissions are held; below API 23 it opens SplashActivity
 * directly. Any missing permissions are requested together under code 277. The result callback
 * re-checks both and closes the screen with a toast if either one is still refused. The screen
 * also installs a process-wide uncaught-exception toast and appends progress markers to a text
 * file on external storage.
 */
package com.solvinex.jahz;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class MarshmallowCheck extends AppCompatActivity {
    /**
     * Results of checkSelfPermission. They are assigned only on API 23 and later.
     */
    private int hasLocationPermission;
    private int hascallPermission;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marshmallow_check);
        // This wraps the default handler for every thread. Uncaught throwables are shown as a
        // long toast with cause, message and string form, then the previous handler ends the process.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                try {
                    Toast.makeText(MarshmallowCheck.this,e.getCause()+"-----"+e.getMessage()+"err:"+e.toString(),Toast.LENGTH_LONG).show();
                } finally {
                    // In finally, so the previous handler still runs even if showing the toast
                    // throws.
                    previousHandler.uncaughtException(thread, e);
                }
            }
        });
        writetofile("started");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasLocationPermission = checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
            hascallPermission = checkSelfPermission(android.Manifest.permission.CALL_PHONE);
            List<String> permissions = new ArrayList<String>();
            if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
                Log.e("adding",":loca");
                permissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (hascallPermission != PackageManager.PERMISSION_GRANTED) {
                Log.e("adding",":strREAD");
                permissions.add(android.Manifest.permission.CALL_PHONE);
            }
            if (!permissions.isEmpty()) {
                // 277 is the request code that onRequestPermissionsResult matches.
                requestPermissions(permissions.toArray(new String[permissions.size()]), 277);
            }else{
                startHome();
            }
        }else{
            try {
                writetofile("in else starthome caLING");
                startHome();
            }catch(Exception e){
                Toast.makeText(this,"err"+e,Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Appends ":" plus the text with no line break, so calls build one run such as ":started:In
     * starthome". An IOException is swallowed, so a failed write never stops startup.
     */
    private void writetofile(String started) {
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter("/sdcard/traceesz.txt", true));
            PrintWriter pw = new PrintWriter(bw);
            pw.print(":"+started);
            pw.close();
            bw.close();
        } catch (IOException e) {}
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        writetofile("In resulr");
        Log.e("called",":1");
        switch (requestCode) {
            case 277: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Re-read from checkSelfPermission rather than from grantResults, so a
                    // permission held before this request also counts.
                    hasLocationPermission = checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
                    hascallPermission = checkSelfPermission(android.Manifest.permission.CALL_PHONE);
                }
                if (hasLocationPermission == PackageManager.PERMISSION_GRANTED && hascallPermission == PackageManager.PERMISSION_GRANTED) {

                    startHome();

                }
                else {
                    Toast.makeText(this,"You didnt grant all permissions. Please grant them in Settings-->Apps->Jahz or next time you open the app.",Toast.LENGTH_LONG).show();

                    // Closes this screen without starting SplashActivity.
                    finish();
                }
            }
        }
    }
    private void startHome(){
        writetofile("In starthome");
        Intent i=new Intent(MarshmallowCheck.this, SplashActivity.class);
        startActivity(i);
        // finish() removes this gate, so pressing back from SplashActivity does not return here.
        finish();
    }
}

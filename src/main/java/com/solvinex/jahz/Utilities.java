/*
 * Holds static helpers shared across screens: a sign-out that stores a placeholder driver id and
 * broadcasts a LOGOUT action, a lookup of the most accurate cached location fix, and two blocking
 * form-encoded POST helpers. Both postData overloads build the request body with getQuery, choose
 * a base path from the api name, send the body, and parse whichever response stream is returned as
 * JSON. SignOut dereferences driverPrefs directly, so that static field must be assigned elsewhere
 * before it runs. The POST helpers do network I/O on the calling thread and return null when any
 * step throws.
 */
package com.solvinex.jahz;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Pair;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONObject;

public class Utilities {
    public static SharedPreferences busypref;
    public static SharedPreferences  driverPrefs;
    public static String currentRequestId;

    /**
     * Writes "-1" under the id key with apply, which stores it asynchronously, then broadcasts a
     * bare LOGOUT action so registered receivers can react; the broadcast does not wait for the
     * write to reach disk.
     */
    public static void SignOut(Activity activity) {
        driverPrefs.edit().putString("id", "-1").apply();
        Intent i=new Intent();
        i.setAction("LOGOUT");
        activity.sendBroadcast(i);
    }

    /**
     * Returns the most accurate last known fix among enabled providers, or null when coarse
     * location permission is not granted or no provider has a cached fix.
     */
    public static Location getLocation(LocationManager mLocationManager , Activity activity) {
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        int CoarseLocationPermissionCheck = ContextCompat.checkSelfPermission(activity.getBaseContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION);
        if(CoarseLocationPermissionCheck == PackageManager.PERMISSION_GRANTED){
            for (String provider : providers) {
                Location l = mLocationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                // A smaller getAccuracy means a tighter radius, so with fixes of 40 m and then 12
                // m the 12 m fix is kept; a tie keeps the earlier provider's fix.
                if (bestLocation == null
                        || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            }
        }
        return bestLocation;
    }
    /**
     * Sends to the driver API path for every api except tripReport, which goes to the shared path,
     * and returns the parsed body of either a success or an error response.
     */
    public static JSONObject postData(String api, List<Pair<String, String>> parameters){
        String param ="";
        // The loop only builds a log string; a null list throws here and is caught, so the request
        // still goes out, and getQuery then sends an empty body.
        try{
            for(int i=0;i<parameters.size();i++) {
                Pair<String, String> obj=parameters.get(i);
                param=param+"\n"+i+">"+obj.first+":"+obj.second;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Only driverLocation calls are logged at debug level; every other api is logged at error
        // level.
        if(!api.equals("driverLocation")){
            Log.e("in Utilities","api:"+api+",parameters"+param);
        }else{
            Log.d("in Utilities","api:"+api+",parameters"+param);

        }
        HttpURLConnection conn = null;
        JSONObject responseJSON = null;
        try{
            // The byte count is taken before the connection opens because
            // setFixedLengthStreamingMode needs it before getOutputStream is requested.
            byte[] postData       = (Utilities.getQuery(parameters)).getBytes( Charset.forName( "UTF-8" ));
            int    postDataLength = postData.length;
            URL url;
            if(api.equals("tripReport")){
                url = new URL("http://api.example/taxi/api/v1.0/"+api);
            }else {
                url = new URL("http://api.example/taxi/driver/api/v1.0/" + api);
            }
            conn= (HttpURLConnection) url.openConnection();
            conn.setDoOutput( true );
            conn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestMethod("POST");
            conn.setFixedLengthStreamingMode(postDataLength );
            OutputStream out = new BufferedOutputStream(conn.getOutputStream());
            out.write(getQuery(parameters).getBytes());
            out.flush();
            out.close();
            InputStream inputStream;
            // get stream
            if (conn.getResponseCode() / 100 == 2) {
                inputStream = new BufferedInputStream(conn.getInputStream());
            } else {
                inputStream = new BufferedInputStream(conn.getErrorStream());
            }
            // parse stream
            ByteArrayOutputStream builder = new ByteArrayOutputStream();
            byte[] contents = new byte[1024];
            int bytesRead=0;
            String result = "";
            // Reads in 1 KB chunks until read returns -1 at the end of the stream.
            while((bytesRead = inputStream.read(contents)) != -1) {
                builder.write(contents, 0, bytesRead);
            }
            inputStream.close();
            // Decoding the whole buffer at once keeps multibyte UTF-8 characters intact even when
            // they were split across two chunks.
            result = builder.toString("UTF-8");

            // A body that is not a JSON object throws here and is caught below, leaving
            // responseJSON null.
            responseJSON = new JSONObject(result);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            // Disconnecting in finally releases the connection on both the success and the failure
            // path.
            if(conn!=null){
                conn.disconnect();
            }
        }
        return responseJSON;
    }

    /**
     * Follows the same flow as the two-argument overload, but a null list skips the logging loop,
     * and three api names use the shared path.
     */
    public static JSONObject postData(String api, List<Pair<String, String>> parameters,Activity activity) {
        String param = "";
        if (parameters != null) {
            try {
                for (int i = 0; i < parameters.size(); i++) {
                    Pair<String, String> obj = parameters.get(i);
                    param = param + "\n" + i + ">" + obj.first + ":" + obj.second;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(!api.equals("driverLocation")){
            Log.e("in Utilities","api:"+api+",parameters"+param);
        }else{
            Log.d("in Utilities","api:"+api+",parameters"+param);

        }

        HttpURLConnection conn = null;
        JSONObject responseJSON = null;
        try {
            byte[] postData       = (Utilities.getQuery(parameters)).getBytes( Charset.forName( "UTF-8" ));
            int    postDataLength = postData.length;
            URL url;

            if(api.equals("tripReport") || api.equals("providerTypes") || api.equals("profileUpdate")){
                url = new URL("http://api.example/taxi/api/v1.0/"+api);
            }else {
                url = new URL("http://api.example/taxi/driver/api/v1.0/" + api);
            }
            Log.e("util2",":"+url.toString());
            conn= (HttpURLConnection) url.openConnection();
            conn.setDoOutput( true );
            conn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestMethod("POST");
            conn.setFixedLengthStreamingMode(postDataLength );
            OutputStream out = new BufferedOutputStream(conn.getOutputStream());
            out.write(getQuery(parameters).getBytes());
            out.flush();
            out.close();
            InputStream inputStream;
            // get stream
            if (conn.getResponseCode() / 100 == 2) {
                inputStream = new BufferedInputStream(conn.getInputStream());
            } else {
                inputStream = new BufferedInputStream(conn.getErrorStream());
            }
            // parse stream
            ByteArrayOutputStream builder = new ByteArrayOutputStream();
            byte[] contents = new byte[1024];
            int bytesRead=0;
            String result = "";
            while((bytesRead = inputStream.read(contents)) != -1) {
                builder.write(contents, 0, bytesRead);
            }
            inputStream.close();
            result = builder.toString("UTF-8");

            responseJSON = new JSONObject(result);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return responseJSON;
    }
    // query encode helper method
    private static String getQuery(List<Pair<String, String>> params) throws UnsupportedEncodingException
    {
        // Joins pairs as key=value with & between them, URL-encoding only the values in UTF-8;
        // keys are appended unchanged. For [(a,"x y"),(b,"1")] the result is a=x+y&b=1, and a null
        // or empty list gives an empty string. A null value makes URLEncoder.encode throw, and
        // postData catches that and returns null.
        StringBuilder result = new StringBuilder();
        boolean first = true;
        if(params!=null) {
            for (Pair<String, String> pair : params) {
                // The first flag makes & appear only between pairs, never before the first one.
                if (first)
                    first = false;
                else
                    result.append("&");

                result.append(pair.first);
                result.append("=");
                result.append(URLEncoder.encode(pair.second, "UTF-8"));
            }
        }
        return result.toString();
    }

}

/*
 * Calls Utilities.postData against the test server and checks the parsed JSON reply, including
 * non-ASCII text coming back whole.
 */
package com.solvinex.jahz;

import static org.junit.Assert.assertEquals;

import android.util.Pair;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;

public class UtilitiesTest extends AppTest {
    @Test
    public void postDataReachesTheDriverApi() throws Exception {
        JSONObject reply = Utilities.postData("trackDriver",
                Collections.singletonList(new Pair<String, String>("driver_id", "9")), open(MainActivity.class));
        assertEquals(false, reply.getBoolean("error"));
        assertEquals("24.715", reply.getJSONObject("driver").getString("latitude"));
    }

    @Test
    public void aReplyIsReadAsUtf8AcrossItsReads() throws Exception {
        // The 1000 single-byte characters put the repeated non-ASCII text far from the start of
        // the reply. The name comes back whole only if the reply is decoded as UTF-8 as one text.
        String name = "x".repeat(1000) + "\u0639\u0645\u0631 \u0635\u0627\u0644\u062d".repeat(10);
        serveOnly(new JSONObject().put("error", false).put("name", name).toString());
        JSONObject reply = Utilities.postData("trackDriver", Collections.<Pair<String, String>>emptyList(), open(MainActivity.class));
        assertEquals(name, reply.getString("name"));
    }
}

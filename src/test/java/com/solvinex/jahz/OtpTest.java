/*
 * Tests for the code screen. Each starts with USER_ID set to the user whose code is checked, and
 * reads the outcome from the dialog text, the next screen and IS_LOGIN.
 */
package com.solvinex.jahz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.solvinex.jahz.Constant.Constants;
import com.solvinex.jahz.Utility.Utility;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class OtpTest extends AppTest {
    OTPActivity otp;

    @Before
    public void openScreen() {
        // Set before the screen opens, so the code is checked for this user.
        Utility.setStringSharedPreference(app, Constants.USER_ID, "1001");
        otp = open(OTPActivity.class);
    }

    /**
     * Fills the code field and taps save, as a user would.
     */
    void verify(String code) {
        otp.otp.setText(code);
        otp.findViewById(R.id.otp_save).performClick();
    }

    @Test
    public void theRightCodeLogsIn() throws Exception {
        verify("4321");
        // On the right code the next screen is MainActivity, and IS_LOGIN then reads "YES".
        assertEquals(MainActivity.class.getName(), awaitScreen());
        assertEquals("YES", Utility.getStringSharedPreferences(app, Constants.IS_LOGIN));
    }

    @Test
    public void aWrongCodeShowsTheServersErrors() throws Exception {
        verify("1111");
        await(() -> "Wrong verification code".equals(dialogText()));
        // A refused code leaves IS_LOGIN unset, so it reads as the default empty value.
        assertEquals("", Utility.getStringSharedPreferences(app, Constants.IS_LOGIN));
    }

    @Test
    public void anEmptyCodeAsksForItAndSendsNothing() {
        verify("  ");
        assertEquals("Please enter OTP", dialogText());
        // A single shown dialog means no progress dialog appeared, so nothing was sent.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void noReplyFromTheServerSaysSo() throws Exception {
        // With nothing listening on the port the reply is null while the network counts as
        // connected, so the message blames the server rather than the connection.
        server.stop();
        verify("4321");
        await(() -> "Unable to connect to server. try again".equals(dialogText()));
    }
}

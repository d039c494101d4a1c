/*
 * Login flow from a new install through the splash, number and code screens, plus the rule that a
 * blank number sends nothing.
 */
package com.solvinex.jahz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solvinex.jahz.Constant.Constants;
import com.solvinex.jahz.Utility.Utility;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTest {
    @Test
    public void aNewInstallLogsInWithItsNumberAndCode() throws Exception {
        open(MarshmallowCheck.class);
        // The screen that MarshmallowCheck starts is opened with its own intent, so the flow stays
        // the same as on a device.
        open(SplashActivity.class, nextStarted());
        // Advancing the looper's clock by two seconds fires the splash's delayed runnable. With no
        // IS_LOGIN stored, it starts LoginActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = open(LoginActivity.class, next);
        login.mobile.setText("0550001002");
        login.findViewById(R.id.login).performClick();
        next = awaitNext();
        assertEquals(OTPActivity.class.getName(), next.getComponent().getClassName());
        // Expects the id the server returns for this number, stored by login() before OTPActivity
        // starts.
        assertEquals("1002", Utility.getStringSharedPreferences(app, Constants.USER_ID));

        OTPActivity otp = open(OTPActivity.class, next);
        otp.otp.setText("8765");
        otp.findViewById(R.id.otp_save).performClick();
        assertEquals(MainActivity.class.getName(), awaitScreen());
    }

    @Test
    public void aBlankNumberAsksForItAndSendsNothing() {
        LoginActivity login = open(LoginActivity.class);
        login.mobile.setText(" ");
        login.findViewById(R.id.login).performClick();
        assertEquals("Please enter mobile number", dialogText());
        // Exactly one dialog, the prompt, shows that no progress dialog opened, so no request was
        // made.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}

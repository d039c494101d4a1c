/*
 * Covers the app's start path: the permission-check screen, the splash delay that leads to login
 * or home depending on IS_LOGIN, and sign-out. It also checks that starting the app still lets
 * uncaught errors on other threads reach the handler installed before it.
 */
package com.solvinex.jahz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.solvinex.jahz.Constant.Constants;
import com.solvinex.jahz.Utility.Utility;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {
    @Test
    public void grantedPermissionsGoOnToSplash() {
        // With every permission granted, the screen goes on to splash and finishes itself.
        MarshmallowCheck check = open(MarshmallowCheck.class);
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(check.isFinishing());
    }

    @Test
    public void anUncaughtErrorAfterStartStillReachesTheSystemHandler() throws InterruptedException {
        // Kept so the finally block can put it back for later tests.
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] reached = new Throwable[1];
        // Records whatever reaches the default handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> reached[0] = e);
        try {
            // Opened first, so any handler the screen installs at start is in place before the
            // crash.
            open(MarshmallowCheck.class);
            final RuntimeException crash = new RuntimeException("crash");
            // The crash is thrown on another thread, because only an uncaught throw there reaches
            // the default handler.
            Thread worker = new Thread(() -> {
                throw crash;
            });
            worker.start();
            worker.join();
            // The very same object must arrive, so any handler installed at start has to pass
            // errors on.
            assertSame(crash, reached[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(system);
        }
    }

    @Test
    public void aRefusedPermissionShowsToastAndFinishes() {
        // Denied before the screen opens, so the check finds the permission missing.
        shadowOf(app).denyPermissions(android.Manifest.permission.CALL_PHONE);
        MarshmallowCheck check = open(MarshmallowCheck.class);
        // Called directly to imitate the user refusing in the system dialog.
        check.onRequestPermissionsResult(277, new String[]{android.Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You didnt grant all permissions"));
        assertTrue(check.isFinishing());
        // The first started intent is the permission request itself, and the null after it means
        // splash never opens.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        assertNull(nextStarted());
    }

    @Test
    public void splashOpensLoginThenHomeOnceLoggedIn() {
        SplashActivity splash = open(SplashActivity.class);
        // Two seconds on the main looper cover the splash delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // With IS_LOGIN set to YES, the same delay leads home instead.
        Utility.setStringSharedPreference(app, Constants.IS_LOGIN, "YES");
        open(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void signOutAfterStartWritesIdAndBroadcastsLogout() {
        final boolean[] loggedOut = new boolean[1];
        // Registered on the application, so the broadcast is caught whichever screen sends it.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loggedOut[0] = true;
            }
        }, new IntentFilter("LOGOUT"));
        Utilities.SignOut(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // Delivers the queued broadcast before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Sign-out writes -1 as id in the jahz preferences.
        assertEquals("-1", app.getSharedPreferences("jahz", 0).getString("id", ""));
        assertTrue(loggedOut[0]);
    }
}

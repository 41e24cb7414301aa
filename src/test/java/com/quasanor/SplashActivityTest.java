/*
 * Checks the splash screen's delayed routing. After about three seconds it opens login when no
 * mechanic is stored and main when one is. If the installed version code is below the base version
 * the app reads, it shows an update dialog instead, and that dialog's button opens the download
 * link. The after3s helper proves nothing starts at 2.9 seconds, before the delay ends.
 */
package com.quasanor;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {

    private SplashActivity launch() {
        // Uses the package's launcher intent, as a start from the home screen would.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    private Intent after3s(SplashActivity splash) {
        // Nothing may start at 2.9 seconds. Advancing 0.2 more passes the delay, and the helper
        // returns the started intent, or null if none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void offlineWithoutUserOpensLogin() {
        offline();
        Intent next = after3s(launch());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void onlineWithStoredUserOpensMain() {
        login("somchai", "1", "11");
        SplashActivity splash = launch();
        Intent next = after3s(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void versionBelowBaseShowsUpdateDialogWhoseOkOpensUpdateUrl() {
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // 17 is set below the base version, so the update path runs instead of navigation.
        installed.versionCode = 17;
        SplashActivity splash = launch();
        // No activity starts while the update dialog waits.
        assertNull(after3s(splash));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Runs the work the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://localhost:8089/quasanor/app.apk", store.getDataString());
        // The splash closes after sending the user to the download.
        assertTrue(splash.isFinishing());
    }
}

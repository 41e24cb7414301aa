/*
 * Checks the login screen's outcomes. Empty fields and no network stop the attempt with a toast.
 * The right password stores the mechanic's profile in the userInfo preferences and opens the main
 * screen. A wrong password shows a dialog and stores nothing. The flag icons switch the locale by
 * restarting the screen. Most tests build a fresh screen through the login helper, which fills
 * both fields and presses the button.
 */
package com.quasanor;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    /**
     * Returns right after the click. The server call finishes later, so callers wait for its
     * effects.
     */
    private LoginActivity login(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_username)).setText(username);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnythingIsSent() {
        LoginActivity screen = login("somchai", "");
        assertEquals("Password is empty", ShadowToast.getTextOfLatestToast());
        // The empty-password check fires before any dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());
        screen = login("", "1234");
        assertEquals("Username is empty", ShadowToast.getTextOfLatestToast());
        // With an empty username, no activity is started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void offlineShowsNoConnection() {
        offline();
        login("somchai", "1234");
        assertEquals(app.getString(R.string.no_connect_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rightPasswordStoresTheMechanicAndOpensMain() throws Exception {
        final LoginActivity screen = login("somchai", "1234");
        final SharedPreferences prefs = app.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Waits for repairId and shopName to be present before reading the other stored values.
        waitFor(() -> prefs.contains("repairId") && prefs.contains("shopName"));
        assertEquals("somchai", prefs.getString("username", ""));
        assertEquals("1", prefs.getString("shopId", ""));
        assertEquals("11", prefs.getString("repairId", ""));
        assertEquals("Somchai Dee", prefs.getString("repairName", ""));
        assertEquals("0812345678", prefs.getString("repairTelno", ""));
        assertEquals("12 Rama IV Road, Bangkok", prefs.getString("repairAddress", ""));
        assertEquals("somchai@quasanor.test", prefs.getString("repairEmail", ""));
        assertEquals("Quasanor Bangkok", prefs.getString("shopName", ""));
        follow(screen, MainActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheLoginDialogAndStays() throws Exception {
        LoginActivity screen = login("somchai", "4321");
        // Waits for a dialog that has a confirm button, which the error dialog does.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((Button) dialog.findViewById(R.id.btn_confirm)).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // No username key means nothing from the failed login was stored.
        assertFalse(app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).contains("username"));
    }

    @Test
    public void flagsReopenTheScreenInTheirLocale() throws Exception {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The flag sets the locale and finishes the screen, which reopens in that language.
        screen.findViewById(R.id.img_thai).performClick();
        assertEquals("th", screen.getResources().getConfiguration().locale.getLanguage());
        assertTrue(screen.isFinishing());
        LoginActivity reopened = follow(screen, LoginActivity.class);
        assertEquals("เข้าสู่ระบบ", ((Button) reopened.findViewById(R.id.btn_login)).getText().toString());
        reopened.findViewById(R.id.img_combodia).performClick();
        assertEquals("km", reopened.getResources().getConfiguration().locale.getLanguage());
        LoginActivity khmer = follow(reopened, LoginActivity.class);
        assertEquals("ចូល", ((Button) khmer.findViewById(R.id.btn_login)).getText().toString());
        assertEquals("App version 2.5", ((TextView) reopened.findViewById(R.id.txt_version)).getText().toString());
    }
}

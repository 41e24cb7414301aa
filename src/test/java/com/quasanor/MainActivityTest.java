/*
 * Checks the main screen's page container and the settings screen. Pages are fragments placed in
 * R.id.container, picked by the Fragment extra at start and by the tab_page tabs afterwards.
 * Returning to a page builds a new fragment instead of reusing the old one. Settings shows the
 * stored mechanic and switches the locale by restarting MainActivity, and its home button finishes
 * it.
 */
package com.quasanor;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    private static Fragment page(MainActivity main) {
        // Reads the fragment currently in the container. Tab changes are committed later, hence
        // executePendingTransactions before each read.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void opensOnThePageAskedForAndMovesBetweenPages() {
        login("somchai", "1", "11");
        // Without the Fragment extra, the screen opens on the update-work page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(page(main) instanceof UpdateworkFragment);
        assertTrue(page(open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("Fragment", 1))) instanceof JobFragment);
        assertTrue(page(open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("Fragment", 2))) instanceof HistoryFragment);

        TabLayout pages = (TabLayout) main.findViewById(R.id.tab_page);
        pages.getTabAt(2).select();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(page(main) instanceof HistoryFragment);
        Fragment first = page(main);
        pages.getTabAt(0).select();
        pages.getTabAt(2).select();
        main.getSupportFragmentManager().executePendingTransactions();
        // Leaving the history tab and returning to it gives a different fragment instance.
        assertNotSame(first, page(main));

        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsShowTheMechanicSwitchLocaleAndGoBack() throws Exception {
        login("somchai", "1", "11");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("Somchai Dee", ((TextView) settings.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("0812345678", ((TextView) settings.findViewById(R.id.txt_tel)).getText().toString());
        assertEquals("somchai@quasanor.test", ((TextView) settings.findViewById(R.id.txt_email)).getText().toString());
        assertEquals("App version 2.5", ((TextView) settings.findViewById(R.id.txt_version)).getText().toString());

        settings.findViewById(R.id.img_combodia).performClick();
        assertEquals("km", settings.getResources().getConfiguration().locale.getLanguage());
        MainActivity main = follow(settings, MainActivity.class);
        // After the Khmer flag, MainActivity restarts in the new locale, so its sync label is in
        // Khmer.
        assertEquals("ធ្វើសមកាលកម្ម", ((TextView) main.findViewById(R.id.btn_sync)).getText().toString());

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(again).clickMenuItem(android.R.id.home);
        // The home arrow finishes the settings screen.
        assertTrue(again.isFinishing());
    }
}

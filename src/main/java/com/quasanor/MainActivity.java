/*
 * Hosts the three tab pages of the main screen in one container, showing one fragment at a time.
 * onCreate selects the tab named by the "Fragment" extra before the listener is attached, then
 * calls showPage itself. Later tab selections go through the listener to showPage, which replaces
 * the container's fragment. The settings menu item opens SettingActivity.
 */
package com.quasanor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Main screen: hosts the pages update work (0), job lists (1) and history (2). The int extra
 * "Fragment" picks the page it opens on.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Without the extra the update-work page (0) opens; the closing screen sends 1, and the
        // history walk's last step sends 2.
        int page = getIntent().getIntExtra("Fragment", 0);
        TabLayout tab_page = (TabLayout) findViewById(R.id.tab_page);
        // The listener is added after this selection, so it does not fire here and the explicit
        // showPage call below does the first load.
        tab_page.getTabAt(page).select();
        tab_page.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only a change of tab reaches this; onTabReselected is empty, so tapping the open
                // tab does not reload it.
                showPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        showPage(page);
    }

    // every switch shows a new instance, so the page reads the job file afresh
    private void showPage(int page) {
        // Any value other than 1 or 2 shows the update-work page: 0 does, and so would 5.
        Fragment fragment;
        if (page == 1) {
            fragment = new JobFragment();
        } else if (page == 2) {
            fragment = new HistoryFragment();
        } else {
            fragment = new UpdateworkFragment();
        }
        // replace removes the previous fragment, so the container holds only one page at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            // The settings item is consumed here; any other item goes to the superclass.
            startActivity(new Intent(this, SettingActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}

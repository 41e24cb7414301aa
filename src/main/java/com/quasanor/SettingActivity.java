/*
 * Shows the repairer's name, phone and email saved in the userInfo preferences at login, plus the
 * app version. It also lets the user switch the app language between Thai and Khmer. Choosing a
 * flag updates the resource locale, opens MainActivity and closes this screen, so the main screen
 * loads with the new strings. The toolbar's up arrow acts as back.
 */
package com.quasanor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingActivity extends AppCompatActivity {
    private String repairName,repairTelno,repairEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must run before anything uses getSupportActionBar, since it installs the toolbar as the
        // action bar.
        setupToolbar();

        SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // A missing key falls back to the empty default, so the label stays blank if no login has
        // stored it.
        repairName      = preferences.getString("repairName","");
        repairTelno     = preferences.getString("repairTelno","");
        repairEmail     = preferences.getString("repairEmail","");

        ImageView imgCombodia = (ImageView) findViewById(R.id.img_combodia);
        ImageView imgThai = (ImageView) findViewById(R.id.img_thai);
        TextView txtName    = (TextView) findViewById(R.id.txt_name);
        TextView txtTel    = (TextView) findViewById(R.id.txt_tel);
        TextView txtEmail   = (TextView) findViewById(R.id.txt_email);
        TextView txtVersion = (TextView) findViewById(R.id.txt_version);

        txtName.setText(repairName);
        txtTel.setText(repairTelno);
        txtEmail.setText(repairEmail);

        PackageInfo packageInfo = null;
        try {
            packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        txtVersion.setText("App version " + packageInfo.versionName);

        final Configuration configuration = new Configuration();
        // The restart target here is MainActivity, not this screen, so after a language change the
        // user lands back on the main screen.
        final Intent intent = new Intent(this, MainActivity.class);

        imgThai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                configuration.locale = new Locale("th");
                getResources().updateConfiguration(configuration, null);
                startActivity(intent);
                finish();
            }
        });

        imgCombodia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                configuration.locale = new Locale("km");
                getResources().updateConfiguration(configuration, null);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * background code for support toolbar on activity
     */
    private void setupToolbar(){
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is hidden and the up arrow enabled. Pressing the arrow arrives in
        // onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                // Choosing settings from this screen starts another SettingActivity on top of this
                // one.
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                return super.onOptionsItemSelected(item);
             case android.R.id.home:
                // Up behaves like the system back button, returning to whatever screen started
                // this one.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to this screen's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}

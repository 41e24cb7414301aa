/*
 * Shows a splash screen, then routes the user to login, to the main screen or to an app update
 * prompt. Each onResume posts a runnable that runs after a 3-second delay, and onStop removes it.
 * When a mobile or wifi network is connected, the runnable fetches remote config asynchronously,
 * and its completion handler reads the version keys into fields before checkForUpdate chooses the
 * route. With no connection, it routes directly on whether a username is saved. The dialog field
 * lets onResume tell when the update prompt is already up.
 */
package com.quasanor;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashActivity extends AppCompatActivity {
	/**
	 * Shared by the delayed runnable and the fetch callback; onCreate sets it again to the same
	 * singleton before configuring it.
	 */
	private FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

	/**
	 * Remote config keys; all three are read as doubles and truncated to int, so a config value of
	 * 12.0 becomes version code 12.
	 */
	public static final String VERSION_CODE_KEY = "version_code";
	public static final String URL_UPDATE_KEY = "update_url";
	public static final String VERSION_BASE_KEY = "version_base";

	/**
	 * Filled by the fetch callback and read only when the update dialog's button is pressed.
	 */
	private String url_update;
	private int latestAppVersion;

	private SharedPreferences userInfo;
	private String username;

	private Handler handler;
	private Runnable runnable;

	/**
	 * Lowest installed version code allowed to continue, unless the installed version is newer
	 * than the latest one.
	 */
	private int baseAppVersion;
	private AlertDialog dialog;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// An empty saved username means no one is logged in, and every route below picks
		// LoginActivity in that case.
		userInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		username = userInfo.getString("username", "");

		// get firebase remote config setting
		mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigSettings configSettings =
			new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();
		mFirebaseRemoteConfig.setConfigSettings(configSettings);
		// getDouble and getString fall back to these XML defaults for any key that no activated
		// fetch has supplied.
		mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

		// Created in onCreate on the main thread, so the runnable and everything it starts run on
		// the UI thread.
		handler = new Handler();
		runnable = new Runnable() {
			@Override public void run() {
				final ConnectivityManager connectivityManager =
					(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

				// Because && binds tighter than ||, this passes when the mobile network is present
				// and connected, or when wifi is connected.
				if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
					&& connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()
					== NetworkInfo.State.CONNECTED || connectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

					// The listener runs whether or not the fetch succeeded; on failure, the
					// getters return previously activated values or the defaults.
					mFirebaseRemoteConfig.fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override public void onComplete(Task<Void> task) {
							// Left while the fetch ran: coming back starts a fresh wait and fetch.
							if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
								return;
							}
							mFirebaseRemoteConfig.activateFetched();
							// Truncating cast: a stored 11.9 would compare as 11.
							latestAppVersion = (int) mFirebaseRemoteConfig.getDouble(VERSION_CODE_KEY);
							url_update = mFirebaseRemoteConfig.getString(URL_UPDATE_KEY);
							baseAppVersion = (int) mFirebaseRemoteConfig.getDouble(VERSION_BASE_KEY);
							checkForUpdate();
						}
					});
				} else {
					if (username.equals("")) {
						Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(SplashActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
		};
	}

	/**
	 * Example with latest 12 and base 11: installed 10 gets the update dialog, installed 11 or 12
	 * continues, and installed 13 skips the base check and continues. If getCurrentVersionCode
	 * returns -1, any base above -1 shows the dialog.
	 */
	private void checkForUpdate() {
		// Logs the three values compared below, which helps check a remote config change.
		Log.d("YYYYY", "baseAppVersion " + baseAppVersion);
		Log.d("YYYYY", "latestAppVersion " + latestAppVersion);
		Log.d("YYYYY", "getCurrentVersionCode() " + getCurrentVersionCode());
		if (getCurrentVersionCode() <= latestAppVersion) { // Current version is not newer than the latest one
			if (getCurrentVersionCode() >= baseAppVersion) {
				if (username.equals("")) {
					startActivity(new Intent(SplashActivity.this, LoginActivity.class));
					finish();
				} else {
					startActivity(new Intent(SplashActivity.this, MainActivity.class));
					finish();
				}
			} else {
				// Stored in the field so onResume can see it is showing and skip posting the
				// runnable again.
				dialog =
					new AlertDialog.Builder(SplashActivity.this, R.style.AlertDialogTheme).create();
				dialog.setTitle("Please Update the App");
				dialog.setMessage("A new version of this app is available. Please update it");
				dialog.setCanceledOnTouchOutside(false);
				dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The splash finishes before the update URL opens, so it is not left in
						// the back stack behind the store view.
						finish();
						redirectStore(url_update);
					}
				});
				dialog.show();
			}
		} else {
			if (username.equals("")) {
				startActivity(new Intent(SplashActivity.this, LoginActivity.class));
				finish();
			} else {
				startActivity(new Intent(SplashActivity.this, MainActivity.class));
				finish();
			}
		}
	}

	// Gets the current version code
	private int getCurrentVersionCode() {
		try {
			// Flag 0 asks for no extra package details; if the lookup throws, the method returns
			// -1.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return -1;
	}

	private void redirectStore(String updateUrl) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
		// NEW_TASK lets the view start even after finish() has run on this activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override public void onResume() {
		super.onResume();
		// Coming back to the update dialog neither fetches again nor stacks a second dialog.
		if (dialog == null || !dialog.isShowing()) {
			// The 3000 ms delay is the splash display time; onStop cancels it if the user leaves
			// first.
			handler.postDelayed(runnable, 3000);
		}
	}

	@Override public void onStop() {
		super.onStop();
		// Removing the pending runnable stops a background splash from navigating; onResume posts
		// it again when the user returns.
		handler.removeCallbacks(runnable);
	}

	@Override protected void attachBaseContext(Context newBase) {
		// Wraps the base context with Calligraphy so its font settings apply to this activity's
		// views.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

}

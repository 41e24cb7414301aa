/*
 * Signs a repairer in against a web API and, on success, caches their profile and shop name in the
 * userInfo preferences before opening MainActivity. The login button checks connectivity and empty
 * fields, then runs userLogin. If its status is not "false", it stores the returned shop id and
 * starts shopInfo and userInfo, which read that shared field. The loadingDialog field is shown by
 * userLogin and dismissed either by userLogin on failure or by userInfo, so the two tasks share
 * it. The flag images switch the app locale and restart this screen.
 */
package com.quasanor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity {

    //declare variable
    private String path_file;
    /**
     * The userInfo preferences file. userInfo and shopInfo write it after a successful login, and
     * other screens read it.
     */
    private SharedPreferences userInfo;
    private ProgressDialog loadingDialog;
    /**
     * username and password are captured on each login tap and read later by the background tasks.
     * shopId is set from the login reply, sent by shopInfo, and then saved by userInfo.
     */
    private String username, password, shopId, token;

    /**
     * Parts of the API address and the app key, loaded from string resources. Each request URL is
     * server_name + project_name + "index.php/" + api_name + the endpoint name, for example ending
     * in "repairLogin".
     */
    private String server_name,project_name,api_name,app_key;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        userInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

        //retrieve text string /res/string/..
        server_name        =  getString(R.string.server_name);
        project_name        =  getString(R.string.project_name);
        api_name            =  getString(R.string.api_name);
        app_key             =  getString(R.string.app_key);


        ImageView imgCombodia = (ImageView) findViewById(R.id.img_combodia);
        ImageView imgThai = (ImageView) findViewById(R.id.img_thai);
        Button btnLogin = (Button) findViewById(R.id.btn_login);
        EditText edtUsername = (EditText) findViewById(R.id.edt_username);
        EditText edtPassword = (EditText) findViewById(R.id.edt_password);

        ConstraintLayout mLayout = (ConstraintLayout) findViewById(R.id.constraint_login);
        TextView txtVersion = (TextView) findViewById(R.id.txt_version);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        path_file = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/jobQuasanor.xml";

        // Hide the keyboard when the background is tapped.
        mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard(LoginActivity.this);
            }
        });


        // All four are requested together when any of them is missing. The request is
        // asynchronous, so onCreate continues while the system dialog is shown.
        String[] PERMISSIONS = {
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION,
        };

        if(!hasPermissions(this, PERMISSIONS)){
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }

        PackageInfo packageInfo = null;
        try {
            // The package info is used only for the version label below.
            packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        txtVersion.setText("App version " + packageInfo.versionName);

        // A fresh Configuration carrying only the chosen locale is pushed into the app resources.
        // The screen is then restarted so its layout is inflated again with strings for that
        // locale.
        final Configuration configuration = new Configuration();
        // Starting LoginActivity again and finishing the current instance is what makes the new
        // language visible on this screen.
        final Intent intent = new Intent(this, LoginActivity.class);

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
        
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                username = edtUsername.getText().toString();
                password = edtPassword.getText().toString();

                ConnectivityManager conMgrChk = (ConnectivityManager) LoginActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Login proceeds when either the mobile or the Wi-Fi network reports CONNECTED.
                // The mobile entry is checked for null before its state is read.
                if (conMgrChk.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conMgrChk.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
                        || conMgrChk.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                    // Both empty-field toasts can appear on one tap. The request starts only when
                    // neither field is empty.
                    if (username.equals("")) {
                        Toast.makeText(LoginActivity.this, "Username is empty", Toast.LENGTH_SHORT).show();
                    }
                    if (password.equals("")) {
                        Toast.makeText(LoginActivity.this, "Password is empty", Toast.LENGTH_SHORT).show();
                    }
                    if (!username.equals("") && !password.equals("")) {
                        new userLogin().execute();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.no_connect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * method on click hide keyboard
     * @param activity
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to pass, so nothing is hidden in that
        // case.
        if(activity.getCurrentFocus() != null){
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to views inflated in
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * checks whether all given permissions are granted
     * @param context
     * @param permissions
     * @return true if every permission is granted or no check is needed
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Runtime permission checks apply only from Android M on. Below that, or with a null
        // context or array, the method returns true. Otherwise it returns false at the first
        // permission that is not granted.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Posts the credentials to repairLogin and returns [status, message, shopId], or null on any
     * network, HTTP or JSON failure. onPostExecute then either shows the failure dialog or chains
     * the shopInfo and userInfo tasks.
     */
    public class userLogin extends AsyncTask<String, String, List<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is indeterminate and not cancelable, so the user cannot act until a later
            // onPostExecute dismisses it. On success that is userInfo, not this task.
            loadingDialog = ProgressDialog.show(LoginActivity.this, "Loading. Please wait...", "Loading...", true, false);

        }

        @Override
        protected List<String> doInBackground(String... arg0) {
            String url                  = server_name+project_name+"index.php/"+api_name+"repairLogin";
            List<String> nameValues     = new ArrayList<String>();
            try {
                OkHttpClient client     = new OkHttpClient();
                RequestBody body        = new FormBody.Builder()
                        .add("appKey",app_key)
                        .add("userName",username)
                        .add("password",password)
                        .build();
                Request request         = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();

                Response response       = client.newCall(request).execute();
                // Non-2xx replies are turned into an IOException so they fall into the catch below
                // and yield null, the same as a connection error.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                
                String jsonData         = response.body().string();
                JSONObject objData      = new JSONObject(jsonData);

                // Each entry is inserted at positions 0, 1 and 2, pushing earlier values back.
                // With one entry the list is [status, message, shopId]. With two, the second
                // entry's values end up in front: [s2, m2, id2, s1, m1, id1].
                JSONArray message       = objData.getJSONArray("message");
                for (int i = 0; i < message.length(); i++) {
                    JSONObject jsonObject   = message.getJSONObject(i);
                    String status           =jsonObject.getString("status");
                    String mess             = jsonObject.getString("message");
                    // This local shopId hides the field. The field is assigned only on the UI
                    // thread, in onPostExecute.
                    String shopId           = jsonObject.getString("shopId");

                    nameValues.add(0,status);
                    nameValues.add(1,mess);
                    nameValues.add(2,shopId);
                }

                return nameValues;
            } catch (Exception e) {

                // A null result tells onPostExecute the call failed, without distinguishing
                // network, HTTP or parse errors.
                return null;
            }

        }

        @Override
        protected void onPostExecute(List<String> nameValues) {
            super.onPostExecute(nameValues);

            if (nameValues != null && !nameValues.isEmpty()) {
                // Only the exact status string "false" counts as a rejected login. Any other
                // status value is treated as success.
                if (nameValues.get(0).equals("false")) {
                    loadingDialog.dismiss();

                    // This rejection dialog shows the layout's own text. Only the null-result
                    // branch below sets a custom message.
                    final Dialog openDialog = new Dialog(LoginActivity.this);
                    openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    openDialog.setContentView(R.layout.dialog_login);

                    final Button btnClose = (Button) openDialog.findViewById(R.id.btn_confirm);

                    openDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    openDialog.setCanceledOnTouchOutside(false);
                    openDialog.show();//show dialog
                    
                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openDialog.dismiss();
                        }
                    });
                } else {
                    // Must be assigned before shopInfo runs, because its request reads the field.
                    // With AsyncTask's default serial execution, shopInfo finishes before userInfo
                    // starts, so the shop name is saved before userInfo opens MainActivity.
                    shopId = nameValues.get(2);
                    //new Shopinfo
                    // new userInfo
                    new shopInfo().execute();
                    new userInfo().execute();

                }
            } 
            else {
                // Reached when the call failed or the message array was empty.
                loadingDialog.dismiss();
                final Dialog openDialog = new Dialog(LoginActivity.this);
                openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                openDialog.setContentView(R.layout.dialog_login);

                final Button btnClose = (Button) openDialog.findViewById(R.id.btn_confirm);
                TextView txtData = (TextView) openDialog.findViewById(R.id.send_data);

                openDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                openDialog.setCanceledOnTouchOutside(false);
                openDialog.show();//show dialog
                txtData.setText("Login false");
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Fetches the repairer's profile for the entered username. On success it writes the profile
     * and the shop id to preferences and replaces this screen with MainActivity.
     */
    public class userInfo extends AsyncTask<String, String, List<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<String> doInBackground(String... arg0) {
            String url                  = server_name+project_name+"index.php/"+api_name+"getRepairUserInfo";
            List<String> nameValues     = new ArrayList<String>();
            try {
                OkHttpClient client     = new OkHttpClient();
                RequestBody body        = new FormBody.Builder()
                        .add("appKey",app_key)
                        .add("repairUserName",username)
                        .build();
                Request request         = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();

                Response response       = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                
                String jsonData         = response.body().string();
                JSONObject objData      = new JSONObject(jsonData);

                // Same insert-at-front pattern as the login task: the last array entry's five
                // values occupy positions 0 to 4.
                JSONArray repair       = objData.getJSONArray("repairInfo");
                for (int i = 0; i < repair.length(); i++) {
                    JSONObject jsonObject   = repair.getJSONObject(i);
                    String repairId         = jsonObject.getString("repair_id");
                    String repairName       = jsonObject.getString("repair_name");
                    String repairTelno      = jsonObject.getString("repair_telno");
                    String repairAddress    = jsonObject.getString("repair_address");
                    String repairEmail      = jsonObject.getString("email");

                    nameValues.add(0,repairId);
                    nameValues.add(1,repairName);
                    nameValues.add(2,repairTelno);
                    nameValues.add(3,repairAddress);
                    nameValues.add(4,repairEmail);
                }

                return nameValues;
            } catch (Exception e) {

                return null;
            }

        }

        @Override
        protected void onPostExecute(List<String> nameValues) {
            super.onPostExecute(nameValues);
            // This task closes the dialog opened by userLogin, and does so in every outcome.
            loadingDialog.dismiss();

            if (nameValues != null) {
                // An empty repairInfo array leaves the user on this screen with no message.
                if (!nameValues.isEmpty()) {
                  
                    SharedPreferences.Editor editor = userInfo.edit();
                    editor.putString("username", username);
                    editor.putString("shopId", shopId);
                    editor.putString("repairId", nameValues.get(0));
                    editor.putString("repairName", nameValues.get(1));
                    editor.putString("repairTelno", nameValues.get(2));
                    editor.putString("repairAddress", nameValues.get(3));
                    editor.putString("repairEmail", nameValues.get(4));
                    editor.putString("chkLogin", "0");
                    // commit writes synchronously, so the values are stored before MainActivity
                    // starts and reads them.
                    editor.commit();

                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                Toast.makeText(LoginActivity.this, "Login false", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Looks up the shop name for shopId and stores it under shopName. Failures and empty results
     * are ignored without a message, so shopName may stay unset or keep an earlier value.
     */
    public class shopInfo extends AsyncTask<String, String, List<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<String> doInBackground(String... arg0) {
            String url                  = server_name+project_name+"index.php/"+api_name+"getShopLs";
            List<String> nameValues     = new ArrayList<String>();
            try {
                OkHttpClient client     = new OkHttpClient();
                RequestBody body        = new FormBody.Builder()
                        .add("appKey",app_key)
                        .add("sidx",shopId)
                        .build();
                Request request         = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();

                Response response       = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                
                String jsonData         = response.body().string();
                JSONObject objData      = new JSONObject(jsonData);

                JSONArray shop        = objData.getJSONArray("shopLs");
                for (int i = 0; i < shop.length(); i++) {
                    JSONObject jsonObject   = shop.getJSONObject(i);
                    String shopName         = jsonObject.getString("shop_name");

                    // Each name is inserted at the front, so result.get(0) is the last name in the
                    // shopLs array.
                    nameValues.add(0,shopName);
                }

                return nameValues;
            } catch (Exception e) {

                return null;
            }

        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);

            if (result != null) {
                if (!result.isEmpty()) {
                  
                    SharedPreferences.Editor editor = userInfo.edit();
                    editor.putString("shopName", result.get(0));
                    editor.commit();

                }
            } 
        }
    }
}

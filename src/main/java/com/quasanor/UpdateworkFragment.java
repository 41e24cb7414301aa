/*
 * Downloads job and history lists from a web API into two XML files, then uploads queued jobs
 * back. Sync rewrites the history file and either writes the job file anew, when it is absent, or
 * merges each job into it by adding, editing or removing the element named by its job number. Both
 * job downloads end in FeedJobXmlForUpload, which queues stored jobs and runs each through a chain
 * of seven AsyncTasks that share one dialog and the queue, cursor and length fields. A successful
 * data upload marks the job by its position in the file, so the file's child order must not change
 * in between.
 */
package com.quasanor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanor.classLibrary.NoExternalEntities;
import com.quasanor.dummy.historyLs;
import com.quasanor.dummy.jobLs;
import com.quasanor.dummy.xmlJobLs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateworkFragment extends Fragment {

    private View rootView;
    /**
     * Both come from the "userInfo" preferences in onCreateView and default to an empty string.
     * Downloads send them as shopId and repairUserName. Every upload stage sends shopId, and the
     * final data stage also sends userName.
     */
    private String username,shopId;
    /**
     * Compared case-insensitively with each stored job's repair_id when the upload queue is built;
     * it is never sent to the server. Because the preference default is an empty string, it is
     * never null, so the equalsIgnoreCase call on it cannot throw.
     */
    private  String repairId;
    /**
     * Absolute path of the job XML file. Every parse and write of the job document reopens this
     * path instead of holding a handle, so each method sees the file as the previous one left it.
     */
    private String path_file;
    /**
     * Set on each sync tap and used only for the isFile and createNewFile calls; the XML itself is
     * always read and written through path_file.
     */
    private File myFileJob;
    /**
     * Path of the history XML file, handled like the job file pair above; only
     * DownloadHistoryJobWriteAllLs touches it and myFileHistory.
     */
    private String path_file_history;
    private File myFileHistory;
    /**
     * Indeterminate spinner shown on a sync tap. Only the two job-download tasks dismiss it, in
     * onPostExecute, or the launch catch block does, so the history download finishing never hides
     * it.
     */
    private ProgressDialog loadingDialog;
    /**
     * Read from string resources once. Every URL is the plain concatenation server_name +
     * project_name + "index.php/" + api_name + endpoint, so any slashes between the parts must
     * already be in the resources. app_key is sent as appKey in every request.
     */
    private String server_name,project_name,api_name,app_key;
    /**
     * Queue of jobs to upload. FeedJobXmlForUpload rebuilds it from the job file on each sync, and
     * every upload stage indexes it with uploadSucSize.
     */
    private List<xmlJobLs> datasetXmlUpload;
    /**
     * Lives in dialog_upload and shows the share of queued jobs already passed, as an integer
     * percentage.
     */
    private ProgressBar progressBar;
    /**
     * Cursor into datasetXmlUpload: the index of the job whose stages are running. It grows by one
     * when a job's data upload succeeds and also when the user presses Next to skip a job, so it
     * counts jobs passed, not only jobs uploaded. Each FeedJobXmlForUpload resets it to 0.
     */
    private int uploadSucSize = 0;
    /**
     * Queue length captured when the upload dialog opens; every stage compares uploadSucSize with
     * it to decide between starting the next job and finishing.
     */
    private int datasetSize;
    /**
     * Buttons inside dialog_upload. setOnClickListener replaces any earlier listener, and the
     * stages and the file check rebind these buttons on failure or skip, so only the latest
     * binding acts.
     */
    private Button btn_upload_next,btn_upload_confirm,btn_upload_retry;
    /**
     * Body and header texts of dialog_upload. Each stage's onPreExecute puts its own heading in
     * txt_upload_header and clears txt_send_data.
     */
    private TextView txt_send_data,txt_upload_header;
    /**
     * Created anew in FeedJobXmlForUpload whenever the queue is non-empty; the widget fields above
     * are looked up inside this instance.
     */
    private Dialog dialog_upload;

    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Inflates the screen, copies user identifiers, file paths and server settings into fields,
     * shows today's date in the download label and wires the sync button. The background tasks and
     * dialogs read these fields later. They must be assigned before any sync can start, and they
     * are, because the button only gets its listener at the end.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView =inflater.inflate(R.layout.fragment_updatework, container,false);
        // Because getString is given an empty default, a missing key yields "" rather than null,
        // so later comparisons and form values always have a string.
        SharedPreferences settings =   getActivity().getSharedPreferences("userInfo",Context.MODE_PRIVATE );
        username = settings.getString("username","");
        shopId = settings.getString("shopId","");
        repairId = settings.getString("repairId","");

        Log.d("YYYY","shopId "+shopId);

        // Built by plain string concatenation from the external storage root and the Downloads
        // directory name; both XML files sit side by side there.
        path_file = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS+  "/jobQuasanor.xml";
        path_file_history = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS+  "/historyJobQuasanor.xml";
        server_name = getString(R.string.server_name);
        project_name = getString(R.string.project_name);
        api_name = getString(R.string.api_name);
        app_key= getString(R.string.app_key);

        TextView txt_download = (TextView) rootView.findViewById(R.id.txt_download);
        Button btn_sync = (Button) rootView.findViewById(R.id.btn_sync);
        DateFormat dateFormat;
        // Picks the date locale from the current UI language: a Khmer locale when the language
        // code is "km", and a Thai locale for every other language, so an English UI still gets
        // month names from Thai locale data. The pattern gives the day without padding, the full
        // month name and a four-digit year.
        Locale currentLocale = getResources().getConfiguration().locale;
        if(currentLocale.getLanguage().equals("km")){
            dateFormat = new SimpleDateFormat("d MMMM yyyy",new Locale("km", "KM"));
        }else {
            dateFormat = new SimpleDateFormat("d MMMM yyyy",new Locale("th", "TH"));
        }
        // The label is the download_job string, one space, then today's date formatted as above.
        txt_download.setText(getResources().getString(R.string.download_job)+" "+dateFormat.format(new Date()));

        // Each tap rechecks connectivity, rebuilds the File fields and starts a fresh set of
        // download tasks. The spinner shown below cannot be cancelled, so the screen stays covered
        // until a job-download task dismisses it.
        btn_sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                // && binds tighter than ||, so this reads as (mobile info exists and is connected)
                // or (Wi-Fi is connected). getNetworkInfo by type returns null when the device has
                // no network of that type.
                if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
                        || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

                    // The arguments are context, title, message, indeterminate = true and
                    // cancelable = false, so the back key does not close the spinner.
                    loadingDialog = ProgressDialog.show(getActivity(), "Loading. Please wait...", "Loading...", true, false);
                    try {
                        // The File objects are rebuilt on each tap; the tasks' onPostExecute
                        // methods read these fields later on the UI thread.
                        myFileJob= new File(path_file);
                        myFileHistory= new File(path_file_history);
                        // execute() puts tasks on AsyncTask's default serial executor, which runs
                        // them one at a time, so this history download's background work runs
                        // before the job download started below.
                        new DownloadHistoryJobWriteAllLs().execute();
                        // The mode is chosen once, here. When the job file is not yet a regular
                        // file, the full download writes it from scratch; otherwise each
                        // downloaded job is merged into the existing file. Both tasks send the
                        // same request, so the server cannot tell the modes apart.
                        if(!myFileJob.isFile()){
                            new DownloadJobWriteAllLs().execute();
                        }else {
                            new DownloadJobWriteById().execute();
                        }
                    }catch (Exception e){
                        loadingDialog.dismiss();
                        Toast.makeText(getActivity(), "No xml file", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Shown when neither network is connected; no task starts and no file changes.
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_connect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        return rootView;
    }//end onCreateView

    /**
     * Fetches the job history list and, when it has at least one entry, overwrites the history
     * file with it. Every failure is silent: doInBackground returns null and the existing file is
     * left untouched. This task never touches the spinner or any dialog.
     */
    public class DownloadHistoryJobWriteAllLs extends AsyncTask<String,String, List<historyLs>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Posts appKey, shopId and repairUserName and expects a JSON object whose "jobHistLs"
         * array holds objects with date_fixing, repair_reason and engine_no. Any failure makes the
         * whole call return null rather than a partial list; this covers a non-2xx reply, invalid
         * JSON and a single item missing one key.
         */
        @Override
        protected List<historyLs> doInBackground(String... strings) {
            // The URL ends in downloadHistoryJob and follows the concatenation rule noted at
            // api_name.
            String url = server_name+project_name+"index.php/"+api_name+"downloadHistoryJob";
            List<historyLs> ls = new ArrayList<>();
            try {
                // A new client is built per call, so no connection pool or cache is shared between
                // requests.
                OkHttpClient client = new OkHttpClient();
                // FormBody sends the three values URL-encoded as
                // application/x-www-form-urlencoded.
                RequestBody formBody = new FormBody.Builder()
                        .add("appKey",app_key)
                        .add("shopId", shopId)
                        .add("repairUserName", username)
                        .build();
                Request request = new Request.Builder()
                        .url(url)
                        .post(formBody)
                        .build();
                Response response = client.newCall(request).execute();
                // isSuccessful means a status from 200 to 299. Anything else closes the response
                // and throws, and the catch below turns that into null.
                if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
                // string() reads the whole body into memory and closes it, so the response needs
                // no further closing on this path.
                String jsonString = response.body().string();
                JSONObject jo = new JSONObject(jsonString);
                // getJSONArray throws when the key is absent or is not an array, which also ends
                // in null.
                JSONArray arrayLs = jo.getJSONArray("jobHistLs");
                for (int i = 0; i < arrayLs.length(); i++) {
                    JSONObject c = arrayLs.getJSONObject(i);
                    String date_fixing = c.getString("date_fixing");
                    String repair_reason = c.getString("repair_reason");
                    String engine_no = c.getString("engine_no");
                    historyLs i_ls = new historyLs(date_fixing,repair_reason,engine_no);
                    ls.add(i_ls);
                }
                // An empty array returns an empty list, which onPostExecute treats like a failure,
                // so the file is left alone.
                return ls;
            }catch (Exception e){
                return null;
            }
        }

        /**
         * Runs on the UI thread after the background work. It writes the file only for a non-empty
         * list and leaves the spinner for the job task to dismiss.
         */
        @Override
        protected void onPostExecute(List<historyLs> jobs) {
            super.onPostExecute(jobs);
            if (jobs != null && !jobs.isEmpty()){
                // Creating the file first is best effort: a failure is only logged, and the write
                // below still runs.
                if(!myFileHistory.isFile()){
                    try {
                        myFileHistory.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Replaces the whole file, so history entries the server no longer returns
                    // disappear locally.
                    writeHistoryJobAllLs(jobs,path_file_history);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads all jobs and writes them as a brand-new job file; it is started only when no file
     * existed at tap time. It then shows a result dialog whose Confirm button starts MainActivity,
     * and finally hands the upload queue whatever the file holds, whatever the outcome.
     */
    public class DownloadJobWriteAllLs extends AsyncTask<String,String, List<jobLs>>{

        /**
         * The dialog and its views are created in onPreExecute on the UI thread and only shown in
         * onPostExecute, once the outcome is known.
         */
        private Dialog dialog;
        private TextView txt_status;
        private Button btn_confirm;
        private ImageView img_status;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(getActivity());
            // requestWindowFeature must come before setContentView; Android rejects window
            // features requested after content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_sync);
            img_status = (ImageView) dialog.findViewById(R.id.img_status);
            btn_confirm = (Button) dialog.findViewById(R.id.btn_confirm);
            txt_status = (TextView) dialog.findViewById(R.id.send_data);
            // Sizing is applied after setContentView so it overrides the layout's own width: full
            // screen width, height wrapping the content.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Taps outside the dialog do not close it; Confirm or the back key still can.
            dialog.setCanceledOnTouchOutside(false);
        }

        /**
         * Sends the same three form values as the history task to a different endpoint, expects a
         * "jobLs" array and reads 67 string keys from each item. One missing key throws a
         * JSONException for the whole call, so the method returns either every job or null.
         */
        @Override
        protected List<jobLs> doInBackground(String... strings) {
            // Endpoint downloadJob, which the merge task also uses.
            String url = server_name+project_name+"index.php/"+api_name+"downloadJob";
            List<jobLs> ls = new ArrayList<>();
            try {
                OkHttpClient client = new OkHttpClient();
                RequestBody formBody = new FormBody.Builder()
                        .add("appKey",app_key)
                        .add("shopId", shopId)
                        .add("repairUserName", username)
                        .build();
                Request request = new Request.Builder()
                        .url(url)
                        .post(formBody)
                        .build();
                Response response = client.newCall(request).execute();
                // Logs the Response object's string form, which carries the protocol, status code,
                // message and URL but not the body.
                Log.d("YYYY","response "+response);
                if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
                String jsonString = response.body().string();
                JSONObject jo = new JSONObject(jsonString);
                JSONArray arrayLs = jo.getJSONArray("jobLs");
                for (int i = 0; i < arrayLs.length(); i++) {
                    JSONObject c = arrayLs.getJSONObject(i);
                    String job_no = c.getString("job_no");
                    String engine_no = c.getString("engine_no");
                    String type_id = c.getString("type_id");
                    String model_id = c.getString("model_id");
                    String car_id = c.getString("car_id");
                    String owner_firstname = c.getString("owner_firstname");
                    String owner_lastname = c.getString("owner_lastname");
                    String owner_telno = c.getString("owner_telno");
                    String owner_gender = c.getString("owner_gender");
                    String owner_address = c.getString("owner_address");
                    String country = c.getString("country");
                    String receive_date = c.getString("receive_date");
                    String apointment_date = c.getString("apointment_date");
                    String apointment_time = c.getString("apointment_time");
                    String service_id = c.getString("service_id");
                    String note = c.getString("note");
                    String repair_id = c.getString("repair_id");
                    String delete_flag = c.getString("delete_flag");
                    String job_status = c.getString("job_status");
                    String skc_approve = c.getString("skc_approve");
                    String skc_reason = c.getString("skc_reason");
                    String ad_approve = c.getString("ad_approve");
                    String ad_reason = c.getString("ad_reason");
                    String job2server = c.getString("job2server");
                    String contact_name = c.getString("contact_name");
                    String contact_tel = c.getString("contact_tel");
                    String create_by = c.getString("create_by");
                    String create_date = c.getString("create_date");
                    String update_by = c.getString("update_by");
                    String update_date = c.getString("update_date");
                    String sidx = c.getString("sidx");
                    String job_flag = c.getString("job_flag");
                    String download_status = c.getString("download_status");
                    String amount_hr = c.getString("amount_hr");
                    String last_download = c.getString("last_download");
                    String contact_address_latitude = c.getString("contact_address_latitude");
                    String contact_address_longitude = c.getString("contact_address_longitude");
                    String purchase_date = c.getString("purchase_date");
                    String times_service = c.getString("times_service");
                    String distance = c.getString("distance");
                    String osc_approve = c.getString("osc_approve");
                    String osc_reason = c.getString("osc_reason");
                    String service_name = c.getString("service_name");
                    String model_name = c.getString("model_name");
                    String type_name = c.getString("type_name");
                    String approve_desc = c.getString("approve_desc");
                    String repair_name = c.getString("repair_name");
                    String shop_name = c.getString("shop_name");
                    String picture1 = c.getString("picture1");
                    String picture2 = c.getString("picture2");
                    String picture3 = c.getString("picture3");
                    String picture4 = c.getString("picture4");
                    String signature_repair = c.getString("signature_repair");
                    String date_fixing = c.getString("date_fixing");
                    String repair_amount = c.getString("repair_amount");
                    String signature_customer = c.getString("signature_customer");
                    String customer_signdate = c.getString("customer_signdate");
                    String score1 = c.getString("score1");
                    String score2 = c.getString("score2");
                    String score3 = c.getString("score3");
                    String score4 = c.getString("score4");
                    String score5 = c.getString("score5");
                    String repair_reason = c.getString("repair_reason");
                    String repair_times = c.getString("repair_times");
                    String currency = c.getString("currency");
                    String job_reason = c.getString("job_reason");
                    String contact_reason = c.getString("contact_reason");
                    // All 67 arguments are Strings passed by position, so their order must match
                    // jobLs's constructor exactly; the compiler cannot catch two swapped fields.
                    jobLs i_ls = new jobLs(job_no, engine_no, type_id, model_id, car_id, owner_firstname, owner_lastname,
                            owner_telno, owner_gender, owner_address, country, receive_date, apointment_date, apointment_time,
                            service_id, note, repair_id, delete_flag, job_status, skc_approve, skc_reason, ad_approve, ad_reason,
                            job2server, contact_name, contact_tel, create_by, create_date, update_by, update_date, sidx, job_flag,
                            download_status, amount_hr, last_download, contact_address_latitude, contact_address_longitude, purchase_date,
                            times_service, distance, osc_approve, osc_reason, service_name, model_name, type_name, approve_desc, repair_name,
                            shop_name, picture1, picture2, picture3, picture4, signature_repair, date_fixing, repair_amount, signature_customer,customer_signdate,
                            score1, score2, score3, score4, score5, repair_reason,repair_times,currency,job_reason,contact_reason);
                    ls.add(i_ls);
                }
                return ls;
            }catch (Exception e){
                return null;
            }
        }

        /**
         * Dismisses the spinner, writes the file when jobs arrived and shows the result dialog. It
         * then always starts the upload phase from whatever the job file now holds.
         */
        @Override
        protected void onPostExecute(List<jobLs> jobs) {
            super.onPostExecute(jobs);
            // Dismissed before any branch, so the spinner closes even when the download failed.
            loadingDialog.dismiss();
            if (jobs != null && !jobs.isEmpty()){
                if(!myFileJob.isFile()){
                    try {
                        myFileJob.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Overwrites the job file entirely. Every element gets its server values plus
                    // fresh local fields with status_upload "0"; this task is started only when no
                    // file existed at tap time.
                    writeJobAllLs(jobs,path_file);
                } catch (IOException e) {
                    e.printStackTrace();
                        // On a write failure, the dialog gets the no-result text and the failure
                        // icon and is shown here. Execution then continues past the catch into the
                        // shared show below.
                        txt_status.setText(getActivity().getResources().getString(R.string.no_result));
                        img_status.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_false));
                        dialog.show();
                        btn_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Starts MainActivity with the int extra "Fragment" set to 1; the
                                // activity decides what that value selects.
                                Intent ia = new Intent(getActivity(),MainActivity.class);
                                ia.putExtra("Fragment",1);
                                startActivity(ia);
                            }
                        });
                }
                // Reached after a successful write and after the catch above. On success, the
                // status views keep whatever the dialog_sync layout gives them.
                dialog.show();
                btn_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent ia = new Intent(getActivity(),MainActivity.class);
                        ia.putExtra("Fragment",1);
                        startActivity(ia);
                    }
                });
            }else {
                // A null list (any download failure) or an empty one writes nothing and shows the
                // no-result text with the failure icon.
                txt_status.setText(getActivity().getResources().getString(R.string.no_result));
                img_status.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_false));
                dialog.show();
                btn_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent ia = new Intent(getActivity(),MainActivity.class);
                        ia.putExtra("Fragment",1);
                        startActivity(ia);
                    }
                });
            }
            // Runs after every outcome, even when nothing was written, so jobs already stored in
            // the file can still be queued. Its upload dialog is created and shown while the
            // result dialog above is still open.
            FeedJobXmlForUpload();
        }
    }

    /**
     * Downloads the same job list but merges it into the existing job file one job at a time
     * through FeedJobXmlLs instead of overwriting it. It then shows the result dialog and starts
     * the upload phase.
     */
    public class DownloadJobWriteById extends AsyncTask<String,String, List<jobLs>>{

        private Dialog dialog;
        private TextView txt_status;
        private Button btn_confirm;
        private ImageView img_status;

        /**
         * Builds the same hidden result dialog as the full-download task; only onPostExecute shows
         * it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_sync);
            img_status = (ImageView) dialog.findViewById(R.id.img_status);
            btn_confirm = (Button) dialog.findViewById(R.id.btn_confirm);
            txt_status = (TextView) dialog.findViewById(R.id.send_data);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.setCanceledOnTouchOutside(false);
        }

        /**
         * Same request and parsing as DownloadJobWriteAllLs.doInBackground; only the storage step
         * in onPostExecute differs.
         */
        @Override
        protected List<jobLs> doInBackground(String... strings) {
            String url = server_name+project_name+"index.php/"+api_name+"downloadJob";
            List<jobLs> ls = new ArrayList<>();
            try {
                OkHttpClient client = new OkHttpClient();
                RequestBody formBody = new FormBody.Builder()
                        .add("appKey",app_key)
                        .add("shopId", shopId)
                        .add("repairUserName", username)
                        .build();
                Request request = new Request.Builder()
                        .url(url)
                        .post(formBody)
                        .build();
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
                String jsonString = response.body().string();
                JSONObject jo = new JSONObject(jsonString);
                JSONArray arrayLs = jo.getJSONArray("jobLs");
                // Any item lacking one of these keys ends the loop through the catch, so no job
                // from a partial response is merged.
                for (int i = 0; i < arrayLs.length(); i++) {
                    JSONObject c = arrayLs.getJSONObject(i);
                    String job_no = c.getString("job_no");
                    String engine_no = c.getString("engine_no");
                    String type_id = c.getString("type_id");
                    String model_id = c.getString("model_id");
                    String car_id = c.getString("car_id");
                    String owner_firstname = c.getString("owner_firstname");
                    String owner_lastname = c.getString("owner_lastname");
                    String owner_telno = c.getString("owner_telno");
                    String owner_gender = c.getString("owner_gender");
                    String owner_address = c.getString("owner_address");
                    String country = c.getString("country");
                    String receive_date = c.getString("receive_date");
                    String apointment_date = c.getString("apointment_date");
                    String apointment_time = c.getString("apointment_time");
                    String service_id = c.getString("service_id");
                    String note = c.getString("note");
                    String repair_id = c.getString("repair_id");
                    String delete_flag = c.getString("delete_flag");
                    String job_status = c.getString("job_status");
                    String skc_approve = c.getString("skc_approve");
                    String skc_reason = c.getString("skc_reason");
                    String ad_approve = c.getString("ad_approve");
                    String ad_reason = c.getString("ad_reason");
                    String job2server = c.getString("job2server");
                    String contact_name = c.getString("contact_name");
                    String contact_tel = c.getString("contact_tel");
                    String create_by = c.getString("create_by");
                    String create_date = c.getString("create_date");
                    String update_by = c.getString("update_by");
                    String update_date = c.getString("update_date");
                    String sidx = c.getString("sidx");
                    String job_flag = c.getString("job_flag");
                    String download_status = c.getString("download_status");
                    String amount_hr = c.getString("amount_hr");
                    String last_download = c.getString("last_download");
                    String contact_address_latitude = c.getString("contact_address_latitude");
                    String contact_address_longitude = c.getString("contact_address_longitude");
                    String purchase_date = c.getString("purchase_date");
                    String times_service = c.getString("times_service");
                    String distance = c.getString("distance");
                    String osc_approve = c.getString("osc_approve");
                    String osc_reason = c.getString("osc_reason");
                    String service_name = c.getString("service_name");
                    String model_name = c.getString("model_name");
                    String type_name = c.getString("type_name");
                    String approve_desc = c.getString("approve_desc");
                    String repair_name = c.getString("repair_name");
                    String shop_name = c.getString("shop_name");
                    String picture1 = c.getString("picture1");
                    String picture2 = c.getString("picture2");
                    String picture3 = c.getString("picture3");
                    String picture4 = c.getString("picture4");
                    String signature_repair = c.getString("signature_repair");
                    String date_fixing = c.getString("date_fixing");
                    String repair_amount = c.getString("repair_amount");
                    String signature_customer = c.getString("signature_customer");
                    String customer_signdate = c.getString("customer_signdate");
                    String score1 = c.getString("score1");
                    String score2 = c.getString("score2");
                    String score3 = c.getString("score3");
                    String score4 = c.getString("score4");
                    String score5 = c.getString("score5");
                    String repair_reason = c.getString("repair_reason");
                    String repair_times = c.getString("repair_times");
                    String currency = c.getString("currency");
                    String job_reason = c.getString("job_reason");
                    String contact_reason = c.getString("contact_reason");
                    // Positional String arguments in the same order as in the full-download task;
                    // both calls must be kept in step with jobLs's constructor.
                    jobLs i_ls = new jobLs(job_no, engine_no, type_id, model_id, car_id, owner_firstname, owner_lastname,
                            owner_telno, owner_gender, owner_address, country, receive_date, apointment_date, apointment_time,
                            service_id, note, repair_id, delete_flag, job_status, skc_approve, skc_reason, ad_approve, ad_reason,
                            job2server, contact_name, contact_tel, create_by, create_date, update_by, update_date, sidx, job_flag,
                            download_status, amount_hr, last_download, contact_address_latitude, contact_address_longitude, purchase_date,
                            times_service, distance, osc_approve, osc_reason, service_name, model_name, type_name, approve_desc, repair_name,
                            shop_name, picture1, picture2, picture3, picture4, signature_repair, date_fixing, repair_amount, signature_customer,customer_signdate,
                            score1, score2, score3, score4, score5, repair_reason,repair_times,currency,job_reason,contact_reason);
                    ls.add(i_ls);
                }
                return ls;
            }catch (Exception e){
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<jobLs> jobs) {
            super.onPostExecute(jobs);
            // The spinner closes before the merge loop, so the merging itself runs on the UI
            // thread with no progress shown.
            loadingDialog.dismiss();
            if (jobs != null && !jobs.isEmpty()){
                // The file existed at tap time. If it is gone by now, an empty file is created
                // here; an empty file is not well-formed XML, so each merge then ends in a logged
                // JDOMException and nothing is stored.
                if(!myFileJob.isFile()){
                    try {
                        myFileJob.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Each call parses and rewrites the whole file, so n jobs cost n full read-write
                // cycles. Order matters when two items share a job number. For example, if the
                // first item has job_status "1" and the second has job_status "8", the first adds
                // the element and the second, finding it, removes it.
                for(int i=0;i< jobs.size();i++ ){
                    FeedJobXmlLs(jobs.get(i));
                }
                    // The success path sets no text or icon, so the dialog shows the layout's
                    // defaults.
                    dialog.show();
                    btn_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent ia = new Intent(getActivity(),MainActivity.class);
                            ia.putExtra("Fragment",1);
                            startActivity(ia);
                        }
                    });
            }else {
                // For a null or empty result nothing is merged, and the failure text and icon are
                // shown, as in the full-download task.
                txt_status.setText(getActivity().getResources().getString(R.string.no_result));
                img_status.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_false));
                dialog.show();
                btn_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent ia = new Intent(getActivity(),MainActivity.class);
                        ia.putExtra("Fragment",1);
                        startActivity(ia);
                    }
                });
            }
            // Queues from the merged file, and runs whether or not any job arrived.
            FeedJobXmlForUpload();
        }
    }

    /**
     * Builds a document with a "row" root holding one "historyLs" element per entry, each with
     * date_fixing, repair_reason and engine_no children in that order. It writes the document over
     * the file at path; an IOException propagates to the caller, which only logs it.
     */
    private void writeHistoryJobAllLs(List<historyLs> jl,String path) throws IOException {
        Document doc = new Document();
        Element lsElement =new Element("row");
        doc.setRootElement(lsElement);

        for (historyLs u : jl){

            String date_fixing = u.getDate_fixing();
            String repair_reason = u.getRepair_reason();
            String engine_no = u.getEngine_no();

            Element user = new Element("historyLs");

            Element field = new Element("date_fixing");
            field.setText(date_fixing);
            user.addContent(field);

            field = new Element("repair_reason");
            field.setText(repair_reason);
            user.addContent(field);

            field = new Element("engine_no");
            field.setText(engine_no);
            user.addContent(field);

            doc.getRootElement().addContent(user);
        }

        // Pretty format, which every write in this class uses, indents the output and trims
        // leading and trailing whitespace from text, so stored values lose such spaces.
        XMLOutputter xmlOutput = new XMLOutputter(Format.getPrettyFormat());
        // FileOutputStream truncates an existing file, and try-with-resources closes the stream
        // even when output fails.
        try (FileOutputStream stream = new FileOutputStream(path)) {
            xmlOutput.output(doc, stream);
        }
    }

    /**
     * Writes every downloaded job as a child of a "row" root and replaces the file at path with
     * the result. Each job becomes an element named by its job number, holding the server values
     * plus fields set locally: create_address, the four createPicture fields and contact_address
     * empty, and status_upload "0". The merge helpers and FeedJobXmlForUpload later find these
     * children by name.
     */
    private void writeJobAllLs(List<jobLs> jl,String path) throws IOException {
        Document doc = new Document();
        Element lsElement =new Element("row");
        doc.setRootElement(lsElement);

        for (jobLs u : jl) {

            String job_no = u.getJob_no();
            String engine_no = u.getEngine_no();
            String type_id = u.getType_id();
            String model_id = u.getModel_id();
            String car_id = u.getCar_id();
            String owner_firstname = u.getOwner_firstname();
            String owner_lastname = u.getOwner_lastname();
            String owner_telno = u.getOwner_telno();
            String owner_gender = u.getOwner_gender();
            String owner_address = u.getOwner_address();
            String country = u.getCountry();
            String receive_date = u.getReceive_date();
            String apointment_date = u.getApointment_date();
            String apointment_time = u.getApointment_time();
            String service_id = u.getService_id();
            String note = u.getNote();
            String repair_id = u.getRepair_id();
            String delete_flag = u.getDelete_flag();
            String job_status = u.getJob_status();
            String skc_approve = u.getSkc_approve();
            String skc_reason = u.getSkc_reason();
            String ad_approve = u.getAd_approve();
            String ad_reason = u.getAd_reason();
            String job2server = u.getJob2server();
            String contact_name = u.getContact_name();
            String contact_tel = u.getContact_tel();
            String create_by = u.getCreate_by();
            String create_date = u.getCreate_date();
            String update_by = u.getUpdate_by();
            String update_date = u.getUpdate_date();
            String sidx = u.getSidx();
            String job_flag = u.getJob_flag();
            String download_status = u.getDownload_status();
            String amount_hr = u.getAmount_hr();
            String last_download = u.getLast_download();
            String contact_address_latitude = u.getContact_address_latitude();
            String contact_address_longitude = u.getContact_address_longitude();
            // Never taken from the server and never overwritten by editJobById, so a value later
            // stored in this element survives merges.
            String create_address = "";
            String purchase_date = u.getPurchase_date();
            String times_service = u.getTimes_service();
            String distance = u.getDistance();
            String osc_approve = u.getOsc_approve();
            String osc_reason = u.getOsc_reason();

            String service_name = u.getService_name();
            String model_name = u.getModel_name();
            String type_name = u.getType_name();
            String approve_desc = u.getApprove_desc();
            String repair_name = u.getRepair_name();
            String shop_name = u.getShop_name();

            String picture1 = u.getPicture1();
            // Stored as an empty element. FeedJobXmlForUpload reads it back as "" rather than
            // null, so the photo upload stage sends an empty createDate instead of the literal
            // "Null".
            String createPicture1 = "";

            String picture2 = u.getPicture2();
            String createPicture2 = "";

            String picture3 = u.getPicture3();
            String createPicture3 = "";

            String picture4 = u.getPicture4();
            String createPicture4 = "";

            String signature_repair = u.getSignature_repair();
            String date_fixing = u.getDate_fixing();
            String repair_amount = u.getRepair_amount();
            String signature_customer = u.getSignature_customer();
            String customer_signdate = u.getCustomer_signdate();
            String score1 = u.getScore1();
            String score2 = u.getScore2();
            String score3 = u.getScore3();
            String score4 = u.getScore4();
            String score5 = u.getScore5();

            String repair_reason = u.getRepair_reason();
            String repair_times = u.getRepair_times();

            String currency = u.getCurrency();
            String job_reason = u.getJob_reason();
            String contact_reason = u.getContact_reason();
            // Kept local, like create_address: no server value is read for it, and editJobById
            // leaves it alone.
            String contact_address = "";
            // FeedJobXmlForUpload requires "0" before it queues a job whose element has this
            // child; editJobUploadSucById changes it to "1" after a successful data upload.
            String status_upload = "0";

            // The job number becomes the element name, so it must be a legal XML name, or the
            // Element constructor throws IllegalNameException. FeedJobXmlLs, editJobById and
            // deleteJobById find the job again by this name.
            Element user = new Element(job_no);

            // The number is also stored as a child, so readers that walk all children by position,
            // such as FeedJobXmlForUpload, can get it with getChildText.
            Element field = new Element("job_no");
            field.setText(job_no);
            user.addContent(field);

            field = new Element("engine_no");
            field.setText(engine_no);
            user.addContent(field);

            field = new Element("type_id");
            field.setText(type_id);
            user.addContent(field);

            field = new Element("model_id");
            field.setText(model_id);
            user.addContent(field);

            field = new Element("car_id");
            field.setText(car_id);
            user.addContent(field);

            field = new Element("owner_firstname");
            field.setText(owner_firstname);
            user.addContent(field);

            field = new Element("owner_lastname");
            field.setText(owner_lastname);
            user.addContent(field);

            field = new Element("owner_telno");
            field.setText(owner_telno);
            user.addContent(field);

            field = new Element("owner_gender");
            field.setText(owner_gender);
            user.addContent(field);

            field = new Element("owner_address");
            field.setText(owner_address);
            user.addContent(field);

            field = new Element("country");
            field.setText(country);
            user.addContent(field);

            field = new Element("receive_date");
            field.setText(receive_date);
            user.addContent(field);

            field = new Element("apointment_date");
            field.setText(apointment_date);
            user.addContent(field);

            field = new Element("apointment_time");
            field.setText(apointment_time);
            user.addContent(field);

            field = new Element("service_id");
            field.setText(service_id);
            user.addContent(field);

            field = new Element("note");
            field.setText(note);
            user.addContent(field);

            field = new Element("repair_id");
            field.setText(repair_id);
            user.addContent(field);

            field = new Element("delete_flag");
            field.setText(delete_flag);
            user.addContent(field);

            field = new Element("job_status");
            field.setText(job_status);
            user.addContent(field);

            field = new Element("skc_approve");
            field.setText(skc_approve);
            user.addContent(field);

            field = new Element("skc_reason");
            field.setText(skc_reason);
            user.addContent(field);

            field = new Element("ad_approve");
            field.setText(ad_approve);
            user.addContent(field);

            field = new Element("ad_reason");
            field.setText(ad_reason);
            user.addContent(field);

            field = new Element("job2server");
            field.setText(job2server);
            user.addContent(field);

            field = new Element("contact_name");
            field.setText(contact_name);
            user.addContent(field);

            field = new Element("contact_tel");
            field.setText(contact_tel);
            user.addContent(field);

            field = new Element("create_by");
            field.setText(create_by);
            user.addContent(field);

            field = new Element("create_date");
            field.setText(create_date);
            user.addContent(field);

            field = new Element("update_by");
            field.setText(update_by);
            user.addContent(field);

            field = new Element("update_date");
            field.setText(update_date);
            user.addContent(field);

            field = new Element("sidx");
            field.setText(sidx);
            user.addContent(field);

            field = new Element("job_flag");
            field.setText(job_flag);
            user.addContent(field);

            field = new Element("download_status");
            field.setText(download_status);
            user.addContent(field);

            field = new Element("amount_hr");
            field.setText(amount_hr);
            user.addContent(field);

            field = new Element("last_download");
            field.setText(last_download);
            user.addContent(field);

            field = new Element("contact_address_latitude");
            field.setText(contact_address_latitude);
            user.addContent(field);

            field = new Element("contact_address_longitude");
            field.setText(contact_address_longitude);
            user.addContent(field);

            field = new Element("create_address");
            field.setText(create_address);
            user.addContent(field);

            field = new Element("purchase_date");
            field.setText(purchase_date);
            user.addContent(field);

            field = new Element("times_service");
            field.setText(times_service);
            user.addContent(field);

            field = new Element("distance");
            field.setText(distance);
            user.addContent(field);

            field = new Element("osc_approve");
            field.setText(osc_approve);
            user.addContent(field);

            field = new Element("osc_reason");
            field.setText(osc_reason);
            user.addContent(field);

            field = new Element("service_name");
            field.setText(service_name);
            user.addContent(field);

            field = new Element("model_name");
            field.setText(model_name);
            user.addContent(field);

            field = new Element("type_name");
            field.setText(type_name);
            user.addContent(field);

            field = new Element("approve_desc");
            field.setText(approve_desc);
            user.addContent(field);

            field = new Element("repair_name");
            field.setText(repair_name);
            user.addContent(field);

            field = new Element("shop_name");
            field.setText(shop_name);
            user.addContent(field);

            field = new Element("picture1");
            field.setText(picture1);
            user.addContent(field);

            field = new Element("createPicture1");
            field.setText(createPicture1);
            user.addContent(field);

            field = new Element("picture2");
            field.setText(picture2);
            user.addContent(field);

            field = new Element("createPicture2");
            field.setText(createPicture2);
            user.addContent(field);

            field = new Element("picture3");
            field.setText(picture3);
            user.addContent(field);

            field = new Element("createPicture3");
            field.setText(createPicture3);
            user.addContent(field);

            field = new Element("picture4");
            field.setText(picture4);
            user.addContent(field);

            field = new Element("createPicture4");
            field.setText(createPicture4);
            user.addContent(field);

            field = new Element("signature_repair");
            field.setText(signature_repair);
            user.addContent(field);

            field = new Element("date_fixing");
            field.setText(date_fixing);
            user.addContent(field);

            field = new Element("repair_amount");
            field.setText(repair_amount);
            user.addContent(field);

            field = new Element("signature_customer");
            field.setText(signature_customer);
            user.addContent(field);

            field = new Element("customer_signdate");
            field.setText(customer_signdate);
            user.addContent(field);

            field = new Element("score1");
            field.setText(score1);
            user.addContent(field);

            field = new Element("score2");
            field.setText(score2);
            user.addContent(field);

            field = new Element("score3");
            field.setText(score3);
            user.addContent(field);

            field = new Element("score4");
            field.setText(score4);
            user.addContent(field);

            field = new Element("score5");
            field.setText(score5);
            user.addContent(field);

            field = new Element("repair_reason");
            field.setText(repair_reason);
            user.addContent(field);

            field = new Element("repair_times");
            field.setText(repair_times);
            user.addContent(field);

            field = new Element("currency");
            field.setText(currency);
            user.addContent(field);

            field = new Element("job_reason");
            field.setText(job_reason);
            user.addContent(field);

            field = new Element("contact_reason");
            field.setText(contact_reason);
            user.addContent(field);

            field = new Element("contact_address");
            field.setText(contact_address);
            user.addContent(field);

            field = new Element("status_upload");
            field.setText(status_upload);
            user.addContent(field);

            // Elements keep the server's list order, which becomes the position order that the
            // upload marking later relies on.
            doc.getRootElement().addContent(user);
        }

        XMLOutputter xmlOutput = new XMLOutputter(Format.getPrettyFormat());
        try (FileOutputStream stream = new FileOutputStream(path)) {
            xmlOutput.output(doc, stream);
        }
    }

    /**
     * Merges one downloaded job into the job file. It parses the file, uses the job's presence and
     * status fields to decide whether to add, edit, delete or leave it, then writes the document
     * back. The tests run in order and the first match wins: a stored job arriving with job_status
     * "7" and ad_approve "2" is edited, because the ad_approve test comes before the job_status
     * "7" test. Parse and write errors are only logged.
     */
    private void FeedJobXmlLs(jobLs jl) {
        SAXBuilder saxBuilder = new SAXBuilder();
        // Entity resolution goes to NoExternalEntities. setExpandEntities(false) keeps entity
        // references as reference nodes in the tree instead of substituting their text.
        saxBuilder.setEntityResolver(new NoExternalEntities());
        saxBuilder.setExpandEntities(false);
        File jobXmlFile = new File(path_file);
        try {
            Document document = saxBuilder.build(jobXmlFile);
            Element lsElement =document.getRootElement();
            // getChildren(name) returns only direct children of the root with exactly this name;
            // an empty list means the job is not stored yet.
            List childList = lsElement.getChildren(jl.getJob_no());
            if (childList.isEmpty()) {
                // An absent job with job_status "1" is appended with the server's values
                // unchanged.
                if(jl.getJob_status().equals("1")) {
                    writeJobByIdLs(jl, document);
                }else if(jl.getAd_approve().equals("2")||jl.getOsc_approve().equals("2")) {
                    writeJobByIdNoFileLs(jl, document);
                }
            }else {
                // For a stored job, job_status "8" removes every element with this name.
                if(jl.getJob_status().equals("8")){
                    deleteJobById(jl.getJob_no(), document);
                }else if(jl.getJob_status().equals("6") && jl.getAd_approve().equals("3")){
                    deleteJobById(jl.getJob_no(), document);
                }else if( jl.getAd_approve().equals("2")) {
                    editJobById(jl, document);
                }else if( jl.getOsc_approve().equals("2")){
                    editJobById(jl, document);
                }else if(jl.getJob_status().equals("7") && (jl.getOsc_approve().equals("3") || jl.getOsc_approve().equals("1")) ){
                    deleteJobById(jl.getJob_no(), document);
                }
            }
            // The helpers above already wrote the file; this write saves the same document again,
            // and it is the only write when no branch matched.
            XMLOutputter xmlOutput = new XMLOutputter();
            xmlOutput.setFormat(Format.getPrettyFormat());
            try (FileWriter writer = new FileWriter(path_file)) {
                xmlOutput.output(document, writer);
            }
        } catch (IOException io) {
            io.printStackTrace();
        } catch (JDOMException jdomex) {
            jdomex.printStackTrace();
        }
    }

    /**
     * Appends a new element for a job not yet in the document, using the server's values, the same
     * local placeholders as writeJobAllLs and status_upload "0", then writes the document to the
     * job file at once. The element goes into the caller's document, so the caller's own later
     * write keeps it too.
     */
    private void writeJobByIdLs(jobLs jl_no, Document document){
        String job_no = jl_no.getJob_no();
        String engine_no = jl_no.getEngine_no();
        String type_id = jl_no.getType_id();
        String model_id = jl_no.getModel_id();
        String car_id = jl_no.getCar_id();
        String owner_firstname = jl_no.getOwner_firstname();
        String owner_lastname = jl_no.getOwner_lastname();
        String owner_telno = jl_no.getOwner_telno();
        String owner_gender = jl_no.getOwner_gender();
        String owner_address = jl_no.getOwner_address();
        String country = jl_no.getCountry();
        String receive_date = jl_no.getReceive_date();
        String apointment_date = jl_no.getApointment_date();
        String apointment_time = jl_no.getApointment_time();
        String service_id = jl_no.getService_id();
        String note = jl_no.getNote();
        String repair_id = jl_no.getRepair_id();
        String delete_flag = jl_no.getDelete_flag();
        String job_status = jl_no.getJob_status();
        String skc_approve = jl_no.getSkc_approve();
        String skc_reason = jl_no.getSkc_reason();
        String ad_approve = jl_no.getAd_approve();
        String ad_reason = jl_no.getAd_reason();
        String job2server = jl_no.getJob2server();
        String contact_name = jl_no.getContact_name();
        String contact_tel = jl_no.getContact_tel();
        String create_by = jl_no.getCreate_by();
        String create_date = jl_no.getCreate_date();
        String update_by = jl_no.getUpdate_by();
        String update_date = jl_no.getUpdate_date();
        String sidx = jl_no.getSidx();
        String job_flag = jl_no.getJob_flag();
        String download_status = jl_no.getDownload_status();
        String amount_hr = jl_no.getAmount_hr();
        String last_download = jl_no.getLast_download();
        String contact_address_latitude = jl_no.getContact_address_latitude();
        String contact_address_longitude = jl_no.getContact_address_longitude();
        // A local placeholder, as in the full write; it is not among the downloaded keys.
        String create_address = "";
        String purchase_date = jl_no.getPurchase_date();
        String times_service = jl_no.getTimes_service();
        String distance = jl_no.getDistance();
        String osc_approve = jl_no.getOsc_approve();
        String osc_reason = jl_no.getOsc_reason();

        String service_name = jl_no.getService_name();
        String model_name = jl_no.getModel_name();
        String type_name = jl_no.getType_name();
        String approve_desc = jl_no.getApprove_desc();
        String repair_name = jl_no.getRepair_name();
        String shop_name = jl_no.getShop_name();

        String picture1 = jl_no.getPicture1();
        // Empty, so a later photo upload sends an empty createDate for this job.
        String createPicture1 = "";

        String picture2 = jl_no.getPicture2();
        String createPicture2 = "";

        String picture3 = jl_no.getPicture3();
        String createPicture3 = "";

        String picture4 = jl_no.getPicture4();
        String createPicture4 = "";

        String signature_repair = jl_no.getSignature_repair();
        String date_fixing = jl_no.getDate_fixing();
        String repair_amount = jl_no.getRepair_amount();
        String signature_customer = jl_no.getSignature_customer();
        String customer_signdate = jl_no.getCustomer_signdate();
        String score1 = jl_no.getScore1();
        String score2 = jl_no.getScore2();
        String score3 = jl_no.getScore3();
        String score4 = jl_no.getScore4();
        String score5 = jl_no.getScore5();
        String repair_reason = jl_no.getRepair_reason();
        String repair_times = jl_no.getRepair_times();
        String currency = jl_no.getCurrency();
        String job_reason = jl_no.getJob_reason();
        String contact_reason = jl_no.getContact_reason();
        String contact_address = "";
        // "0" makes the job eligible for the upload queue once its job_status in the file is "5"
        // and its repair_id matches.
        String status_upload = "0";

        // Named by the job number, the key FeedJobXmlLs used when it found the job absent.
        Element user = new Element(job_no);

        Element field = new Element("job_no");
        field.setText(job_no);
        user.addContent(field);

        field = new Element("engine_no");
        field.setText(engine_no);
        user.addContent(field);

        field = new Element("type_id");
        field.setText(type_id);
        user.addContent(field);

        field = new Element("model_id");
        field.setText(model_id);
        user.addContent(field);

        field = new Element("car_id");
        field.setText(car_id);
        user.addContent(field);

        field = new Element("owner_firstname");
        field.setText(owner_firstname);
        user.addContent(field);

        field = new Element("owner_lastname");
        field.setText(owner_lastname);
        user.addContent(field);

        field = new Element("owner_telno");
        field.setText(owner_telno);
        user.addContent(field);

        field = new Element("owner_gender");
        field.setText(owner_gender);
        user.addContent(field);

        field = new Element("owner_address");
        field.setText(owner_address);
        user.addContent(field);

        field = new Element("country");
        field.setText(country);
        user.addContent(field);

        field = new Element("receive_date");
        field.setText(receive_date);
        user.addContent(field);

        field = new Element("apointment_date");
        field.setText(apointment_date);
        user.addContent(field);

        field = new Element("apointment_time");
        field.setText(apointment_time);
        user.addContent(field);

        field = new Element("service_id");
        field.setText(service_id);
        user.addContent(field);

        field = new Element("note");
        field.setText(note);
        user.addContent(field);

        field = new Element("repair_id");
        field.setText(repair_id);
        user.addContent(field);

        field = new Element("delete_flag");
        field.setText(delete_flag);
        user.addContent(field);

        field = new Element("job_status");
        field.setText(job_status);
        user.addContent(field);

        field = new Element("skc_approve");
        field.setText(skc_approve);
        user.addContent(field);

        field = new Element("skc_reason");
        field.setText(skc_reason);
        user.addContent(field);

        field = new Element("ad_approve");
        field.setText(ad_approve);
        user.addContent(field);

        field = new Element("ad_reason");
        field.setText(ad_reason);
        user.addContent(field);

        field = new Element("job2server");
        field.setText(job2server);
        user.addContent(field);

        field = new Element("contact_name");
        field.setText(contact_name);
        user.addContent(field);

        field = new Element("contact_tel");
        field.setText(contact_tel);
        user.addContent(field);

        field = new Element("create_by");
        field.setText(create_by);
        user.addContent(field);

        field = new Element("create_date");
        field.setText(create_date);
        user.addContent(field);

        field = new Element("update_by");
        field.setText(update_by);
        user.addContent(field);

        field = new Element("update_date");
        field.setText(update_date);
        user.addContent(field);

        field = new Element("sidx");
        field.setText(sidx);
        user.addContent(field);

        field = new Element("job_flag");
        field.setText(job_flag);
        user.addContent(field);

        field = new Element("download_status");
        field.setText(download_status);
        user.addContent(field);

        field = new Element("amount_hr");
        field.setText(amount_hr);
        user.addContent(field);

        field = new Element("last_download");
        field.setText(last_download);
        user.addContent(field);

        field = new Element("contact_address_latitude");
        field.setText(contact_address_latitude);
        user.addContent(field);

        field = new Element("contact_address_longitude");
        field.setText(contact_address_longitude);
        user.addContent(field);

        field = new Element("create_address");
        field.setText(create_address);
        user.addContent(field);

        field = new Element("purchase_date");
        field.setText(purchase_date);
        user.addContent(field);

        field = new Element("times_service");
        field.setText(times_service);
        user.addContent(field);

        field = new Element("distance");
        field.setText(distance);
        user.addContent(field);

        field = new Element("osc_approve");
        field.setText(osc_approve);
        user.addContent(field);

        field = new Element("osc_reason");
        field.setText(osc_reason);
        user.addContent(field);

        field = new Element("service_name");
        field.setText(service_name);
        user.addContent(field);

        field = new Element("model_name");
        field.setText(model_name);
        user.addContent(field);

        field = new Element("type_name");
        field.setText(type_name);
        user.addContent(field);

        field = new Element("approve_desc");
        field.setText(approve_desc);
        user.addContent(field);

        field = new Element("repair_name");
        field.setText(repair_name);
        user.addContent(field);

        field = new Element("shop_name");
        field.setText(shop_name);
        user.addContent(field);

        field = new Element("picture1");
        field.setText(picture1);
        user.addContent(field);

        field = new Element("createPicture1");
        field.setText(createPicture1);
        user.addContent(field);

        field = new Element("picture2");
        field.setText(picture2);
        user.addContent(field);

        field = new Element("createPicture2");
        field.setText(createPicture2);
        user.addContent(field);

        field = new Element("picture3");
        field.setText(picture3);
        user.addContent(field);

        field = new Element("createPicture3");
        field.setText(createPicture3);
        user.addContent(field);

        field = new Element("picture4");
        field.setText(picture4);
        user.addContent(field);

        field = new Element("createPicture4");
        field.setText(createPicture4);
        user.addContent(field);

        field = new Element("signature_repair");
        field.setText(signature_repair);
        user.addContent(field);

        field = new Element("date_fixing");
        field.setText(date_fixing);
        user.addContent(field);

        field = new Element("repair_amount");
        field.setText(repair_amount);
        user.addContent(field);

        field = new Element("signature_customer");
        field.setText(signature_customer);
        user.addContent(field);

        field = new Element("customer_signdate");
        field.setText(customer_signdate);
        user.addContent(field);

        field = new Element("score1");
        field.setText(score1);
        user.addContent(field);

        field = new Element("score2");
        field.setText(score2);
        user.addContent(field);

        field = new Element("score3");
        field.setText(score3);
        user.addContent(field);

        field = new Element("score4");
        field.setText(score4);
        user.addContent(field);

        field = new Element("score5");
        field.setText(score5);
        user.addContent(field);

        field = new Element("repair_reason");
        field.setText(repair_reason);
        user.addContent(field);

        field = new Element("repair_times");
        field.setText(repair_times);
        user.addContent(field);

        field = new Element("currency");
        field.setText(currency);
        user.addContent(field);

        field = new Element("job_reason");
        field.setText(job_reason);
        user.addContent(field);

        field = new Element("contact_reason");
        field.setText(contact_reason);
        user.addContent(field);

        field = new Element("contact_address");
        field.setText(contact_address);
        user.addContent(field);

        field = new Element("status_upload");
        field.setText(status_upload);
        user.addContent(field);

        // Appended after any existing children, so earlier jobs keep their positions.
        document.getRootElement().addContent(user);
        XMLOutputter xmlOutput = new XMLOutputter();
        xmlOutput.setFormat(Format.getPrettyFormat());
        // FileWriter truncates the file before writing. An IOException is only logged, and the
        // caller rewrites the same document afterwards anyway.
        try (FileWriter writer = new FileWriter(path_file)) {
            xmlOutput.output(document, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as writeJobByIdLs, except that the stored job_status is always "1", whatever the server
     * sent. FeedJobXmlLs uses it for an absent job whose ad_approve or osc_approve is "2"; for
     * example, a job arriving with job_status "4" and ad_approve "2" is stored with job_status
     * "1".
     */
    private void writeJobByIdNoFileLs(jobLs jl_no, Document document){
        String job_no = jl_no.getJob_no();
        String engine_no = jl_no.getEngine_no();
        String type_id = jl_no.getType_id();
        String model_id = jl_no.getModel_id();
        String car_id = jl_no.getCar_id();
        String owner_firstname = jl_no.getOwner_firstname();
        String owner_lastname = jl_no.getOwner_lastname();
        String owner_telno = jl_no.getOwner_telno();
        String owner_gender = jl_no.getOwner_gender();
        String owner_address = jl_no.getOwner_address();
        String country = jl_no.getCountry();
        String receive_date = jl_no.getReceive_date();
        String apointment_date = jl_no.getApointment_date();
        String apointment_time = jl_no.getApointment_time();
        String service_id = jl_no.getService_id();
        String note = jl_no.getNote();
        String repair_id = jl_no.getRepair_id();
        String delete_flag = jl_no.getDelete_flag();
        // Forced locally. Since the upload queue only takes job_status "5", this job stays out of
        // it until its status in the file changes.
        String job_status = "1";
        String skc_approve = jl_no.getSkc_approve();
        String skc_reason = jl_no.getSkc_reason();
        String ad_approve = jl_no.getAd_approve();
        String ad_reason = jl_no.getAd_reason();
        String job2server = jl_no.getJob2server();
        String contact_name = jl_no.getContact_name();
        String contact_tel = jl_no.getContact_tel();
        String create_by = jl_no.getCreate_by();
        String create_date = jl_no.getCreate_date();
        String update_by = jl_no.getUpdate_by();
        String update_date = jl_no.getUpdate_date();
        String sidx = jl_no.getSidx();
        String job_flag = jl_no.getJob_flag();
        String download_status = jl_no.getDownload_status();
        String amount_hr = jl_no.getAmount_hr();
        String last_download = jl_no.getLast_download();
        String contact_address_latitude = jl_no.getContact_address_latitude();
        String contact_address_longitude = jl_no.getContact_address_longitude();
        // The local placeholders follow the same layout as the other writers, so editJobById and
        // FeedJobXmlForUpload find every child they expect.
        String create_address = "";
        String purchase_date = jl_no.getPurchase_date();
        String times_service = jl_no.getTimes_service();
        String distance = jl_no.getDistance();
        String osc_approve = jl_no.getOsc_approve();
        String osc_reason = jl_no.getOsc_reason();

        String service_name = jl_no.getService_name();
        String model_name = jl_no.getModel_name();
        String type_name = jl_no.getType_name();
        String approve_desc = jl_no.getApprove_desc();
        String repair_name = jl_no.getRepair_name();
        String shop_name = jl_no.getShop_name();

        String picture1 = jl_no.getPicture1();
        String createPicture1 = "";

        String picture2 = jl_no.getPicture2();
        String createPicture2 = "";

        String picture3 = jl_no.getPicture3();
        String createPicture3 = "";

        String picture4 = jl_no.getPicture4();
        String createPicture4 = "";


        String signature_repair = jl_no.getSignature_repair();
        String date_fixing = jl_no.getDate_fixing();
        String repair_amount = jl_no.getRepair_amount();
        String signature_customer = jl_no.getSignature_customer();
        String customer_signdate = jl_no.getCustomer_signdate();
        String score1 = jl_no.getScore1();
        String score2 = jl_no.getScore2();
        String score3 = jl_no.getScore3();
        String score4 = jl_no.getScore4();
        String score5 = jl_no.getScore5();

        String repair_reason = jl_no.getRepair_reason();
        String repair_times = jl_no.getRepair_times();
        String currency = jl_no.getCurrency();
        String job_reason = jl_no.getJob_reason();
        String contact_reason = jl_no.getContact_reason();
        String contact_address = "";
        String status_upload = "0";

        // Named by the job number, so later merges find it with getChildren.
        Element user = new Element(job_no);

        Element field = new Element("job_no");
        field.setText(job_no);
        user.addContent(field);

        field = new Element("engine_no");
        field.setText(engine_no);
        user.addContent(field);

        field = new Element("type_id");
        field.setText(type_id);
        user.addContent(field);

        field = new Element("model_id");
        field.setText(model_id);
        user.addContent(field);

        field = new Element("car_id");
        field.setText(car_id);
        user.addContent(field);

        field = new Element("owner_firstname");
        field.setText(owner_firstname);
        user.addContent(field);

        field = new Element("owner_lastname");
        field.setText(owner_lastname);
        user.addContent(field);

        field = new Element("owner_telno");
        field.setText(owner_telno);
        user.addContent(field);

        field = new Element("owner_gender");
        field.setText(owner_gender);
        user.addContent(field);

        field = new Element("owner_address");
        field.setText(owner_address);
        user.addContent(field);

        field = new Element("country");
        field.setText(country);
        user.addContent(field);

        field = new Element("receive_date");
        field.setText(receive_date);
        user.addContent(field);

        field = new Element("apointment_date");
        field.setText(apointment_date);
        user.addContent(field);

        field = new Element("apointment_time");
        field.setText(apointment_time);
        user.addContent(field);

        field = new Element("service_id");
        field.setText(service_id);
        user.addContent(field);

        field = new Element("note");
        field.setText(note);
        user.addContent(field);

        field = new Element("repair_id");
        field.setText(repair_id);
        user.addContent(field);

        field = new Element("delete_flag");
        field.setText(delete_flag);
        user.addContent(field);

        field = new Element("job_status");
        field.setText(job_status);
        user.addContent(field);

        field = new Element("skc_approve");
        field.setText(skc_approve);
        user.addContent(field);

        field = new Element("skc_reason");
        field.setText(skc_reason);
        user.addContent(field);

        field = new Element("ad_approve");
        field.setText(ad_approve);
        user.addContent(field);

        field = new Element("ad_reason");
        field.setText(ad_reason);
        user.addContent(field);

        field = new Element("job2server");
        field.setText(job2server);
        user.addContent(field);

        field = new Element("contact_name");
        field.setText(contact_name);
        user.addContent(field);

        field = new Element("contact_tel");
        field.setText(contact_tel);
        user.addContent(field);

        field = new Element("create_by");
        field.setText(create_by);
        user.addContent(field);

        field = new Element("create_date");
        field.setText(create_date);
        user.addContent(field);

        field = new Element("update_by");
        field.setText(update_by);
        user.addContent(field);

        field = new Element("update_date");
        field.setText(update_date);
        user.addContent(field);

        field = new Element("sidx");
        field.setText(sidx);
        user.addContent(field);

        field = new Element("job_flag");
        field.setText(job_flag);
        user.addContent(field);

        field = new Element("download_status");
        field.setText(download_status);
        user.addContent(field);

        field = new Element("amount_hr");
        field.setText(amount_hr);
        user.addContent(field);

        field = new Element("last_download");
        field.setText(last_download);
        user.addContent(field);

        field = new Element("contact_address_latitude");
        field.setText(contact_address_latitude);
        user.addContent(field);

        field = new Element("contact_address_longitude");
        field.setText(contact_address_longitude);
        user.addContent(field);

        field = new Element("create_address");
        field.setText(create_address);
        user.addContent(field);

        field = new Element("purchase_date");
        field.setText(purchase_date);
        user.addContent(field);

        field = new Element("times_service");
        field.setText(times_service);
        user.addContent(field);

        field = new Element("distance");
        field.setText(distance);
        user.addContent(field);

        field = new Element("osc_approve");
        field.setText(osc_approve);
        user.addContent(field);

        field = new Element("osc_reason");
        field.setText(osc_reason);
        user.addContent(field);

        field = new Element("service_name");
        field.setText(service_name);
        user.addContent(field);

        field = new Element("model_name");
        field.setText(model_name);
        user.addContent(field);

        field = new Element("type_name");
        field.setText(type_name);
        user.addContent(field);

        field = new Element("approve_desc");
        field.setText(approve_desc);
        user.addContent(field);

        field = new Element("repair_name");
        field.setText(repair_name);
        user.addContent(field);

        field = new Element("shop_name");
        field.setText(shop_name);
        user.addContent(field);

        field = new Element("picture1");
        field.setText(picture1);
        user.addContent(field);

        field = new Element("createPicture1");
        field.setText(createPicture1);
        user.addContent(field);

        field = new Element("picture2");
        field.setText(picture2);
        user.addContent(field);

        field = new Element("createPicture2");
        field.setText(createPicture2);
        user.addContent(field);

        field = new Element("picture3");
        field.setText(picture3);
        user.addContent(field);

        field = new Element("createPicture3");
        field.setText(createPicture3);
        user.addContent(field);

        field = new Element("picture4");
        field.setText(picture4);
        user.addContent(field);

        field = new Element("createPicture4");
        field.setText(createPicture4);
        user.addContent(field);

        field = new Element("signature_repair");
        field.setText(signature_repair);
        user.addContent(field);

        field = new Element("date_fixing");
        field.setText(date_fixing);
        user.addContent(field);

        field = new Element("repair_amount");
        field.setText(repair_amount);
        user.addContent(field);

        field = new Element("signature_customer");
        field.setText(signature_customer);
        user.addContent(field);

        field = new Element("customer_signdate");
        field.setText(customer_signdate);
        user.addContent(field);

        field = new Element("score1");
        field.setText(score1);
        user.addContent(field);

        field = new Element("score2");
        field.setText(score2);
        user.addContent(field);

        field = new Element("score3");
        field.setText(score3);
        user.addContent(field);

        field = new Element("score4");
        field.setText(score4);
        user.addContent(field);

        field = new Element("score5");
        field.setText(score5);
        user.addContent(field);

        field = new Element("repair_reason");
        field.setText(repair_reason);
        user.addContent(field);

        field = new Element("repair_times");
        field.setText(repair_times);
        user.addContent(field);

        field = new Element("currency");
        field.setText(currency);
        user.addContent(field);

        field = new Element("job_reason");
        field.setText(job_reason);
        user.addContent(field);

        field = new Element("contact_reason");
        field.setText(contact_reason);
        user.addContent(field);

        field = new Element("contact_address");
        field.setText(contact_address);
        user.addContent(field);

        field = new Element("status_upload");
        field.setText(status_upload);
        user.addContent(field);

        // Appended at the end of the root, leaving the positions of earlier jobs unchanged.
        document.getRootElement().addContent(user);

        XMLOutputter xmlOutput = new XMLOutputter();
        xmlOutput.setFormat(Format.getPrettyFormat());
        try (FileWriter writer = new FileWriter(path_file)) {
            xmlOutput.output(document, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites a stored job's fields from the server copy, in every element named by its job
     * number. It leaves job_no, create_address, the four picture and createPicture fields, both
     * signatures, repair_times, currency, job_reason, contact_reason and contact_address
     * untouched, so stored picture and signature paths survive. getChild returns null for a
     * missing child, so each edited element must hold every child the writers above create.
     */
    private void editJobById(jobLs jl_no, Document document) {

        Element root = document.getRootElement();
        List<Element> nodelist = root.getChildren(jl_no.getJob_no());
        for (Element node : nodelist) {

            // Reset to "1" whatever the server sent, so the job leaves the upload queue until its
            // status in the file becomes "5" again.
            node.getChild("job_status").setText("1");

            node.getChild("engine_no").setText(jl_no.getEngine_no());
            node.getChild("type_id").setText(jl_no.getType_id());
            node.getChild("model_id").setText(jl_no.getModel_id());
            node.getChild("car_id").setText(jl_no.getCar_id());
            node.getChild("owner_firstname").setText(jl_no.getOwner_firstname());
            node.getChild("owner_lastname").setText(jl_no.getOwner_lastname());
            node.getChild("owner_telno").setText(jl_no.getOwner_telno());
            node.getChild("owner_gender").setText(jl_no.getOwner_gender());
            node.getChild("owner_address").setText(jl_no.getOwner_address());
            node.getChild("country").setText(jl_no.getCountry());
            node.getChild("receive_date").setText(jl_no.getReceive_date());
            node.getChild("apointment_date").setText(jl_no.getApointment_date());
            node.getChild("apointment_time").setText(jl_no.getApointment_time());
            node.getChild("service_id").setText(jl_no.getService_id());
            node.getChild("note").setText(jl_no.getNote());
            node.getChild("repair_id").setText(jl_no.getRepair_id());
            node.getChild("delete_flag").setText(jl_no.getDelete_flag());
            node.getChild("skc_approve").setText(jl_no.getSkc_approve());
            node.getChild("skc_reason").setText(jl_no.getSkc_reason());
            node.getChild("ad_approve").setText(jl_no.getAd_approve());
            node.getChild("ad_reason").setText(jl_no.getAd_reason());
            node.getChild("job2server").setText(jl_no.getJob2server());
            node.getChild("contact_name").setText(jl_no.getContact_name());
            node.getChild("contact_tel").setText(jl_no.getContact_tel());
            node.getChild("create_by").setText(jl_no.getCreate_by());
            node.getChild("create_date").setText(jl_no.getCreate_date());
            node.getChild("update_by").setText(jl_no.getUpdate_by());
            node.getChild("update_date").setText(jl_no.getUpdate_date());
            node.getChild("sidx").setText(jl_no.getSidx());
            node.getChild("job_flag").setText(jl_no.getJob_flag());
            node.getChild("download_status").setText(jl_no.getDownload_status());
            node.getChild("amount_hr").setText(jl_no.getAmount_hr());
            node.getChild("last_download").setText(jl_no.getLast_download());
            node.getChild("contact_address_latitude").setText(jl_no.getContact_address_latitude());
            node.getChild("contact_address_longitude").setText(jl_no.getContact_address_longitude());
            node.getChild("purchase_date").setText(jl_no.getPurchase_date());
            node.getChild("times_service").setText(jl_no.getTimes_service());
            node.getChild("distance").setText(jl_no.getDistance());
            node.getChild("osc_approve").setText(jl_no.getOsc_approve());
            node.getChild("osc_reason").setText(jl_no.getOsc_reason());

            node.getChild("service_name").setText(jl_no.getService_name());
            node.getChild("model_name").setText(jl_no.getModel_name());
            node.getChild("type_name").setText(jl_no.getType_name());
            node.getChild("approve_desc").setText(jl_no.getApprove_desc());
            node.getChild("repair_name").setText(jl_no.getRepair_name());
            node.getChild("shop_name").setText(jl_no.getShop_name());

            node.getChild("date_fixing").setText(jl_no.getDate_fixing());
            node.getChild("repair_amount").setText(jl_no.getRepair_amount());
            node.getChild("customer_signdate").setText(jl_no.getCustomer_signdate());
            node.getChild("score1").setText(jl_no.getScore1());
            node.getChild("score2").setText(jl_no.getScore2());
            node.getChild("score3").setText(jl_no.getScore3());
            node.getChild("score4").setText(jl_no.getScore4());
            node.getChild("score5").setText(jl_no.getScore5());
            node.getChild("repair_reason").setText(jl_no.getRepair_reason());

            // Reset to "0", so a job already marked as uploaded can be queued again once its
            // status returns to "5".
            node.getChild("status_upload").setText("0");
        }

        // Written at once; the caller writes the same document again afterwards.
        XMLOutputter xmlOutput = new XMLOutputter();
        xmlOutput.setFormat(Format.getPrettyFormat());
        try (FileWriter writer = new FileWriter(path_file)) {
            xmlOutput.output(document, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes the job's element, or every element with that name, from the caller's document and
     * writes the file. When no element has that name, nothing changes, but the unchanged document
     * is still written.
     */
    private void deleteJobById(String job_no, Document document) {
        Element root = document.getRootElement();

        // removeChildren matches direct children of the root by exact name and returns whether any
        // were removed; that result is not needed here.
        root.removeChildren(job_no);

        XMLOutputter xmlOutput = new XMLOutputter();
        xmlOutput.setFormat(Format.getPrettyFormat());
        try (FileWriter writer = new FileWriter(path_file)) {
            xmlOutput.output(document, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the job file, turns every root child into an xmlJobLs and keeps those that pass the
     * filter below. If any remain, it opens the upload dialog and starts the stage chain with the
     * first job. It returns as soon as that first step is launched; the stages' callbacks start
     * later jobs, not a loop here.
     */
    private void FeedJobXmlForUpload() {
        SAXBuilder saxBuilder = new SAXBuilder();
        saxBuilder.setEntityResolver(new NoExternalEntities());
        saxBuilder.setExpandEntities(false);
        File jobXmlFile = new File(path_file);
        try {
            Document document = saxBuilder.build(jobXmlFile);
            Element rootNode = document.getRootElement();
            // getChildren() with no name returns every child element in document order, whatever
            // its name, so each stored job is visited.
            List list = rootNode.getChildren();
            String job_no,engine_no,type_id,model_id,car_id,owner_firstname,owner_lastname,owner_telno;
            String owner_gender,owner_address,country,receive_date,apointment_date,apointment_time;
            String service_id, note, repair_id, delete_flag, job_status, skc_approve, skc_reason, ad_approve, ad_reason, job2server;
            String contact_name, contact_tel,create_by,create_date,update_by,update_date,sidx,job_flag,download_status,amount_hr;
            String last_download, contact_address_latitude, contact_address_longitude,create_address,picture1, createPicture1, picture2,createPicture2;
            String picture3, createPicture3, picture4, createPicture4,signature_repair, date_fixing, repair_amount, signature_customer,customer_signdate;
            String score1, score2, score3, score4, score5, repair_reason,contact_reason,distance, osc_approve, osc_reason,contact_address;
            String purchase_date,times_service,id,job_reason,service_name,model_name,type_name,approve_desc,repair_name,shop_name,currency,repair_times;
            String status_upload;
            // A fresh list on every call; any queue from an earlier sync is dropped.
            datasetXmlUpload = new ArrayList<>();
            xmlJobLs cf;
            for(int i =0;i<list.size();i++) {
                Element node = (Element) list.get(i);
                // The element's position among the root's children, kept as a string. For example,
                // the third child gets "2", and editJobUploadSucById later marks the child at that
                // same position.
                id = String.valueOf(i);
                // getChildText returns the child's text: "" for an empty child and null when the
                // child is missing. Those nulls steer the createDate, contactAddDatetime and
                // status_upload branches later.
                job_no = node.getChildText("job_no");
                engine_no = node.getChildText("engine_no");
                type_id = node.getChildText("type_id");
                model_id = node.getChildText("model_id");
                car_id = node.getChildText("car_id");
                owner_firstname = node.getChildText("owner_firstname");
                owner_lastname = node.getChildText("owner_lastname");
                owner_telno = node.getChildText("owner_telno");
                owner_gender = node.getChildText("owner_gender");
                owner_address = node.getChildText("owner_address");
                country = node.getChildText("country");
                receive_date = node.getChildText("receive_date");
                apointment_date = node.getChildText("apointment_date");
                apointment_time = node.getChildText("apointment_time");
                service_id = node.getChildText("service_id");
                note = node.getChildText("note");
                repair_id = node.getChildText("repair_id");
                delete_flag = node.getChildText("delete_flag");
                job_status = node.getChildText("job_status");
                skc_approve = node.getChildText("skc_approve");
                skc_reason = node.getChildText("skc_reason");
                ad_approve = node.getChildText("ad_approve");
                ad_reason = node.getChildText("ad_reason");
                job2server = node.getChildText("job2server");
                contact_name = node.getChildText("contact_name");
                contact_tel = node.getChildText("contact_tel");
                create_by = node.getChildText("create_by");
                create_date = node.getChildText("create_date");
                update_by = node.getChildText("update_by");
                update_date = node.getChildText("update_date");
                sidx = node.getChildText("sidx");
                job_flag = node.getChildText("job_flag");
                download_status = node.getChildText("download_status");
                amount_hr = node.getChildText("amount_hr");
                last_download = node.getChildText("last_download");
                contact_address_latitude = node.getChildText("contact_address_latitude");
                contact_address_longitude = node.getChildText("contact_address_longitude");
                create_address = node.getChildText("create_address");
                service_name = node.getChildText("service_name");
                model_name = node.getChildText("model_name");
                type_name = node.getChildText("type_name");
                approve_desc = node.getChildText("approve_desc");
                repair_name = node.getChildText("repair_name");
                shop_name = node.getChildText("shop_name");
                picture1 = node.getChildText("picture1");
                createPicture1 = node.getChildText("createPicture1");
                picture2 = node.getChildText("picture2");
                createPicture2 = node.getChildText("createPicture2");
                picture3 = node.getChildText("picture3");
                createPicture3 = node.getChildText("createPicture3");
                picture4 = node.getChildText("picture4");
                createPicture4 = node.getChildText("createPicture4");
                signature_repair = node.getChildText("signature_repair");
                date_fixing = node.getChildText("date_fixing");
                repair_amount = node.getChildText("repair_amount");
                signature_customer = node.getChildText("signature_customer");
                customer_signdate = node.getChildText("customer_signdate");
                score1 = node.getChildText("score1");
                score2 = node.getChildText("score2");
                score3 = node.getChildText("score3");
                score4 = node.getChildText("score4");
                score5 = node.getChildText("score5");
                repair_reason = node.getChildText("repair_reason");
                repair_times = node.getChildText("repair_times");
                currency = node.getChildText("currency");
                job_reason = node.getChildText("job_reason");
                contact_reason = node.getChildText("contact_reason");
                purchase_date = node.getChildText("purchase_date");
                times_service = node.getChildText("times_service");
                distance = node.getChildText("distance");
                osc_approve = node.getChildText("osc_approve");
                osc_reason = node.getChildText("osc_reason");
                contact_address = node.getChildText("contact_address");
                status_upload = node.getChildText("status_upload");
                // The positional String arguments follow xmlJobLs's constructor, not the writers'
                // order. id comes first, create_address sits before service_name, and
                // purchase_date, times_service, distance, osc_approve and osc_reason come near the
                // end.
                cf = new xmlJobLs(
                        id, job_no, engine_no, type_id, model_id, car_id, owner_firstname,owner_lastname,owner_telno,
                        owner_gender,owner_address,country,receive_date,apointment_date,apointment_time,
                        service_id,note, repair_id,delete_flag, job_status,skc_approve,
                        skc_reason,ad_approve,ad_reason,job2server,contact_name,contact_tel,
                        create_by,create_date,update_by,update_date,sidx,
                        job_flag,download_status,amount_hr,last_download,contact_address_latitude,contact_address_longitude,
                        create_address,service_name,model_name,type_name,approve_desc,repair_name,
                        shop_name,picture1,createPicture1,picture2,createPicture2,picture3,createPicture3,
                        picture4,createPicture4,signature_repair,date_fixing,repair_amount,signature_customer,customer_signdate,
                        score1, score2, score3, score4, score5,repair_reason,repair_times,currency,job_reason,contact_reason,purchase_date,
                        times_service,distance,osc_approve,osc_reason,contact_address,status_upload);
                // queue this mechanic's finished jobs (status 5) that have not been uploaded yet
                if(cf.getStatus_upload() != null) {
                    // Every candidate must have a job_status child, because getJob_status() is
                    // called directly; a null repair_id, by contrast, just fails the first test.
                    if (repairId.equalsIgnoreCase(cf.getRepair_id()) && cf.getJob_status().equalsIgnoreCase("5") && cf.getStatus_upload().equalsIgnoreCase("0")){
                        datasetXmlUpload.add(cf);
                    }
                }else {
                    // A node without a status_upload child has nowhere to record an upload, so it
                    // qualifies on repair_id and job_status alone. uploadJobData does not mark
                    // such a job, so it is queued again on every sync.
                    if(repairId.equalsIgnoreCase(cf.getRepair_id())&& cf.getJob_status().equalsIgnoreCase("5")){
                        datasetXmlUpload.add(cf);
                    }
                }
            }
            // The cursor is reset before the dialog opens, so the first stage reads index 0.
            uploadSucSize = 0;
            Log.d("YYYY","datasetXmlUpload.size() "+datasetXmlUpload.size());
            // With an empty queue, no dialog opens and datasetSize keeps its earlier value.
            if(datasetXmlUpload.size()>0){
                datasetSize = datasetXmlUpload.size();
                // A new dialog per queue. The widget fields below are rebound to it, so every
                // stage task updates this instance.
                dialog_upload = new Dialog(getActivity());
                // The window feature is requested before setContentView, as Android requires.
                dialog_upload.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_upload.setContentView(R.layout.dialog_upload);
                txt_send_data = (TextView) dialog_upload.findViewById(R.id.send_data);
                btn_upload_confirm = (Button) dialog_upload.findViewById(R.id.btn_confirm);
                btn_upload_retry = (Button) dialog_upload.findViewById(R.id.btn_retry);
                txt_upload_header = (TextView) dialog_upload.findViewById(R.id.txt_header);
                btn_upload_next = (Button) dialog_upload.findViewById(R.id.btn_next);
                // The bar is only set by the code below when the cursor moves past a job or the
                // queue ends.
                progressBar = (ProgressBar) dialog_upload.findViewById(R.id.progress_bar);
                dialog_upload.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog_upload.show();
                dialog_upload.setCanceledOnTouchOutside(false);

                // Starts with the first job: checkPathFileImage either launches uploadJobPic1 or
                // waits for Next.
                checkPathFileImage(datasetXmlUpload.get(0));
            }
        } catch(IOException e){
            System.out.println(e.getMessage());
        } catch(JDOMException e){
            System.out.println(e.getMessage());
        }
    }

    /**
     * Guards a job's uploads: all six file paths stored for it, four photos and two signatures,
     * must exist on disk before its first stage is launched. Otherwise the dialog shows the job's
     * number and an alert, with only Next visible. Next moves the cursor to the following job and
     * runs this check again.
     */
    private void checkPathFileImage(xmlJobLs ft){
        // Clears text left by the previous job and hides both action buttons until this job's
        // outcome is known.
        txt_upload_header.setText("");
        txt_send_data.setText("");
        btn_upload_next.setVisibility(View.GONE);
        btn_upload_retry.setVisibility(View.GONE);

        // The paths come straight from the XML. A missing child gives null, and the File
        // constructor throws NullPointerException on null, so each job must carry all six path
        // elements.
        File checkPF1 = new File(ft.getPicture1());
        File checkPF2 = new File(ft.getPicture2());
        File checkPF3 = new File(ft.getPicture3());
        File checkPF4 = new File(ft.getPicture4());
        File checkPF5 = new File(ft.getSignature_customer());
        File checkPF6 = new File(ft.getSignature_repair());

        // All six files must exist; one missing file skips the whole job, so none of its images is
        // sent on this pass.
        if(checkPF1.exists() && checkPF2.exists() && checkPF3.exists() && checkPF4.exists()
            && checkPF5.exists() && checkPF6.exists()){
            new uploadJobPic1(ft).execute();
        }else {
            txt_send_data.setText(ft.getJob_no()+" "+getResources().getString(R.string.alert_check_path));
            btn_upload_retry.setVisibility(View.GONE);
            btn_upload_next.setVisibility(View.VISIBLE);
            btn_upload_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skipping counts as passing the job, so the cursor advances even though
                    // nothing was uploaded.
                    uploadSucSize = uploadSucSize + 1;
                    if (uploadSucSize < datasetSize) {
                        // Share of jobs passed, as a whole percentage: with 3 queued jobs and the
                        // cursor at 1, 1 / 3 * 100 = 33.3, truncated to 33.
                        progressBar.setProgress((int) (((double) uploadSucSize / (double) datasetSize) * 100));

                        // The next job goes through the same file check rather than straight to
                        // its first upload.
                        checkPathFileImage(datasetXmlUpload.get(uploadSucSize));
                    } else {
                        // All jobs passed: the bar is full, only Confirm is visible and the
                        // completion text is shown.
                        progressBar.setProgress(100);
                        btn_upload_retry.setVisibility(View.GONE);
                        btn_upload_confirm.setVisibility(View.VISIBLE);
                        btn_upload_next.setVisibility(View.GONE);
                        txt_send_data.setText(getResources().getString(R.string.upload_job_complete));
                    }
                }
            });
            // Confirm only dismisses the dialog; the file and the queue are left as they are.
            btn_upload_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_upload.dismiss();
                }
            });
        }
    }

    /**
     * First upload stage: posts the job's picture1 file to uploadPic1 and, on a "true" status,
     * launches uploadJobPic2 for the job at the cursor. On failure it shows the job number with
     * Retry and Next. Retry repeats this stage; Next skips to the following job's first stage or
     * finishes the queue.
     */
    public class uploadJobPic1 extends AsyncTask<String,String, List<String>> {
        /**
         * The job is captured at construction and read by both the background and UI methods; the
         * follow-up stage is built from the queue entry at the cursor.
         */
        private final xmlJobLs data;
        private MultipartBody formBody;
        public uploadJobPic1(xmlJobLs cf){
            data = cf;
        }

        /**
         * Runs on the UI thread before the request starts. It puts this stage's heading in the
         * dialog and hides Retry and Next while the request is in flight.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            txt_upload_header.setText(getResources().getString(R.string.upload_pic_of_vehicle_num));
            txt_send_data.setText("");
            btn_upload_retry.setVisibility(View.GONE);
            btn_upload_next.setVisibility(View.GONE);
        }

        /**
         * Posts one multipart form and returns the reply's status, message, shop and job fields;
         * any exception yields null.
         */
        @Override
        protected List<String> doInBackground(String... strings) {
            String url = server_name+project_name+"index.php/"+api_name+"uploadPic1";
            // The current milliseconds as decimal text, giving a fresh name per request: with a
            // clock value of 42, the picture1 field would be "P142.jpg".
            String timeStamp = Long.valueOf(System.currentTimeMillis()).toString();
            List<String> ls = new ArrayList<>();
            try {
                OkHttpClient client = new OkHttpClient();

                // A missing createPicture1 child gives null, and the literal text "Null" is then
                // sent as createDate. The writers store an empty element, which arrives as "" and
                // takes the other branch.
                if(data.getCreatePicture1() == null){
                    // The file goes in part image0 with filename "upload" and media type
                    // multipart/form-data. OkHttp reads the file only while writing the request,
                    // so a file removed since the path check fails the call, which lands in the
                    // catch. Every text value here must be non-null, because a null makes the form
                    // builder throw.
                    formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("appKey",app_key)
                            .addFormDataPart("shopId", shopId)
                            .addFormDataPart("jobNo", data.getJob_no())
                            .addFormDataPart("picture1", "P1"+timeStamp+".jpg")
                            .addFormDataPart("createDate", "Null")
                            .addFormDataPart("image0", "upload",RequestBody.create(MultipartBody.FORM, new File(data.getPicture1())))
                            .build();
                }else {
                    formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("appKey",app_key)
                            .addFormDataPart("shopId", shopId)
                            .addFormDataPart("jobNo", data.getJob_no())
                            .addFormDataPart("picture1", "P1"+timeStamp+".jpg")
                            .addFormDataPart("createDate", data.getCreatePicture1())
                            .addFormDataPart("image0", "upload",RequestBody.create(MultipartBody.FORM, new File(data.getPicture1())))
                            .build();
                }

                Request request = new Request.Builder()
                        .url(url)
                        .post(formBody)
                        .build();
                Response response = client.newCall(request).execute();
                // Any non-2xx status closes the reply and throws, which ends in null and the
                // failure UI.
                if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
                String status = "";
                String message = "";
                // This local shopId is declared after the form was built, so the form used the
                // fragment's field; from here on the name refers to the reply's value.
                String shopId = "";
                String jobNo = "";
                String jsonString = response.body().string();
                JSONObject jo = new JSONObject(jsonString);
                // The reply must be an object with a "message" array whose items carry status,
                // message, shopId and jobNo.
                JSONArray arrayLs = jo.getJSONArray("message");
                for (int i = 0; i < arrayLs.length(); i++) {
                    JSONObject c = arrayLs.getJSONObject(i);
                    status = c.getString("status");
                    message = c.getString("message");
                    shopId = c.getString("shopId");
                    jobNo = c.getString("jobNo");
                    // Inserting at fixed indexes shifts earlier values right, so positions 0 to 3
                    // always hold the last item's values. For example, two items A and B end as
                    // [statusB, messageB, shopB, jobB, statusA, messageA, shopA, jobA].
                    ls.add(0,status);
                    ls.add(1,message);
                    ls.add(2,shopId);
                    ls.add(3,jobNo);
                }
                // An empty array returns an empty list, which onPostExecute handles like a
                // failure.
                return ls;
            }catch (Exception e){
                return null;
            }
        }

        /**
         * Runs on the UI thread and either advances to the next stage or offers Retry and Next.
         */
        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            if (result != null && !result.isEmpty()){
                // Only the first entry is examined, and it must equal "true" exactly.
                if(result.get(0).equals("true")) {
                    // Starts the next stage for the job at the cursor. That is still this job: the
                    // cursor only moves on Next or after a data upload, and Next is hidden while a
                    // stage runs.
                    new uploadJobPic2(datasetXmlUpload.get(uploadSucSize)).execute();
                }else{
                    // The reply arrived but its status was not "true": the job number and the
                    // sync_failed text are shown with Retry and Next.
                    txt_send_data.setText(data.getJob_no()+" "+getResources().getString(R.string.sync_failed));
                    btn_upload_retry.setVisibility(View.VISIBLE);
                    btn_upload_next.setVisibility(View.VISIBLE);
                    // Retry repeats only this stage for the same job; the guard holds while the
                    // cursor is inside the queue.
                    btn_upload_retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (uploadSucSize < datasetSize) {
                                new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                            }
                        }
                    });
                    // Next gives up on this job, moves the cursor and starts the following job
                    // from its first photo, or finishes when the cursor reaches datasetSize.
                    btn_upload_next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uploadSucSize = uploadSucSize + 1;
                            if (uploadSucSize < datasetSize) {
                                // With 4 queued jobs and the cursor now at 3, the bar shows 75.
                                progressBar.setProgress((int) (((double) uploadSucSize / (double) datasetSize) * 100));
                                new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                            }else{
                                progressBar.setProgress(100);
                                btn_upload_retry.setVisibility(View.GONE);
                                btn_upload_confirm.setVisibility(View.VISIBLE);
                                btn_upload_next.setVisibility(View.GONE);
                                txt_send_data.setText(getResources().getString(R.string.upload_job_complete));
                            }
                        }
                    });
                    // Confirm becomes visible only at the end of the queue; this binding makes it
                    // close the dialog then.
                    btn_upload_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_upload.dismiss();
                        }
                    });
                }
            }else {
                // A null or empty result, from a network, HTTP, JSON or file error, gets the same
                // Retry and Next handling as a status other than "true".
                txt_send_data.setText(data.getJob_no()+" "+getResources().getString(R.string.sync_failed));
                btn_upload_retry.setVisibility(View.VISIBLE);
                btn_upload_next.setVisibility(View.VISIBLE);
                btn_upload_retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (uploadSucSize < datasetSize) {
                            new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                        }
                    }
                });
                btn_upload_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadSucSize = uploadSucSize + 1;
                        if (uploadSucSize < datasetSize) {
                            progressBar.setProgress((int) (((double) uploadSucSize / (double) datasetSize) * 100));
                            new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                        }else{
                            progressBar.setProgress(100);
                            btn_upload_retry.setVisibility(View.GONE);
                            btn_upload_confirm.setVisibility(View.VISIBLE);
                            btn_upload_next.setVisibility(View.GONE);
                            txt_send_data.setText(getResources().getString(R.string.upload_job_complete));
                        }
                    }
                });
                btn_upload_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_upload.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Second stage: posts picture2 to uploadPic2 and, on success, hands over to uploadJobPic3. Its
     * Retry repeats only this stage, so picture1 is not sent again, while Next restarts the
     * following job from uploadJobPic1.
     */
    public class uploadJobPic2 extends AsyncTask<String,String, List<String>> {
        private final xmlJobLs data;
        private MultipartBody formBody;
        public uploadJobPic2(xmlJobLs cf){
            data = cf;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            txt_upload_header.setText(getResources().getString(R.string.upload_pic_of_working_hours));
            txt_send_data.setText("");
            btn_upload_retry.setVisibility(View.GONE);
            btn_upload_next.setVisibility(View.GONE);
        }

        @Override
        protected List<String> doInBackground(String... strings) {
            // Endpoint for the second photo; the form mirrors uploadJobPic1's, with picture2
            // fields.
            String url = server_name+project_name+"index.php/"+api_name+"uploadPic2";
            // The timestamp gives the "P2" file name, so names from the two stages differ by
            // prefix even within one millisecond.
            String timeStamp = Long.valueOf(System.currentTimeMillis()).toString();
            List<String> ls = new ArrayList<>();
            try {
                OkHttpClient client = new OkHttpClient();
                // A null createPicture2, meaning the child is missing, sends the literal "Null";
                // an empty stored element sends "".
                if(data.getCreatePicture2() == null){
                    formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("appKey",app_key)
                            .addFormDataPart("shopId", shopId)
                            .addFormDataPart("jobNo", data.getJob_no())
                            .addFormDataPart("picture2", "P2"+timeStamp+".jpg")
                            .addFormDataPart("createDate", "Null")
                            .addFormDataPart("image0", "upload",RequestBody.create(MultipartBody.FORM, new File(data.getPicture2())))
                            .build();
                }else {
                    formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("appKey",app_key)
                            .addFormDataPart("shopId", shopId)
                            .addFormDataPart("jobNo", data.getJob_no())
                            .addFormDataPart("picture2", "P2"+timeStamp+".jpg")
                            .addFormDataPart("createDate", data.getCreatePicture2())
                            .addFormDataPart("image0", "upload",RequestBody.create(MultipartBody.FORM, new File(data.getPicture2())))
                            .build();
                }


                Request request = new Request.Builder()
                        .url(url)
                        .post(formBody)
                        .build();
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
                String status = "";
                String message = "";
                // Shadows the shopId field for the rest of the method; the form above already used
                // the field.
                String shopId = "";
                String jobNo = "";
                String jsonString = response.body().string();
                JSONObject jo = new JSONObject(jsonString);
                JSONArray arrayLs = jo.getJSONArray("message");
                for (int i = 0; i < arrayLs.length(); i++) {
                    JSONObject c = arrayLs.getJSONObject(i);
                    status = c.getString("status");
                    message = c.getString("message");
                    shopId = c.getString("shopId");
                    jobNo = c.getString("jobNo");
                    // Same fixed-index insertion as in the first stage: the last item's values end
                    // up in positions 0 to 3.
                    ls.add(0,status);
                    ls.add(1,message);
                    ls.add(2,shopId);
                    ls.add(3,jobNo);
                }
                return ls;
            }catch (Exception e){
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            if (result != null && !result.isEmpty()){
                if(result.get(0).equals("true")) {
                    // On success, the job at the cursor moves on to the third photo stage.
                    new uploadJobPic3(datasetXmlUpload.get(uploadSucSize)).execute();
                }else{
                    txt_send_data.setText(data.getJob_no()+" "+getResources().getString(R.string.sync_failed));
                    btn_upload_retry.setVisibility(View.VISIBLE);
                    btn_upload_next.setVisibility(View.VISIBLE);
                    btn_upload_retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (uploadSucSize < datasetSize) {
                                // Retry resends only picture2 for the same job.
                                new uploadJobPic2(datasetXmlUpload.get(uploadSucSize)).execute();
                            }
                        }
                    });
                    btn_upload_next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uploadSucSize = uploadSucSize + 1;
                            if (uploadSucSize < datasetSize) {
                                progressBar.setProgress((int) (((double) uploadSucSize / (double) datasetSize) * 100));
                                // Next skips straight to the following job's first stage, without
                                // its file check.
                                new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                            }else{
                                progressBar.setProgress(100);
                                btn_upload_retry.setVisibility(View.GONE);
                                btn_upload_confirm.setVisibility(View.VISIBLE);
                                btn_upload_next.setVisibility(View.GONE);
                                txt_send_data.setText(getResources().getString(R.string.upload_job_complete));
                            }
                        }
                    });
                    btn_upload_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_upload.dismiss();
                        }
                    });
                }
            }else {
                // A null or empty result gets the same choice of Retry or Next as a failed status.
                txt_send_data.setText(data.getJob_no()+" "+getResources().getString(R.string.sync_failed));
                btn_upload_retry.setVisibility(View.VISIBLE);
                btn_upload_next.setVisibility(View.VISIBLE);
                btn_upload_retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (uploadSucSize < datasetSize) {
                            new uploadJobPic2(datasetXmlUpload.get(uploadSucSize)).execute();
                        }
                    }
                });
                btn_upload_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadSucSize = uploadSucSize + 1;
                        if (uploadSucSize < datasetSize) {
                            progressBar.setProgress((int) (((double) uploadSucSize / (double) datasetSize) * 100));
                            new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                        }else{
                            progressBar.setProgress(100);
                            btn_upload_retry.setVisibility(View.GONE);
                            btn_upload_confirm.setVisibility(View.VISIBLE);
                            btn_upload_next.setVisibility(View.GONE);
                            txt_send_data.setText(getResources().getString(R.string.upload_job_complete));
                        }
                    }
                });
                btn_upload_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_upload.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Third stage: posts picture3 to uploadPic3 and, on success, hands over to uploadJobPic4. Its
     * failure UI offers Retry of this stage, or Next to the following job's first stage.
     */
    public class uploadJobPic3 extends AsyncTask<String,String, List<String>> {
        private final xmlJobLs data;
        private MultipartBody formBody;
        public uploadJobPic3(xmlJobLs cf){
            data = cf;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Heading for the third photo; the buttons stay hidden until this request ends.
            txt_upload_header.setText(getResources().getString(R.string.upload_pic_of_mechanic_and_customer_car));
            txt_send_data.setText("");
            btn_upload_retry.setVisibility(View.GONE);
            btn_upload_next.setVisibility(View.GONE);
        }

        @Override
        protected List<String> doInBackground(String... strings) {
            // Endpoint for the third photo.
            String url = server_name+project_name+"index.php/"+api_name+"uploadPic3";
            // The clock is read afresh on each call, so a retry sends a new "P3" name.
            String timeStamp = Long.valueOf(System.currentTimeMillis()).toString();
            List<String> ls = new ArrayList<>();
            try {
                OkHttpClient client = new OkHttpClient();

                // Chooses between the literal "Null" and the stored createPicture3 text for
                // createDate.
                if(data.getCreatePicture3() == null){
                    formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("appKey",app_key)
                            .addFormDataPart("shopId", shopId)
                            .addFormDataPart("jobNo", data.getJob_no())
                            .addFormDataPart("picture3", "P3"+timeStamp+".jpg")
                            .addFormDataPart("createDate", "Null")
                            .addFormDataPart("image0", "upload",RequestBody.create(MultipartBody.FORM, new File(data.getPicture3())))
                            .build();
                }else {
                    formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("appKey",app_key)
                            .addFormDataPart("shopId", shopId)
                            .addFormDataPart("jobNo", data.getJob_no())
                            .addFormDataPart("picture3", "P3"+timeStamp+".jpg")
                            .addFormDataPart("createDate", data.getCreatePicture3())
                            .addFormDataPart("image0", "upload",RequestBody.create(MultipartBody.FORM, new File(data.getPicture3())))
                            .build();
                }

                Request request = new Request.Builder()
                        .url(url)
                        .post(formBody)
                        .build();
                Response response = client.newCall(request).execute();
                // A non-2xx reply is discarded here and reported as a failure.
                if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
                String status = "";
                String message = "";
                String shopId = "";
                String jobNo = "";
                String jsonString = response.body().string();
                JSONObject jo = new JSONObject(jsonString);
                JSONArray arrayLs = jo.getJSONArray("message");
                for (int i = 0; i < arrayLs.length(); i++) {
                    JSONObject c = arrayLs.getJSONObject(i);
                    status = c.getString("status");
                    message = c.getString("message");
                    shopId = c.getString("shopId");
                    jobNo = c.getString("jobNo");
                    // The list ends with the last item's four values at the front.
                    ls.add(0,status);
                    ls.add(1,message);
                    ls.add(2,shopId);
                    ls.add(3,jobNo);
                }
                return ls;
            }catch (Exception e){
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            if (result != null && !result.isEmpty()){
                if(result.get(0).equals("true")) {
                    // On success, the same job moves on to the fourth photo.
                    new uploadJobPic4(datasetXmlUpload.get(uploadSucSize)).execute();
                }else{
                    txt_send_data.setText(data.getJob_no()+" "+getResources().getString(R.string.sync_failed));
                    btn_upload_retry.setVisibility(View.VISIBLE);
                    btn_upload_next.setVisibility(View.VISIBLE);
                    btn_upload_retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (uploadSucSize < datasetSize) {
                                // Retry repeats the third photo only.
                                new uploadJobPic3(datasetXmlUpload.get(uploadSucSize)).execute();
                            }
                        }
                    });
                    btn_upload_next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uploadSucSize = uploadSucSize + 1;
                            if (uploadSucSize < datasetSize) {
                                // Progress after a skip: with 5 queued jobs and the cursor now at
                                // 2, (2 / 5) * 100 = 40.
                                progressBar.setProgress((int) (((double) uploadSucSize / (double) datasetSize) * 100));
                                new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                            }else{
                                progressBar.setProgress(100);
                                btn_upload_retry.setVisibility(View.GONE);
                                btn_upload_confirm.setVisibility(View.VISIBLE);
                                btn_upload_next.setVisibility(View.GONE);
                                txt_send_data.setText(getResources().getString(R.string.upload_job_complete));
                            }
                        }
                    });
                    btn_upload_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_upload.dismiss();
                        }
                    });
                }
            }else {
                // A null or empty result follows the same failure path as a false status.
                txt_send_data.setText(data.getJob_no()+" "+getResources().getString(R.string.sync_failed));
                btn_upload_retry.setVisibility(View.VISIBLE);
                btn_upload_next.setVisibility(View.VISIBLE);
                btn_upload_retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (uploadSucSize < datasetSize) {
                            new uploadJobPic3(datasetXmlUpload.get(uploadSucSize)).execute();
                        }
                    }
                });
                btn_upload_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadSucSize = uploadSucSize + 1;
                        if (uploadSucSize < datasetSize) {
                            progressBar.setProgress((int) (((double) uploadSucSize / (double) datasetSize) * 100));
                            new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                        }else{
                            progressBar.setProgress(100);
                            btn_upload_retry.setVisibility(View.GONE);
                            btn_upload_confirm.setVisibility(View.VISIBLE);
                            btn_upload_next.setVisibility(View.GONE);
                            txt_send_data.setText(getResources().getString(R.string.upload_job_complete));
                        }
                    }
                });
                btn_upload_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_upload.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Fourth photo stage: posts picture4 to uploadPic4 and, on success, starts the
     * signature_repair upload in uploadJobPicSignatureRepair. Retry repeats this stage; Next moves
     * to the following job's first stage or ends the queue.
     */
    public class uploadJobPic4 extends AsyncTask<String,String, List<String>> {
        private final xmlJobLs data;
        private MultipartBody formBody;
        public uploadJobPic4(xmlJobLs cf){
            data = cf;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            txt_upload_header.setText(getResources().getString(R.string.upload_pic_of_customer_and_customer_car));
            txt_send_data.setText("");
            btn_upload_retry.setVisibility(View.GONE);
            btn_upload_next.setVisibility(View.GONE);
        }

        @Override
        protected List<String> doInBackground(String... strings) {
            // Endpoint for the fourth photo.
            String url = server_name+project_name+"index.php/"+api_name+"uploadPic4";
            String timeStamp = Long.valueOf(System.currentTimeMillis()).toString();
            List<String> ls = new ArrayList<>();
            try {
                OkHttpClient client = new OkHttpClient();

                // createDate falls back to the literal "Null" only when the createPicture4 child
                // is missing.
                if(data.getCreatePicture4() == null){
                    formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("appKey",app_key)
                            .addFormDataPart("shopId", shopId)
                            .addFormDataPart("jobNo", data.getJob_no())
                            .addFormDataPart("picture4", "P4"+timeStamp+".jpg")
                            .addFormDataPart("createDate", "Null")
                            .addFormDataPart("image0", "upload",RequestBody.create(MultipartBody.FORM, new File(data.getPicture4())))
                            .build();
                }else {
                    formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("appKey",app_key)
                            .addFormDataPart("shopId", shopId)
                            .addFormDataPart("jobNo", data.getJob_no())
                            .addFormDataPart("picture4", "P4"+timeStamp+".jpg")
                            .addFormDataPart("createDate", data.getCreatePicture4())
                            .addFormDataPart("image0", "upload",RequestBody.create(MultipartBody.FORM, new File(data.getPicture4())))
                            .build();
                }

                Request request = new Request.Builder()
                        .url(url)
                        .post(formBody)
                        .build();
                Response response = client.newCall(request).execute();
                // A non-2xx reply becomes null and then the failure UI.
                if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
                String status = "";
                String message = "";
                String shopId = "";
                String jobNo = "";
                String jsonString = response.body().string();
                JSONObject jo = new JSONObject(jsonString);
                JSONArray arrayLs = jo.getJSONArray("message");
                for (int i = 0; i < arrayLs.length(); i++) {
                    JSONObject c = arrayLs.getJSONObject(i);
                    status = c.getString("status");
                    message = c.getString("message");
                    shopId = c.getString("shopId");
                    jobNo = c.getString("jobNo");
                    // Inserting at fixed indexes leaves the last item's values first.
                    ls.add(0,status);
                    ls.add(1,message);
                    ls.add(2,shopId);
                    ls.add(3,jobNo);
                }
                return ls;
            }catch (Exception e){
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            if (result != null && !result.isEmpty()){
                if(result.get(0).equals("true")) {
                    // On success, the job at the cursor moves on to the signature stages.
                    new uploadJobPicSignatureRepair(datasetXmlUpload.get(uploadSucSize)).execute();
                }else{
                    txt_send_data.setText(data.getJob_no()+" "+getResources().getString(R.string.sync_failed));
                    btn_upload_retry.setVisibility(View.VISIBLE);
                    btn_upload_next.setVisibility(View.VISIBLE);
                    btn_upload_retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (uploadSucSize < datasetSize) {
                                // Retry repeats the fourth photo only.
                                new uploadJobPic4(datasetXmlUpload.get(uploadSucSize)).execute();
                            }
                        }
                    });
                    btn_upload_next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uploadSucSize = uploadSucSize + 1;
                            if (uploadSucSize < datasetSize) {
                                progressBar.setProgress((int) (((double) uploadSucSize / (double) datasetSize) * 100));
                                // Next starts the following job at its first photo.
                                new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                            }else{
                                progressBar.setProgress(100);
                                btn_upload_retry.setVisibility(View.GONE);
                                btn_upload_confirm.setVisibility(View.VISIBLE);
                                btn_upload_next.setVisibility(View.GONE);
                                txt_send_data.setText(getResources().getString(R.string.upload_job_complete));
                            }
                        }
                    });
                    btn_upload_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_upload.dismiss();
                        }
                    });
                }
            }else {
                // A null or empty result gets the same Retry and Next choice.
                txt_send_data.setText(data.getJob_no()+" "+getResources().getString(R.string.sync_failed));
                btn_upload_retry.setVisibility(View.VISIBLE);
                btn_upload_next.setVisibility(View.VISIBLE);
                btn_upload_retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (uploadSucSize < datasetSize) {
                            new uploadJobPic4(datasetXmlUpload.get(uploadSucSize)).execute();
                        }
                    }
                });
                btn_upload_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadSucSize = uploadSucSize + 1;
                        if (uploadSucSize < datasetSize) {
                            progressBar.setProgress((int) (((double) uploadSucSize / (double) datasetSize) * 100));
                            new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                        }else{
                            progressBar.setProgress(100);
                            btn_upload_retry.setVisibility(View.GONE);
                            btn_upload_confirm.setVisibility(View.VISIBLE);
                            btn_upload_next.setVisibility(View.GONE);
                            txt_send_data.setText(getResources().getString(R.string.upload_job_complete));
                        }
                    }
                });
                btn_upload_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_upload.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Posts the file at signature_repair to uploadSignatureRepair and, on a "true" status, starts
     * uploadJobPicSignatureCustomer. Unlike the photo stages, it sends no createDate part, and its
     * form is a local variable.
     */
    public class uploadJobPicSignatureRepair extends AsyncTask<String,String, List<String>> {
        private final xmlJobLs data;
        public uploadJobPicSignatureRepair(xmlJobLs cf){
            data = cf;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            txt_upload_header.setText(getResources().getString(R.string.upload_pic_of_signature_mechanic));
            txt_send_data.setText("");
            btn_upload_retry.setVisibility(View.GONE);
            btn_upload_next.setVisibility(View.GONE);
        }

        @Override
        protected List<String> doInBackground(String... strings) {
            // Endpoint for the repair signature.
            String url = server_name+project_name+"index.php/"+api_name+"uploadSignatureRepair";
            // The timestamp makes the field value "signatureRepair" + milliseconds + ".jpg"; the
            // file part itself is still named "upload".
            String timeStamp = Long.valueOf(System.currentTimeMillis()).toString();
            List<String> ls = new ArrayList<>();
            try {
                OkHttpClient client = new OkHttpClient();
                // The file at the stored signature_repair path is read while the request is
                // written; checkPathFileImage confirmed it existed only if the job entered through
                // that check.
                MultipartBody formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("appKey",app_key)
                            .addFormDataPart("shopId", shopId)
                            .addFormDataPart("jobNo", data.getJob_no())
                            .addFormDataPart("signatureRepair", "signatureRepair"+timeStamp+".jpg")
                            .addFormDataPart("image0", "upload",RequestBody.create(MultipartBody.FORM, new File(data.getSignature_repair())))
                            .build();

                Request request = new Request.Builder()
                        .url(url)
                        .post(formBody)
                        .build();
                Response response = client.newCall(request).execute();
                // A non-2xx reply is closed, thrown and reported as a failure.
                if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
                String status = "";
                String message = "";
                String shopId = "";
                String jobNo = "";
                String jsonString = response.body().string();
                JSONObject jo = new JSONObject(jsonString);
                JSONArray arrayLs = jo.getJSONArray("message");
                for (int i = 0; i < arrayLs.length(); i++) {
                    JSONObject c = arrayLs.getJSONObject(i);
                    status = c.getString("status");
                    message = c.getString("message");
                    shopId = c.getString("shopId");
                    jobNo = c.getString("jobNo");
                    // As in the photo stages, the last item's values end up in positions 0 to 3.
                    ls.add(0,status);
                    ls.add(1,message);
                    ls.add(2,shopId);
                    ls.add(3,jobNo);
                }
                return ls;
            }catch (Exception e){
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            if (result != null && !result.isEmpty()){
                if(result.get(0).equals("true")) {
                    // On success, the job moves on to the customer signature.
                    new uploadJobPicSignatureCustomer(datasetXmlUpload.get(uploadSucSize)).execute();
                }else{
                    txt_send_data.setText(data.getJob_no()+" "+getResources().getString(R.string.sync_failed));
                    btn_upload_retry.setVisibility(View.VISIBLE);
                    btn_upload_next.setVisibility(View.VISIBLE);
                    btn_upload_retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (uploadSucSize < datasetSize) {
                                // Retry repeats this signature upload only.
                                new uploadJobPicSignatureRepair(datasetXmlUpload.get(uploadSucSize)).execute();
                            }
                        }
                    });
                    btn_upload_next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uploadSucSize = uploadSucSize + 1;
                            if (uploadSucSize < datasetSize) {
                                progressBar.setProgress((int) (((double) uploadSucSize / (double) datasetSize) * 100));
                                // Next drops this job and starts the following one from its first
                                // photo.
                                new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                            }else{
                                progressBar.setProgress(100);
                                btn_upload_retry.setVisibility(View.GONE);
                                btn_upload_confirm.setVisibility(View.VISIBLE);
                                btn_upload_next.setVisibility(View.GONE);
                                txt_send_data.setText(getResources().getString(R.string.upload_job_complete));
                            }
                        }
                    });
                    btn_upload_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_upload.dismiss();
                        }
                    });
                }
            }else {
                // A null or empty result gets the same Retry and Next handling.
                txt_send_data.setText(data.getJob_no()+" "+getResources().getString(R.string.sync_failed));
                btn_upload_retry.setVisibility(View.VISIBLE);
                btn_upload_next.setVisibility(View.VISIBLE);
                btn_upload_retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (uploadSucSize < datasetSize) {
                            new uploadJobPicSignatureRepair(datasetXmlUpload.get(uploadSucSize)).execute();
                        }
                    }
                });
                btn_upload_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadSucSize = uploadSucSize + 1;
                        if (uploadSucSize < datasetSize) {
                            progressBar.setProgress((int) (((double) uploadSucSize / (double) datasetSize) * 100));
                            new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                        }else{
                            progressBar.setProgress(100);
                            btn_upload_retry.setVisibility(View.GONE);
                            btn_upload_confirm.setVisibility(View.VISIBLE);
                            btn_upload_next.setVisibility(View.GONE);
                            txt_send_data.setText(getResources().getString(R.string.upload_job_complete));
                        }
                    }
                });
                btn_upload_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_upload.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Posts the file at signature_customer to uploadSignatureCustomer and, on success, starts
     * uploadJobData, the job's last stage. Like the repair signature, it sends no createDate part.
     */
    public class uploadJobPicSignatureCustomer extends AsyncTask<String,String, List<String>> {
        private final xmlJobLs data;
        public uploadJobPicSignatureCustomer(xmlJobLs cf){
            data = cf;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            txt_upload_header.setText(getResources().getString(R.string.upload_pic_of_signature_customer));
            txt_send_data.setText("");
            btn_upload_retry.setVisibility(View.GONE);
            btn_upload_next.setVisibility(View.GONE);
        }

        @Override
        protected List<String> doInBackground(String... strings) {
            // Endpoint for the customer signature.
            String url = server_name+project_name+"index.php/"+api_name+"uploadSignatureCustomer";
            // A fresh timestamp per call, so a retry sends a new signatureCustomer name.
            String timeStamp = Long.valueOf(System.currentTimeMillis()).toString();
            List<String> ls = new ArrayList<>();
            try {
                OkHttpClient client = new OkHttpClient();
                // Built as a local; the file again goes in part image0, named "upload".
                MultipartBody formBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("appKey",app_key)
                        .addFormDataPart("shopId", shopId)
                        .addFormDataPart("jobNo", data.getJob_no())
                        .addFormDataPart("signatureCustomer", "signatureCustomer"+timeStamp+".jpg")
                        .addFormDataPart("image0", "upload",RequestBody.create(MultipartBody.FORM, new File(data.getSignature_customer())))
                        .build();

                Request request = new Request.Builder()
                        .url(url)
                        .post(formBody)
                        .build();
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
                String status = "";
                String message = "";
                String shopId = "";
                String jobNo = "";
                String jsonString = response.body().string();
                JSONObject jo = new JSONObject(jsonString);
                JSONArray arrayLs = jo.getJSONArray("message");
                for (int i = 0; i < arrayLs.length(); i++) {
                    JSONObject c = arrayLs.getJSONObject(i);
                    status = c.getString("status");
                    message = c.getString("message");
                    shopId = c.getString("shopId");
                    jobNo = c.getString("jobNo");
                    ls.add(0,status);
                    ls.add(1,message);
                    ls.add(2,shopId);
                    ls.add(3,jobNo);
                }
                return ls;
            }catch (Exception e){
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            if (result != null && !result.isEmpty()){
                if(result.get(0).equals("true")) {
                    // Both signatures are sent, so the job's text data goes next.
                    new uploadJobData(datasetXmlUpload.get(uploadSucSize)).execute();
                }else{
                    txt_send_data.setText(data.getJob_no()+" "+getResources().getString(R.string.sync_failed));
                    btn_upload_retry.setVisibility(View.VISIBLE);
                    btn_upload_next.setVisibility(View.VISIBLE);
                    btn_upload_retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (uploadSucSize < datasetSize) {
                                // Retry sends the customer signature again; the photos and the
                                // repair signature are not resent.
                                new uploadJobPicSignatureCustomer(datasetXmlUpload.get(uploadSucSize)).execute();
                            }
                        }
                    });
                    btn_upload_next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uploadSucSize = uploadSucSize + 1;
                            if (uploadSucSize < datasetSize) {
                                progressBar.setProgress((int) (((double) uploadSucSize / (double) datasetSize) * 100));
                                // Next skips this job's data upload, so the job is not marked as
                                // uploaded and stays eligible on the next sync.
                                new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                            }else{
                                progressBar.setProgress(100);
                                btn_upload_retry.setVisibility(View.GONE);
                                btn_upload_confirm.setVisibility(View.VISIBLE);
                                btn_upload_next.setVisibility(View.GONE);
                                txt_send_data.setText(getResources().getString(R.string.upload_job_complete));
                            }
                        }
                    });
                    btn_upload_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_upload.dismiss();
                        }
                    });
                }
            }else {
                // A null or empty result gets the same handling as a false status.
                txt_send_data.setText(data.getJob_no()+" "+getResources().getString(R.string.sync_failed));
                btn_upload_retry.setVisibility(View.VISIBLE);
                btn_upload_next.setVisibility(View.VISIBLE);
                btn_upload_retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (uploadSucSize < datasetSize) {
                            new uploadJobPicSignatureCustomer(datasetXmlUpload.get(uploadSucSize)).execute();
                        }
                    }
                });
                btn_upload_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadSucSize = uploadSucSize + 1;
                        if (uploadSucSize < datasetSize) {
                            progressBar.setProgress((int) (((double) uploadSucSize / (double) datasetSize) * 100));
                            new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                        }else{
                            progressBar.setProgress(100);
                            btn_upload_retry.setVisibility(View.GONE);
                            btn_upload_confirm.setVisibility(View.VISIBLE);
                            btn_upload_next.setVisibility(View.GONE);
                            txt_send_data.setText(getResources().getString(R.string.upload_job_complete));
                        }
                    }
                });
                btn_upload_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_upload.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Final stage: posts the job's text fields to uploadUpdateJob. On a "true" status, it marks
     * the job as uploaded in the file and moves the cursor. It then starts the next job's first
     * stage, or ends the queue with the sync_complete text. On failure, Retry repeats only this
     * stage.
     */
    public class uploadJobData extends AsyncTask<String,String, List<String>> {
        private final xmlJobLs data;
        private MultipartBody formBody;
        public uploadJobData(xmlJobLs cf){
            data = cf;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            txt_upload_header.setText(getResources().getString(R.string.upload_data_job));
            txt_send_data.setText("");
            btn_upload_retry.setVisibility(View.GONE);
            btn_upload_next.setVisibility(View.GONE);
        }

        @Override
        protected List<String> doInBackground(String... strings) {
            // Endpoint for the job's text fields; no file part and no timestamp are involved.
            String url = server_name+project_name+"index.php/"+api_name+"uploadUpdateJob";
            List<String> ls = new ArrayList<>();
            try {
                OkHttpClient client = new OkHttpClient();
                // A missing create_address child leaves out contactAddDatetime. The writers store
                // an empty element, which comes back as "" and is sent as an empty value in the
                // other branch.
                if(data.getCreate_address() == null) {
                    // Each value must be non-null: if a job's XML lacks one of these children, the
                    // builder throws, and the catch turns that into the failure UI. The photo and
                    // signature paths are not part of this form.
                    formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("appKey",app_key)
                            .addFormDataPart("userName", username)
                            .addFormDataPart("shopId", shopId)
                            .addFormDataPart("jobNo", data.getJob_no())
                            .addFormDataPart("jobStatus", data.getJob_status())
                            .addFormDataPart("jobFlag", data.getJob_flag())
                            .addFormDataPart("amountHr", data.getAmount_hr())
                            .addFormDataPart("contactName", data.getContact_name())
                            .addFormDataPart("contactTel", data.getContact_tel())
                            .addFormDataPart("contactAddressLatitude", data.getContact_address_latitude())
                            .addFormDataPart("contactAddressLongitude", data.getContact_address_longitude())
                            .addFormDataPart("repairAmount", data.getRepair_amount())
                            .addFormDataPart("currency", data.getCurrency())
                            .addFormDataPart("repairReason", data.getRepair_reason())
                            .addFormDataPart("fixingDate", data.getDate_fixing())
                            .addFormDataPart("customerSigndate", data.getCustomer_signdate())
                            .addFormDataPart("contactReason", data.getContact_reason())
                            .addFormDataPart("score1", data.getScore1())
                            .addFormDataPart("score2", data.getScore2())
                            .addFormDataPart("score3", data.getScore3())
                            .addFormDataPart("score4", data.getScore4())
                            .addFormDataPart("jobReason", data.getJob_reason())
                            .build();
                    Log.d("YYYY","contactAddDatetime null = ");
                }else {
                    // Same fields as above, plus contactAddDatetime carrying the create_address
                    // text.
                    formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("appKey",app_key)
                            .addFormDataPart("userName", username)
                            .addFormDataPart("shopId", shopId)
                            .addFormDataPart("jobNo", data.getJob_no())
                            .addFormDataPart("jobStatus", data.getJob_status())
                            .addFormDataPart("jobFlag", data.getJob_flag())
                            .addFormDataPart("amountHr", data.getAmount_hr())
                            .addFormDataPart("contactName", data.getContact_name())
                            .addFormDataPart("contactTel", data.getContact_tel())
                            .addFormDataPart("contactAddressLatitude", data.getContact_address_latitude())
                            .addFormDataPart("contactAddressLongitude", data.getContact_address_longitude())
                            .addFormDataPart("repairAmount", data.getRepair_amount())
                            .addFormDataPart("currency", data.getCurrency())
                            .addFormDataPart("repairReason", data.getRepair_reason())
                            .addFormDataPart("fixingDate", data.getDate_fixing())
                            .addFormDataPart("customerSigndate", data.getCustomer_signdate())
                            .addFormDataPart("contactReason", data.getContact_reason())
                            .addFormDataPart("score1", data.getScore1())
                            .addFormDataPart("score2", data.getScore2())
                            .addFormDataPart("score3", data.getScore3())
                            .addFormDataPart("score4", data.getScore4())
                            .addFormDataPart("jobReason", data.getJob_reason())
                            .addFormDataPart("contactAddDatetime", data.getCreate_address())
                            .build();
                }


                Request request = new Request.Builder()
                        .url(url)
                        .post(formBody)
                        .build();
                Response response = client.newCall(request).execute();

                // A non-2xx reply is closed, thrown and reported as a failure.
                if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
                String status = "";
                String message = "";
                String shopId = "";
                String jobNo = "";
                String jsonString = response.body().string();
                JSONObject jo = new JSONObject(jsonString);
                JSONArray arrayLs = jo.getJSONArray("message");
                for (int i = 0; i < arrayLs.length(); i++) {
                    JSONObject c = arrayLs.getJSONObject(i);
                    status = c.getString("status");
                    message = c.getString("message");
                    shopId = c.getString("shopId");
                    jobNo = c.getString("jobNo");
                    // Fixed-index insertion as in the photo stages; only position 0 is checked
                    // afterwards.
                    ls.add(0,status);
                    ls.add(1,message);
                    ls.add(2,shopId);
                    ls.add(3,jobNo);
                }
                return ls;
            }catch (Exception e){
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            // Runs on the UI thread; only here does a job count as uploaded.
            if (result != null && !result.isEmpty()){
                if(result.get(0).equals("true")) {
                    // Marking needs a status_upload child, because editJobUploadSucById's getChild
                    // would otherwise return null, so jobs without one are left unmarked.
                    if(data.getStatus_upload() !=null){
                        // Marks the job by the position recorded when the queue was built, so it
                        // reaches the right element only if the file's children have not been
                        // reordered or removed since.
                        editJobUploadSucById(data.getId());
                    }
                    // The cursor advances after marking, so the next stage reads the following
                    // job.
                    uploadSucSize = uploadSucSize + 1;
                    if (uploadSucSize < datasetSize) {
                        // For example, 4 queued jobs with the cursor now at 1 gives (1 / 4) * 100
                        // = 25.
                        progressBar.setProgress((int) (((double) uploadSucSize / (double) datasetSize) * 100));
                        // The next job's chain begins directly at its first photo.
                        new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                    }else{
                        // Last job uploaded: the bar is full, the sync_complete text is shown and
                        // Confirm is the only button. A queue finished through Next shows
                        // upload_job_complete instead.
                        progressBar.setProgress(100);
                        txt_send_data.setText(getResources().getString(R.string.sync_complete));
                        btn_upload_retry.setVisibility(View.GONE);
                        btn_upload_next.setVisibility(View.GONE);
                        btn_upload_confirm.setVisibility(View.VISIBLE);
                        btn_upload_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog_upload.dismiss();
                            }
                        });
                    }
                }else{
                    // Status other than "true": the job stays unmarked, keeping status_upload "0"
                    // for a later sync.
                    txt_send_data.setText(data.getJob_no()+" "+getResources().getString(R.string.sync_failed));
                    btn_upload_retry.setVisibility(View.VISIBLE);
                    btn_upload_next.setVisibility(View.VISIBLE);
                    btn_upload_retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (uploadSucSize < datasetSize) {
                                // Retry resends only the text data; the images already accepted
                                // are not sent again.
                                new uploadJobData(datasetXmlUpload.get(uploadSucSize)).execute();
                            }
                        }
                    });
                    btn_upload_next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uploadSucSize = uploadSucSize + 1;
                            if (uploadSucSize < datasetSize) {
                                progressBar.setProgress((int) (((double) uploadSucSize / (double) datasetSize) * 100));
                                // Next leaves the job unmarked and starts the following one.
                                new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                            }else{
                                progressBar.setProgress(100);
                                btn_upload_retry.setVisibility(View.GONE);
                                btn_upload_confirm.setVisibility(View.VISIBLE);
                                btn_upload_next.setVisibility(View.GONE);
                                txt_send_data.setText(getResources().getString(R.string.upload_job_complete));
                            }
                        }
                    });
                    btn_upload_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_upload.dismiss();
                        }
                    });
                }
            }else {
                // A null or empty result gets the same choice as a false status, and the job stays
                // unmarked.
                txt_send_data.setText(data.getJob_no()+" "+getResources().getString(R.string.sync_failed));
                btn_upload_retry.setVisibility(View.VISIBLE);
                btn_upload_next.setVisibility(View.VISIBLE);
                btn_upload_retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (uploadSucSize < datasetSize) {
                            new uploadJobData(datasetXmlUpload.get(uploadSucSize)).execute();
                        }
                    }
                });
                btn_upload_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadSucSize = uploadSucSize + 1;
                        if (uploadSucSize < datasetSize) {
                            progressBar.setProgress((int) (((double) uploadSucSize / (double) datasetSize) * 100));
                            new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                        }else{
                            progressBar.setProgress(100);
                            btn_upload_retry.setVisibility(View.GONE);
                            btn_upload_confirm.setVisibility(View.VISIBLE);
                            btn_upload_next.setVisibility(View.GONE);
                            txt_send_data.setText(getResources().getString(R.string.upload_job_complete));
                        }
                    }
                });
                btn_upload_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_upload.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Re-parses the job file, takes the root child at the given position, sets its status_upload
     * to "1" and writes the file back. While that value stays "1", FeedJobXmlForUpload does not
     * queue the job again. Only I/O and parse errors are caught; a position past the current child
     * count throws IndexOutOfBoundsException to the caller.
     */
    private void editJobUploadSucById(String id) {
        SAXBuilder saxBuilder = new SAXBuilder();
        // Same parser settings as the other readers of the job file.
        saxBuilder.setEntityResolver(new NoExternalEntities());
        saxBuilder.setExpandEntities(false);
        File jobXmlFile = new File(path_file);
        try {
            Document document = saxBuilder.build(jobXmlFile);
            Element root = document.getRootElement();
            List<Element> nodelist = root.getChildren();

            // id is the decimal index set in FeedJobXmlForUpload; "2" selects the third child
            // element in document order.
            Element node = nodelist.get(Integer.parseInt(id));

            // The caller checked that its copy of this job had a status_upload child, which still
            // holds if the file is unchanged since queuing.
            node.getChild("status_upload").setText("1");

            XMLOutputter xmlOutput = new XMLOutputter();
            xmlOutput.setFormat(Format.getPrettyFormat());
            // FileWriter truncates and rewrites the whole file. Errors are only logged, and the
            // upload queue moves on regardless.
            try (FileWriter writer = new FileWriter(path_file)) {
                xmlOutput.output(document, writer);
            }
        } catch (IOException io) {
            io.printStackTrace();
        } catch (JDOMException jdomex) {
            jdomex.printStackTrace();
        }
    }

}

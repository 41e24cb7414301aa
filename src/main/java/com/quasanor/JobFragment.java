/*
 * Lists a repair user's jobs from an XML file in external storage under three tabs and keeps that
 * file in step with a server. The sync button posts the user's shop and name to fetch two things.
 * Job history overwrites its own file. Jobs replace the job file when none exists, and are
 * otherwise merged into it job by job. After a job download, the user's finished jobs that are not
 * marked uploaded go through chained AsyncTasks, one job after another: four pictures, two
 * signatures, then the job data. Those tasks share the fragment's dialog views, its job list and
 * the uploadSucSize index.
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
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabItem;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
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

import com.quasanor.adapter.Adapter_jobLs;
import com.quasanor.classLibrary.NoExternalEntities;
import com.quasanor.dummy.historyLs;
import com.quasanor.dummy.jobLs;
import com.quasanor.dummy.xmlJobLs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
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

/**
 * The fragment keeps no job data in memory between calls. Every list, count and merge step parses
 * the job file again from disk, and every change is written straight back to it. So the file at
 * path_file is the only shared state between the tab views, the download tasks and the upload
 * chain.
 */
public class JobFragment extends Fragment {

    /**
     * The inflated fragment layout, kept so that each Feed method can find the shared list_job
     * RecyclerView again. Those methods therefore only work after onCreateView has run.
     */
    private View rootView;
    /**
     * Kept as a field because onResume selects tab 0 through it. Tab positions 0, 1 and 2 decide
     * which list the selection listener fills.
     */
    private TabLayout tab_layout;
    private TabItem tab_unfinished;
    /**
     * Created on each sync click as a progress dialog that cannot be cancelled. Only the job
     * download task closes it, in its onPostExecute, or the catch block of the click handler if
     * starting the tasks throws. The history task never touches it.
     */
    private ProgressDialog loadingDialog;
    /**
     * username, shopId and repairId are read once from the userInfo preferences in onCreateView.
     * repairId is the filter every list and the upload selection apply to a job's repair_id. The
     * other four come from string resources and are joined into request URLs and the appKey form
     * field.
     */
    private String username, shopId, repairId, server_name, project_name, api_name, app_key, path_file, path_file_history;
    /**
     * Rebuilt on every sync click. Whether it points at an existing file decides between a full
     * download that overwrites the file and a download that is merged into it job by job.
     */
    private File myFileJob;
    /**
     * Set only inside the sync click handler, just before the history task starts. That task's
     * onPostExecute reads this field, so the field is always set by the time it is used.
     */
    private File myFileHistory;
    /**
     * Shows how many of the user's jobs are waiting in the not-verified tab. It is refreshed only
     * from onResume through CountJobNotVerifiedLs.
     */
    private TextView txt_count;

    /**
     * These dialog views and the ones below are assigned in FeedJobXmlForUpload only when there is
     * at least one job to upload. checkPathFileImage and every upload task write to them, so those
     * must only run after that method has built the dialog.
     */
    private TextView txt_send_data,txt_upload_header;
    private ProgressBar progressBar;
    /**
     * The upload progress dialog. It stays open across all jobs and stages and is closed only from
     * the confirm button.
     */
    private Dialog dialog_upload;
    /**
     * Number of jobs in datasetXmlUpload, set only when that list is non-empty. It is the
     * denominator of the progress bar and the bound that ends the chain.
     */
    private int datasetSize;
    /**
     * Position in datasetXmlUpload of the job being uploaded, reset to 0 before each upload round.
     * It is advanced after a job's data is accepted, and also when the user presses Next to skip a
     * failed or incomplete job. So it counts jobs passed, not only successful ones.
     */
    private int uploadSucSize;
    /**
     * The upload dialog's buttons. Each failing stage replaces their click listeners with
     * setOnClickListener, so a press always acts on the stage that failed most recently.
     */
    private Button btn_upload_confirm,btn_upload_next,btn_upload_retry;
    /**
     * Jobs picked for upload by FeedJobXmlForUpload. Each entry's id is the element's position
     * among the job file's children, which editJobUploadSucById later uses to mark that element as
     * uploaded.
     */
    private List<xmlJobLs> datasetXmlUpload;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The last argument is false so the view is not attached to the container here; the
        // fragment machinery attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_job, container, false);

        // Preferences are private to the app. A missing key reads as the given default, so an
        // unset user yields empty strings in all three fields.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        username = sharedPreferences.getString("username", "");
        shopId = sharedPreferences.getString("shopId", "");
        repairId = sharedPreferences.getString("repairId", "");

        // The single location of the job file, in the shared Downloads folder. Every reader and
        // writer in this class goes through path_file, so changing this string moves all of them
        // together.
        path_file = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/jobQuasanor.xml";
        // Separate file for job history. It is overwritten as a whole whenever the history
        // download returns at least one entry.
        path_file_history = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/historyJobQuasanor.xml";
        // Only an initial value; the sync click builds the File again so that its isFile check
        // reflects the disk at that moment.
        myFileJob = new File(path_file);
        /*******เรียกชื่อ server ,  project , api*********/
        server_name = getString(R.string.server_name);
        // URLs are built by plain concatenation, server_name + project_name + "index.php/" +
        // api_name + endpoint, with no separators added. So the resources must carry their own
        // slashes.
        project_name = getString(R.string.project_name);
        api_name = getString(R.string.api_name);
        // Sent as the appKey form field in every download and upload request below.
        app_key = getString(R.string.app_key);

        tab_layout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        // These TabItem lookups are only used as views here. The listener works from tab
        // positions, so reordering the tabs in the layout changes which list each tab shows.
        TabItem tab_unfinished = (TabItem) rootView.findViewById(R.id.tab_unfinished);
        TabItem tab_finished = (TabItem) rootView.findViewById(R.id.tab_finished);
        TabItem tab_not_verified = (TabItem) rootView.findViewById(R.id.tab_not_verified);
        txt_count = (TextView) rootView.findViewById(R.id.txt_count);
        // Final because the anonymous tab listener captures it. It is visible only while the third
        // tab, the finished jobs, is selected.
        final ConstraintLayout layout_updatework = (ConstraintLayout) rootView.findViewById(R.id.layout_updatework);
        TextView txt_download = (TextView) rootView.findViewById(R.id.txt_download);
        Button btn_sync = (Button) rootView.findViewById(R.id.btn_sync);

        SimpleDateFormat dateFormat;
        // Only the date format's locale depends on the UI language. Khmer ("km") uses a Khmer
        // locale and every other language falls back to a Thai locale. The pattern "d MMMM yyyy"
        // gives the day without padding, the full month name and a four-digit year.
        String currentLanguage = getResources().getConfiguration().locale.getLanguage();
        if (currentLanguage.equals("km")) {
            dateFormat = new SimpleDateFormat("d MMMM yyyy", new Locale("km", "KM"));
        } else {
            dateFormat = new SimpleDateFormat("d MMMM yyyy", new Locale("th", "TH"));
        }
        // Taken once when the view is created, so the label shows that day even if the fragment
        // stays open longer.
        Date currentDate = new Date();
        String currentDateFormat = dateFormat.format(currentDate);
        // The label is the download_job string, a space, then the formatted date.
        txt_download.setText(getResources().getString(R.string.download_job) + " " + currentDateFormat);


        // Each selection parses the job file again and replaces the list's adapter, so switching
        // tabs always shows what is on disk at that moment.
        tab_layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 holds jobs still in progress. The update area is hidden because it
                // belongs only to the finished tab.
                if (tab.getPosition() == 0){
                    layout_updatework.setVisibility(View.GONE);
                    // Fills the list with the user's jobs that are not finished and not rejected
                    // by either approver.
                    FeedJobUnsuccessLs();
                }else if (tab.getPosition() == 1){
                    layout_updatework.setVisibility(View.GONE);
                    // Fills the list with the user's unfinished jobs that either approver marked
                    // "2".
                    FeedJobNotVerifiedLs();
                }else {
                    // Any position other than 0 and 1 is treated as the finished tab and shows the
                    // update area.
                    layout_updatework.setVisibility(View.VISIBLE);
                    // Lists only the user's jobs whose job_status is "5", whatever their approvals
                    // say.
                    FeedJobSuccessLs();

                }
            }

            // Nothing to undo when leaving a tab, because the next selection replaces the adapter
            // anyway.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting a tab does nothing. This matters in onResume, where selecting an already
            // selected tab 0 ends up here, so that method fills the list itself.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // Sync flow: check the network, show the blocking progress dialog, then start the history
        // download and one of the two job downloads.
        btn_sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Network state comes from the system ConnectivityManager, which is queried
                // separately for mobile data and for Wi-Fi.
                ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                // && binds tighter than ||, so the test reads: mobile info present and connected,
                // or else Wi-Fi connected. For example, with no mobile network info and Wi-Fi
                // connected the sync goes ahead.
                if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                    // The arguments make the dialog indeterminate and not cancelable. The user
                    // cannot dismiss it, and it stays until a job download's onPostExecute or the
                    // catch below.
                    loadingDialog = ProgressDialog.show(getActivity(),
                            "Loading. Please wait...", "Loading...", true, false);

                    try {

                        // Both File objects are rebuilt so the isFile test below and the history
                        // task see the current state of the disk.
                        myFileJob = new File(path_file);
                        myFileHistory = new File(path_file_history);
                        // Started before the job download. With AsyncTask's default serial
                        // executor, its background work runs before the job task's.
                        new DownloadHistoryJobWriteAllLs().execute();
                        // No job file yet: download and write every job. File present: download
                        // and merge each job into it under the status rules in FeedJobXmlLs.
                        if (!myFileJob.isFile()) {
                            new DownloadJobWriteAllLs().execute();
                        } else {
                            new DownloadJobWriteById().execute();
                        }
                    } catch (Exception e) {

                        // Reached only if starting the tasks throws. The progress dialog is closed
                        // here because no task will close it.
                        loadingDialog.dismiss();
                        Toast.makeText(getActivity(), "No xml file", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Without a connection nothing is started and no dialog is shown, only the
                    // no-connection message.
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_connect_internet), Toast.LENGTH_SHORT).show();
                }

            }
        });

        return rootView;
    }

    /**
     * Runs on first display and every return to the fragment, so the list and the badge count
     * reflect any change made to the file elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Filled explicitly because select() below does not call onTabSelected when tab 0 is
        // already selected. When another tab was selected, the list is filled a second time by the
        // listener.
        FeedJobUnsuccessLs();
        // Refreshes the not-verified badge. This is the only place that updates txt_count.
        CountJobNotVerifiedLs();

        // Always returns to the first tab. If the finished tab was open, the listener also hides
        // the update area.
        tab_layout.getTabAt(0).select();
    }

    /**
     * Parses the whole job file and keeps jobs that belong to this repair user, are not finished
     * (job_status not "5") and are not rejected by either approval ("2"). A missing or unreadable
     * file leaves the current list untouched, because both exceptions are only printed.
     */
    private void FeedJobUnsuccessLs() {
        SAXBuilder saxBuilder = new SAXBuilder();
        // Every parse in this class sets the same NoExternalEntities resolver, so entity handling
        // is the same for each read of the file.
        saxBuilder.setEntityResolver(new NoExternalEntities());
        File file = new File(path_file);
        Document document = null;
        try {
            // Throws IOException when the file is missing or unreadable and JDOMException when it
            // is not well-formed XML. Both are caught at the end of the method.
            document = saxBuilder.build(file);
            final Element rootData = document.getRootElement();
            // Takes every element child whatever its name. That is needed because each job element
            // is named after its job number, not after a fixed tag.
            List<Element> jobLs = rootData.getChildren();
            List<xmlJobLs> mData = new ArrayList<>();
            xmlJobLs data;

            for (int i = 0; i < jobLs.size(); i++) {
                Element member = jobLs.get(i);
                // The position among the root's children becomes the item id. It identifies an
                // element only as long as the file's child order does not change.
                String id = String.valueOf(i);
                // getChildText returns null for a child that does not exist, so files written
                // before a field existed give null for that field rather than failing.
                String job_no = member.getChildText("job_no");
                String engine_no = member.getChildText("engine_no");
                String type_id = member.getChildText("type_id");
                String model_id = member.getChildText("model_id");
                String car_id = member.getChildText("car_id");
                String owner_firstname = member.getChildText("owner_firstname");
                String owner_lastname = member.getChildText("owner_lastname");
                String owner_telno = member.getChildText("owner_telno");
                String owner_gender = member.getChildText("owner_gender");
                String owner_address = member.getChildText("owner_address");
                String country = member.getChildText("country");
                String receive_date = member.getChildText("receive_date");
                String apointment_date = member.getChildText("apointment_date");
                String apointment_time = member.getChildText("apointment_time");
                String service_id = member.getChildText("service_id");
                String note = member.getChildText("note");
                String repair_id = member.getChildText("repair_id");
                String delete_flag = member.getChildText("delete_flag");
                String job_status = member.getChildText("job_status");
                String skc_approve = member.getChildText("skc_approve");
                String skc_reason = member.getChildText("skc_reason");
                String ad_approve = member.getChildText("ad_approve");
                String ad_reason = member.getChildText("ad_reason");
                String job2server = member.getChildText("job2server");
                String contact_name = member.getChildText("contact_name");
                String contact_tel = member.getChildText("contact_tel");
                String create_by = member.getChildText("create_by");
                String create_date = member.getChildText("create_date");
                String update_by = member.getChildText("update_by");
                String update_date = member.getChildText("update_date");
                String sidx = member.getChildText("sidx");
                String job_flag = member.getChildText("job_flag");
                String download_status = member.getChildText("download_status");
                String amount_hr = member.getChildText("amount_hr");
                String last_download = member.getChildText("last_download");
                String service_name = member.getChildText("service_name");
                String model_name = member.getChildText("model_name");
                String type_name = member.getChildText("type_name");
                String approve_desc = member.getChildText("approve_desc");
                String repair_name = member.getChildText("repair_name");
                String shop_name = member.getChildText("shop_name");
                String picture1 = member.getChildText("picture1");
                String createPicture1 = member.getChildText("createPicture1");
                String picture2 = member.getChildText("picture2");
                String createPicture2 = member.getChildText("createPicture2");
                String picture3 = member.getChildText("picture3");
                String createPicture3 = member.getChildText("createPicture3");
                String picture4 = member.getChildText("picture4");
                String createPicture4 = member.getChildText("createPicture4");
                String signature_repair = member.getChildText("signature_repair");
                String date_fixing = member.getChildText("date_fixing");
                String repair_amount = member.getChildText("repair_amount");
                String signature_customer = member.getChildText("signature_customer");
                String customer_signdate = member.getChildText("customer_signdate");
                String score1 = member.getChildText("score1");
                String score2 = member.getChildText("score2");
                String score3 = member.getChildText("score3");
                String score4 = member.getChildText("score4");
                String score5 = member.getChildText("score5");
                String repair_reason = member.getChildText("repair_reason");
                String service_address = member.getChildText("service_address");
                String service_price = member.getChildText("service_price");
                String customer_reason = member.getChildText("customer_reason");
                String describe_picture = member.getChildText("describe_picture");
                String repair_times = member.getChildText("repair_times");
                String currency = member.getChildText("currency");
                String job_reason = member.getChildText("job_reason");
                String contact_address_latitude = member.getChildText("contact_address_latitude");
                String contact_address_longitude = member.getChildText("contact_address_longitude");
                String create_address = member.getChildText("create_address");
                String contact_reason = member.getChildText("contact_reason");
                String purchase_date = member.getChildText("purchase_date");
                String times_service = member.getChildText("times_service");
                // The XML child is named "distance"; it is carried as bill_distance.
                String bill_distance = member.getChildText("distance");
                String osc_approve = member.getChildText("osc_approve");
                String osc_reason = member.getChildText("osc_reason");
                String contact_address = member.getChildText("contact_address");
                // status_upload is "0" for jobs written by this class and "1" after a successful
                // upload. Older files may lack the element, in which case the value is null.
                String status_upload = member.getChildText("status_upload");


                // Values go to the constructor in its own parameter order, which differs from the
                // order the elements are written in. Reading goes by element name, so element
                // order in the file does not matter.
                data = new xmlJobLs(id, job_no, engine_no, type_id, model_id, car_id,
                        owner_firstname, owner_lastname, owner_telno, owner_gender, owner_address, country, receive_date,
                        apointment_date, apointment_time, service_id, note,
                        repair_id, delete_flag, job_status, skc_approve, skc_reason, ad_approve, ad_reason,
                        job2server, contact_name, contact_tel, create_by, create_date,
                        update_by, update_date, sidx, job_flag, download_status, amount_hr, last_download,
                        contact_address_latitude, contact_address_longitude, create_address,
                        service_name, model_name, type_name, approve_desc,
                        repair_name, shop_name, picture1, createPicture1,
                        picture2, createPicture2, picture3, createPicture3, picture4, createPicture4,
                        signature_repair, date_fixing, repair_amount,
                        signature_customer, customer_signdate, score1, score2,
                        score3, score4, score5, repair_reason, repair_times, currency, job_reason,
                        contact_reason, purchase_date, times_service, bill_distance, osc_approve, osc_reason, contact_address, status_upload);
                // Jobs must belong to this repair user, compared without regard to case.
                // job_status, ad_approve and osc_approve are then dereferenced, so every job
                // element needs those three children.
                if (repairId.equalsIgnoreCase(data.getRepair_id())) {
                    // A job with status "5" is finished and belongs to the third tab, so it is
                    // left out here.
                    if (!job_status.equalsIgnoreCase("5")) {
                        // Example: status "3", ad_approve "1", osc_approve "0" is listed here.
                        // With ad_approve "2" the same job moves to the not-verified tab instead.
                        if (!ad_approve.equalsIgnoreCase("2")) {
                            // osc_approve "2" likewise sends a job to the not-verified tab.
                            // Between them, tab 0 and tab 1 split the unfinished jobs with no
                            // overlap.
                            if (!osc_approve.equalsIgnoreCase("2")) {
                                mData.add(data);
                            }
                        }
                    }
                }
            }

            // All three tabs share this one RecyclerView and only swap its adapter.
            RecyclerView recyclerData = (RecyclerView) rootView.findViewById(R.id.list_job);
            if (!mData.isEmpty()) {
                // A new adapter holding this run's list replaces whatever the previous tab showed.
                recyclerData.setAdapter(new Adapter_jobLs(getActivity(), mData));
                // Nested scrolling is turned off so the list does not drive a scrolling parent's
                // nested scroll.
                recyclerData.setNestedScrollingEnabled(false);
            } else {

                // Clearing the adapter removes the previous tab's rows, so an empty result does
                // not leave stale jobs on screen.
                recyclerData.setAdapter(null);

            }

        } catch (IOException io) {
            // Read errors are only printed to standard output. The UI gives no sign of a failed
            // read.
            System.out.println(io.getMessage());
        } catch (JDOMException jdomex) {
            System.out.println(jdomex.getMessage());
        }
    }

    /**
     * Same parse as FeedJobUnsuccessLs, but keeps the user's unfinished jobs that at least one
     * approver marked "2". Its filter must stay identical to CountJobNotVerifiedLs so the badge
     * matches this tab.
     */
    private void FeedJobNotVerifiedLs() {
        SAXBuilder saxBuilder = new SAXBuilder();
        saxBuilder.setEntityResolver(new NoExternalEntities());
        File file = new File(path_file);
        Document document = null;
        try {
            document = saxBuilder.build(file);
            final Element rootData = document.getRootElement();
            // All job elements are taken whatever their names, exactly as in the other readers.
            List<Element> jobLs = rootData.getChildren();
            List<xmlJobLs> mData = new ArrayList<>();
            xmlJobLs data;

            for (int i = 0; i < jobLs.size(); i++) {
                Element member = jobLs.get(i);
                // Ids are position indexes, using the same scheme as the other readers.
                String id = String.valueOf(i);
                String job_no = member.getChildText("job_no");
                String engine_no = member.getChildText("engine_no");
                String type_id = member.getChildText("type_id");
                String model_id = member.getChildText("model_id");
                String car_id = member.getChildText("car_id");
                String owner_firstname = member.getChildText("owner_firstname");
                String owner_lastname = member.getChildText("owner_lastname");
                String owner_telno = member.getChildText("owner_telno");
                String owner_gender = member.getChildText("owner_gender");
                String owner_address = member.getChildText("owner_address");
                String country = member.getChildText("country");
                String receive_date = member.getChildText("receive_date");
                String apointment_date = member.getChildText("apointment_date");
                String apointment_time = member.getChildText("apointment_time");
                String service_id = member.getChildText("service_id");
                String note = member.getChildText("note");
                String repair_id = member.getChildText("repair_id");
                String delete_flag = member.getChildText("delete_flag");
                String job_status = member.getChildText("job_status");
                String skc_approve = member.getChildText("skc_approve");
                String skc_reason = member.getChildText("skc_reason");
                String ad_approve = member.getChildText("ad_approve");
                String ad_reason = member.getChildText("ad_reason");
                String job2server = member.getChildText("job2server");
                String contact_name = member.getChildText("contact_name");
                String contact_tel = member.getChildText("contact_tel");
                String create_by = member.getChildText("create_by");
                String create_date = member.getChildText("create_date");
                String update_by = member.getChildText("update_by");
                String update_date = member.getChildText("update_date");
                String sidx = member.getChildText("sidx");
                String job_flag = member.getChildText("job_flag");
                String download_status = member.getChildText("download_status");
                String amount_hr = member.getChildText("amount_hr");
                String last_download = member.getChildText("last_download");
                String service_name = member.getChildText("service_name");
                String model_name = member.getChildText("model_name");
                String type_name = member.getChildText("type_name");
                String approve_desc = member.getChildText("approve_desc");
                String repair_name = member.getChildText("repair_name");
                String shop_name = member.getChildText("shop_name");
                String picture1 = member.getChildText("picture1");
                String createPicture1 = member.getChildText("createPicture1");
                String picture2 = member.getChildText("picture2");
                String createPicture2 = member.getChildText("createPicture2");
                String picture3 = member.getChildText("picture3");
                String createPicture3 = member.getChildText("createPicture3");
                String picture4 = member.getChildText("picture4");
                String createPicture4 = member.getChildText("createPicture4");
                String signature_repair = member.getChildText("signature_repair");
                String date_fixing = member.getChildText("date_fixing");
                String repair_amount = member.getChildText("repair_amount");
                String signature_customer = member.getChildText("signature_customer");
                String customer_signdate = member.getChildText("customer_signdate");
                String score1 = member.getChildText("score1");
                String score2 = member.getChildText("score2");
                String score3 = member.getChildText("score3");
                String score4 = member.getChildText("score4");
                String score5 = member.getChildText("score5");
                String repair_reason = member.getChildText("repair_reason");
                String service_address = member.getChildText("service_address");
                String service_price = member.getChildText("service_price");
                String customer_reason = member.getChildText("customer_reason");
                String describe_picture = member.getChildText("describe_picture");
                String repair_times = member.getChildText("repair_times");
                String currency = member.getChildText("currency");
                String job_reason = member.getChildText("job_reason");
                String contact_address_latitude = member.getChildText("contact_address_latitude");
                String contact_address_longitude = member.getChildText("contact_address_longitude");
                String create_address = member.getChildText("create_address");
                String contact_reason = member.getChildText("contact_reason");
                String purchase_date = member.getChildText("purchase_date");
                String times_service = member.getChildText("times_service");
                String bill_distance = member.getChildText("distance");
                String osc_approve = member.getChildText("osc_approve");
                String osc_reason = member.getChildText("osc_reason");
                String contact_address = member.getChildText("contact_address");
                String status_upload = member.getChildText("status_upload");

                data = new xmlJobLs(id, job_no, engine_no, type_id, model_id, car_id,
                        owner_firstname, owner_lastname, owner_telno, owner_gender, owner_address, country, receive_date,
                        apointment_date, apointment_time, service_id, note,
                        repair_id, delete_flag, job_status, skc_approve, skc_reason, ad_approve, ad_reason,
                        job2server, contact_name, contact_tel, create_by, create_date,
                        update_by, update_date, sidx, job_flag, download_status, amount_hr, last_download,
                        contact_address_latitude, contact_address_longitude, create_address,
                        service_name, model_name, type_name, approve_desc,
                        repair_name, shop_name, picture1, createPicture1,
                        picture2, createPicture2, picture3, createPicture3, picture4, createPicture4,
                        signature_repair, date_fixing, repair_amount,
                        signature_customer, customer_signdate, score1, score2,
                        score3, score4, score5, repair_reason, repair_times, currency, job_reason,
                        contact_reason, purchase_date, times_service, bill_distance, osc_approve, osc_reason, contact_address, status_upload);
                // Only this repair user's jobs count, compared without regard to case.
                if (repairId.equalsIgnoreCase(data.getRepair_id())) {
                    // Finished jobs (status "5") are excluded even when rejected, so they stay in
                    // the finished tab.
                    if (!job_status.equalsIgnoreCase("5")) {
                        // Either approval equal to "2" is enough. For example, ad_approve "1" with
                        // osc_approve "2" is listed.
                        if (ad_approve.equalsIgnoreCase("2") || osc_approve.equalsIgnoreCase("2")) {
                            mData.add(data);
                        }
                    }
                }
            }

            // Fills the same shared list as the other tabs.
            RecyclerView recyclerData = (RecyclerView) rootView.findViewById(R.id.list_job);
            if (!mData.isEmpty()) {
                recyclerData.setAdapter(new Adapter_jobLs(getActivity(), mData));
                recyclerData.setNestedScrollingEnabled(false);
            } else {

                // An empty result clears the rows left from another tab.
                recyclerData.setAdapter(null);

            }

        } catch (IOException io) {
            // Failures are printed only, and the list keeps its previous content.
            System.out.println(io.getMessage());
        } catch (JDOMException jdomex) {
            System.out.println(jdomex.getMessage());
        }
    }

    /**
     * Applies the not-verified filter only to count matches for the badge. Each match still builds
     * a full xmlJobLs object, but only the list size is used.
     */
    private void CountJobNotVerifiedLs() {
        SAXBuilder saxBuilder = new SAXBuilder();
        saxBuilder.setEntityResolver(new NoExternalEntities());
        File file = new File(path_file);
        Document document = null;
        try {
            document = saxBuilder.build(file);
            final Element rootData = document.getRootElement();
            List<Element> jobLs = rootData.getChildren();
            // Collected only so its size can be shown.
            List<xmlJobLs> mData = new ArrayList<>();
            xmlJobLs data;

            for (int i = 0; i < jobLs.size(); i++) {
                Element member = jobLs.get(i);
                String id = String.valueOf(i);
                String job_no = member.getChildText("job_no");
                String engine_no = member.getChildText("engine_no");
                String type_id = member.getChildText("type_id");
                String model_id = member.getChildText("model_id");
                String car_id = member.getChildText("car_id");
                String owner_firstname = member.getChildText("owner_firstname");
                String owner_lastname = member.getChildText("owner_lastname");
                String owner_telno = member.getChildText("owner_telno");
                String owner_gender = member.getChildText("owner_gender");
                String owner_address = member.getChildText("owner_address");
                String country = member.getChildText("country");
                String receive_date = member.getChildText("receive_date");
                String apointment_date = member.getChildText("apointment_date");
                String apointment_time = member.getChildText("apointment_time");
                String service_id = member.getChildText("service_id");
                String note = member.getChildText("note");
                String repair_id = member.getChildText("repair_id");
                String delete_flag = member.getChildText("delete_flag");
                String job_status = member.getChildText("job_status");
                String skc_approve = member.getChildText("skc_approve");
                String skc_reason = member.getChildText("skc_reason");
                String ad_approve = member.getChildText("ad_approve");
                String ad_reason = member.getChildText("ad_reason");
                String job2server = member.getChildText("job2server");
                String contact_name = member.getChildText("contact_name");
                String contact_tel = member.getChildText("contact_tel");
                String create_by = member.getChildText("create_by");
                String create_date = member.getChildText("create_date");
                String update_by = member.getChildText("update_by");
                String update_date = member.getChildText("update_date");
                String sidx = member.getChildText("sidx");
                String job_flag = member.getChildText("job_flag");
                String download_status = member.getChildText("download_status");
                String amount_hr = member.getChildText("amount_hr");
                String last_download = member.getChildText("last_download");
                String service_name = member.getChildText("service_name");
                String model_name = member.getChildText("model_name");
                String type_name = member.getChildText("type_name");
                String approve_desc = member.getChildText("approve_desc");
                String repair_name = member.getChildText("repair_name");
                String shop_name = member.getChildText("shop_name");
                String picture1 = member.getChildText("picture1");
                String createPicture1 = member.getChildText("createPicture1");
                String picture2 = member.getChildText("picture2");
                String createPicture2 = member.getChildText("createPicture2");
                String picture3 = member.getChildText("picture3");
                String createPicture3 = member.getChildText("createPicture3");
                String picture4 = member.getChildText("picture4");
                String createPicture4 = member.getChildText("createPicture4");
                String signature_repair = member.getChildText("signature_repair");
                String date_fixing = member.getChildText("date_fixing");
                String repair_amount = member.getChildText("repair_amount");
                String signature_customer = member.getChildText("signature_customer");
                String customer_signdate = member.getChildText("customer_signdate");
                String score1 = member.getChildText("score1");
                String score2 = member.getChildText("score2");
                String score3 = member.getChildText("score3");
                String score4 = member.getChildText("score4");
                String score5 = member.getChildText("score5");
                String repair_reason = member.getChildText("repair_reason");
                String service_address = member.getChildText("service_address");
                String service_price = member.getChildText("service_price");
                String customer_reason = member.getChildText("customer_reason");
                String describe_picture = member.getChildText("describe_picture");
                String repair_times = member.getChildText("repair_times");
                String currency = member.getChildText("currency");
                String job_reason = member.getChildText("job_reason");
                String contact_address_latitude = member.getChildText("contact_address_latitude");
                String contact_address_longitude = member.getChildText("contact_address_longitude");
                String create_address = member.getChildText("create_address");
                String contact_reason = member.getChildText("contact_reason");
                String purchase_date = member.getChildText("purchase_date");
                String times_service = member.getChildText("times_service");
                String bill_distance = member.getChildText("distance");
                String osc_approve = member.getChildText("osc_approve");
                String osc_reason = member.getChildText("osc_reason");
                String contact_address = member.getChildText("contact_address");
                String status_upload = member.getChildText("status_upload");

                data = new xmlJobLs(id, job_no, engine_no, type_id, model_id, car_id,
                        owner_firstname, owner_lastname, owner_telno, owner_gender, owner_address, country, receive_date,
                        apointment_date, apointment_time, service_id, note,
                        repair_id, delete_flag, job_status, skc_approve, skc_reason, ad_approve, ad_reason,
                        job2server, contact_name, contact_tel, create_by, create_date,
                        update_by, update_date, sidx, job_flag, download_status, amount_hr, last_download,
                        contact_address_latitude, contact_address_longitude, create_address,
                        service_name, model_name, type_name, approve_desc,
                        repair_name, shop_name, picture1, createPicture1,
                        picture2, createPicture2, picture3, createPicture3, picture4, createPicture4,
                        signature_repair, date_fixing, repair_amount,
                        signature_customer, customer_signdate, score1, score2,
                        score3, score4, score5, repair_reason, repair_times, currency, job_reason,
                        contact_reason, purchase_date, times_service, bill_distance, osc_approve, osc_reason, contact_address, status_upload);
                // Must stay identical to the filter in FeedJobNotVerifiedLs. Otherwise the number
                // on the badge and the rows in that tab would disagree.
                if (repairId.equalsIgnoreCase(data.getRepair_id())) {
                    if (!job_status.equalsIgnoreCase("5")) {
                        if (ad_approve.equalsIgnoreCase("2") || osc_approve.equalsIgnoreCase("2")) {
                            mData.add(data);
                        }
                    }
                }
            }
            // Example: three matching jobs show "3". If the file cannot be read, this line is
            // skipped and the old number stays.
            txt_count.setText(String.valueOf(mData.size()));

        } catch (IOException io) {
            // Errors leave txt_count unchanged.
            System.out.println(io.getMessage());
        } catch (JDOMException jdomex) {
            System.out.println(jdomex.getMessage());
        }
    }

    /**
     * Lists the user's finished jobs, those with job_status "5", with no approval check. These are
     * the same jobs FeedJobXmlForUpload considers for upload.
     */
    private void FeedJobSuccessLs() {
        SAXBuilder saxBuilder = new SAXBuilder();
        saxBuilder.setEntityResolver(new NoExternalEntities());
        File file = new File(path_file);
        Document document = null;
        try {
            document = saxBuilder.build(file);
            final Element rootData = document.getRootElement();
            List<Element> jobLs = rootData.getChildren();
            List<xmlJobLs> mData = new ArrayList<>();
            xmlJobLs data;

            // Same per-element extraction as the other readers. Only repair_id and job_status
            // decide inclusion here.
            for (int i = 0; i < jobLs.size(); i++) {
                Element member = jobLs.get(i);
                String id = String.valueOf(i);
                String job_no = member.getChildText("job_no");
                String engine_no = member.getChildText("engine_no");
                String type_id = member.getChildText("type_id");
                String model_id = member.getChildText("model_id");
                String car_id = member.getChildText("car_id");
                String owner_firstname = member.getChildText("owner_firstname");
                String owner_lastname = member.getChildText("owner_lastname");
                String owner_telno = member.getChildText("owner_telno");
                String owner_gender = member.getChildText("owner_gender");
                String owner_address = member.getChildText("owner_address");
                String country = member.getChildText("country");
                String receive_date = member.getChildText("receive_date");
                String apointment_date = member.getChildText("apointment_date");
                String apointment_time = member.getChildText("apointment_time");
                String service_id = member.getChildText("service_id");
                String note = member.getChildText("note");
                String repair_id = member.getChildText("repair_id");
                String delete_flag = member.getChildText("delete_flag");
                String job_status = member.getChildText("job_status");
                String skc_approve = member.getChildText("skc_approve");
                String skc_reason = member.getChildText("skc_reason");
                String ad_approve = member.getChildText("ad_approve");
                String ad_reason = member.getChildText("ad_reason");
                String job2server = member.getChildText("job2server");
                String contact_name = member.getChildText("contact_name");
                String contact_tel = member.getChildText("contact_tel");
                String create_by = member.getChildText("create_by");
                String create_date = member.getChildText("create_date");
                String update_by = member.getChildText("update_by");
                String update_date = member.getChildText("update_date");
                String sidx = member.getChildText("sidx");
                String job_flag = member.getChildText("job_flag");
                String download_status = member.getChildText("download_status");
                String amount_hr = member.getChildText("amount_hr");
                String last_download = member.getChildText("last_download");
                String service_name = member.getChildText("service_name");
                String model_name = member.getChildText("model_name");
                String type_name = member.getChildText("type_name");
                String approve_desc = member.getChildText("approve_desc");
                String repair_name = member.getChildText("repair_name");
                String shop_name = member.getChildText("shop_name");
                String picture1 = member.getChildText("picture1");
                String createPicture1 = member.getChildText("createPicture1");
                String picture2 = member.getChildText("picture2");
                String createPicture2 = member.getChildText("createPicture2");
                String picture3 = member.getChildText("picture3");
                String createPicture3 = member.getChildText("createPicture3");
                String picture4 = member.getChildText("picture4");
                String createPicture4 = member.getChildText("createPicture4");
                String signature_repair = member.getChildText("signature_repair");
                String date_fixing = member.getChildText("date_fixing");
                String repair_amount = member.getChildText("repair_amount");
                String signature_customer = member.getChildText("signature_customer");
                String customer_signdate = member.getChildText("customer_signdate");
                String score1 = member.getChildText("score1");
                String score2 = member.getChildText("score2");
                String score3 = member.getChildText("score3");
                String score4 = member.getChildText("score4");
                String score5 = member.getChildText("score5");
                String repair_reason = member.getChildText("repair_reason");
                String service_address = member.getChildText("service_address");
                String service_price = member.getChildText("service_price");
                String customer_reason = member.getChildText("customer_reason");
                String describe_picture = member.getChildText("describe_picture");
                String repair_times = member.getChildText("repair_times");
                String currency = member.getChildText("currency");
                String job_reason = member.getChildText("job_reason");
                String contact_address_latitude = member.getChildText("contact_address_latitude");
                String contact_address_longitude = member.getChildText("contact_address_longitude");
                String create_address = member.getChildText("create_address");
                String contact_reason = member.getChildText("contact_reason");
                String purchase_date = member.getChildText("purchase_date");
                String times_service = member.getChildText("times_service");
                String bill_distance = member.getChildText("distance");
                String osc_approve = member.getChildText("osc_approve");
                String osc_reason = member.getChildText("osc_reason");
                String contact_address = member.getChildText("contact_address");
                String status_upload = member.getChildText("status_upload");

                data = new xmlJobLs(id, job_no, engine_no, type_id, model_id, car_id,
                        owner_firstname, owner_lastname, owner_telno, owner_gender, owner_address, country, receive_date,
                        apointment_date, apointment_time, service_id, note,
                        repair_id, delete_flag, job_status, skc_approve, skc_reason, ad_approve, ad_reason,
                        job2server, contact_name, contact_tel, create_by, create_date,
                        update_by, update_date, sidx, job_flag, download_status, amount_hr, last_download,
                        contact_address_latitude, contact_address_longitude, create_address,
                        service_name, model_name, type_name, approve_desc,
                        repair_name, shop_name, picture1, createPicture1,
                        picture2, createPicture2, picture3, createPicture3, picture4, createPicture4,
                        signature_repair, date_fixing, repair_amount,
                        signature_customer, customer_signdate, score1, score2,
                        score3, score4, score5, repair_reason, repair_times, currency, job_reason,
                        contact_reason, purchase_date, times_service, bill_distance, osc_approve, osc_reason, contact_address, status_upload);
                // Only this repair user's jobs are considered.
                if (repairId.equalsIgnoreCase(data.getRepair_id())) {
                    // Status "5" alone decides. A finished job with a "2" approval is listed here,
                    // not in the not-verified tab.
                    if (job_status.equalsIgnoreCase("5")) {
                        mData.add(data);
                    }
                }
            }

            // Same shared list as the other two tabs.
            RecyclerView recyclerData = (RecyclerView) rootView.findViewById(R.id.list_job);
            if (!mData.isEmpty()) {
                recyclerData.setAdapter(new Adapter_jobLs(getActivity(), mData));
                recyclerData.setNestedScrollingEnabled(false);
            } else {

                // No finished jobs: the list is cleared.
                recyclerData.setAdapter(null);

            }

        } catch (IOException io) {
            // Errors only printed, with the list left as it was.
            System.out.println(io.getMessage());
        } catch (JDOMException jdomex) {
            System.out.println(jdomex.getMessage());
        }
    }

    /**
     * Downloads the user's repair history and, when any entries arrive, overwrites the history
     * file with them. It reports nothing to the user and leaves the progress dialog to the job
     * task.
     */
    public class DownloadHistoryJobWriteAllLs extends AsyncTask<String, String, List<historyLs>>{

        /**
         * No setup is needed; the task shows nothing of its own.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<historyLs> doInBackground(String... params) {

            // Endpoint downloadHistoryJob, built from the same resource parts as every other
            // request.
            String urlAPI =server_name+project_name+"index.php/"+api_name+"downloadHistoryJob";
            List<historyLs> datasetJob = new ArrayList<>();
            try {
                // A new client is made for each task run, so no connection pool or setting is
                // shared between tasks.
                OkHttpClient client = new OkHttpClient();
                // The history is requested per shop and per repair user name, sent as a
                // form-encoded POST.
                RequestBody formBody = new FormBody.Builder()
                        .add("appKey", app_key)
                        .add("shopId", shopId)
                        .add("repairUserName", username)
                        .build();

                // POST to the history endpoint with the form above.
                Request request = new Request.Builder()
                        .url(urlAPI)
                        .post(formBody)
                        .build();

                // A synchronous call. That is allowed here only because doInBackground runs off
                // the main thread.
                Response response = client.newCall(request).execute();
                // A non-2xx status closes the response and throws. The catch below turns that into
                // a null result.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                // The body is read once as a whole string before being parsed.
                String jsonData = response.body().string();
                JSONObject Jobject = new JSONObject(jsonData);
                // The response must be an object holding a "jobHistLs" array. If that key is
                // missing, getJSONArray throws and the whole download yields null.
                JSONArray Jarray = Jobject.getJSONArray("jobHistLs");

                // Each entry must have date_fixing, repair_reason and engine_no. One entry missing
                // a key makes getString throw and discards the whole list.
                for (int i = 0; i < Jarray.length(); i++){
                    JSONObject objectjobId = Jarray.getJSONObject(i);

                    String date = objectjobId.getString("date_fixing");
                    String reason = objectjobId.getString("repair_reason");
                    String engineNo = objectjobId.getString("engine_no");

                    // The three values go into historyLs in the same order they were read: date,
                    // reason, engine number.
                    datasetJob.add(new historyLs(date,reason,engineNo));

                }

                // Non-null even when the array is empty. onPostExecute treats empty the same as a
                // failure.
                return datasetJob;
            } catch (Exception ex) {

                // Any exception, whether from the network, the status check or the JSON parsing,
                // ends as null.
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<historyLs> result) {
            // Runs on the main thread after doInBackground.
            super.onPostExecute(result);
            // A null or empty result leaves any existing history file exactly as it was.
            if (result != null && !result.isEmpty()) {
                // Creates the file first if it is missing; a failure here is only printed.
                if (!myFileHistory.isFile()) {
                    try {
                        myFileHistory.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Rewrites the history file from scratch with this download; older entries
                    // that were not downloaded again are dropped.
                    writeHistoryJobAllLs(result,path_file_history);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * First-time job download, used when no job file exists yet. It writes every downloaded job
     * into a new file, reports the outcome in a dialog, then starts the upload selection.
     */
    public class DownloadJobWriteAllLs extends AsyncTask<String, String, List<jobLs>>  {
        /**
         * The result dialog and its views are built in onPreExecute on the main thread, then
         * filled and shown in onPostExecute.
         */
        private Dialog dialog;
        private Button btn_confirm;
        private ImageView img_status;
        private TextView txt_status;



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is built before the network call, but it is shown only once the outcome
            // is known.
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog_sync layout supplies the status icon, the status text (id send_data) and
            // the confirm button.
            dialog.setContentView(R.layout.dialog_sync);
            img_status = (ImageView) dialog.findViewById(R.id.img_status);
            btn_confirm = (Button) dialog.findViewById(R.id.btn_confirm);
            txt_status = (TextView) dialog.findViewById(R.id.send_data);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Touching outside the dialog does not close it; only the confirm button does.
            dialog.setCanceledOnTouchOutside(false);

        }

        @Override
        protected List<jobLs> doInBackground(String... params) {

            // Endpoint downloadJob, the same one DownloadJobWriteById calls. Only the handling of
            // the result differs between the two tasks.
            String urlAPI =server_name+project_name+"index.php/"+api_name+"downloadJob";
            List<jobLs> datasetJob = new ArrayList<>();
            try {
                OkHttpClient client = new OkHttpClient();
                RequestBody formBody = new FormBody.Builder()
                        .add("appKey", app_key)
                        .add("shopId", shopId)
                        .add("repairUserName", username)
                        .build();

                Request request = new Request.Builder()
                        .url(urlAPI)
                        .post(formBody)
                        .build();

                Response response = client.newCall(request).execute();
                // Logs the raw response under the tag YYYY before the status check.
                Log.d("YYYY","response "+response);
                // A non-2xx status is closed and thrown, so the result becomes null.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                String jsonData = response.body().string();
                JSONObject Jobject = new JSONObject(jsonData);
                // The job list sits under the "jobLs" key of the response object.
                JSONArray Jarray = Jobject.getJSONArray("jobLs");

                // Every listed key is read with getString, which throws when a key is missing. So
                // one incomplete entry makes the whole download null.
                for (int i = 0; i < Jarray.length(); i++) {
                    JSONObject objectjobId = Jarray.getJSONObject(i);
                    String job_no = objectjobId.getString("job_no");
                    String engine_no = objectjobId.getString("engine_no");
                    String type_id = objectjobId.getString("type_id");
                    String model_id = objectjobId.getString("model_id");
                    String car_id = objectjobId.getString("car_id");
                    String owner_firstname = objectjobId.getString("owner_firstname");
                    String owner_lastname = objectjobId.getString("owner_lastname");
                    String owner_telno = objectjobId.getString("owner_telno");
                    String owner_gender = objectjobId.getString("owner_gender");
                    String owner_address = objectjobId.getString("owner_address");
                    String country = objectjobId.getString("country");
                    String receive_date = objectjobId.getString("receive_date");
                    String apointment_date = objectjobId.getString("apointment_date");
                    String apointment_time = objectjobId.getString("apointment_time");
                    String service_id = objectjobId.getString("service_id");
                    String note = objectjobId.getString("note");
                    String repair_id = objectjobId.getString("repair_id");
                    String delete_flag = objectjobId.getString("delete_flag");
                    String job_status = objectjobId.getString("job_status");
                    String skc_approve = objectjobId.getString("skc_approve");
                    String skc_reason = objectjobId.getString("skc_reason");
                    String ad_approve = objectjobId.getString("ad_approve");
                    String ad_reason = objectjobId.getString("ad_reason");
                    String job2server = objectjobId.getString("job2server");
                    String contact_name = objectjobId.getString("contact_name");
                    String contact_tel = objectjobId.getString("contact_tel");
                    String create_by = objectjobId.getString("create_by");
                    String create_date = objectjobId.getString("create_date");
                    String update_by = objectjobId.getString("update_by");
                    String update_date = objectjobId.getString("update_date");
                    String sidx = objectjobId.getString("sidx");
                    String job_flag = objectjobId.getString("job_flag");
                    String download_status = objectjobId.getString("download_status");
                    String amount_hr = objectjobId.getString("amount_hr");
                    String last_download = objectjobId.getString("last_download");
                    String service_name = objectjobId.getString("service_name");
                    String model_name = objectjobId.getString("model_name");
                    String type_name = objectjobId.getString("type_name");
                    String approve_desc = objectjobId.getString("approve_desc");
                    String repair_name = objectjobId.getString("repair_name");
                    String shop_name = objectjobId.getString("shop_name");
                    String picture1 = objectjobId.getString("picture1");
                    String picture2 = objectjobId.getString("picture2");
                    String picture3 = objectjobId.getString("picture3");
                    String picture4 = objectjobId.getString("picture4");
                    String signature_repair = objectjobId.getString("signature_repair");
                    String date_fixing = objectjobId.getString("date_fixing");
                    String repair_amount = objectjobId.getString("repair_amount");
                    String signature_customer = objectjobId.getString("signature_customer");
                    String customer_signdate = objectjobId.getString("customer_signdate");
                    String score1 = objectjobId.getString("score1");
                    String score2 = objectjobId.getString("score2");
                    String score3 = objectjobId.getString("score3");
                    String score4 = objectjobId.getString("score4");
                    String score5 = objectjobId.getString("score5");
                    String repair_reason = objectjobId.getString("repair_reason");
                    String repair_times = objectjobId.getString("repair_times");
                    String currency = objectjobId.getString("currency");
                    String job_reason = objectjobId.getString("job_reason");
                    String contact_reason = objectjobId.getString("contact_reason");
                    String purchase_date = objectjobId.getString("purchase_date");
                    String times_service = objectjobId.getString("times_service");
                    // The server's "distance" field becomes bill_distance, which is later written
                    // to the XML child "distance".
                    String bill_distance = objectjobId.getString("distance");
                    String osc_approve = objectjobId.getString("osc_approve");
                    String osc_reason = objectjobId.getString("osc_reason");
                    String contact_address_latitude = objectjobId.getString("contact_address_latitude");
                    String contact_address_longitude = objectjobId.getString("contact_address_longitude");

                    // Arguments follow the jobLs constructor's own order, which places the
                    // coordinates, purchase date, times_service, distance and osc fields before
                    // service_name.
                    datasetJob.add(new jobLs(job_no, engine_no, type_id, model_id, car_id,owner_firstname,
                            owner_lastname, owner_telno,owner_gender,owner_address,country,receive_date,
                            apointment_date,apointment_time, service_id, note, repair_id, delete_flag,
                            job_status,skc_approve,skc_reason, ad_approve, ad_reason, job2server,
                            contact_name, contact_tel,create_by, create_date, update_by, update_date, sidx,
                            job_flag, download_status, amount_hr, last_download,contact_address_latitude,
                            contact_address_longitude,purchase_date,times_service,bill_distance,osc_approve,osc_reason,
                            service_name, model_name,
                            type_name, approve_desc,repair_name, shop_name,picture1,picture2,picture3,picture4,
                            signature_repair, date_fixing, repair_amount,signature_customer,customer_signdate,score1,
                            score2,score3,score4,score5,repair_reason,repair_times,currency,job_reason,
                            contact_reason));
                }

                // A full list, in the server's order, goes to onPostExecute.
                return datasetJob;
            } catch (Exception ex) {

                // Any failure discards everything downloaded so far.
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<jobLs> result) {
            super.onPostExecute(result);
            // The progress dialog is closed first, so it goes away on success and on failure
            // alike.
            loadingDialog.dismiss();
            // Only a non-empty list is written. A null or empty result goes to the failure branch
            // and leaves the disk as it is.
            if (result != null && !result.isEmpty()) {
                // Normally true here, since this task runs only when the job file was absent at
                // click time.
                if (!myFileJob.isFile()) {
                    try {
                        myFileJob.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Writes the whole downloaded list as the new job file, replacing anything
                    // already at that path.
                    writeJobAllLs(result,path_file);

                } catch (IOException e) {
                    e.printStackTrace();

                    // A write failure switches the dialog to the no-result text and the false icon
                    // before showing it.
                    txt_status.setText(getActivity().getResources().getString(R.string.no_result));
                    img_status.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_false));
                    // Shown here on failure. The code after this catch block shows the same dialog
                    // again and sets the same listener, so the confirm button works in both cases.
                    dialog.show();
                    // The confirm button closes the dialog and starts MainActivity with the extra
                    // "Fragment" set to 1.
                    btn_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // A new activity is started with the fragment index 1 as an extra.
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            intent.putExtra("Fragment", 1);
                            startActivity(intent);
                        }
                    });
                }

                // On success the status text and icon are left as the layout sets them.
                dialog.show();
                btn_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.putExtra("Fragment", 1);
                        startActivity(intent);
                    }
                });

            }else {
                // A null or empty download shows the no-result text and the false icon.
                txt_status.setText(getActivity().getResources().getString(R.string.no_result));
                img_status.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_false));
                dialog.show();
                btn_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.putExtra("Fragment", 1);
                        startActivity(intent);
                    }
                });
            }
            // Always runs after a download, whatever the outcome. It reads the job file, and if
            // that file is missing or empty the parse fails and is printed, so no upload dialog
            // appears.
            FeedJobXmlForUpload();
        }
    }

    /**
     * Builds a fresh document for the history list and writes it over filePath. It throws
     * IOException to the caller, which only prints it.
     */
    private void writeHistoryJobAllLs(List<historyLs> dataset, String filePath) throws IOException {

        Document doc = new Document();
        // The root is named "row" and each entry becomes one "historyLs" child under it.
        Element tableElement = new Element("row");
        doc.setRootElement(tableElement);

        for (historyLs data : dataset) {
            // Every entry gets the same tag. Unlike job elements, history elements are not named
            // by a key.
            Element historyLs = new Element("historyLs");

            String date = data.getDate_fixing();
            Element contact_address = new Element("date_fixing").setText(date);
            historyLs.addContent(contact_address);

            String reason = data.getRepair_reason();
            Element status_upload = new Element("repair_reason").setText(reason);
            historyLs.addContent(status_upload);

            String engineNo = data.getEngine_no();
            Element engine_no = new Element("engine_no").setText(engineNo);
            historyLs.addContent(engine_no);

            // Entries are appended in list order, which is the server's order.
            doc.getRootElement().addContent(historyLs);
        }

        // Pretty format indents the output. The layout of the file does not affect how it is read
        // back.
        XMLOutputter xmlOutput = new XMLOutputter(Format.getPrettyFormat());
        // FileOutputStream truncates an existing file, so the old history is fully replaced.
        FileOutputStream fileOutputStream = new FileOutputStream(filePath);
        xmlOutput.output(doc, fileOutputStream);
        // Closed only once output has finished.
        fileOutputStream.close();

    }

    /**
     * Writes every downloaded job as a new document over filePath. Fields the server does not send
     * are written as empty text, and status_upload starts at "0".
     */
    private void writeJobAllLs(List<jobLs> dataset, String filePath) throws IOException {

        Document doc = new Document();

        // Root "row" holds one element per job, the same layout that FeedJobXmlLs and the readers
        // expect.
        Element tableElement = new Element("row");
        doc.setRootElement(tableElement);

        for (jobLs data : dataset) {
            // The element is named by the job number. getChildren(jobNo) and removeChildren(jobNo)
            // rely on this, so a job number must be a legal XML element name, or JDOM rejects it
            // with an unchecked exception. Two jobs with the same number become two same-named
            // elements, and edits or deletes affect both.
            Element jobLs = new Element(data.getJob_no());

            String job_no = data.getJob_no();
            // job_no is also stored as a child, so readers get it without relying on the element
            // name.
            Element eJob_no = new Element("job_no").setText(job_no);
            jobLs.addContent(eJob_no);

            String engine_no = data.getEngine_no();
            Element eEngine_no = new Element("engine_no").setText(engine_no);
            jobLs.addContent(eEngine_no);

            String type_id = data.getType_id();
            Element eType_id = new Element("type_id").setText(type_id);
            jobLs.addContent(eType_id);

            String model_id = data.getModel_id();
            Element eModel_id = new Element("model_id").setText(model_id);
            jobLs.addContent(eModel_id);

            String car_id = data.getCar_id();
            Element eCar_id = new Element("car_id").setText(car_id);
            jobLs.addContent(eCar_id);

            String owner_firstname = data.getOwner_firstname();
            Element eOwner_firstname = new Element("owner_firstname").setText(owner_firstname);
            jobLs.addContent(eOwner_firstname);

            String owner_lastname = data.getOwner_lastname();
            Element eOwner_lastname = new Element("owner_lastname").setText(owner_lastname);
            jobLs.addContent(eOwner_lastname);

            String owner_telno = data.getOwner_telno();
            Element eOwner_telno = new Element("owner_telno").setText(owner_telno);
            jobLs.addContent(eOwner_telno);

            String owner_gender = data.getOwner_gender();
            Element eOwner_gender = new Element("owner_gender").setText(owner_gender);
            jobLs.addContent(eOwner_gender);

            String owner_address = data.getOwner_address();
            Element eOwner_address = new Element("owner_address").setText(owner_address);
            jobLs.addContent(eOwner_address);

            String country = data.getCountry();
            Element eCountry = new Element("country").setText(country);
            jobLs.addContent(eCountry);

            String receive_date = data.getReceive_date();
            Element eReceive_date = new Element("receive_date").setText(receive_date);
            jobLs.addContent(eReceive_date);

            String apointment_date = data.getApointment_date();
            Element eApointment_date = new Element("apointment_date").setText(apointment_date);
            jobLs.addContent(eApointment_date);

            String apointment_time = data.getApointment_time();
            Element eApointment_time = new Element("apointment_time").setText(apointment_time);
            jobLs.addContent(eApointment_time);

            String service_id = data.getService_id();
            Element eService_id = new Element("service_id").setText(service_id);
            jobLs.addContent(eService_id);

            String note = data.getNote();
            Element eNote = new Element("note").setText(note);
            jobLs.addContent(eNote);

            String repair_id = data.getRepair_id();
            Element eRepair_id = new Element("repair_id").setText(repair_id);
            jobLs.addContent(eRepair_id);

            String delete_flag = data.getDelete_flag();
            Element eDelete_flag = new Element("delete_flag").setText(delete_flag);
            jobLs.addContent(eDelete_flag);

            // The server's status is kept as given. Status "5" sends the job to the finished tab
            // and into the upload selection.
            String job_status = data.getJob_status();
            Element eJob_status = new Element("job_status").setText(job_status);
            jobLs.addContent(eJob_status);

            String skc_approve = data.getSkc_approve();
            Element eSkc_approve = new Element("skc_approve").setText(skc_approve);
            jobLs.addContent(eSkc_approve);

            String skc_reason = data.getSkc_reason();
            Element eSkc_reason = new Element("skc_reason").setText(skc_reason);
            jobLs.addContent(eSkc_reason);

            String ad_approve = data.getAd_approve();
            Element eAd_approve = new Element("ad_approve").setText(ad_approve);
            jobLs.addContent(eAd_approve);

            String ad_reason = data.getAd_reason();
            Element eAd_reason = new Element("ad_reason").setText(ad_reason);
            jobLs.addContent(eAd_reason);

            String job2server = data.getJob2server();
            Element eJob2server = new Element("job2server").setText(job2server);
            jobLs.addContent(eJob2server);

            String contact_name = data.getContact_name();
            Element eContact_name = new Element("contact_name").setText(contact_name);
            jobLs.addContent(eContact_name);

            String contact_tel = data.getContact_tel();
            Element eContact_tel = new Element("contact_tel").setText(contact_tel);
            jobLs.addContent(eContact_tel);

            String create_by = data.getCreate_by();
            Element eCreate_by = new Element("create_by").setText(create_by);
            jobLs.addContent(eCreate_by);

            String create_date = data.getCreate_date();
            Element eCreate_date = new Element("create_date").setText(create_date);
            jobLs.addContent(eCreate_date);

            String update_by = data.getUpdate_by();
            Element eUpdate_by = new Element("update_by").setText(update_by);
            jobLs.addContent(eUpdate_by);

            String update_date = data.getUpdate_date();
            Element eUpdate_date = new Element("update_date").setText(update_date);
            jobLs.addContent(eUpdate_date);

            String sidx = data.getSidx();
            Element eSidx = new Element("sidx").setText(sidx);
            jobLs.addContent(eSidx);

            String job_flag = data.getJob_flag();
            Element eJob_flag = new Element("job_flag").setText(job_flag);
            jobLs.addContent(eJob_flag);

            String download_status = data.getDownload_status();
            Element eDownload_status = new Element("download_status").setText(download_status);
            jobLs.addContent(eDownload_status);

            String amount_hr = data.getAmount_hr();
            Element eAmount_hr = new Element("amount_hr").setText(amount_hr);
            jobLs.addContent(eAmount_hr);

            String last_download = data.getLast_download();
            Element eLast_download = new Element("last_download").setText(last_download);
            jobLs.addContent(eLast_download);

            String contact_address_latitude = data.getContact_address_latitude();
            Element eContact_address_latitude = new Element("contact_address_latitude").setText(contact_address_latitude);
            jobLs.addContent(eContact_address_latitude);

            String contact_address_longitude = data.getContact_address_longitude();
            Element eContact_address_longitude = new Element("contact_address_longitude").setText(contact_address_longitude);
            jobLs.addContent(eContact_address_longitude);

            // The server sends no create_address, so it starts empty. An empty child gives
            // getChildText "" rather than null, so uploadJobData sends "" instead of "Null".
            Element eCreate_address = new Element("create_address").setText("");
            jobLs.addContent(eCreate_address);

            String purchase_date = data.getPurchase_date();
            Element ePurchase_date = new Element("purchase_date").setText(purchase_date);
            jobLs.addContent(ePurchase_date);

            String times_service = data.getTimes_service();
            Element eTimes_service = new Element("times_service").setText(times_service);
            jobLs.addContent(eTimes_service);

            String bill_distance = data.getDistance();
            Element eBill_distance = new Element("distance").setText(bill_distance);
            jobLs.addContent(eBill_distance);

            String osc_approve = data.getOsc_approve();
            Element eOsc_approve = new Element("osc_approve").setText(osc_approve);
            jobLs.addContent(eOsc_approve);

            String osc_reason = data.getOsc_reason();
            Element eOsc_reason = new Element("osc_reason").setText(osc_reason);
            jobLs.addContent(eOsc_reason);

            String service_name = data.getService_name();
            Element eService_name = new Element("service_name").setText(service_name);
            jobLs.addContent(eService_name);

            String model_name = data.getModel_name();
            Element eModel_name = new Element("model_name").setText(model_name);
            jobLs.addContent(eModel_name);

            String type_name = data.getType_name();
            Element eType_name = new Element("type_name").setText(type_name);
            jobLs.addContent(eType_name);

            String approve_desc = data.getApprove_desc();
            Element eApprove_desc = new Element("approve_desc").setText(approve_desc);
            jobLs.addContent(eApprove_desc);

            String repair_name = data.getRepair_name();
            Element eRepair_name = new Element("repair_name").setText(repair_name);
            jobLs.addContent(eRepair_name);

            String shop_name = data.getShop_name();
            Element eShop_name = new Element("shop_name").setText(shop_name);
            jobLs.addContent(eShop_name);

            String picture1 = data.getPicture1();
            Element ePicture1 = new Element("picture1").setText(picture1);
            jobLs.addContent(ePicture1);

            // createPicture1 starts empty. Because the element exists, uploadJobPic1 sends an
            // empty createDate rather than the literal "Null" it uses when the element is missing.
            // The other three createPicture children work the same way.
            Element ePicture_create_date1 = new Element("createPicture1").setText("");
            jobLs.addContent(ePicture_create_date1);

            String picture2 = data.getPicture2();
            Element ePicture2 = new Element("picture2").setText(picture2);
            jobLs.addContent(ePicture2);

            Element ePicture_create_date2 = new Element("createPicture2").setText("");
            jobLs.addContent(ePicture_create_date2);

            String picture3 = data.getPicture3();
            Element ePicture3 = new Element("picture3").setText(picture3);
            jobLs.addContent(ePicture3);

            Element ePicture_create_date3 = new Element("createPicture3").setText("");
            jobLs.addContent(ePicture_create_date3);

            String picture4 = data.getPicture4();
            Element ePicture4 = new Element("picture4").setText(picture4);
            jobLs.addContent(ePicture4);

            Element ePicture_create_date4 = new Element("createPicture4").setText("");
            jobLs.addContent(ePicture_create_date4);

            String signature_repair = data.getSignature_repair();
            Element eSignature_repair = new Element("signature_repair").setText(signature_repair);
            jobLs.addContent(eSignature_repair);

            String date_fixing = data.getDate_fixing();
            Element eDate_fixing = new Element("date_fixing").setText(date_fixing);
            jobLs.addContent(eDate_fixing);

            String repair_amount = data.getRepair_amount();
            Element eRepair_amount = new Element("repair_amount").setText(repair_amount);
            jobLs.addContent(eRepair_amount);

            String signature_customer = data.getSignature_customer();
            Element eSignature_customer = new Element("signature_customer").setText(signature_customer);
            jobLs.addContent(eSignature_customer);

            String customer_signdate = data.getCustomer_signdate();
            Element eCustomer_signdate = new Element("customer_signdate").setText(customer_signdate);
            jobLs.addContent(eCustomer_signdate);

            String score1 = data.getScore1();
            Element eScore1 = new Element("score1").setText(score1);
            jobLs.addContent(eScore1);

            String score2 = data.getScore2();
            Element eScore2 = new Element("score2").setText(score2);
            jobLs.addContent(eScore2);

            String score3 = data.getScore3();
            Element eScore3 = new Element("score3").setText(score3);
            jobLs.addContent(eScore3);

            String score4 = data.getScore4();
            Element eScore4 = new Element("score4").setText(score4);
            jobLs.addContent(eScore4);

            String score5 = data.getScore5();
            Element eScore5 = new Element("score5").setText(score5);
            jobLs.addContent(eScore5);

            String repair_reason = data.getRepair_reason();
            Element eRepair_reason = new Element("repair_reason").setText(repair_reason);
            jobLs.addContent(eRepair_reason);

            String repair_times = data.getRepair_times();
            Element eRepair_times = new Element("repair_times").setText(repair_times);
            jobLs.addContent(eRepair_times);

            String currency = data.getCurrency();
            Element eCurrency = new Element("currency").setText(currency);
            jobLs.addContent(eCurrency);

            String job_reason = data.getJob_reason();
            Element eJob_reason = new Element("job_reason").setText(job_reason);
            jobLs.addContent(eJob_reason);

            String contact_reason = data.getContact_reason();
            Element eContact_reason = new Element("contact_reason").setText(contact_reason);
            jobLs.addContent(eContact_reason);

            // contact_address also starts empty. It has no server counterpart in this download.
            Element eCreate_address_check = new Element("contact_address").setText("");
            jobLs.addContent(eCreate_address_check);

            // Every freshly downloaded job starts as not uploaded, so once its status is "5"
            // FeedJobXmlForUpload picks it up.
            Element eStatus_upload = new Element("status_upload").setText("0");
            jobLs.addContent(eStatus_upload);

            // Appended in server order. This order defines the position ids the readers give each
            // job.
            doc.getRootElement().addContent(jobLs);

        }
        XMLOutputter xmlOutput = new XMLOutputter(Format.getPrettyFormat());
        // Opening the stream truncates the old job file before the new document is written.
        FileOutputStream fileOutputStream = new FileOutputStream(filePath);
        xmlOutput.output(doc, fileOutputStream);
        fileOutputStream.close();
    }

    /**
     * Job download used when a job file already exists. Instead of replacing the file, each
     * downloaded job is merged into it through FeedJobXmlLs, so pictures and signatures stored
     * locally survive for jobs that are only edited.
     */
    public class DownloadJobWriteById extends AsyncTask<String, String, List<jobLs>>  {
        private Dialog dialog;
        private Button btn_confirm;
        private ImageView img_status;
        private TextView txt_status;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same result dialog as DownloadJobWriteAllLs: built now, shown once the merge is
            // done.
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_sync);
            img_status = (ImageView) dialog.findViewById(R.id.img_status);
            btn_confirm = (Button) dialog.findViewById(R.id.btn_confirm);
            txt_status = (TextView) dialog.findViewById(R.id.send_data);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Only the confirm button closes this dialog.
            dialog.setCanceledOnTouchOutside(false);


        }

        @Override
        protected List<jobLs> doInBackground(String... params) {

            // The same endpoint and form as the first-time download; the server response is
            // handled the same way.
            String urlAPI = server_name + project_name + "index.php/" + api_name + "downloadJob";
            List<jobLs> datasetJob = new ArrayList<>();
            try {
                OkHttpClient client = new OkHttpClient();
                RequestBody formBody = new FormBody.Builder()
                        .add("appKey", app_key)
                        .add("shopId", shopId)
                        .add("repairUserName", username)
                        .build();

                Request request = new Request.Builder()
                        .url(urlAPI)
                        .post(formBody)
                        .build();

                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                String jsonData = response.body().string();
                JSONObject Jobject = new JSONObject(jsonData);
                // Same "jobLs" array. A single entry missing a key makes the whole result null,
                // and nothing is merged.
                JSONArray Jarray = Jobject.getJSONArray("jobLs");

                for (int i = 0; i < Jarray.length(); i++) {

                    JSONObject objectjobId = Jarray.getJSONObject(i);
                    String job_no = objectjobId.getString("job_no");
                    String engine_no = objectjobId.getString("engine_no");
                    String type_id = objectjobId.getString("type_id");
                    String model_id = objectjobId.getString("model_id");
                    String car_id = objectjobId.getString("car_id");
                    String owner_firstname = objectjobId.getString("owner_firstname");
                    String owner_lastname = objectjobId.getString("owner_lastname");
                    String owner_telno = objectjobId.getString("owner_telno");
                    String owner_gender = objectjobId.getString("owner_gender");
                    String owner_address = objectjobId.getString("owner_address");
                    String country = objectjobId.getString("country");
                    String receive_date = objectjobId.getString("receive_date");
                    String apointment_date = objectjobId.getString("apointment_date");
                    String apointment_time = objectjobId.getString("apointment_time");
                    String service_id = objectjobId.getString("service_id");
                    String note = objectjobId.getString("note");
                    String repair_id = objectjobId.getString("repair_id");
                    String delete_flag = objectjobId.getString("delete_flag");
                    String job_status = objectjobId.getString("job_status");
                    String skc_approve = objectjobId.getString("skc_approve");
                    String skc_reason = objectjobId.getString("skc_reason");
                    String ad_approve = objectjobId.getString("ad_approve");
                    String ad_reason = objectjobId.getString("ad_reason");
                    String job2server = objectjobId.getString("job2server");
                    String contact_name = objectjobId.getString("contact_name");
                    String contact_tel = objectjobId.getString("contact_tel");
                    String create_by = objectjobId.getString("create_by");
                    String create_date = objectjobId.getString("create_date");
                    String update_by = objectjobId.getString("update_by");
                    String update_date = objectjobId.getString("update_date");
                    String sidx = objectjobId.getString("sidx");
                    String job_flag = objectjobId.getString("job_flag");
                    String download_status = objectjobId.getString("download_status");
                    String amount_hr = objectjobId.getString("amount_hr");
                    String last_download = objectjobId.getString("last_download");
                    String service_name = objectjobId.getString("service_name");
                    String model_name = objectjobId.getString("model_name");
                    String type_name = objectjobId.getString("type_name");
                    String approve_desc = objectjobId.getString("approve_desc");
                    String repair_name = objectjobId.getString("repair_name");
                    String shop_name = objectjobId.getString("shop_name");
                    String picture1 = objectjobId.getString("picture1");
                    String picture2 = objectjobId.getString("picture2");
                    String picture3 = objectjobId.getString("picture3");
                    String picture4 = objectjobId.getString("picture4");
                    String signature_repair = objectjobId.getString("signature_repair");
                    String date_fixing = objectjobId.getString("date_fixing");
                    String repair_amount = objectjobId.getString("repair_amount");
                    String signature_customer = objectjobId.getString("signature_customer");
                    String customer_signdate = objectjobId.getString("customer_signdate");
                    String score1 = objectjobId.getString("score1");
                    String score2 = objectjobId.getString("score2");
                    String score3 = objectjobId.getString("score3");
                    String score4 = objectjobId.getString("score4");
                    String score5 = objectjobId.getString("score5");
                    String repair_reason = objectjobId.getString("repair_reason");
                    String repair_times = objectjobId.getString("repair_times");
                    String currency = objectjobId.getString("currency");
                    String job_reason = objectjobId.getString("job_reason");
                    String contact_reason = objectjobId.getString("contact_reason");
                    String purchase_date = objectjobId.getString("purchase_date");
                    String times_service = objectjobId.getString("times_service");
                    String bill_distance = objectjobId.getString("distance");
                    String osc_approve = objectjobId.getString("osc_approve");
                    String osc_reason = objectjobId.getString("osc_reason");
                    String contact_address_latitude = objectjobId.getString("contact_address_latitude");
                    String contact_address_longitude = objectjobId.getString("contact_address_longitude");

                    datasetJob.add(new jobLs(job_no, engine_no, type_id, model_id, car_id, owner_firstname,
                            owner_lastname, owner_telno, owner_gender, owner_address, country, receive_date,
                            apointment_date, apointment_time, service_id, note, repair_id, delete_flag,
                            job_status, skc_approve, skc_reason, ad_approve, ad_reason, job2server,
                            contact_name, contact_tel, create_by, create_date, update_by, update_date, sidx,
                            job_flag, download_status, amount_hr, last_download,contact_address_latitude,
                            contact_address_longitude,purchase_date,times_service,bill_distance,osc_approve,osc_reason,
                            service_name, model_name,
                            type_name, approve_desc, repair_name, shop_name,picture1,picture2,picture3,picture4,
                            signature_repair, date_fixing, repair_amount,signature_customer,customer_signdate,score1,
                            score2,score3,score4,score5,repair_reason,repair_times,currency,job_reason,contact_reason));
                }
                return datasetJob;
            } catch (Exception ex) {

                // Null leads to the no-result dialog, and the file stays untouched.
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<jobLs> result) {
            super.onPostExecute(result);
            // Closed before merging, so the user sees the merge only through the result dialog.
            loadingDialog.dismiss();
            if (result != null && !result.isEmpty()) {
                // The file existed at click time, but it is created again if it vanished
                // meanwhile. A freshly created empty file then fails to parse in FeedJobXmlLs.
                if (!myFileJob.isFile()) {
                    try {
                        myFileJob.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Each job is merged separately. Every call parses and rewrites the whole file, so
                // n downloaded jobs mean n full read-write cycles, done in server order.
                for (int i = 0; i < result.size(); i++) {
                    // Later entries see the file as changed by earlier ones. For example, a job
                    // added by one entry is found, not added again, by a later entry with the same
                    // number.
                    FeedJobXmlLs(result.get(i));

                }
                // The dialog shows once after all merges, even if some merges only printed an
                // error.
                dialog.show();
                btn_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.putExtra("Fragment", 1);
                        startActivity(intent);
                    }
                });
            } else {
                // No jobs were downloaded: show the failure text and icon instead.
                txt_status.setText(getActivity().getResources().getString(R.string.no_result));
                img_status.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_false));
                dialog.show();
                btn_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.putExtra("Fragment", 1);
                        startActivity(intent);
                    }
                });
            }
            // Upload selection runs on the merged file, whether or not the download succeeded.
            FeedJobXmlForUpload();

        }
    }

    /**
     * Merges one downloaded job into the job file. If the job is not yet on the device, it is
     * added when its status is "1", or when either approval is "2" (stored with status "1"). If it
     * is present, it is removed or refreshed depending on its status and approvals. Any other
     * combination leaves the element as it is, and the file is still rewritten.
     */
    private void FeedJobXmlLs(jobLs jobLs) {
        SAXBuilder saxBuilder = new SAXBuilder();
        saxBuilder.setEntityResolver(new NoExternalEntities());
        File file = new File(path_file);
        Document document = null;
        try {
            // Each call parses the file freshly, so it sees every change made by earlier calls in
            // the loop.
            document = saxBuilder.build(file);
            Element rootData = document.getRootElement();
            // Looks up direct children whose element name is the job number, the naming used by
            // every writer in this class.
            List<Element> match_job = rootData.getChildren(jobLs.getJob_no());
            // Not on the device yet. Only two kinds of new job are stored; a new job with, say,
            // status "5" and no "2" approval is ignored.
            if (match_job.isEmpty()) {
                // A new job with status "1" is stored exactly as sent.
                if (jobLs.getJob_status().equals("1")) {
                    writeJobByIdLs(jobLs, document);

                } else if (jobLs.getAd_approve().equals("2") || jobLs.getOsc_approve().equals("2")) {

                    // A rejected job not yet on the device is stored with job_status forced to
                    // "1". For example, ad_approve "2" with status "4" becomes a status "1" job
                    // that shows in the not-verified tab.
                    writeJobByIdNoFileLs(jobLs, document);

                }
            } else {
                // Status "8" removes every local element with this job number, whatever the
                // approvals say.
                if (jobLs.getJob_status().equals("8")) {
                    deleteJobById(jobLs.getJob_no(), document);
                    Log.d("YYYY", "jobLs.getJob_status() = 8");
                } else {
                    Log.d("YYYY", "jobLs.getJob_status() != 8");

                    // Status "6" together with ad_approve "3" also removes the job. Status "6"
                    // with ad_approve "2" falls through to the edit branch below.
                    if (jobLs.getJob_status().equals("6") && jobLs.getAd_approve().equals("3")) {
                        deleteJobById(jobLs.getJob_no(), document);

                    } else if (jobLs.getAd_approve().equals("2")) {

                        // ad_approve "2" refreshes the stored job from the server and sets its
                        // status back to "1". Locally stored picture and signature paths are kept.
                        editJobById(jobLs, document);

                    } else if (jobLs.getOsc_approve().equals("2")) {

                        // osc_approve "2" is handled the same way, but only when ad_approve was
                        // not "2" already.
                        editJobById(jobLs, document);

                    } else if (jobLs.getJob_status().equals("7")) {
                        // Status "7" removes the job only when osc_approve is "3" or "1". Any
                        // other value keeps the stored job unchanged.
                        if (jobLs.getOsc_approve().equals("3") || jobLs.getOsc_approve().equals("1")) {
                            deleteJobById(jobLs.getJob_no(), document);
                        }
                    }
                }
            }

            // The helper methods above already wrote the file. This writes the same document once
            // more, and when no branch matched it rewrites the unchanged document in pretty
            // format.
            XMLOutputter xmlOutput = new XMLOutputter();
            xmlOutput.setFormat(Format.getPrettyFormat());
            // try-with-resources closes the writer even if output throws.
            try (FileWriter writer = new FileWriter(path_file)) {
                xmlOutput.output(document, writer);
            }

        } catch (IOException io) {
            // Parse and write errors are printed, and the merge for this job is skipped.
            io.printStackTrace();
        } catch (JDOMException jdomex) {
            jdomex.printStackTrace();
        }
    }

    /**
     * Appends one job element to the given parsed document and writes the whole document to
     * path_file. It uses the same children, empty fields and status_upload "0" as writeJobAllLs,
     * so the readers see a uniform layout.
     */
    private void writeJobByIdLs(jobLs data, Document document) {

        // Named by the job number, like every job element.
        Element jobLs = new Element(data.getJob_no());
        String job_no = data.getJob_no();
        Element eJob_no = new Element("job_no").setText(job_no);
        jobLs.addContent(eJob_no);

        String engine_no = data.getEngine_no();
        Element eEngine_no = new Element("engine_no").setText(engine_no);
        jobLs.addContent(eEngine_no);

        String type_id = data.getType_id();
        Element eType_id = new Element("type_id").setText(type_id);
        jobLs.addContent(eType_id);

        String model_id = data.getModel_id();
        Element eModel_id = new Element("model_id").setText(model_id);
        jobLs.addContent(eModel_id);

        String car_id = data.getCar_id();
        Element eCar_id = new Element("car_id").setText(car_id);
        jobLs.addContent(eCar_id);

        String owner_firstname = data.getOwner_firstname();
        Element eOwner_firstname = new Element("owner_firstname").setText(owner_firstname);
        jobLs.addContent(eOwner_firstname);

        String owner_lastname = data.getOwner_lastname();
        Element eOwner_lastname = new Element("owner_lastname").setText(owner_lastname);
        jobLs.addContent(eOwner_lastname);

        String owner_telno = data.getOwner_telno();
        Element eOwner_telno = new Element("owner_telno").setText(owner_telno);
        jobLs.addContent(eOwner_telno);

        String owner_gender = data.getOwner_gender();
        Element eOwner_gender = new Element("owner_gender").setText(owner_gender);
        jobLs.addContent(eOwner_gender);

        String owner_address = data.getOwner_address();
        Element eOwner_address = new Element("owner_address").setText(owner_address);
        jobLs.addContent(eOwner_address);

        String country = data.getCountry();
        Element eCountry = new Element("country").setText(country);
        jobLs.addContent(eCountry);

        String receive_date = data.getReceive_date();
        Element eReceive_date = new Element("receive_date").setText(receive_date);
        jobLs.addContent(eReceive_date);

        String apointment_date = data.getApointment_date();
        Element eApointment_date = new Element("apointment_date").setText(apointment_date);
        jobLs.addContent(eApointment_date);

        String apointment_time = data.getApointment_time();
        Element eApointment_time = new Element("apointment_time").setText(apointment_time);
        jobLs.addContent(eApointment_time);

        String service_id = data.getService_id();
        Element eService_id = new Element("service_id").setText(service_id);
        jobLs.addContent(eService_id);

        String note = data.getNote();
        Element eNote = new Element("note").setText(note);
        jobLs.addContent(eNote);

        String repair_id = data.getRepair_id();
        Element eRepair_id = new Element("repair_id").setText(repair_id);
        jobLs.addContent(eRepair_id);

        String delete_flag = data.getDelete_flag();
        Element eDelete_flag = new Element("delete_flag").setText(delete_flag);
        jobLs.addContent(eDelete_flag);

        // The server's status is kept. FeedJobXmlLs calls this only when that status is "1".
        String job_status = data.getJob_status();
        Element eJob_status = new Element("job_status").setText(job_status);
        jobLs.addContent(eJob_status);

        String skc_approve = data.getSkc_approve();
        Element eSkc_approve = new Element("skc_approve").setText(skc_approve);
        jobLs.addContent(eSkc_approve);

        String skc_reason = data.getSkc_reason();
        Element eSkc_reason = new Element("skc_reason").setText(skc_reason);
        jobLs.addContent(eSkc_reason);

        String ad_approve = data.getAd_approve();
        Element eAd_approve = new Element("ad_approve").setText(ad_approve);
        jobLs.addContent(eAd_approve);

        String ad_reason = data.getAd_reason();
        Element eAd_reason = new Element("ad_reason").setText(ad_reason);
        jobLs.addContent(eAd_reason);

        String job2server = data.getJob2server();
        Element eJob2server = new Element("job2server").setText(job2server);
        jobLs.addContent(eJob2server);

        String contact_name = data.getContact_name();
        Element eContact_name = new Element("contact_name").setText(contact_name);
        jobLs.addContent(eContact_name);

        String contact_tel = data.getContact_tel();
        Element eContact_tel = new Element("contact_tel").setText(contact_tel);
        jobLs.addContent(eContact_tel);

        String create_by = data.getCreate_by();
        Element eCreate_by = new Element("create_by").setText(create_by);
        jobLs.addContent(eCreate_by);

        String create_date = data.getCreate_date();
        Element eCreate_date = new Element("create_date").setText(create_date);
        jobLs.addContent(eCreate_date);

        String update_by = data.getUpdate_by();
        Element eUpdate_by = new Element("update_by").setText(update_by);
        jobLs.addContent(eUpdate_by);

        String update_date = data.getUpdate_date();
        Element eUpdate_date = new Element("update_date").setText(update_date);
        jobLs.addContent(eUpdate_date);

        String sidx = data.getSidx();
        Element eSidx = new Element("sidx").setText(sidx);
        jobLs.addContent(eSidx);

        String job_flag = data.getJob_flag();
        Element eJob_flag = new Element("job_flag").setText(job_flag);
        jobLs.addContent(eJob_flag);

        String download_status = data.getDownload_status();
        Element eDownload_status = new Element("download_status").setText(download_status);
        jobLs.addContent(eDownload_status);

        String amount_hr = data.getAmount_hr();
        Element eAmount_hr = new Element("amount_hr").setText(amount_hr);
        jobLs.addContent(eAmount_hr);

        String last_download = data.getLast_download();
        Element eLast_download = new Element("last_download").setText(last_download);
        jobLs.addContent(eLast_download);

        String contact_address_latitude = data.getContact_address_latitude();
        Element eContact_address_latitude = new Element("contact_address_latitude").setText(contact_address_latitude);
        jobLs.addContent(eContact_address_latitude);

        String contact_address_longitude = data.getContact_address_longitude();
        Element eContact_address_longitude = new Element("contact_address_longitude").setText(contact_address_longitude);
        jobLs.addContent(eContact_address_longitude);

        // Fields the server does not send start empty, exactly as in writeJobAllLs.
        Element eCreate_address = new Element("create_address").setText("");
        jobLs.addContent(eCreate_address);

        String purchase_date = data.getPurchase_date();
        Element ePurchase_date = new Element("purchase_date").setText(purchase_date);
        jobLs.addContent(ePurchase_date);

        String times_service = data.getTimes_service();
        Element eTimes_service = new Element("times_service").setText(times_service);
        jobLs.addContent(eTimes_service);

        String bill_distance = data.getDistance();
        Element eBill_distance = new Element("distance").setText(bill_distance);
        jobLs.addContent(eBill_distance);

        String osc_approve = data.getOsc_approve();
        Element eOsc_approve = new Element("osc_approve").setText(osc_approve);
        jobLs.addContent(eOsc_approve);

        String osc_reason = data.getOsc_reason();
        Element eOsc_reason = new Element("osc_reason").setText(osc_reason);
        jobLs.addContent(eOsc_reason);

        String service_name = data.getService_name();
        Element eService_name = new Element("service_name").setText(service_name);
        jobLs.addContent(eService_name);

        String model_name = data.getModel_name();
        Element eModel_name = new Element("model_name").setText(model_name);
        jobLs.addContent(eModel_name);

        String type_name = data.getType_name();
        Element eType_name = new Element("type_name").setText(type_name);
        jobLs.addContent(eType_name);

        String approve_desc = data.getApprove_desc();
        Element eApprove_desc = new Element("approve_desc").setText(approve_desc);
        jobLs.addContent(eApprove_desc);

        String repair_name = data.getRepair_name();
        Element eRepair_name = new Element("repair_name").setText(repair_name);
        jobLs.addContent(eRepair_name);

        String shop_name = data.getShop_name();
        Element eShop_name = new Element("shop_name").setText(shop_name);
        jobLs.addContent(eShop_name);

        String picture1 = data.getPicture1();
        Element ePicture1 = new Element("picture1").setText(picture1);
        jobLs.addContent(ePicture1);

        Element ePicture_create_date1 = new Element("createPicture1").setText("");
        jobLs.addContent(ePicture_create_date1);

        String picture2 = data.getPicture2();
        Element ePicture2 = new Element("picture2").setText(picture2);
        jobLs.addContent(ePicture2);

        Element ePicture_create_date2 = new Element("createPicture2").setText("");
        jobLs.addContent(ePicture_create_date2);

        String picture3 = data.getPicture3();
        Element ePicture3 = new Element("picture3").setText(picture3);
        jobLs.addContent(ePicture3);

        Element ePicture_create_date3 = new Element("createPicture3").setText("");
        jobLs.addContent(ePicture_create_date3);

        String picture4 = data.getPicture4();
        Element ePicture4 = new Element("picture4").setText(picture4);
        jobLs.addContent(ePicture4);

        Element ePicture_create_date4 = new Element("createPicture4").setText("");
        jobLs.addContent(ePicture_create_date4);

        String signature_repair = data.getSignature_repair();
        Element eSignature_repair = new Element("signature_repair").setText(signature_repair);
        jobLs.addContent(eSignature_repair);

        String date_fixing = data.getDate_fixing();
        Element eDate_fixing = new Element("date_fixing").setText(date_fixing);
        jobLs.addContent(eDate_fixing);

        String repair_amount = data.getRepair_amount();
        Element eRepair_amount = new Element("repair_amount").setText(repair_amount);
        jobLs.addContent(eRepair_amount);

        String signature_customer = data.getSignature_customer();
        Element eSignature_customer = new Element("signature_customer").setText(signature_customer);
        jobLs.addContent(eSignature_customer);

        String customer_signdate = data.getCustomer_signdate();
        Element eCustomer_signdate = new Element("customer_signdate").setText(customer_signdate);
        jobLs.addContent(eCustomer_signdate);

        String score1 = data.getScore1();
        Element eScore1 = new Element("score1").setText(score1);
        jobLs.addContent(eScore1);

        String score2 = data.getScore2();
        Element eScore2 = new Element("score2").setText(score2);
        jobLs.addContent(eScore2);

        String score3 = data.getScore3();
        Element eScore3 = new Element("score3").setText(score3);
        jobLs.addContent(eScore3);

        String score4 = data.getScore4();
        Element eScore4 = new Element("score4").setText(score4);
        jobLs.addContent(eScore4);

        String score5 = data.getScore5();
        Element eScore5 = new Element("score5").setText(score5);
        jobLs.addContent(eScore5);

        String repair_reason = data.getRepair_reason();
        Element eRepair_reason = new Element("repair_reason").setText(repair_reason);
        jobLs.addContent(eRepair_reason);

        String repair_times = data.getRepair_times();
        Element eRepair_times = new Element("repair_times").setText(repair_times);
        jobLs.addContent(eRepair_times);

        String currency = data.getCurrency();
        Element eCurrency = new Element("currency").setText(currency);
        jobLs.addContent(eCurrency);

        String job_reason = data.getJob_reason();
        Element eJob_reason = new Element("job_reason").setText(job_reason);
        jobLs.addContent(eJob_reason);

        String contact_reason = data.getContact_reason();
        Element eContact_reason = new Element("contact_reason").setText(contact_reason);
        jobLs.addContent(eContact_reason);

        Element eCreate_address_check = new Element("contact_address").setText("");
        jobLs.addContent(eCreate_address_check);

        // A newly added job starts as not uploaded.
        Element eStatus_upload = new Element("status_upload").setText("0");
        jobLs.addContent(eStatus_upload);

        // Appended last, so its position id is the highest among the root's children.
        document.getRootElement().addContent(jobLs);

        XMLOutputter xmlOutput = new XMLOutputter();
        xmlOutput.setFormat(Format.getPrettyFormat());
        // Writes the full document. The caller then writes the same document again.
        try (FileWriter writer = new FileWriter(path_file)) {
            xmlOutput.output(document, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as writeJobByIdLs except that job_status is stored as "1" whatever the server sent.
     * FeedJobXmlLs uses it for jobs not yet on the device that have a "2" approval.
     */
    private void writeJobByIdNoFileLs(jobLs data, Document document) {
        Element jobLs = new Element(data.getJob_no());

        String job_no = data.getJob_no();
        Element eJob_no = new Element("job_no").setText(job_no);
        jobLs.addContent(eJob_no);

        String engine_no = data.getEngine_no();
        Element eEngine_no = new Element("engine_no").setText(engine_no);
        jobLs.addContent(eEngine_no);

        String type_id = data.getType_id();
        Element eType_id = new Element("type_id").setText(type_id);
        jobLs.addContent(eType_id);

        String model_id = data.getModel_id();
        Element eModel_id = new Element("model_id").setText(model_id);
        jobLs.addContent(eModel_id);

        String car_id = data.getCar_id();
        Element eCar_id = new Element("car_id").setText(car_id);
        jobLs.addContent(eCar_id);

        String owner_firstname = data.getOwner_firstname();
        Element eOwner_firstname = new Element("owner_firstname").setText(owner_firstname);
        jobLs.addContent(eOwner_firstname);

        String owner_lastname = data.getOwner_lastname();
        Element eOwner_lastname = new Element("owner_lastname").setText(owner_lastname);
        jobLs.addContent(eOwner_lastname);

        String owner_telno = data.getOwner_telno();
        Element eOwner_telno = new Element("owner_telno").setText(owner_telno);
        jobLs.addContent(eOwner_telno);

        String owner_gender = data.getOwner_gender();
        Element eOwner_gender = new Element("owner_gender").setText(owner_gender);
        jobLs.addContent(eOwner_gender);

        String owner_address = data.getOwner_address();
        Element eOwner_address = new Element("owner_address").setText(owner_address);
        jobLs.addContent(eOwner_address);

        String country = data.getCountry();
        Element eCountry = new Element("country").setText(country);
        jobLs.addContent(eCountry);

        String receive_date = data.getReceive_date();
        Element eReceive_date = new Element("receive_date").setText(receive_date);
        jobLs.addContent(eReceive_date);

        String apointment_date = data.getApointment_date();
        Element eApointment_date = new Element("apointment_date").setText(apointment_date);
        jobLs.addContent(eApointment_date);

        String apointment_time = data.getApointment_time();
        Element eApointment_time = new Element("apointment_time").setText(apointment_time);
        jobLs.addContent(eApointment_time);

        String service_id = data.getService_id();
        Element eService_id = new Element("service_id").setText(service_id);
        jobLs.addContent(eService_id);

        String note = data.getNote();
        Element eNote = new Element("note").setText(note);
        jobLs.addContent(eNote);

        String repair_id = data.getRepair_id();
        Element eRepair_id = new Element("repair_id").setText(repair_id);
        jobLs.addContent(eRepair_id);

        String delete_flag = data.getDelete_flag();
        Element eDelete_flag = new Element("delete_flag").setText(delete_flag);
        jobLs.addContent(eDelete_flag);

        // Forcing "1" keeps a rejected job out of the finished tab and out of the upload
        // selection. It still shows in the not-verified tab through its "2" approval.
        String job_status = "1";
        Element eJob_status = new Element("job_status").setText(job_status);
        jobLs.addContent(eJob_status);

        String skc_approve = data.getSkc_approve();
        Element eSkc_approve = new Element("skc_approve").setText(skc_approve);
        jobLs.addContent(eSkc_approve);

        String skc_reason = data.getSkc_reason();
        Element eSkc_reason = new Element("skc_reason").setText(skc_reason);
        jobLs.addContent(eSkc_reason);

        String ad_approve = data.getAd_approve();
        Element eAd_approve = new Element("ad_approve").setText(ad_approve);
        jobLs.addContent(eAd_approve);

        String ad_reason = data.getAd_reason();
        Element eAd_reason = new Element("ad_reason").setText(ad_reason);
        jobLs.addContent(eAd_reason);

        String job2server = data.getJob2server();
        Element eJob2server = new Element("job2server").setText(job2server);
        jobLs.addContent(eJob2server);

        String contact_name = data.getContact_name();
        Element eContact_name = new Element("contact_name").setText(contact_name);
        jobLs.addContent(eContact_name);

        String contact_tel = data.getContact_tel();
        Element eContact_tel = new Element("contact_tel").setText(contact_tel);
        jobLs.addContent(eContact_tel);

        String create_by = data.getCreate_by();
        Element eCreate_by = new Element("create_by").setText(create_by);
        jobLs.addContent(eCreate_by);

        String create_date = data.getCreate_date();
        Element eCreate_date = new Element("create_date").setText(create_date);
        jobLs.addContent(eCreate_date);

        String update_by = data.getUpdate_by();
        Element eUpdate_by = new Element("update_by").setText(update_by);
        jobLs.addContent(eUpdate_by);

        String update_date = data.getUpdate_date();
        Element eUpdate_date = new Element("update_date").setText(update_date);
        jobLs.addContent(eUpdate_date);

        String sidx = data.getSidx();
        Element eSidx = new Element("sidx").setText(sidx);
        jobLs.addContent(eSidx);

        String job_flag = data.getJob_flag();
        Element eJob_flag = new Element("job_flag").setText(job_flag);
        jobLs.addContent(eJob_flag);

        String download_status = data.getDownload_status();
        Element eDownload_status = new Element("download_status").setText(download_status);
        jobLs.addContent(eDownload_status);

        String amount_hr = data.getAmount_hr();
        Element eAmount_hr = new Element("amount_hr").setText(amount_hr);
        jobLs.addContent(eAmount_hr);

        String last_download = data.getLast_download();
        Element eLast_download = new Element("last_download").setText(last_download);
        jobLs.addContent(eLast_download);

        String contact_address_latitude = data.getContact_address_latitude();
        Element eContact_address_latitude = new Element("contact_address_latitude").setText(contact_address_latitude);
        jobLs.addContent(eContact_address_latitude);

        String contact_address_longitude = data.getContact_address_longitude();
        Element eContact_address_longitude = new Element("contact_address_longitude").setText(contact_address_longitude);
        jobLs.addContent(eContact_address_longitude);

        Element eCreate_address = new Element("create_address").setText("");
        jobLs.addContent(eCreate_address);

        String purchase_date = data.getPurchase_date();
        Element ePurchase_date = new Element("purchase_date").setText(purchase_date);
        jobLs.addContent(ePurchase_date);

        String times_service = data.getTimes_service();
        Element eTimes_service = new Element("times_service").setText(times_service);
        jobLs.addContent(eTimes_service);

        String bill_distance = data.getDistance();
        Element eBill_distance = new Element("distance").setText(bill_distance);
        jobLs.addContent(eBill_distance);

        String osc_approve = data.getOsc_approve();
        Element eOsc_approve = new Element("osc_approve").setText(osc_approve);
        jobLs.addContent(eOsc_approve);

        String osc_reason = data.getOsc_reason();
        Element eOsc_reason = new Element("osc_reason").setText(osc_reason);
        jobLs.addContent(eOsc_reason);

        String service_name = data.getService_name();
        Element eService_name = new Element("service_name").setText(service_name);
        jobLs.addContent(eService_name);

        String model_name = data.getModel_name();
        Element eModel_name = new Element("model_name").setText(model_name);
        jobLs.addContent(eModel_name);

        String type_name = data.getType_name();
        Element eType_name = new Element("type_name").setText(type_name);
        jobLs.addContent(eType_name);

        String approve_desc = data.getApprove_desc();
        Element eApprove_desc = new Element("approve_desc").setText(approve_desc);
        jobLs.addContent(eApprove_desc);

        String repair_name = data.getRepair_name();
        Element eRepair_name = new Element("repair_name").setText(repair_name);
        jobLs.addContent(eRepair_name);

        String shop_name = data.getShop_name();
        Element eShop_name = new Element("shop_name").setText(shop_name);
        jobLs.addContent(eShop_name);

        String picture1 = data.getPicture1();
        Element ePicture1 = new Element("picture1").setText(picture1);
        jobLs.addContent(ePicture1);

        Element ePicture_create_date1 = new Element("createPicture1").setText("");
        jobLs.addContent(ePicture_create_date1);

        String picture2 = data.getPicture2();
        Element ePicture2 = new Element("picture2").setText(picture2);
        jobLs.addContent(ePicture2);

        Element ePicture_create_date2 = new Element("createPicture2").setText("");
        jobLs.addContent(ePicture_create_date2);

        String picture3 = data.getPicture3();
        Element ePicture3 = new Element("picture3").setText(picture3);
        jobLs.addContent(ePicture3);

        Element ePicture_create_date3 = new Element("createPicture3").setText("");
        jobLs.addContent(ePicture_create_date3);

        String picture4 = data.getPicture4();
        Element ePicture4 = new Element("picture4").setText(picture4);
        jobLs.addContent(ePicture4);

        Element ePicture_create_date4 = new Element("createPicture4").setText("");
        jobLs.addContent(ePicture_create_date4);

        String signature_repair = data.getSignature_repair();
        Element eSignature_repair = new Element("signature_repair").setText(signature_repair);
        jobLs.addContent(eSignature_repair);

        String date_fixing = data.getDate_fixing();
        Element eDate_fixing = new Element("date_fixing").setText(date_fixing);
        jobLs.addContent(eDate_fixing);

        String repair_amount = data.getRepair_amount();
        Element eRepair_amount = new Element("repair_amount").setText(repair_amount);
        jobLs.addContent(eRepair_amount);

        String signature_customer = data.getSignature_customer();
        Element eSignature_customer = new Element("signature_customer").setText(signature_customer);
        jobLs.addContent(eSignature_customer);

        String customer_signdate = data.getCustomer_signdate();
        Element eCustomer_signdate = new Element("customer_signdate").setText(customer_signdate);
        jobLs.addContent(eCustomer_signdate);

        String score1 = data.getScore1();
        Element eScore1 = new Element("score1").setText(score1);
        jobLs.addContent(eScore1);

        String score2 = data.getScore2();
        Element eScore2 = new Element("score2").setText(score2);
        jobLs.addContent(eScore2);

        String score3 = data.getScore3();
        Element eScore3 = new Element("score3").setText(score3);
        jobLs.addContent(eScore3);

        String score4 = data.getScore4();
        Element eScore4 = new Element("score4").setText(score4);
        jobLs.addContent(eScore4);

        String score5 = data.getScore5();
        Element eScore5 = new Element("score5").setText(score5);
        jobLs.addContent(eScore5);

        String repair_reason = data.getRepair_reason();
        Element eRepair_reason = new Element("repair_reason").setText(repair_reason);
        jobLs.addContent(eRepair_reason);

        String repair_times = data.getRepair_times();
        Element eRepair_times = new Element("repair_times").setText(repair_times);
        jobLs.addContent(eRepair_times);

        String currency = data.getCurrency();
        Element eCurrency = new Element("currency").setText(currency);
        jobLs.addContent(eCurrency);

        String job_reason = data.getJob_reason();
        Element eJob_reason = new Element("job_reason").setText(job_reason);
        jobLs.addContent(eJob_reason);

        String contact_reason = data.getContact_reason();
        Element eContact_reason = new Element("contact_reason").setText(contact_reason);
        jobLs.addContent(eContact_reason);

        Element eCreate_address_check = new Element("contact_address").setText("");
        jobLs.addContent(eCreate_address_check);

        // Starts as not uploaded, like every job this class writes.
        Element eStatus_upload = new Element("status_upload").setText("0");
        jobLs.addContent(eStatus_upload);

        // Appended at the end of the root, then the whole document is written.
        document.getRootElement().addContent(jobLs);
        XMLOutputter xmlOutput = new XMLOutputter();
        xmlOutput.setFormat(Format.getPrettyFormat());
        try (FileWriter writer = new FileWriter(path_file)) {
            xmlOutput.output(document, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes every stored element named by this job number from the downloaded values, resets
     * job_status to "1" and status_upload to "0". job_no, picture1 to picture4, createPicture1 to
     * 4, both signatures, repair_times, currency, job_reason, contact_reason, create_address and
     * contact_address keep their local values.
     */
    private void editJobById(jobLs data, Document document) {

        Element rootData = document.getRootElement();
        // Every element with this name is edited, so a duplicated job number updates all copies.
        List<Element> list = rootData.getChildren(data.getJob_no());
        Iterator<Element> iterator = list.iterator();
        while (iterator.hasNext()) {

            Element child = iterator.next();
            // The status goes back to "1" whatever the server sent. An edited job leaves the
            // finished tab until it is finished again.
            Element eJob_status = child.getChild("job_status").setText("1");

            // getChild returns null for a missing child, so each stored element needs every child
            // set below. The class's own writers always produce them.
            Element engine_no = child.getChild("engine_no").setText(data.getEngine_no());
            Element type_id = child.getChild("type_id").setText(data.getType_id());
            Element model_id = child.getChild("model_id").setText(data.getModel_id());
            Element car_id = child.getChild("car_id").setText(data.getCar_id());
            Element owner_firstname = child.getChild("owner_firstname").setText(data.getOwner_firstname());
            Element owner_lastname = child.getChild("owner_lastname").setText(data.getOwner_lastname());
            Element owner_telno = child.getChild("owner_telno").setText(data.getOwner_telno());
            Element owner_gender = child.getChild("owner_gender").setText(data.getOwner_gender());
            Element owner_address = child.getChild("owner_address").setText(data.getOwner_address());
            Element country = child.getChild("country").setText(data.getCountry());
            Element receive_date = child.getChild("receive_date").setText(data.getReceive_date());
            Element apointment_date = child.getChild("apointment_date").setText(data.getApointment_date());
            Element apointment_time = child.getChild("apointment_time").setText(data.getApointment_time());
            Element service_id = child.getChild("service_id").setText(data.getService_id());
            Element note = child.getChild("note").setText(data.getNote());
            // repair_id is overwritten as well. If the server moves the job to another repair
            // user, it drops out of this user's lists.
            Element repair_id = child.getChild("repair_id").setText(data.getRepair_id());
            Element delete_flag = child.getChild("delete_flag").setText(data.getDelete_flag());
            Element skc_approve = child.getChild("skc_approve").setText(data.getSkc_approve());
            Element skc_reason = child.getChild("skc_reason").setText(data.getSkc_reason());
            Element ad_approve = child.getChild("ad_approve").setText(data.getAd_approve());
            Element ad_reason = child.getChild("ad_reason").setText(data.getAd_reason());
            Element job2server = child.getChild("job2server").setText(data.getJob2server());
            Element contact_name = child.getChild("contact_name").setText(data.getContact_name());
            Element contact_tel = child.getChild("contact_tel").setText(data.getContact_tel());
            Element create_by = child.getChild("create_by").setText(data.getCreate_by());
            Element create_date = child.getChild("create_date").setText(data.getCreate_date());
            Element update_by = child.getChild("update_by").setText(data.getUpdate_by());
            Element update_date = child.getChild("update_date").setText(data.getUpdate_date());
            Element sidx = child.getChild("sidx").setText(data.getSidx());
            Element job_flag = child.getChild("job_flag").setText(data.getJob_flag());
            Element download_status = child.getChild("download_status").setText(data.getDownload_status());
            Element amount_hr = child.getChild("amount_hr").setText(data.getAmount_hr());
            Element last_download = child.getChild("last_download").setText(data.getLast_download());
            Element contact_address_latitude = child.getChild("contact_address_latitude").setText(data.getContact_address_latitude());
            Element contact_address_longitude = child.getChild("contact_address_longitude").setText(data.getContact_address_longitude());
            Element purchase_date = child.getChild("purchase_date").setText(data.getPurchase_date());
            Element times_service = child.getChild("times_service").setText(data.getTimes_service());
            Element bill_distance = child.getChild("distance").setText(data.getDistance());
            Element osc_approve = child.getChild("osc_approve").setText(data.getOsc_approve());
            Element osc_reason = child.getChild("osc_reason").setText(data.getOsc_reason());
            Element service_name = child.getChild("service_name").setText(data.getService_name());
            Element model_name = child.getChild("model_name").setText(data.getModel_name());
            Element type_name = child.getChild("type_name").setText(data.getType_name());
            Element approve_desc = child.getChild("approve_desc").setText(data.getApprove_desc());
            Element repair_name = child.getChild("repair_name").setText(data.getRepair_name());
            Element shop_name = child.getChild("shop_name").setText(data.getShop_name());
            Element date_fixing = child.getChild("date_fixing").setText(data.getDate_fixing());
            Element repair_amount = child.getChild("repair_amount").setText(data.getRepair_amount());
            Element customer_signdate = child.getChild("customer_signdate").setText(data.getCustomer_signdate());
            Element score1 = child.getChild("score1").setText(data.getScore1());
            Element score2 = child.getChild("score2").setText(data.getScore2());
            Element score3 = child.getChild("score3").setText(data.getScore3());
            Element score4 = child.getChild("score4").setText(data.getScore4());
            Element score5 = child.getChild("score5").setText(data.getScore5());
            Element repair_reason = child.getChild("repair_reason").setText(data.getRepair_reason());
            // Reset to "0" so the job is uploaded again once it is next marked finished.
            Element eStatus_upload = child.getChild("status_upload").setText("0");

        }

        // The whole document is written back once the loop ends.
        XMLOutputter xmlOutput = new XMLOutputter();
        xmlOutput.setFormat(Format.getPrettyFormat());
        try (FileWriter writer = new FileWriter(path_file)) {
            xmlOutput.output(document, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every direct child of the root named by this job number and writes the file. If no
     * element has that name, the document is unchanged but still rewritten.
     */
    private void deleteJobById(String job_no, Document document) {

        Element rootData = document.getRootElement();
        // removeChildren matches by element name only, which is why job elements are named by
        // their job number.
        rootData.removeChildren(job_no);

        XMLOutputter xmlOutput = new XMLOutputter();
        xmlOutput.setFormat(Format.getPrettyFormat());
        // The writer is closed automatically; write errors are printed.
        try (FileWriter writer = new FileWriter(path_file)) {
            xmlOutput.output(document, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects the user's finished jobs (status "5") that are not marked uploaded and starts the
     * upload chain with the first one. It opens the upload dialog only when at least one job
     * qualifies. Example: children A (status 5, upload 0), B (status 3), C (status 5, upload 1)
     * and D (status 5, no status_upload) give the list [A with id "0", D with id "3"] and a size
     * of 2.
     */
    private void FeedJobXmlForUpload() {
        SAXBuilder saxBuilder = new SAXBuilder();
        saxBuilder.setEntityResolver(new NoExternalEntities());
        File file = new File(path_file);
        Document document = null;
        try {
            document = saxBuilder.build(file);
            final Element rootData = document.getRootElement();
            List<Element> jobLs = rootData.getChildren();

            // Replaces the previous list, so a new round never continues an older one.
            datasetXmlUpload = new ArrayList<>();
            xmlJobLs data;

            for (int i = 0; i < jobLs.size(); i++) {
                Element member = jobLs.get(i);
                // The position among all children, not within the selection. editJobUploadSucById
                // uses it to find the element again.
                String id = String.valueOf(i);
                String job_no = member.getChildText("job_no");
                String engine_no = member.getChildText("engine_no");
                String type_id = member.getChildText("type_id");
                String model_id = member.getChildText("model_id");
                String car_id = member.getChildText("car_id");
                String owner_firstname = member.getChildText("owner_firstname");
                String owner_lastname = member.getChildText("owner_lastname");
                String owner_telno = member.getChildText("owner_telno");
                String owner_gender = member.getChildText("owner_gender");
                String owner_address = member.getChildText("owner_address");
                String country = member.getChildText("country");
                String receive_date = member.getChildText("receive_date");
                String apointment_date = member.getChildText("apointment_date");
                String apointment_time = member.getChildText("apointment_time");
                String service_id = member.getChildText("service_id");
                String note = member.getChildText("note");
                String repair_id = member.getChildText("repair_id");
                String delete_flag = member.getChildText("delete_flag");
                String job_status = member.getChildText("job_status");
                String skc_approve = member.getChildText("skc_approve");
                String skc_reason = member.getChildText("skc_reason");
                String ad_approve = member.getChildText("ad_approve");
                String ad_reason = member.getChildText("ad_reason");
                String job2server = member.getChildText("job2server");
                String contact_name = member.getChildText("contact_name");
                String contact_tel = member.getChildText("contact_tel");
                String create_by = member.getChildText("create_by");
                String create_date = member.getChildText("create_date");
                String update_by = member.getChildText("update_by");
                String update_date = member.getChildText("update_date");
                String sidx = member.getChildText("sidx");
                String job_flag = member.getChildText("job_flag");
                String download_status = member.getChildText("download_status");
                String amount_hr = member.getChildText("amount_hr");
                String last_download = member.getChildText("last_download");
                // Unlike the tab readers, create_address is read here because uploadJobData sends
                // it as contactAddDatetime.
                String contact_address_latitude = member.getChildText("contact_address_latitude");
                String contact_address_longitude = member.getChildText("contact_address_longitude");
                String create_address = member.getChildText("create_address");
                String service_name = member.getChildText("service_name");
                String model_name = member.getChildText("model_name");
                String type_name = member.getChildText("type_name");
                String approve_desc = member.getChildText("approve_desc");
                String repair_name = member.getChildText("repair_name");
                String shop_name = member.getChildText("shop_name");
                String picture1 = member.getChildText("picture1");
                String createPicture1 = member.getChildText("createPicture1");
                String picture2 = member.getChildText("picture2");
                String createPicture2 = member.getChildText("createPicture2");
                String picture3 = member.getChildText("picture3");
                String createPicture3 = member.getChildText("createPicture3");
                String picture4 = member.getChildText("picture4");
                String createPicture4 = member.getChildText("createPicture4");
                String signature_repair = member.getChildText("signature_repair");
                String date_fixing = member.getChildText("date_fixing");
                String repair_amount = member.getChildText("repair_amount");
                String signature_customer = member.getChildText("signature_customer");
                String customer_signdate = member.getChildText("customer_signdate");
                String score1 = member.getChildText("score1");
                String score2 = member.getChildText("score2");
                String score3 = member.getChildText("score3");
                String score4 = member.getChildText("score4");
                String score5 = member.getChildText("score5");
                String repair_reason = member.getChildText("repair_reason");
                String repair_times = member.getChildText("repair_times");
                String currency = member.getChildText("currency");
                String job_reason = member.getChildText("job_reason");
                String contact_reason = member.getChildText("contact_reason");
                String purchase_date = member.getChildText("purchase_date");
                String times_service = member.getChildText("times_service");
                String distance = member.getChildText("distance");
                String osc_approve = member.getChildText("osc_approve");
                String osc_reason = member.getChildText("osc_reason");
                String contact_address = member.getChildText("contact_address");
                String status_upload = member.getChildText("status_upload");


                data = new xmlJobLs(id, job_no, engine_no, type_id, model_id, car_id,
                        owner_firstname, owner_lastname, owner_telno, owner_gender, owner_address, country, receive_date,
                        apointment_date, apointment_time, service_id, note,
                        repair_id, delete_flag, job_status, skc_approve, skc_reason, ad_approve, ad_reason,
                        job2server, contact_name, contact_tel, create_by, create_date,
                        update_by, update_date, sidx, job_flag, download_status, amount_hr, last_download,
                        contact_address_latitude, contact_address_longitude, create_address,
                        service_name, model_name, type_name, approve_desc,
                        repair_name, shop_name, picture1, createPicture1,
                        picture2, createPicture2, picture3, createPicture3, picture4, createPicture4,
                        signature_repair, date_fixing, repair_amount,
                        signature_customer, customer_signdate, score1, score2,
                        score3, score4, score5, repair_reason, repair_times, currency, job_reason,
                        contact_reason, purchase_date, times_service, distance, osc_approve, osc_reason, contact_address, status_upload);

                // The presence of status_upload decides which rule applies, since older elements
                // may lack it.
                if(data.getStatus_upload() != null) {
                    if (repairId.equalsIgnoreCase(data.getRepair_id())) {
                        if (data.getJob_status().equalsIgnoreCase("5")) {
                            // With the element present, only "0" qualifies. "1", written after a
                            // successful upload, keeps a job from being sent twice.
                            if(data.getStatus_upload().equalsIgnoreCase("0")) {
                                datasetXmlUpload.add(data);
                            }
                        }
                    }
                }else {
                    // Without a status_upload element, every finished job of this user qualifies.
                    // uploadJobData cannot mark such jobs, so they are offered again on every
                    // round.
                    if (repairId.equalsIgnoreCase(data.getRepair_id())) {
                        if (data.getJob_status().equalsIgnoreCase("5")) {
                            // Added without any upload marker check.
                            datasetXmlUpload.add(data);
                        }
                    }
                }
            }

            // The position resets for each round, even when nothing qualifies.
            uploadSucSize = 0;
            // No qualifying jobs: no dialog, and the chain never starts.
            if (!datasetXmlUpload.isEmpty()) {
                // Sets the bound that ends the chain and the denominator of the progress bar.
                datasetSize = datasetXmlUpload.size();
                // Built on each round that has work. The fields below are then pointed at this
                // dialog's views.
                dialog_upload = new Dialog(getActivity());
                dialog_upload.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog_upload.setContentView(R.layout.dialog_upload);
                txt_send_data = (TextView) dialog_upload.findViewById(R.id.send_data);
                btn_upload_confirm = (Button) dialog_upload.findViewById(R.id.btn_confirm);
                btn_upload_retry = (Button) dialog_upload.findViewById(R.id.btn_retry);
                txt_upload_header = (TextView) dialog_upload.findViewById(R.id.txt_header);
                btn_upload_next = (Button) dialog_upload.findViewById(R.id.btn_next);
                progressBar = (ProgressBar) dialog_upload.findViewById(R.id.progress_bar);

                // Full width, with height fitted to the content.
                dialog_upload.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                // Shown before the first stage starts, so the stages' onPreExecute can update it.
                dialog_upload.show();
                // Touching outside does not close it; only the confirm button does.
                dialog_upload.setCanceledOnTouchOutside(false);
                // Starts with the first job. Every later job is started by a stage's completion or
                // by the Next button.
                checkPathFileImage(datasetXmlUpload.get(0));


            }


        } catch (IOException io) {
            // A missing or malformed file prints a message, and no upload happens.
            System.out.println(io.getMessage());
        } catch (JDOMException jdomex) {
            System.out.println(jdomex.getMessage());
        }
    }

    /**
     * Checks that all six files a job refers to exist on disk before uploading that job. If any is
     * missing, it lets the user skip the job with Next instead of sending a partial upload.
     */
    private void checkPathFileImage(final xmlJobLs dataPic) {

        // Clears what the previous job or stage left, and hides both action buttons until the
        // outcome is known.
        txt_upload_header.setText("");
        txt_send_data.setText("");
        btn_upload_next.setVisibility(View.GONE);
        btn_upload_retry.setVisibility(View.GONE);
        // File objects only point at the stored paths; nothing is opened here.
        File picture1 = new File(dataPic.getPicture1());
        File picture2 = new File(dataPic.getPicture2());
        File picture3 = new File(dataPic.getPicture3());
        File picture4 = new File(dataPic.getPicture4());
        File signature_customer = new File(dataPic.getSignature_customer());
        File signature_repair = new File(dataPic.getSignature_repair());

        // All four pictures and both signatures must exist. One missing file stops this job before
        // anything is sent.
        if (picture1.exists() && picture2.exists() && picture3.exists() && picture4.exists() &&
                signature_customer.exists() && signature_repair.exists()) {

            // The first stage of the chain for this job. Each stage starts the next one on
            // success.
            new uploadJobPic1(dataPic).execute();

        } else {

            // Shows the job number followed by the missing-files message.
            txt_send_data.setText(dataPic.getJob_no() + " " + getResources().getString(R.string.alert_check_path));
            btn_upload_retry.setVisibility(View.GONE);
            // Only Next is offered, since a retry would find the same files missing.
            btn_upload_next.setVisibility(View.VISIBLE);

            // Next skips this job and checks the following one, so skipped jobs go through the
            // file check again.
            btn_upload_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Advances past the skipped job. uploadSucSize therefore counts skipped jobs
                    // as well as uploaded ones.
                    uploadSucSize++;

                    // More jobs remain while the position is below the list size.
                    if (uploadSucSize < datasetSize) {
                        // Progress is the fraction of jobs passed. For example, 1 of 4 gives (1 /
                        // 4) * 100 = 25; the doubles avoid integer division to 0.
                        progressBar.setProgress((int) (((double) uploadSucSize / (double) datasetSize) * 100));
                        // Checks the next job's files before any upload, unlike the stage failure
                        // paths, whose Next goes straight to uploadJobPic1.
                        checkPathFileImage(datasetXmlUpload.get(uploadSucSize));

                    } else {
                        // Last job skipped: the bar is full and only confirm remains.
                        progressBar.setProgress(100);
                        btn_upload_retry.setVisibility(View.GONE);
                        // The confirm button is made visible only at the end of a round.
                        btn_upload_confirm.setVisibility(View.VISIBLE);
                        btn_upload_next.setVisibility(View.GONE);
                        txt_send_data.setText(getResources().getString(R.string.upload_job_complete));

                    }


                }
            });
            // The confirm button only closes the dialog and marks nothing.
            btn_upload_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_upload.dismiss();

                }
            });
        }
    }

    /**
     * Stage one of a job's upload: sends picture1 to uploadPic1 with its capture date. On success
     * it starts uploadJobPic2 for the same job; on failure it offers Retry for this stage or Next
     * to skip the job.
     */
    public class uploadJobPic1 extends AsyncTask<String, String, List<String>> {

        /**
         * The job whose picture is sent. Its job number appears in the failure text.
         */
        private final xmlJobLs jobPic1;
        /**
         * Assigned in doInBackground, then read a few lines later to build the request.
         */
        private MultipartBody formBody;

        /**
         * Receives the job to upload; callers pass datasetXmlUpload.get(uploadSucSize).
         */
        public uploadJobPic1(xmlJobLs jobPic1) {
            this.jobPic1 = jobPic1;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Header text names the first picture being sent.
            txt_upload_header.setText(getResources().getString(R.string.upload_pic_of_vehicle_num));
            txt_send_data.setText("");
            btn_upload_retry.setVisibility(View.GONE);
            btn_upload_next.setVisibility(View.GONE);

        }

        @Override
        protected List<String> doInBackground(String... params) {

            // Endpoint uploadPic1.
            String urlAPI = server_name + project_name + "index.php/" + api_name + "uploadPic1";
            // Milliseconds since the epoch, used only to make the uploaded picture names unique.
            String timestamp = Long.valueOf(System.currentTimeMillis()).toString();
            List<String> result = new ArrayList<>();


            try {
                // A new client for each request, as in every other task.
                OkHttpClient client = new OkHttpClient();

                // createPicture1 is null only when the element is missing. An empty element gives
                // "" and takes the else branch.
                if (jobPic1.getCreatePicture1() == null) {
                    // Multipart form: key, shop, job number, a generated name such as "P1" + "123"
                    // + ".jpg" for timestamp 123, createDate "Null", and the file as part image0
                    // with file name "upload".
                    formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("appKey", app_key)
                            .addFormDataPart("shopId", shopId)
                            .addFormDataPart("jobNo", jobPic1.getJob_no())
                            .addFormDataPart("picture1", "P1" + timestamp + ".jpg")
                            .addFormDataPart("createDate", "Null")
                            .addFormDataPart("image0", "upload", RequestBody.create(MultipartBody.FORM, new File(jobPic1.getPicture1())))
                            .build();
                } else {
                    // Same form, but createDate carries the stored capture text.
                    formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("appKey", app_key)
                            .addFormDataPart("shopId", shopId)
                            .addFormDataPart("jobNo", jobPic1.getJob_no())
                            .addFormDataPart("picture1", "P1" + timestamp + ".jpg")
                            .addFormDataPart("createDate", jobPic1.getCreatePicture1())
                            .addFormDataPart("image0", "upload", RequestBody.create(MultipartBody.FORM, new File(jobPic1.getPicture1())))
                            .build();
                }


                // POST the multipart form to the uploadPic1 endpoint.
                Request request = new Request.Builder()
                        .url(urlAPI)
                        .post(formBody)
                        .build();

                // A blocking call on the background thread.
                Response response = client.newCall(request).execute();

                // A non-2xx status throws, which produces a null result and the failure UI.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                // The whole body is read as a string.
                String jsonData = response.body().string();
                JSONObject Jobject = new JSONObject(jsonData);
                // The reply must be an object whose "message" array holds status, message, shopId
                // and jobNo. A missing key makes the result null.
                JSONArray Jarray = Jobject.getJSONArray("message");

                // Each entry's four values are inserted at positions 0 to 3. With two entries, the
                // second entry's values go in front of the first's, so index 0 holds the last
                // entry's status.
                for (int i = 0; i < Jarray.length(); i++) {
                    JSONObject object = Jarray.getJSONObject(i);
                    String status = object.getString("status");
                    String message = object.getString("message");
                    // This local shopId shadows the fragment field only inside the loop, so the
                    // request above used the stored shop id.
                    String shopId = object.getString("shopId");
                    String jobNo = object.getString("jobNo");
                    // Position 0 is the only value onPostExecute checks.
                    result.add(0, status);
                    result.add(1, message);
                    result.add(2, shopId);
                    result.add(3, jobNo);

                }

                return result;
            } catch (Exception ex) {

                // Any exception, from a missing file to bad JSON, ends as null.
                return null;
            }

        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            // An empty "message" array counts as a failure, just like null.
            if (result != null && !result.isEmpty()) {
                // The status must be exactly "true", compared with case.
                if (result.get(0).equals("true")) {
                    // Same job (uploadSucSize is unchanged), next stage: picture2.
                    new uploadJobPic2(datasetXmlUpload.get(uploadSucSize)).execute();

                } else {
                    // The failure text is the job number followed by the sync_failed text.
                    txt_send_data.setText(jobPic1.getJob_no() + " " + getResources().getString(R.string.sync_failed));
                    btn_upload_retry.setVisibility(View.VISIBLE);

                    btn_upload_next.setVisibility(View.VISIBLE);


                    // Retry runs this stage again for the current job. The check guards against a
                    // position already past the end.
                    btn_upload_retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only retries while the position is still inside the list.
                            if (uploadSucSize < datasetSize) {
                                new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                            }
                        }

                    });
                    // Next abandons the job. The job's status_upload stays unchanged, so it is
                    // offered again on a later round.
                    btn_upload_next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Counts the skipped job and moves to the next position.
                            uploadSucSize++;
                            if (uploadSucSize < datasetSize) {
                                // Same progress calculation as elsewhere. The next job starts
                                // straight at picture1, without the file-existence check.
                                progressBar.setProgress((int) (((double) uploadSucSize / (double) datasetSize) * 100));
                                new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                            } else {
                                progressBar.setProgress(100);
                                btn_upload_retry.setVisibility(View.GONE);
                                btn_upload_confirm.setVisibility(View.VISIBLE);
                                btn_upload_next.setVisibility(View.GONE);
                                txt_send_data.setText(getResources().getString(R.string.upload_job_complete));
                            }
                        }

                    });
                    // Confirm closes the dialog; it is made visible only at the end of a round.
                    btn_upload_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_upload.dismiss();
                        }
                    });

                }
            } else {
                // A null or empty result gets the same failure handling as a status other than
                // "true".
                txt_send_data.setText(jobPic1.getJob_no() + " " + getResources().getString(R.string.sync_failed));
                btn_upload_retry.setVisibility(View.VISIBLE);
                btn_upload_next.setVisibility(View.VISIBLE);


                // Retry reruns picture1 for the same position.
                btn_upload_retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (uploadSucSize < datasetSize) {
                            new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                        }
                    }

                });
                // Next skips to the following job, starting at its first picture.
                btn_upload_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadSucSize++;
                        if (uploadSucSize < datasetSize) {
                            progressBar.setProgress((int) (((double) uploadSucSize / (double) datasetSize) * 100));
                            new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                        } else {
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
     * Stage two: sends picture2 to uploadPic2 with its capture date. On success it continues to
     * picture3 for the same job. Failure offers Retry for this stage or Next, which starts the
     * following job at picture1.
     */
    public class uploadJobPic2 extends AsyncTask<String, String, List<String>> {

        /**
         * The job whose second picture is sent.
         */
        private final xmlJobLs jobPic2;
        private MultipartBody formBody;

        public uploadJobPic2(xmlJobLs jobPic2) {
            this.jobPic2 = jobPic2;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Header text names the second picture.
            txt_upload_header.setText(getResources().getString(R.string.upload_pic_of_working_hours));
            txt_send_data.setText("");
            btn_upload_retry.setVisibility(View.GONE);
            btn_upload_next.setVisibility(View.GONE);
        }

        @Override
        protected List<String> doInBackground(String... params) {

            // Endpoint uploadPic2; the form field holding the generated name is picture2.
            String urlAPI = server_name + project_name + "index.php/" + api_name + "uploadPic2";
            String timestamp = Long.valueOf(System.currentTimeMillis()).toString();
            List<String> result = new ArrayList<>();


            try {

                OkHttpClient client = new OkHttpClient();
                // A missing createPicture2 element sends the literal "Null" as createDate; an
                // empty one sends "".
                if (jobPic2.getCreatePicture2() == null) {

                    // The generated name uses the prefix "P2", so for timestamp 123 it is
                    // "P2123.jpg".
                    formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("appKey", app_key)
                            .addFormDataPart("shopId", shopId)
                            .addFormDataPart("jobNo", jobPic2.getJob_no())
                            .addFormDataPart("picture2", "P2" + timestamp + ".jpg")
                            .addFormDataPart("createDate", "Null")
                            .addFormDataPart("image0", "upload", RequestBody.create(MultipartBody.FORM, new File(jobPic2.getPicture2())))
                            .build();
                } else {
                    formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("appKey", app_key)
                            .addFormDataPart("shopId", shopId)
                            .addFormDataPart("jobNo", jobPic2.getJob_no())
                            .addFormDataPart("picture2", "P2" + timestamp + ".jpg")
                            .addFormDataPart("createDate", jobPic2.getCreatePicture2())
                            .addFormDataPart("image0", "upload", RequestBody.create(MultipartBody.FORM, new File(jobPic2.getPicture2())))
                            .build();
                }
                Request request = new Request.Builder()
                        .url(urlAPI)
                        .post(formBody)
                        .build();

                Response response = client.newCall(request).execute();

                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                String jsonData = response.body().string();
                JSONObject Jobject = new JSONObject(jsonData);
                // Same reply layout as every stage: a "message" array whose status decides the
                // next step.
                JSONArray Jarray = Jobject.getJSONArray("message");

                for (int i = 0; i < Jarray.length(); i++) {
                    JSONObject object = Jarray.getJSONObject(i);
                    String status = object.getString("status");
                    String message = object.getString("message");
                    String shopId = object.getString("shopId");
                    String jobNo = object.getString("jobNo");
                    result.add(0, status);
                    result.add(1, message);
                    result.add(2, shopId);
                    result.add(3, jobNo);

                }

                return result;
            } catch (Exception ex) {

                return null;
            }

        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            if (result != null && !result.isEmpty()) {
                // The status must be exactly "true", compared with case.
                if (result.get(0).equals("true")) {
                    // Continues with picture3 for the same position.
                    new uploadJobPic3(datasetXmlUpload.get(uploadSucSize)).execute();

                } else {
                    // The job number and the failure text are shown together.
                    txt_send_data.setText(jobPic2.getJob_no()+ " " + getResources().getString(R.string.sync_failed));
                    btn_upload_retry.setVisibility(View.VISIBLE);

                    btn_upload_next.setVisibility(View.VISIBLE);


                    // Retry resends only picture2; picture1 is not sent again.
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
                            uploadSucSize++;
                            if (uploadSucSize < datasetSize) {
                                progressBar.setProgress((int) (((double) uploadSucSize / (double) datasetSize) * 100));
                                // Skipping starts the next job at picture1. Every stage's Next
                                // restarts the chain from the beginning for the following job.
                                new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                            } else {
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
            } else {
                // A null or empty result means failure, handled as in the branch above.
                txt_send_data.setText(jobPic2.getJob_no()+ " " + getResources().getString(R.string.sync_failed));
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
                        uploadSucSize++;
                        if (uploadSucSize < datasetSize) {
                            progressBar.setProgress((int) (((double) uploadSucSize / (double) datasetSize) * 100));
                            new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                        } else {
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
     * Stage three: sends picture3 to uploadPic3 with its capture date, then continues to picture4.
     * Failure handling matches the other stages: Retry repeats picture3, Next moves on to the next
     * job.
     */
    public class uploadJobPic3 extends AsyncTask<String, String, List<String>> {

        private final xmlJobLs jobPic3;
        private MultipartBody formBody;

        public uploadJobPic3(xmlJobLs jobPic3) {
            this.jobPic3 = jobPic3;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Header text names the third picture.
            txt_upload_header.setText(getResources().getString(R.string.upload_pic_of_mechanic_and_customer_car));
            txt_send_data.setText("");
            btn_upload_retry.setVisibility(View.GONE);
            btn_upload_next.setVisibility(View.GONE);

        }

        @Override
        protected List<String> doInBackground(String... params) {

            // Endpoint uploadPic3; the field holding the generated name is picture3, with prefix
            // "P3".
            String urlAPI = server_name + project_name + "index.php/" + api_name + "uploadPic3";
            String timestamp = Long.valueOf(System.currentTimeMillis()).toString();
            List<String> result = new ArrayList<>();


            try {

                OkHttpClient client = new OkHttpClient();
                // createDate is "Null" only when the createPicture3 element is missing.
                if (jobPic3.getCreatePicture3() == null) {

                    // The file part is always image0, with file name "upload", at every picture
                    // stage.
                    formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("appKey", app_key)
                            .addFormDataPart("shopId", shopId)
                            .addFormDataPart("jobNo", jobPic3.getJob_no())
                            .addFormDataPart("picture3", "P3" + timestamp + ".jpg")
                            .addFormDataPart("createDate", "Null")
                            .addFormDataPart("image0", "upload", RequestBody.create(MultipartBody.FORM, new File(jobPic3.getPicture3())))
                            .build();
                } else {
                    formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("appKey", app_key)
                            .addFormDataPart("shopId", shopId)
                            .addFormDataPart("jobNo", jobPic3.getJob_no())
                            .addFormDataPart("picture3", "P3" + timestamp + ".jpg")
                            .addFormDataPart("createDate", jobPic3.getCreatePicture3())
                            .addFormDataPart("image0", "upload", RequestBody.create(MultipartBody.FORM, new File(jobPic3.getPicture3())))
                            .build();
                }
                Request request = new Request.Builder()
                        .url(urlAPI)
                        .post(formBody)
                        .build();

                Response response = client.newCall(request).execute();

                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                String jsonData = response.body().string();
                JSONObject Jobject = new JSONObject(jsonData);
                JSONArray Jarray = Jobject.getJSONArray("message");

                for (int i = 0; i < Jarray.length(); i++) {
                    JSONObject object = Jarray.getJSONObject(i);
                    String status = object.getString("status");
                    String message = object.getString("message");
                    String shopId = object.getString("shopId");
                    String jobNo = object.getString("jobNo");
                    result.add(0, status);
                    result.add(1, message);
                    result.add(2, shopId);
                    result.add(3, jobNo);

                }

                return result;
            } catch (Exception ex) {

                return null;
            }

        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            if (result != null && !result.isEmpty()) {
                // Exact, case-sensitive match on "true".
                if (result.get(0).equals("true")) {
                    // Continues with picture4 for the same position.
                    new uploadJobPic4(datasetXmlUpload.get(uploadSucSize)).execute();

                } else {
                    txt_send_data.setText(jobPic3.getJob_no() + " " + getResources().getString(R.string.sync_failed));
                    btn_upload_retry.setVisibility(View.VISIBLE);

                    btn_upload_next.setVisibility(View.VISIBLE);


                    btn_upload_retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (uploadSucSize < datasetSize) {
                                // Retry resends only picture3.
                                new uploadJobPic3(datasetXmlUpload.get(uploadSucSize)).execute();
                            }
                        }

                    });
                    btn_upload_next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uploadSucSize++;
                            if (uploadSucSize < datasetSize) {
                                progressBar.setProgress((int) (((double) uploadSucSize / (double) datasetSize) * 100));
                                // Skipping leaves the job's remaining stages unsent and begins the
                                // next job at picture1.
                                new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                            } else {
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
            } else {
                // Null or empty result: shown as a failure for this job.
                txt_send_data.setText(jobPic3.getJob_no() + " " + getResources().getString(R.string.sync_failed));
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
                        uploadSucSize++;
                        if (uploadSucSize < datasetSize) {
                            progressBar.setProgress((int) (((double) uploadSucSize / (double) datasetSize) * 100));
                            new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                        } else {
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
     * Stage four: sends picture4 to uploadPic4 with its capture date. On success it continues to
     * the repair signature. Retry repeats picture4 and Next skips the job.
     */
    public class uploadJobPic4 extends AsyncTask<String, String, List<String>> {

        private final xmlJobLs jobPic4;
        private MultipartBody formBody;

        public uploadJobPic4(xmlJobLs jobPic4) {
            this.jobPic4 = jobPic4;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Header text names the fourth picture.
            txt_upload_header.setText(getResources().getString(R.string.upload_pic_of_customer_and_customer_car));
            txt_send_data.setText("");
            btn_upload_retry.setVisibility(View.GONE);
            btn_upload_next.setVisibility(View.GONE);

        }

        @Override
        protected List<String> doInBackground(String... params) {

            // Endpoint uploadPic4; the generated name is sent as field picture4 with prefix "P4".
            String urlAPI = server_name + project_name + "index.php/" + api_name + "uploadPic4";
            String timestamp = Long.valueOf(System.currentTimeMillis()).toString();
            List<String> result = new ArrayList<>();


            try {

                OkHttpClient client = new OkHttpClient();
                // "Null" stands in for a missing createPicture4 element.
                if (jobPic4.getCreatePicture4() == null) {

                    formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("appKey", app_key)
                            .addFormDataPart("shopId", shopId)
                            .addFormDataPart("jobNo", jobPic4.getJob_no())
                            .addFormDataPart("picture4", "P4" + timestamp + ".jpg")
                            .addFormDataPart("createDate", "Null")
                            .addFormDataPart("image0", "upload", RequestBody.create(MultipartBody.FORM, new File(jobPic4.getPicture4())))
                            .build();
                } else {
                    // The stored capture text is sent as createDate.
                    formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("appKey", app_key)
                            .addFormDataPart("shopId", shopId)
                            .addFormDataPart("jobNo", jobPic4.getJob_no())
                            .addFormDataPart("picture4", "P4" + timestamp + ".jpg")
                            .addFormDataPart("createDate", jobPic4.getCreatePicture4())
                            .addFormDataPart("image0", "upload", RequestBody.create(MultipartBody.FORM, new File(jobPic4.getPicture4())))
                            .build();
                }
                Request request = new Request.Builder()
                        .url(urlAPI)
                        .post(formBody)
                        .build();

                Response response = client.newCall(request).execute();

                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                String jsonData = response.body().string();
                JSONObject Jobject = new JSONObject(jsonData);
                JSONArray Jarray = Jobject.getJSONArray("message");

                for (int i = 0; i < Jarray.length(); i++) {
                    JSONObject object = Jarray.getJSONObject(i);
                    String status = object.getString("status");
                    String message = object.getString("message");
                    String shopId = object.getString("shopId");
                    String jobNo = object.getString("jobNo");
                    result.add(0, status);
                    result.add(1, message);
                    result.add(2, shopId);
                    result.add(3, jobNo);

                }

                return result;
            } catch (Exception ex) {

                return null;
            }

        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            if (result != null && !result.isEmpty()) {
                // The status must be exactly "true", compared with case.
                if (result.get(0).equals("true")) {
                    // Pictures are done; the repair signature is next.
                    new uploadJobPicSignatureRepair(datasetXmlUpload.get(uploadSucSize)).execute();

                } else {
                    txt_send_data.setText(jobPic4.getJob_no() + " " + getResources().getString(R.string.sync_failed));
                    btn_upload_retry.setVisibility(View.VISIBLE);

                    btn_upload_next.setVisibility(View.VISIBLE);


                    btn_upload_retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (uploadSucSize < datasetSize) {
                                // Retry resends only picture4.
                                new uploadJobPic4(datasetXmlUpload.get(uploadSucSize)).execute();
                            }
                        }

                    });
                    btn_upload_next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uploadSucSize++;
                            if (uploadSucSize < datasetSize) {
                                progressBar.setProgress((int) (((double) uploadSucSize / (double) datasetSize) * 100));
                                // Next starts the following job from picture1.
                                new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                            } else {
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
            } else {
                // Null or empty result: failure UI, with Retry and Next.
                txt_send_data.setText(jobPic4.getJob_no() + " " + getResources().getString(R.string.sync_failed));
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
                        uploadSucSize++;
                        if (uploadSucSize < datasetSize) {
                            progressBar.setProgress((int) (((double) uploadSucSize / (double) datasetSize) * 100));
                            new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                        } else {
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
     * Stage five: sends the repair signature image to uploadSignatureRepair. There is no date
     * field. On success it continues to the customer signature.
     */
    public class uploadJobPicSignatureRepair extends AsyncTask<String, String, List<String>> {

        /**
         * The job whose repair signature is sent.
         */
        private final xmlJobLs data;

        public uploadJobPicSignatureRepair(xmlJobLs data) {
            this.data = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Header text names the repair signature.
            txt_upload_header.setText(getResources().getString(R.string.upload_pic_of_signature_mechanic));
            txt_send_data.setText("");
            btn_upload_retry.setVisibility(View.GONE);
            btn_upload_next.setVisibility(View.GONE);

        }

        @Override
        protected List<String> doInBackground(String... params) {

            // Endpoint uploadSignatureRepair.
            String urlAPI = server_name + project_name + "index.php/" + api_name + "uploadSignatureRepair";
            String timestamp = Long.valueOf(System.currentTimeMillis()).toString();
            List<String> result = new ArrayList<>();


            try {

                OkHttpClient client = new OkHttpClient();
                // Unlike the picture stages, no createDate is sent. The generated name
                // "signatureRepair" + timestamp + ".jpg" goes in the field signatureRepair.
                MultipartBody formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("appKey", app_key)
                            .addFormDataPart("shopId", shopId)
                            .addFormDataPart("jobNo", data.getJob_no())
                            .addFormDataPart("signatureRepair", "signatureRepair" + timestamp + ".jpg")
                            .addFormDataPart("image0", "upload", RequestBody.create(MultipartBody.FORM, new File(data.getSignature_repair())))
                            .build();
                Request request = new Request.Builder()
                        .url(urlAPI)
                        .post(formBody)
                        .build();

                Response response = client.newCall(request).execute();

                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                String jsonData = response.body().string();
                JSONObject Jobject = new JSONObject(jsonData);
                JSONArray Jarray = Jobject.getJSONArray("message");

                for (int i = 0; i < Jarray.length(); i++) {
                    JSONObject object = Jarray.getJSONObject(i);
                    String status = object.getString("status");
                    String message = object.getString("message");
                    String shopId = object.getString("shopId");
                    String jobNo = object.getString("jobNo");
                    result.add(0, status);
                    result.add(1, message);
                    result.add(2, shopId);
                    result.add(3, jobNo);

                }

                return result;
            } catch (Exception ex) {

                return null;
            }

        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            if (result != null && !result.isEmpty()) {
                if (result.get(0).equals("true")) {
                    // Continues with the customer signature for the same position.
                    new uploadJobPicSignatureCustomer(datasetXmlUpload.get(uploadSucSize)).execute();

                } else {
                    // Failure text for this job.
                    txt_send_data.setText(data.getJob_no() + " " + getResources().getString(R.string.sync_failed));
                    btn_upload_retry.setVisibility(View.VISIBLE);

                    btn_upload_next.setVisibility(View.VISIBLE);


                    btn_upload_retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (uploadSucSize < datasetSize) {
                                // Retry resends only the repair signature.
                                new uploadJobPicSignatureRepair(datasetXmlUpload.get(uploadSucSize)).execute();
                            }
                        }

                    });
                    btn_upload_next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uploadSucSize++;
                            if (uploadSucSize < datasetSize) {
                                progressBar.setProgress((int) (((double) uploadSucSize / (double) datasetSize) * 100));
                                // Next skips the rest of this job and starts the next one at
                                // picture1.
                                new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                            } else {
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
            } else {
                // Null or empty result: failure UI.
                txt_send_data.setText(data.getJob_no() + " " + getResources().getString(R.string.sync_failed));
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
                        uploadSucSize++;
                        if (uploadSucSize < datasetSize) {
                            progressBar.setProgress((int) (((double) uploadSucSize / (double) datasetSize) * 100));
                            new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                        } else {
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
     * Stage six: sends the customer signature image to uploadSignatureCustomer. On success it
     * continues to the job data upload, the last stage.
     */
    public class uploadJobPicSignatureCustomer extends AsyncTask<String, String, List<String>> {

        private final xmlJobLs data;

        /**
         * The parameter is stored as data, the name the rest of the class uses.
         */
        public uploadJobPicSignatureCustomer(xmlJobLs jobPicSignature) {
            this.data = jobPicSignature;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Header text names the customer signature.
            txt_upload_header.setText(getResources().getString(R.string.upload_pic_of_signature_customer));
            txt_send_data.setText("");
            btn_upload_retry.setVisibility(View.GONE);
            btn_upload_next.setVisibility(View.GONE);

        }

        @Override
        protected List<String> doInBackground(String... params) {

            // Endpoint uploadSignatureCustomer.
            String urlAPI = server_name + project_name + "index.php/" + api_name + "uploadSignatureCustomer";
            String timestamp = Long.valueOf(System.currentTimeMillis()).toString();
            List<String> result = new ArrayList<>();


            try {

                OkHttpClient client = new OkHttpClient();
                // The generated name "signatureCustomer" + timestamp + ".jpg" goes in the field
                // signatureCustomer, with the image as part image0.
                MultipartBody formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("appKey", app_key)
                            .addFormDataPart("shopId", shopId)
                            .addFormDataPart("jobNo", data.getJob_no())
                            .addFormDataPart("signatureCustomer", "signatureCustomer" + timestamp + ".jpg")
                            .addFormDataPart("image0", "upload", RequestBody.create(MultipartBody.FORM, new File(data.getSignature_customer())))
                            .build();
                Request request = new Request.Builder()
                        .url(urlAPI)
                        .post(formBody)
                        .build();

                Response response = client.newCall(request).execute();

                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                String jsonData = response.body().string();
                JSONObject Jobject = new JSONObject(jsonData);
                JSONArray Jarray = Jobject.getJSONArray("message");

                for (int i = 0; i < Jarray.length(); i++) {
                    JSONObject object = Jarray.getJSONObject(i);
                    String status = object.getString("status");
                    String message = object.getString("message");
                    String shopId = object.getString("shopId");
                    String jobNo = object.getString("jobNo");
                    result.add(0, status);
                    result.add(1, message);
                    result.add(2, shopId);
                    result.add(3, jobNo);

                }

                return result;
            } catch (Exception ex) {

                return null;
            }

        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            if (result != null && !result.isEmpty()) {
                if (result.get(0).equals("true")) {
                    // All images are sent; the job's data fields go last.
                    new uploadJobData(datasetXmlUpload.get(uploadSucSize)).execute();

                } else {
                    txt_send_data.setText(data.getJob_no() + " " + getResources().getString(R.string.sync_failed));
                    btn_upload_retry.setVisibility(View.VISIBLE);

                    btn_upload_next.setVisibility(View.VISIBLE);


                    btn_upload_retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (uploadSucSize < datasetSize) {
                                // Retry resends only the customer signature.
                                new uploadJobPicSignatureCustomer(datasetXmlUpload.get(uploadSucSize)).execute();
                            }
                        }

                    });
                    btn_upload_next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uploadSucSize++;
                            if (uploadSucSize < datasetSize) {
                                progressBar.setProgress((int) (((double) uploadSucSize / (double) datasetSize) * 100));
                                // Next skips the data upload for this job, so the job stays
                                // unmarked in the file.
                                new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                            } else {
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
            } else {
                // Null or empty result: failure UI.
                txt_send_data.setText(data.getJob_no() + " " + getResources().getString(R.string.sync_failed));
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
                        uploadSucSize++;
                        if (uploadSucSize < datasetSize) {
                            progressBar.setProgress((int) (((double) uploadSucSize / (double) datasetSize) * 100));
                            new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                        } else {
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
     * Last stage: sends the job's fields to uploadUpdateJob. On success it marks the job uploaded
     * in the file when it has a status_upload element, then moves to the next job or finishes the
     * round.
     */
    public class uploadJobData extends AsyncTask<String, String, List<String>> {

        private final xmlJobLs data;
        /**
         * Assigned by one of the two branches in doInBackground.
         */
        private MultipartBody formBody;

        public uploadJobData(xmlJobLs data) {
            this.data = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Header text names the job data upload.
            txt_upload_header.setText(getResources().getString(R.string.upload_data_job));
            txt_send_data.setText("");
            btn_upload_retry.setVisibility(View.GONE);
            btn_upload_next.setVisibility(View.GONE);

        }

        @Override
        protected List<String> doInBackground(String... params) {

            // Endpoint uploadUpdateJob. Unlike the image stages, this form also carries the user
            // name.
            String urlAPI = server_name + project_name + "index.php/" + api_name + "uploadUpdateJob";
            List<String> result = new ArrayList<>();


            try {
                OkHttpClient client = new OkHttpClient();
                // The two branches differ only in contactAddDatetime: "Null" when the
                // create_address element is missing, otherwise its text. Freshly written jobs have
                // an empty create_address, so they send "".
                if (data.getCreate_address() == null) {
                    // Sends status, flag, hours, contact details and coordinates, amount,
                    // currency, reasons, dates and score1 to score4, each read from the stored
                    // job.
                    formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("appKey", app_key)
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
                            .addFormDataPart("contactAddDatetime", "Null")
                            .build();
                } else {
                    // Same fields, with the stored create_address as contactAddDatetime.
                    formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("appKey", app_key)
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
                        .url(urlAPI)
                        .post(formBody)
                        .build();

                // A blocking call on the background thread, like the other stages.
                Response response = client.newCall(request).execute();

                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                String jsonData = response.body().string();
                JSONObject Jobject = new JSONObject(jsonData);
                // The reply format is the same "message" array; only position 0, the status, is
                // used.
                JSONArray Jarray = Jobject.getJSONArray("message");

                for (int i = 0; i < Jarray.length(); i++) {
                    JSONObject object = Jarray.getJSONObject(i);
                    String status = object.getString("status");
                    String message = object.getString("message");
                    String shopId = object.getString("shopId");
                    String jobNo = object.getString("jobNo");
                    result.add(0, status);
                    result.add(1, message);
                    result.add(2, shopId);
                    result.add(3, jobNo);

                }

                return result;
            } catch (Exception ex) {

                return null;
            }

        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            // An empty or null result goes to the failure branch.
            if (result != null && !result.isEmpty()) {
                // The status must be exactly "true" before the job counts as uploaded.
                if (result.get(0).equals("true")) {
                    // Jobs without a status_upload element are not marked, so FeedJobXmlForUpload
                    // selects them again next time.
                    if(data.getStatus_upload() != null) {
                        // Sets status_upload to "1" on the element at this job's position id.
                        editJobUploadSucById(data.getId());
                    }
                    // The job is complete; move the position forward.
                    uploadSucSize++;
                    if (uploadSucSize < datasetSize) {
                        // For example, finishing the second of four jobs sets the bar to 50 and
                        // starts the third job at picture1.
                        progressBar.setProgress((int) (((double) uploadSucSize / (double) datasetSize) * 100));
                        new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                    } else {
                        // Round finished. This path shows sync_complete, while a round ending by
                        // skipping shows upload_job_complete.
                        progressBar.setProgress(100);
                        // The completion text is shown once the last job's data is accepted.
                        txt_send_data.setText(getResources().getString(R.string.sync_complete));
                        btn_upload_retry.setVisibility(View.GONE);
                        btn_upload_next.setVisibility(View.GONE);
                        // Confirm is shown and given a listener that only closes the dialog.
                        btn_upload_confirm.setVisibility(View.VISIBLE);
                        btn_upload_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog_upload.dismiss();
                            }
                        });
                    }
                } else {
                    // Failure text for this job.
                    txt_send_data.setText(data.getJob_no() + " " + getResources().getString(R.string.sync_failed));
                    btn_upload_retry.setVisibility(View.VISIBLE);

                    btn_upload_next.setVisibility(View.VISIBLE);


                    btn_upload_retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (uploadSucSize < datasetSize) {
                                // Retry resends only the data. The images accepted earlier are not
                                // sent again.
                                new uploadJobData(datasetXmlUpload.get(uploadSucSize)).execute();
                            }
                        }

                    });
                    btn_upload_next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uploadSucSize++;
                            if (uploadSucSize < datasetSize) {
                                progressBar.setProgress((int) (((double) uploadSucSize / (double) datasetSize) * 100));
                                // Next moves on without marking this job, so it is offered again
                                // later.
                                new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                            } else {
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
            } else {
                // Null or empty result: failure UI.
                txt_send_data.setText(data.getJob_no() + " " + getResources().getString(R.string.sync_failed));
                btn_upload_retry.setVisibility(View.VISIBLE);
                btn_upload_next.setVisibility(View.VISIBLE);


                btn_upload_retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (uploadSucSize < datasetSize) {
                            // Retries the data stage for the current position.
                            new uploadJobData(datasetXmlUpload.get(uploadSucSize)).execute();
                        }
                    }

                });
                btn_upload_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadSucSize++;
                        if (uploadSucSize < datasetSize) {
                            progressBar.setProgress((int) (((double) uploadSucSize / (double) datasetSize) * 100));
                            new uploadJobPic1(datasetXmlUpload.get(uploadSucSize)).execute();
                        } else {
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
     * Marks one job element as uploaded by setting status_upload to "1" and rewrites the file. id
     * must be a position among the root's children as FeedJobXmlForUpload numbered them, so it
     * relies on the child order being unchanged since that read.
     */
    private void editJobUploadSucById(String id) {
        SAXBuilder saxBuilder = new SAXBuilder();
        saxBuilder.setEntityResolver(new NoExternalEntities());
        File file = new File(path_file);
        Document document;
        try {
            // The file is parsed again; the document read during selection is not kept.
            document = saxBuilder.build(file);
            final Element rootData = document.getRootElement();
            // The same element list the selection indexed, as long as nothing was added or removed
            // since.
            List<Element> allElments = rootData.getChildren();
            // The id is a decimal position, for example "3" for the fourth job element.
            int getId = Integer.parseInt(id);
            // get throws an unchecked IndexOutOfBoundsException if the file now has fewer children
            // than the id implies.
            Element child = allElments.get(getId);
            // The element must have a status_upload child. uploadJobData calls this only for jobs
            // where one was read.
            Element status_upload = child.getChild("status_upload").setText("1");
            XMLOutputter xmlOutput = new XMLOutputter();
            xmlOutput.setFormat(Format.getPrettyFormat());
            // The whole document is written back, and the writer is closed automatically.
            try (FileWriter writer = new FileWriter(path_file)) {
                xmlOutput.output(document, writer);
            }

        } catch (IOException io) {
            // Read and write errors are printed; the job then stays unmarked.
            io.printStackTrace();
        } catch (JDOMException jdomex) {
            jdomex.printStackTrace();
        }
    }
}

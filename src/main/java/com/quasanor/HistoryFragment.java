/*
 * Shows the signed-in repairer's job history in a RecyclerView. It reads a job XML file from the
 * device's Downloads directory and keeps only the jobs whose repair id matches the one saved at
 * login. onCreateView loads the stored user values and the file path, wires up the search box,
 * then calls FeedJobLs once, so the list shows the file as it was when the view was created. The
 * search box and the list share the mAdapter field: it is set only when at least one job matches,
 * and typing filters through it.
 */
package com.quasanor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.quasanor.adapter.Adapter_historyLs;
import com.quasanor.classLibrary.NoExternalEntities;
import com.quasanor.dummy.xmlJobLs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

public class HistoryFragment extends Fragment {
    private View rootView;
    /**
     * Assigned only by FeedJobLs when at least one job matches. It stays unassigned when the file
     * is missing or unreadable, or when no job matches, which is why the search listener checks it
     * for null before filtering.
     */
    private Adapter_historyLs mAdapter;
    private EditText edt_search;
    /**
     * Absolute path of the job XML file: the external storage root, then the Downloads folder,
     * then the file name. FeedJobLs reads it, so it must be set before that call.
     */
    private String path_file;
    /**
     * Read from the userInfo preferences written at login. A missing key comes back as the default
     * given to getString. Of the three, only repairId decides which jobs are shown.
     */
    private String username,shopId,repairId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_history, container, false);

        // The userInfo preferences are filled by the login flow, so repairId here is whatever the
        // last successful login stored.
        SharedPreferences preferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        username = preferences.getString("username", "");
        shopId = preferences.getString("shopId", "");
        repairId = preferences.getString("repairId", "");
        path_file = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/jobQuasanor.xml";

        ConstraintLayout mLayout = (ConstraintLayout) rootView.findViewById(R.id.constraint_customer);
        edt_search = (EditText) rootView.findViewById(R.id.edt_search);
        // Keeps the keyboard closed when the screen opens, even though the search box can take
        // focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // no adapter is set when the history list is empty
                if (mAdapter != null) {
                    // Each change passes the whole current text, not just the typed characters, so
                    // the adapter filters against the full query every time.
                    mAdapter.filter(String.valueOf(charSequence));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
       
        // Must run after path_file and repairId are assigned above, because it reads both. It also
        // needs rootView to find the RecyclerView, so it cannot run before inflation.
        FeedJobLs();
        
        return rootView;
    }

    /**
     * Parses the whole file with JDOM and treats each child of the root element as one job. It
     * builds an xmlJobLs for each and keeps those whose repair id equals repairId, ignoring case.
     * A missing file or malformed XML ends in one of the catch blocks, which only print the
     * message, so no adapter is assigned in that call.
     */
    private void FeedJobLs() {
        SAXBuilder saxBuilder = new SAXBuilder();
        // Entity references in the file are resolved through NoExternalEntities instead of the
        // parser's default resolver.
        saxBuilder.setEntityResolver(new NoExternalEntities());
        File xmlFile = new File(path_file);
        try {
            Document document = saxBuilder.build(xmlFile);

            Element rootNode = document.getRootElement();
            // Every direct child of the root is read as a job record, whatever its tag name.
            List<Element> child = rootNode.getChildren();

            xmlJobLs xmlJob;
            List<xmlJobLs> itemJob = new ArrayList<xmlJobLs>();
            for (int i = 0; i < child.size(); i++) {
                Element node = child.get(i);

                // row_id is the index among all children, counted before filtering. If only the
                // second of three jobs matches, the single list item carries row_id "1".
                String row_id = String.valueOf(i);
                // getChildText returns null when the job has no such child element, and an empty
                // string when the element exists but has no text. So any field read below may be
                // null.
                String job_no = node.getChildText("job_no");
                String engine_no = node.getChildText("engine_no");
                String type_id = node.getChildText("type_id");
                String model_id = node.getChildText("model_id");
                String car_id = node.getChildText("car_id");
                String owner_firstname = node.getChildText("owner_firstname");
                String owner_lastname = node.getChildText("owner_lastname");
                String owner_telno = node.getChildText("owner_telno");
                String owner_gender = node.getChildText("owner_gender");
                String owner_address = node.getChildText("owner_address");
                String country = node.getChildText("country");
                String receive_date = node.getChildText("receive_date");
                String apointment_date = node.getChildText("apointment_date");
                String apointment_time = node.getChildText("apointment_time");
                String service_id = node.getChildText("service_id");
                String note = node.getChildText("note");
                String repair_id = node.getChildText("repair_id");
                String delete_flag = node.getChildText("delete_flag");
                String job_status = node.getChildText("job_status");
                String skc_approve = node.getChildText("skc_approve");
                String skc_reason = node.getChildText("skc_reason");
                String ad_approve = node.getChildText("ad_approve");
                String ad_reason = node.getChildText("ad_reason");
                String job2server = node.getChildText("job2server");
                String contact_name = node.getChildText("contact_name");
                String contact_tel = node.getChildText("contact_tel");
                String create_by = node.getChildText("create_by");
                String create_date = node.getChildText("create_date");
                String update_by = node.getChildText("update_by");
                String update_date = node.getChildText("update_date");
                String sidx = node.getChildText("sidx");
                String job_flag = node.getChildText("job_flag");
                String download_status = node.getChildText("download_status");
                String amount_hr = node.getChildText("amount_hr");
                String last_download = node.getChildText("last_download");
                String service_name = node.getChildText("service_name");
                String model_name = node.getChildText("model_name");
                String type_name = node.getChildText("type_name");
                String approve_desc = node.getChildText("approve_desc");
                String repair_name = node.getChildText("repair_name");
                String shop_name = node.getChildText("shop_name");
                String picture1 = node.getChildText("picture1");
                String createPicture1 = node.getChildText("createPicture1");
                String picture2 = node.getChildText("picture2");
                String createPicture2 = node.getChildText("createPicture2");
                String picture3 = node.getChildText("picture3");
                String createPicture3 = node.getChildText("createPicture3");
                String picture4 = node.getChildText("picture4");
                String createPicture4 = node.getChildText("createPicture4");
                String signature_repair = node.getChildText("signature_repair");
                String date_fixing = node.getChildText("date_fixing");
                String repair_amount = node.getChildText("repair_amount");
                String signature_customer = node.getChildText("signature_customer");
                String customer_signdate = node.getChildText("customer_signdate");
                String score1 = node.getChildText("score1");
                String score2 = node.getChildText("score2");
                String score3 = node.getChildText("score3");
                String score4 = node.getChildText("score4");
                String score5 = node.getChildText("score5");
                String repair_reason = node.getChildText("repair_reason");
                String repair_times = node.getChildText("repair_times");
                String currency = node.getChildText("currency");
                String job_reason = node.getChildText("job_reason");
                String contact_address_latitude = node.getChildText("contact_address_latitude");
                String contact_address_longitude = node.getChildText("contact_address_longitude");
                String create_address = node.getChildText("create_address");
                String contact_reason = node.getChildText("contact_reason");
                String purchase_date = node.getChildText("purchase_date");
                String times_service = node.getChildText("times_service");
                String distance = node.getChildText("distance");
                String osc_approve = node.getChildText("osc_approve");
                String osc_reason = node.getChildText("osc_reason");
                String contact_address = node.getChildText("contact_address");
                String status_upload = node.getChildText("status_upload");

                // The constructor takes positional strings, so the arguments must follow its
                // parameter order rather than the order read above. For example, the latitude,
                // longitude and create_address values go right after last_download and before
                // service_name, and contact_reason comes after job_reason.
                xmlJob = new xmlJobLs(
                        row_id,
                        job_no,
                        engine_no,
                        type_id,
                        model_id,
                        car_id,
                        owner_firstname,
                        owner_lastname,
                        owner_telno,
                        owner_gender,
                        owner_address,
                        country,
                        receive_date,
                        apointment_date,
                        apointment_time,
                        service_id,
                        note,
                        repair_id,
                        delete_flag,
                        job_status,
                        skc_approve,
                        skc_reason,
                        ad_approve,
                        ad_reason,
                        job2server,
                        contact_name,
                        contact_tel,
                        create_by,
                        create_date,
                        update_by,
                        update_date,
                        sidx,
                        job_flag,
                        download_status,
                        amount_hr,
                        last_download,
                        contact_address_latitude,
                        contact_address_longitude,
                        create_address,
                        service_name,
                        model_name,
                        type_name,
                        approve_desc,
                        repair_name,
                        shop_name,
                        picture1,
                        createPicture1,
                        picture2,
                        createPicture2,
                        picture3,
                        createPicture3,
                        picture4,
                        createPicture4,
                        signature_repair,
                        date_fixing,
                        repair_amount,
                        signature_customer,
                        customer_signdate,
                        score1,
                        score2,
                        score3,
                        score4,
                        score5,
                        repair_reason,
                        repair_times,
                        currency,
                        job_reason,
                        contact_reason,
                        purchase_date,
                        times_service,
                        distance,
                        osc_approve,
                        osc_reason,
                        contact_address,
                        status_upload
                );

                // String.equalsIgnoreCase returns false for a null argument, so if the getter
                // yields null the job is simply not listed.
                if (repairId.equalsIgnoreCase(xmlJob.getRepair_id())) {
                    itemJob.add(xmlJob);
                }
            }

            RecyclerView rv_customer = (RecyclerView) rootView.findViewById(R.id.list_history_job);
            // An adapter is created only for a non-empty result. With no matches the list gets no
            // adapter at all.
            if (!itemJob.isEmpty()) {
                mAdapter = new Adapter_historyLs(getActivity(), itemJob);
                rv_customer.setAdapter(mAdapter);
                // Disables nested scrolling on the list, so it does not dispatch nested scroll
                // events to a scrolling parent.
                rv_customer.setNestedScrollingEnabled(false);

            } else {
                rv_customer.setAdapter(null);
            }
        } catch (IOException io) {
            // Errors go only to standard output, so the user sees an empty list with no message.
            System.out.println(io.getMessage());
        } catch (JDOMException jdomex) {
            System.out.println(jdomex.getMessage());
        }
    }
}

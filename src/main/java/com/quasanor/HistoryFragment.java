package com.quasanor;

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
    private Adapter_historyLs mAdapter;
    private EditText edt_search;
    private String path_file;
    private String username,shopId,repairId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_history, container, false);

        SharedPreferences preferences = getActivity().getSharedPreferences("userInfo", 0);
        username = preferences.getString("username", "");
        shopId = preferences.getString("shopId", "");
        repairId = preferences.getString("repairId", "");
        path_file = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/jobQuasanor.xml";

        ConstraintLayout mLayout = (ConstraintLayout) rootView.findViewById(R.id.constraint_customer);
        edt_search = (EditText) rootView.findViewById(R.id.edt_search);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // no adapter is set when the history list is empty
                if (mAdapter != null) {
                    mAdapter.filter(String.valueOf(charSequence));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
       
        FeedJobLs();
        
        return rootView;
    }

    private void FeedJobLs() {
        String getpath = path_file;
        SAXBuilder saxBuilder = new SAXBuilder();
        saxBuilder.setEntityResolver(new NoExternalEntities());
        File strXmlFile = new File(getpath);
        try {
            Document document = saxBuilder.build(strXmlFile);

            Element rootNode = document.getRootElement();
            List<Element> child = rootNode.getChildren();

            xmlJobLs xmlJob;
            List<xmlJobLs> itemJob = new ArrayList<xmlJobLs>();
            for (int i = 0; i < child.size(); i++) {
                Element Node = child.get(i);

                String row_id = String.valueOf(i);
                String job_no = Node.getChildText("job_no");
                String engine_no = Node.getChildText("engine_no");
                String type_id = Node.getChildText("type_id");
                String model_id = Node.getChildText("model_id");
                String car_id = Node.getChildText("car_id");
                String owner_firstname = Node.getChildText("owner_firstname");
                String owner_lastname = Node.getChildText("owner_lastname");
                String owner_telno = Node.getChildText("owner_telno");
                String owner_gender = Node.getChildText("owner_gender");
                String owner_address = Node.getChildText("owner_address");
                String country = Node.getChildText("country");
                String receive_date = Node.getChildText("receive_date");
                String apointment_date = Node.getChildText("apointment_date");
                String apointment_time = Node.getChildText("apointment_time");
                String service_id = Node.getChildText("service_id");
                String note = Node.getChildText("note");
                String repair_id = Node.getChildText("repair_id");
                String delete_flag = Node.getChildText("delete_flag");
                String job_status = Node.getChildText("job_status");
                String skc_approve = Node.getChildText("skc_approve");
                String skc_reason = Node.getChildText("skc_reason");
                String ad_approve = Node.getChildText("ad_approve");
                String ad_reason = Node.getChildText("ad_reason");
                String job2server = Node.getChildText("job2server");
                String contact_name = Node.getChildText("contact_name");
                String contact_tel = Node.getChildText("contact_tel");
                String create_by = Node.getChildText("create_by");
                String create_date = Node.getChildText("create_date");
                String update_by = Node.getChildText("update_by");
                String update_date = Node.getChildText("update_date");
                String sidx = Node.getChildText("sidx");
                String job_flag = Node.getChildText("job_flag");
                String download_status = Node.getChildText("download_status");
                String amount_hr = Node.getChildText("amount_hr");
                String last_download = Node.getChildText("last_download");
                String service_name = Node.getChildText("service_name");
                String model_name = Node.getChildText("model_name");
                String type_name = Node.getChildText("type_name");
                String approve_desc = Node.getChildText("approve_desc");
                String repair_name = Node.getChildText("repair_name");
                String shop_name = Node.getChildText("shop_name");
                String picture1 = Node.getChildText("picture1");
                String createPicture1 = Node.getChildText("createPicture1");
                String picture2 = Node.getChildText("picture2");
                String createPicture2 = Node.getChildText("createPicture2");
                String picture3 = Node.getChildText("picture3");
                String createPicture3 = Node.getChildText("createPicture3");
                String picture4 = Node.getChildText("picture4");
                String createPicture4 = Node.getChildText("createPicture4");
                String signature_repair = Node.getChildText("signature_repair");
                String date_fixing = Node.getChildText("date_fixing");
                String repair_amount = Node.getChildText("repair_amount");
                String signature_customer = Node.getChildText("signature_customer");
                String customer_signdate = Node.getChildText("customer_signdate");
                String score1 = Node.getChildText("score1");
                String score2 = Node.getChildText("score2");
                String score3 = Node.getChildText("score3");
                String score4 = Node.getChildText("score4");
                String score5 = Node.getChildText("score5");
                String repair_reason = Node.getChildText("repair_reason");
                Node.getChildText("service_address");
                Node.getChildText("service_price");
                Node.getChildText("customer_reason");
                Node.getChildText("describe_picture");
                String repair_times = Node.getChildText("repair_times");
                String currency = Node.getChildText("currency");
                String job_reason = Node.getChildText("job_reason");
                String contact_address_latitude = Node.getChildText("contact_address_latitude");
                String contact_address_longitude = Node.getChildText("contact_address_longitude");
                String create_address = Node.getChildText("create_address");
                String contact_reason = Node.getChildText("contact_reason");
                String purchase_date = Node.getChildText("purchase_date");
                String times_service = Node.getChildText("times_service");
                String distance = Node.getChildText("distance");
                String osc_approve = Node.getChildText("osc_approve");
                String osc_reason = Node.getChildText("osc_reason");
                String contact_address = Node.getChildText("contact_address");
                String status_upload = Node.getChildText("status_upload");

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

                if (repairId.equalsIgnoreCase(xmlJob.getRepair_id())) {
                    itemJob.add(xmlJob);
                }
            }

            RecyclerView rv_customer = (RecyclerView) rootView.findViewById(R.id.list_history_job);
            if (!itemJob.isEmpty()) {
                mAdapter = new Adapter_historyLs(getActivity(), itemJob);
                rv_customer.setAdapter(mAdapter);
                rv_customer.setNestedScrollingEnabled(false);

            } else {
                rv_customer.setAdapter(null);
            }
        } catch (IOException io) {
            System.out.println(io.getMessage());
        } catch (JDOMException jdomex) {
            System.out.println(jdomex.getMessage());
        }
    }
}

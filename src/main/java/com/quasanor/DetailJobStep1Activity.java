/*
 * Shows and edits the first step of one job entry kept in an XML file in the device's Download
 * folder. onCreate sets the file path and finds the views, then calls FeedJobById. FeedJobById
 * parses the file, picks the entry by its position and fills the form; it also caches steps,
 * owner_name and owner_tel for later handlers. When history is "1" or the status is "4.1", the
 * screen is view-only and Next moves on without saving. Otherwise Next checks car miles, contact
 * name and contact tel, then calls editJobById. editJobById writes those values back, sets
 * job_status to "2" and opens DetailJobStep2Activity.
 */
package com.quasanor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.quasanor.classLibrary.NoExternalEntities;
import com.quasanor.dummy.xmlJobLs;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DetailJobStep1Activity extends AppCompatActivity {
    // create variable
    private EditText edt_job_id;
    /**
     * Of these views, only edt_car_miles, edt_contact_name and edt_contact_tel are read back and
     * saved by the Next handler; the others only display values that FeedJobById fills in.
     */
    private EditText edt_job_type;
    private EditText edt_job_count;
    private EditText edt_car_vehicle_type;
    private EditText edt_car_model;
    private EditText edt_car_number;
    private EditText edt_car_engine;
    private EditText edt_owner_name;
    private EditText edt_owner_tel;
    private EditText edt_owner_address;
    private EditText edt_contact_name;
    private EditText edt_contact_tel;
    private EditText edt_distance;
    private EditText edt_purchase_date;
    private EditText edt_car_miles;


    /**
     * Hidden in view-only mode, so owner details can't be copied into the disabled contact fields.
     */
    private CheckBox chk_box_same;
    /**
     * Holds the job_status text of the loaded entry. It stays null when FeedJobById can't parse
     * the file, and onCreate uses that as its signal to close the screen.
     */
    private String steps;
    /**
     * Passed in by the caller and forwarded unchanged to step two; the value "1" puts this screen
     * in view-only mode.
     */
    private String history;
    /**
     * Cached by FeedJobById so itemClicked can copy the owner into the contact fields without
     * reading the file again.
     */
    private String owner_name;
    private String owner_tel;

    /**
     * Captured when Next is clicked, so editJobById writes exactly the values that passed the
     * empty checks.
     */
    private String car_miles;
    private String contact_name;
    private String contact_tel;
    /**
     * Decimal position of the entry among the root element's children, e.g. "0" selects the first
     * job element; used both for reading and for writing.
     */
    private String jobId;
    /**
     * Both FeedJobById and editJobById open this path, so it must be set before either runs.
     */
    private String path_file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_job_step1);
        setupToolbar();
        // Resolves to the external storage root followed by "/Download/jobQuasanor.xml".
        path_file = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + "jobQuasanor.xml";
        ConstraintLayout constraint_detail = (ConstraintLayout) findViewById(R.id.constraint_detail);
        Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
        Button btn_next = (Button) findViewById(R.id.btn_next);

        edt_job_id = (EditText) findViewById(R.id.edt_job_id);
        edt_job_type = (EditText) findViewById(R.id.edt_job_type);
        edt_job_count = (EditText) findViewById(R.id.edt_job_count);
        edt_car_vehicle_type = (EditText) findViewById(R.id.edt_car_vehicle_type);
        edt_car_model = (EditText) findViewById(R.id.edt_car_model);
        edt_car_number = (EditText) findViewById(R.id.edt_car_number);
        edt_car_engine = (EditText) findViewById(R.id.edt_car_engine);
        edt_owner_name = (EditText) findViewById(R.id.edt_owner_name);
        edt_owner_tel = (EditText) findViewById(R.id.edt_owner_tel);
        edt_owner_address = (EditText) findViewById(R.id.edt_owner_address);
        edt_distance = (EditText) findViewById(R.id.edt_distance);
        edt_purchase_date = (EditText) findViewById(R.id.edt_purchase_date);
        edt_car_miles = (EditText) findViewById(R.id.edt_car_miles);
        edt_contact_name = (EditText) findViewById(R.id.edt_contact_name);
        edt_contact_tel = (EditText) findViewById(R.id.edt_contact_tel);

        chk_box_same = (CheckBox) findViewById(R.id.chk_box_same);
        // Keeps the soft keyboard closed when the screen opens, even though the form is full of
        // text fields.
        DetailJobStep1Activity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Without extras, jobId and history are both null.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            jobId = null;
            history = null;
        } else {
            jobId = extras.getString("job_id");
            history = extras.getString("history");
        }
        Log.d("YYYY", "jobId  = " + jobId);
        // Must run after the views are found, because it fills them, and before the steps check
        // below, because it is what sets steps.
        FeedJobById();
        if (steps == null) { // the job file is missing or unreadable
            Toast.makeText(this, "Job file can't be read", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // View-only mode disables the three editable fields, so the values loaded from the file
        // can't be changed here.
        if (history.equals("1") || steps.equalsIgnoreCase("4.1")) {
            edt_car_miles.setEnabled(false);
            edt_contact_name.setEnabled(false);
            edt_contact_tel.setEnabled(false);
            chk_box_same.setVisibility(View.GONE);
        }
        // function cancel button click
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // create intent to start activiry
                Intent i = new Intent(DetailJobStep1Activity.this, MainActivity.class);
                i.putExtra("Fragment", 1);
                startActivity(i);
                finish();
            }
        });
        // function next button click
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In view-only mode nothing is written, so a status such as "4.1" stays as it is
                // in the file.
                if (history.equals("1") || steps.equalsIgnoreCase("4.1")) {
                    Intent i = new Intent(DetailJobStep1Activity.this, DetailJobStep2Activity.class);
                    i.putExtra("job_id", jobId);
                    i.putExtra("history", history);
                    startActivity(i);
                    finish();
                } else {
                    // Each empty field gets its own toast, so with all three empty, three messages
                    // are shown one after another.
                    car_miles = edt_car_miles.getText().toString();
                    contact_name = edt_contact_name.getText().toString();
                    contact_tel = edt_contact_tel.getText().toString();
                    // check validate car miles
                    if (car_miles.equals("")) {
                        Toast.makeText(DetailJobStep1Activity.this, getResources().getString(R.string.input_car_hr), Toast.LENGTH_SHORT).show();
                    }
                    // check validate contact name
                    if (contact_name.equals("")) {
                        Toast.makeText(DetailJobStep1Activity.this, getResources().getString(R.string.fill_in_fname_lname_), Toast.LENGTH_SHORT).show();
                    }
                    // check validate contact tel
                    if (contact_tel.equals("")) {
                        Toast.makeText(DetailJobStep1Activity.this, getResources().getString(R.string.enter_phone_number), Toast.LENGTH_SHORT).show();
                    }
                    // check all value for next to next step
                    if (!car_miles.equals("") && !contact_name.equals("") && !contact_tel.equals("")) {
                        editJobById();
                    }
                }
            }
        });

        // function hide keyboard when tap is a element
        constraint_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard(DetailJobStep1Activity.this);
            }
        });
    }

    // function event checkbox click
    public void itemClicked(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();
        // Check which checkbox was clicked
        if (checked) {
            // Checking the box copies the owner's name and phone cached by FeedJobById, e.g. first
            // name "Ann" and last name "Lee" become "Ann Lee". Unchecking clears both contact
            // fields, including anything the user typed.
            edt_contact_name.setText(owner_name);
            edt_contact_tel.setText(owner_tel);

        } else {
            // if false checkbox
            edt_contact_name.setText("");
            edt_contact_tel.setText("");
        }
    }

    // read the job at index jobId from the xml file and show it
    private void FeedJobById() {

        // Both parses in this class resolve entities through NoExternalEntities.
        SAXBuilder jdomBuilder = new SAXBuilder();
        jdomBuilder.setEntityResolver(new NoExternalEntities());
        File xmlFile = new File(path_file);

        try {
            // Parses the whole file on each call; any I/O or XML error jumps to the catch blocks
            // below.
            Document document = jdomBuilder.build(xmlFile);

            Element rootNode = document.getRootElement();
            List<Element> list = rootNode.getChildren();
            List<xmlJobLs> values = new ArrayList<xmlJobLs>();

            // Indexes the root's direct children by jobId, e.g. "2" selects the third job element.
            Element node = list.get(Integer.parseInt(jobId));
            String job_index = String.valueOf(jobId);
            // getChildText gives the text of the named child element, or null when that child is
            // missing.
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
            String service_name = node.getChildText("service_name");
            String model_name = node.getChildText("model_name");
            String type_name = node.getChildText("type_name");
            String approve_desc = node.getChildText("approve_desc");
            String repair_name = node.getChildText("repair_name");
            String shop_name = node.getChildText("shop_name");
            String amount_hr = node.getChildText("amount_hr");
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
            String job_flag = node.getChildText("job_flag");
            String download_status = node.getChildText("download_status");
            String last_download = node.getChildText("last_download");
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

            // The constructor takes its arguments by position, and this order differs from the
            // read order above (job_flag follows sidx, for example). The argument list must follow
            // the xmlJobLs parameter order, not the order of the XML tags.
            xmlJobLs job_ls = new xmlJobLs(
                    job_index,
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
                    contact_reason
                    ,
                    purchase_date,
                    times_service,
                    distance,
                    osc_approve,
                    osc_reason
                    ,
                    contact_address,
                    status_upload
            );

            values.add(job_ls);

            // Caches the status for the view-only checks, and the owner name and phone for
            // itemClicked.
            steps = job_ls.getJob_status();
            owner_name = job_ls.getOwner_firstname() + " " + job_ls.getOwner_lastname();
            owner_tel = job_ls.getOwner_telno();
            edt_job_id.setText(job_ls.getJob_no());
            edt_job_type.setText(job_ls.getService_name());
            // The file may hold the literal text "null" for unset values; skipping it leaves the
            // field empty instead of showing that word.
            if (!job_ls.getTimes_service().equalsIgnoreCase("null")) {
                edt_job_count.setText(job_ls.getTimes_service());
            }
            if (!job_ls.getDistance().equalsIgnoreCase("null")) {
                edt_distance.setText(job_ls.getDistance());
            }
            edt_car_vehicle_type.setText(job_ls.getType_name());
            if (!job_ls.getPurchase_date().equalsIgnoreCase("null")) {
                edt_purchase_date.setText(job_ls.getPurchase_date());
            }
            edt_car_model.setText(job_ls.getModel_name());
            edt_car_number.setText(job_ls.getCar_id());
            edt_car_engine.setText(job_ls.getEngine_no());
            // A stored amount of "" or "0" shows an empty field, so the user must type the miles.
            // For example, "0" appears empty, and pressing Next shows the input_car_hr toast.
            if (job_ls.getAmount_hr().equalsIgnoreCase("") || job_ls.getAmount_hr().equalsIgnoreCase("0")) {
                edt_car_miles.setText("");
            } else {
                edt_car_miles.setText(job_ls.getAmount_hr());
            }
            edt_owner_name.setText(job_ls.getOwner_firstname() + " " + job_ls.getOwner_lastname());
            edt_owner_tel.setText(job_ls.getOwner_telno());
            edt_owner_address.setText(job_ls.getOwner_address());
            edt_contact_name.setText(job_ls.getContact_name());
            edt_contact_tel.setText(job_ls.getContact_tel());

        } catch (IOException io) {
            System.out.println(io.getMessage());
        } catch (JDOMException jdomex) {
            System.out.println(jdomex.getMessage());
        }


    }

    // function edit value in this xml
    private void editJobById() {

        SAXBuilder jdomBuilder = new SAXBuilder();
        jdomBuilder.setEntityResolver(new NoExternalEntities());
        File xmlFile = new File(path_file);

        try {
            // Re-reads the file instead of reusing the document from FeedJobById, so every other
            // element is written back exactly as it is on disk now.
            Document document = jdomBuilder.build(xmlFile);

            Element rootNode = document.getRootElement();
            List<Element> list = rootNode.getChildren();
            // Uses the same jobId position as FeedJobById, so the entry that was shown is the one
            // edited.
            Element node = list.get(Integer.parseInt(jobId));

            Element contact_name_ = node.getChild("contact_name"); // edit contact
            contact_name_.setText(contact_name);

            Element contact_tel_ = node.getChild("contact_tel"); // edit contact tel
            contact_tel_.setText(contact_tel);

            Element amount_hr = node.getChild("amount_hr");  // edit car mile
            amount_hr.setText(car_miles);

            // Marks the entry as being at step two. The next time this screen opens it reads "2",
            // which isn't "4.1", so the fields stay editable.
            Element job_status = node.getChild("job_status");  // edit step
            job_status.setText("2");

            //write to disk
            XMLOutputter xmlOutput = new XMLOutputter();
            // The whole document is rewritten, pretty-printed, over the original file.
            // try-with-resources closes the writer before step two is started.
            xmlOutput.setFormat(Format.getPrettyFormat());
            try (FileWriter writer = new FileWriter(path_file)) {
                xmlOutput.output(document, writer);
            }

            // open next step for DetailJobStep2
            Intent i = new Intent(this, DetailJobStep2Activity.class);
            // Step two gets the same job_id and history, so it works on the same entry.
            i.putExtra("job_id", jobId);
            i.putExtra("history", history);
            startActivity(i);
            finish();

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Job file can't be saved, please try again", Toast.LENGTH_SHORT).show();
        } catch (JDOMException e) {
            e.printStackTrace();
            Toast.makeText(this, "Job file can't be saved, please try again", Toast.LENGTH_SHORT).show();
        }
    }

    // function setting for header
    private void setupToolbar() {
        // The title is hidden and the up arrow uses ic_back. Pressing it arrives in
        // onOptionsItemSelected as android.R.id.home.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back);
    }

    // function event when button header in select
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true shows the menu inflated from R.menu.main.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Opens settings, then break falls through to the superclass result instead of
            // returning true.
            case R.id.action_settings:
                Intent setting = new Intent(DetailJobStep1Activity.this, SettingActivity.class);
                startActivity(setting);
                break;
            // The toolbar arrow behaves exactly like the back key, so nothing is saved.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // function hide keyboar when tap is a element
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to close the keyboard from, so the call is
        // skipped.
        if (activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    // set font type
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before any view is inflated, lets Calligraphy apply its
        // fonts to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}

/*
 * Shows the customer sign-off step for one job stored in an XML job file in the Downloads folder,
 * and writes the customer's signature, sign date and remark back into that file. onCreate reads
 * the job_id and history extras, then calls FeedJobById to fill the form and set the shared steps
 * field, and then picks read-only or editing mode from history and steps. In editing mode, next or
 * refuse first saves the signature pad as a JPEG through addJpgSignatureToGallery, which sets
 * photo. Only after that does editJobById or refuseJobById store photo's path and the form values
 * in the job element and open EvaluationActivity. Each XML method parses the whole file again,
 * changes the child at position jobId under the root, and rewrites the whole file.
 */
package com.quasanor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.quasanor.dummy.xmlJobLs;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DetailJobStep4Activity extends AppCompatActivity {

    /**
     * Holds the most recent signature JPEG chosen by addJpgSignatureToGallery. editJobById and
     * refuseJobById write its path as text into signature_customer, so the save has to happen
     * before either of them runs.
     */
    private File photo;
    private EditText edt_cus_name,edt_cus_date,edt_remark,edt_price_spares;
    private SignaturePad mSignaturePad_cus;
    private ImageView img_preview;
    /**
     * jobId is a position among the root's child elements and is parsed with Integer.parseInt in
     * each XML method. steps takes job_status from FeedJobById and stays null when the file can't
     * be parsed. history equal to "1", or steps equal to "4.1", selects read-only mode.
     */
    private String jobId, path_file, fileSignature_cus,remark,dateCus,history,steps;
    /**
     * Path of the customer signature image that is already stored. It is set only in read-only
     * mode and loaded when the preview is tapped.
     */
    private String path_pic;
    private Uri Signature_img_cus;

    // Storage Permissions variables
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    // Keeps the parser from loading external entities referenced by the job file
    private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            // Each entity declared outside the document resolves to empty content, whatever its
            // public or system id, so parsing reads nothing beyond the job file itself.
            return new InputSource(new StringReader(""));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_job_step4);
        setupToolbar();
        Bundle bundle = getIntent().getExtras();
        // Without extras, both jobId and history stay null.
        if(bundle == null) {
            jobId= null;
            history= null;

        } else {
            jobId= bundle.getString("job_id");
            history= bundle.getString("history");


        }
        // All XML reads and writes in this activity use this one fixed path: jobQuasanor.xml under
        // Downloads on primary external storage.
        path_file = Environment.getExternalStorageDirectory()+"/"+ Environment.DIRECTORY_DOWNLOADS+"/"+"jobQuasanor.xml";
        final ConstraintLayout constraintDetail = (ConstraintLayout)findViewById(R.id.constraint_detail);
        Button btn_next =(Button)findViewById(R.id.btn_next);
        edt_cus_name = (EditText)findViewById(R.id.edt_cus_name);
        edt_cus_date= (EditText)findViewById(R.id.cus_date);
        Button btn_refuse =(Button)findViewById(R.id.btn_refuse);
        edt_remark = (EditText)findViewById(R.id.edt_remark);
        edt_price_spares = (EditText)findViewById(R.id.edt_price_spares);
        img_preview = (ImageView)findViewById(R.id.img_preview);
        ImageView img_signature_cus = (ImageView)findViewById(R.id.imageView);
        mSignaturePad_cus = (SignaturePad)findViewById(R.id.cus_signature_pad);
        final ImageView mclear_cus = (ImageView)findViewById(R.id.img_clear_cus);
        Button btn_back = (Button)findViewById(R.id.btn_back);
        // Keeps the keyboard closed when the window opens, so the form and the signature pad are
        // visible at first.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        // This has to run before the mode check, because it sets steps and fills the fields. It
        // catches its own parse and IO errors, so a failure only shows up afterwards as steps
        // still being null.
        FeedJobById();
        if (steps == null) { // the job file is missing or unreadable
            Toast.makeText(this, "Job file can't be read", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Minute resolution on a 24-hour clock. It is used only to prefill the sign date in
        // editing mode.
        Format formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // Read-only mode covers history jobs and jobs already signed; editJobById and
        // refuseJobById both set job_status to "4.1". In this mode refuse, the clear icon and the
        // signature placeholder are hidden, the remark is locked, and the stored signature preview
        // is raised above the pad.
        if(history.equals("1")||steps.equalsIgnoreCase("4.1")) {
            btn_refuse.setVisibility(View.GONE);
            img_preview.bringToFront();
             img_signature_cus.setVisibility(View.GONE);
            mclear_cus.setVisibility(View.GONE);
            edt_remark.setEnabled(false);

        }else{
            img_preview.setVisibility(View.GONE);
             // The prefilled date stays editable, and it is saved exactly as typed when the job is
             // written.
             edt_cus_date.setText(formatter.format(new Date()));


        }

        img_preview.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Full-screen translucent dialog that shows the stored signature at a larger size.
                final Dialog nagDialog = new Dialog(DetailJobStep4Activity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                nagDialog.setContentView(R.layout.preview_image);
                TextView btnClose = (TextView)nagDialog.findViewById(R.id.btnClose);
                ImageView imgPreview = (ImageView)nagDialog.findViewById(R.id.imgDisplayPreview);
                // A width of 0 tells Picasso to keep the aspect ratio, so the image is scaled to
                // 600 px high with its width following.
                Picasso.get()
                        .load(new File(path_pic))
                        .resize(0,600)
                        .into(imgPreview);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nagDialog.dismiss();
                    }
                });

                nagDialog.show();
            }
        });


        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In read-only mode nothing is saved. Next opens MainActivity with the Fragment
                // extra set to 2 and closes this screen.
                if(history.equals("1")||steps.equalsIgnoreCase("4.1")){
                    final Intent intent = new Intent(DetailJobStep4Activity.this, MainActivity.class);
                    intent.putExtra("Fragment", 2);
                    startActivity(intent);
                    finish();
                }else {
                    remark = edt_remark.getText().toString();
                    // The signature is required. With an empty pad only a toast is shown and
                    // nothing is written.
                    if (mSignaturePad_cus.isEmpty()){
                        Toast.makeText(DetailJobStep4Activity.this,getResources().getString(R.string.input_signature), Toast.LENGTH_SHORT).show();
                    }else {
                        Bitmap signatureBitmap_cus = mSignaturePad_cus.getSignatureBitmap();

                        // The job file is changed only when the JPEG was written. If saving
                        // throws, the user stays on this screen and the file is left unchanged.
                        if(addJpgSignatureToGallery(signatureBitmap_cus)){
                            dateCus = edt_cus_date.getText().toString();
                            // Accepting the job writes job_flag "0". The refuse path writes "1"
                            // instead.
                            editJobById();
                        }
                    }
                }

            }
        });




        btn_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same read-only branch as next: it returns to MainActivity without saving.
                if(history.equals("1")||steps.equalsIgnoreCase("4.1")){
                    final Intent intent = new Intent(DetailJobStep4Activity.this, MainActivity.class);
                    intent.putExtra("Fragment", 2);
                    startActivity(intent);
                    finish();
                }else {
                    // Confirmation dialog. The refusal is written only from its yes button.
                    final Dialog dialog = new Dialog(DetailJobStep4Activity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_refuse);

                    Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes);
                    Button btn_no = (Button) dialog.findViewById(R.id.btn_no);

                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    dialog.show();
                    // Touching outside does not close the dialog, so only yes, no or back dismiss
                    // it.
                    dialog.setCanceledOnTouchOutside(false);


                    btn_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            remark = edt_remark.getText().toString();
                            // Refusing also requires a signature. The dialog closes so the user
                            // can sign first.
                            if (mSignaturePad_cus.isEmpty()) {
                                Toast.makeText(DetailJobStep4Activity.this, getResources().getString(R.string.input_signature), Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            } else {
                                Bitmap signatureBitmap_cus = mSignaturePad_cus.getSignatureBitmap();

                                if (addJpgSignatureToGallery(signatureBitmap_cus)) {
                                    dateCus = edt_cus_date.getText().toString();
                                    // A refusal needs a remark. The check rejects only an empty
                                    // string, so a remark of spaces passes. At this point the
                                    // signature JPEG is already saved, but the job file is left
                                    // unchanged.
                                    if (remark.equals("")) {
                                        Toast.makeText(DetailJobStep4Activity.this, getResources().getString(R.string.result_refuse_service), Toast.LENGTH_SHORT).show();
                                        dialog.dismiss();
                                    } else {
                                        // Writes the same fields as editJobById, with job_flag
                                        // "1", and then leaves for EvaluationActivity.
                                        refuseJobById();
                                        dialog.dismiss();
                                    }
                                }
                            }
                        }
                    });


                    btn_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }

            }
        });


        // Tapping the background closes the keyboard opened by the text fields.
        constraintDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(DetailJobStep4Activity.this);
            }
        });


        // Both signing and clearing enable the clear icon. Starting a stroke has no effect of its
        // own.
        mSignaturePad_cus.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {

            }

            @Override
            public void onSigned() {
                mclear_cus.setEnabled(true);

            }

            @Override
            public void onClear() {
                mclear_cus.setEnabled(true);

            }
        });

        mclear_cus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSignaturePad_cus.clear();
            }
        });

        // Returns to step 3 with the same job and history extras. This activity is not finished,
        // so it stays on the back stack.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailJobStep4Activity.this, DetailJobStep3Activity.class);
                intent.putExtra("job_id", jobId);
                intent.putExtra("history",history);
                startActivity(intent);
            }
        });

    }

    /**
     * Parses the job file and takes the child element at position jobId. It reads every field into
     * an xmlJobLs, sets steps from job_status, and fills the form. Only IOException and
     * JDOMException are caught; they are printed, and steps stays null, which onCreate checks.
     */
    private void FeedJobById() {

        SAXBuilder builder = new SAXBuilder();
        builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
        File xmlFile = new File(path_file);
        try {

            Document document = builder.build(xmlFile);
            Element rootNode = document.getRootElement();
            List<Element> list = rootNode.getChildren();



            final List<xmlJobLs> xmlJobLs=new ArrayList<>();

            String strAlpha = String.valueOf(0);
            // jobId must be a decimal string inside the list's range. For example, "2" selects the
            // third child element of the root.
            Element node = list.get(Integer.parseInt(jobId));

            String job_id = jobId;
            String job = node.getChildText("job_no");
            String engine = node.getChildText("engine_no");
            String type_id = node.getChildText("type_id");
            String model_id = node.getChildText("model_id");
            String car_id = node.getChildText("car_id");
            String firstname = node.getChildText("owner_firstname");
            String lastname = node.getChildText("owner_lastname");
            String tel = node.getChildText("owner_telno");
            String gender = node.getChildText("owner_gender");
            String address = node.getChildText("owner_address");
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

            // The arguments follow the constructor's parameter order, not the order the values
            // were read above. For example, job_flag comes right after sidx.
            xmlJobLs job_xml = new xmlJobLs(job_id, job, engine, type_id, model_id, car_id, firstname,
                    lastname, tel, gender, address, country, receive_date, apointment_date, apointment_time,
                    service_id, note, repair_id, delete_flag, job_status, skc_approve, skc_reason,
                    ad_approve, ad_reason, job2server, contact_name, contact_tel, create_by, create_date,
                    update_by, update_date, sidx, job_flag, download_status, amount_hr, last_download,
                    contact_address_latitude, contact_address_longitude, create_address, service_name, model_name, type_name, approve_desc,
                    repair_name, shop_name, picture1, createPicture1, picture2, createPicture2, picture3,
                    createPicture3, picture4, createPicture4, signature_repair, date_fixing, repair_amount, signature_customer,
                    customer_signdate, score1, score2, score3, score4, score5, repair_reason,
                    repair_times, currency, job_reason, contact_reason, purchase_date, times_service, distance,
                    osc_approve, osc_reason, contact_address, status_upload);

            xmlJobLs.add(job_xml);

            // Sets the shared steps field here, so the mode checks below and in onCreate see the
            // status just read.
            steps = job_xml.getJob_status();

            // Both the literal text "null" and an empty string count as no contact name, and the
            // field is left as laid out.
            if((!job_xml.getContact_name().equals("null")&&!job_xml.getContact_name().equals(""))) {
                edt_cus_name.setText(job_xml.getContact_name());
            }
            // A missing amount shows as "0" with no currency. Otherwise amount and currency are
            // joined with a space, for example "150" and "USD" give "150 USD", in either mode.
            if(job_xml.getRepair_amount().equals("null")||job_xml.getRepair_amount().equals("")){
                edt_price_spares.setText("0");
            }else{
                if(history.equals("1")||steps.equalsIgnoreCase("4.1")) {
                    edt_price_spares.setText(job_xml.getRepair_amount()+" "+job_xml.getCurrency());
                }else{
                    edt_price_spares.setText(job_xml.getRepair_amount()+" "+job_xml.getCurrency());
                }
            }

            // Only the literal text "null" is skipped here. An empty reason is set as an empty
            // remark.
            if(!job_xml.getContact_reason().equals("null")) {
                edt_remark.setText(job_xml.getContact_reason());

            }

            // In read-only mode the stored signature path and sign date come from the job element.
            // If the image file still exists it is loaded into the preview, showing white on a
            // load error.
            if(history.equals("1")||steps.equalsIgnoreCase("4.1")) {
                path_pic=job_xml.getSignature_customer();
                edt_cus_date.setText(job_xml.getCustomer_signdate());
                File imgFile =new File(job_xml.getSignature_customer());

                if(imgFile.exists()){
                    Picasso.get()
                            .load(new File(job_xml.getSignature_customer()))
                            .error(R.color.white)
                            .into(img_preview);
                }else{
                    // When the image is gone, its path is blanked in the file. path_pic still
                    // keeps the old path for this session.
                    editPathImageById();
                }
            }

        } catch (IOException io) {
            System.out.println(io.getMessage());
        } catch (JDOMException jdomex) {
            System.out.println(jdomex.getMessage());
        }
    }

    /**
     * Writes the accepted sign-off into the job element and saves the file. It then opens
     * EvaluationActivity with history "0" and finishes this screen. If reading or writing fails, a
     * toast is shown and the activity stays open so the user can retry.
     */
    private void editJobById() {

        // Reads the remark again here so the saved value matches the field at the moment of
        // saving.
        remark = edt_remark.getText().toString();


        SAXBuilder builder = new SAXBuilder();
        builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
        File xmlFile = new File(path_file);
        try {
            Document jdomDocument = builder.build(xmlFile);
            List<Element> list = jdomDocument.getRootElement().getChildren();

            Element node = list.get(Integer.parseInt(jobId));
            // File.toString gives the path that addJpgSignatureToGallery built, so photo has to be
            // set before this runs.
            node.getChild("signature_customer").setText(String.valueOf(photo));

            node.getChild("customer_signdate").setText(dateCus);
            node.getChild("contact_reason").setText(remark);
            // Status "4.1" is the value FeedJobById and onCreate treat as signed, so reopening
            // this job shows it read-only.
            node.getChild("job_status").setText("4.1");
            node.getChild("job_flag").setText("0");


            org.jdom2.output.XMLOutputter xmlOutput = new org.jdom2.output.XMLOutputter();
            xmlOutput.setFormat(org.jdom2.output.Format.getPrettyFormat());
            // FileWriter truncates the file when it opens it, and try-with-resources closes the
            // writer even if output throws.
            try (FileWriter writer = new FileWriter(path_file)) {
                xmlOutput.output(jdomDocument, writer);
            }
            final Intent intent = new Intent(DetailJobStep4Activity.this, EvaluationActivity.class);
            intent.putExtra("job_id", jobId);
            intent.putExtra("history","0");
            startActivity(intent);
            finish();

        } catch (IOException io) {
            io.printStackTrace();
            Toast.makeText(this, "Job file can't be saved, please try again", Toast.LENGTH_SHORT).show();
        } catch (JDOMException jdomex) {
            jdomex.printStackTrace();
            Toast.makeText(this, "Job file can't be saved, please try again", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same write as editJobById except job_flag "1". It starts EvaluationActivity with job_id only
     * and no history extra.
     */
    private void refuseJobById() {

        remark = edt_remark.getText().toString();


        SAXBuilder builder = new SAXBuilder();
        builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
        File xmlFile = new File(path_file);
        try {
            Document jdomDocument = builder.build(xmlFile);
            List<Element> list = jdomDocument.getRootElement().getChildren();

            Element node = list.get(Integer.parseInt(jobId));
            node.getChild("signature_customer").setText(String.valueOf(photo));

            node.getChild("customer_signdate").setText(dateCus);
            node.getChild("contact_reason").setText(remark);
            node.getChild("job_status").setText("4.1");
            node.getChild("job_flag").setText("1");


            org.jdom2.output.XMLOutputter xmlOutput = new org.jdom2.output.XMLOutputter();
            xmlOutput.setFormat(org.jdom2.output.Format.getPrettyFormat());
            try (FileWriter writer = new FileWriter(path_file)) {
                xmlOutput.output(jdomDocument, writer);
            }
            final Intent intent = new Intent(DetailJobStep4Activity.this, EvaluationActivity.class);
            intent.putExtra("job_id", jobId);
            startActivity(intent);
            finish();

        } catch (IOException io) {
            io.printStackTrace();
            Toast.makeText(this, "Job file can't be saved, please try again", Toast.LENGTH_SHORT).show();
        } catch (JDOMException jdomex) {
            jdomex.printStackTrace();
            Toast.makeText(this, "Job file can't be saved, please try again", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Clears the signature_customer text for the current job and rewrites the file. Errors are
     * only printed, and nothing is shown to the user.
     */
    private void editPathImageById() {
        SAXBuilder builder = new SAXBuilder();
        builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
        File xmlFile = new File(path_file);
        try {
            Document jdomDocument = builder.build(xmlFile);
            List<Element> list = jdomDocument.getRootElement().getChildren();

            Element node = list.get(Integer.parseInt(jobId));
            node.getChild("signature_customer").setText("");

            org.jdom2.output.XMLOutputter xmlOutput = new org.jdom2.output.XMLOutputter();
            xmlOutput.setFormat(org.jdom2.output.Format.getPrettyFormat());
            try (FileWriter writer = new FileWriter(path_file)) {
                xmlOutput.output(jdomDocument, writer);
            }


        }catch (IOException io) {
            io.printStackTrace();
        } catch (JDOMException jdomex) {
            jdomex.printStackTrace();
        }

    }

    /**
     * Directory under the public Pictures folder. mkdirs also returns false when the folder
     * already exists, so the log line appears after the first call as well. The File is returned
     * either way, and a real failure shows up later as an IOException when writing.
     */
    public File getAlbumStorageDir(String albumName) {
        // Get the directory for the user's public pictures directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), albumName);
        if (!file.mkdirs()) {
            Log.e("SignaturePad", "Directory not created");
        }
        return file;
    }

    /**
     * The pad bitmap is drawn over a white ARGB_8888 canvas before JPEG compression at quality 80,
     * because JPEG has no alpha channel and transparent areas would not stay transparent.
     */
    public void saveBitmapToJPG(Bitmap bitmap, File photo) throws IOException {
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        OutputStream stream = new FileOutputStream(photo);
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        stream.close();
    }

    /**
     * Each call names a new file signature_cus_<millis>.jpg, so earlier signatures are not
     * overwritten. It returns true only after both the save and the media scan request, and on an
     * IOException it returns false, so callers skip the XML write.
     */
    public boolean addJpgSignatureToGallery(Bitmap signature) {
        boolean result = false;
        try {
            photo = new File(getAlbumStorageDir("SignaturePadCustomer"), String.format("signature_cus_%d.jpg", System.currentTimeMillis()));
            saveBitmapToJPG(signature, photo);
            scanMediaFile(photo);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Asks the media scanner to index the new JPEG so it appears in gallery apps.
     */
    private void scanMediaFile(File photo) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(photo);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Hides the title and shows the up arrow with a custom icon. Taps on it arrive as
     * android.R.id.home in onOptionsItemSelected.
     */
    private void setupToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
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
        int id = item.getItemId();
        // Home acts as back. Settings opens SettingActivity and then still falls through to the
        // superclass call.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingActivity.class));
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Hides the keyboard only when some view has focus, using that view's window token.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to views inflated by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


}

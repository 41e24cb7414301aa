/*
 * Runs one step of a job workflow, in one of two modes. It loads a single job element from an XML
 * file in the Downloads folder, picked by its position given as the job_id extra. When history is
 * "1" or the job status is "4.1" the stored repair signature is shown read-only; otherwise the
 * mechanic draws a new signature. On Next in the editable mode, the drawing is saved as a JPEG in
 * a public Pictures album, and its path, the date text and status "4" are written back into that
 * same element before step 4 starts. onCreate relies on FeedJobById filling steps before any mode
 * check reads it.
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
import com.quasanor.classLibrary.NoExternalEntities;
import com.quasanor.dummy.xmlJobLs;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DetailJobStep3Activity extends AppCompatActivity {

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private EditText edt_mechanic_date, edt_repair_name;
    private ImageView img_preview;
    /**
     * steps holds the loaded job's status, path_pic the stored signature path used by the preview
     * dialog, and dateFixing the date text copied at Next-click time for editJobById.
     */
    private String dateFixing, jobId, path_file, history, repair_name, path_pic, steps;
    /**
     * Set by addJpgSignatureToGallery just before editJobById reads it, so it always names the
     * JPEG from the most recent save attempt.
     */
    private File photo;
    private SignaturePad mSignaturePad_mechanic;
    private String fileSignature_mechanic;
    private Uri Signature_img_mechanic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_job_step3);

        setupToolbar();

        //read job id and history flag from extras
        Bundle extras = getIntent().getExtras();

        if (extras == null) {
            jobId = null;
            history = null;

        } else {
            jobId = extras.getString("job_id");
            history = extras.getString("history");

        }
        // Shared by FeedJobById, editJobById and editPathImageById; each re-reads and rewrites
        // this one file rather than keeping a parsed document between calls.
        path_file = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/jobQuasanor.xml";

        ConstraintLayout constraint_detail = findViewById(R.id.constraint_detail);
        Button btn_next = findViewById(R.id.btn_next);
        Button btn_back = findViewById(R.id.btn_back);

        edt_mechanic_date = findViewById(R.id.mechanic_date);
        edt_repair_name = findViewById(R.id.edt_repair_name);
        img_preview = findViewById(R.id.img_preview);

        ImageView img_signature_mechanic = findViewById(R.id.imageView);
        mSignaturePad_mechanic = findViewById(R.id.mechanic_signature_pad);
        final ImageView mclear_mechanic = findViewById(R.id.img_clear_mechanic);

        // Keeps the keyboard closed when the screen opens, even though the first focusable view is
        // an EditText.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Pattern is year-month-day then 24-hour hour:minute; the formatted text is later stored
        // verbatim as date_fixing.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        //hide keyboard if touching outside editText
        constraint_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(DetailJobStep3Activity.this);
            }
        });

        // Must run after the views are looked up, because it writes into edt_repair_name,
        // edt_mechanic_date and img_preview; it leaves steps null when parsing throws IOException
        // or JDOMException.
        FeedJobById();
        if (steps == null) { // the job file is missing or unreadable
            Toast.makeText(this, "Job file can't be read", Toast.LENGTH_SHORT).show();
            finish();
            // Returning is needed so none of the listeners below are wired up for a screen that is
            // closing without data.
            return;
        }

        // Read-only mode: the saved signature image is drawn above its siblings and the drawing
        // area's image and clear button are hidden; in editable mode the date field gets the
        // current time and the preview is removed from layout.
        if (history.equals("1") || steps.equalsIgnoreCase("4.1")) {
            img_preview.bringToFront();
            img_signature_mechanic.setVisibility(View.GONE);
            mclear_mechanic.setVisibility(View.GONE);

        } else {
            edt_mechanic_date.setText(sdf.format(new Date()));
            img_preview.setVisibility(View.GONE);
        }

        img_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A full-screen translucent dialog; resize(0,600) makes Picasso scale the image to
                // 600 px high with the width derived from the aspect ratio. path_pic is only set
                // in read-only mode, which is also the only mode where the preview can be tapped.
                final Dialog nagDialog = new Dialog(DetailJobStep3Activity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                nagDialog.setContentView(R.layout.preview_image);
                TextView btnClose = nagDialog.findViewById(R.id.btnClose);
                ImageView ivPreview = nagDialog.findViewById(R.id.imgDisplayPreview);
                Picasso.get().load(new File(path_pic)).resize(0,600).into(ivPreview);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nagDialog.dismiss();
                    }
                });
                nagDialog.show();
            }
        });

        //Go to step4
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same test as at creation, so the mode chosen then decides what Next does;
                // read-only mode just forwards the incoming extras to step 4.
                if (history.equals("1") || steps.equalsIgnoreCase("4.1")) {
                    Intent intent = new Intent(DetailJobStep3Activity.this, DetailJobStep4Activity.class);

                    intent.putExtra("job_id", jobId);
                    intent.putExtra("history", history);

                    startActivity(intent);
                    finish();
                } else {
                    // An empty pad blocks the step with a toast; nothing is written.
                    if (mSignaturePad_mechanic.isEmpty()) {
                        Toast.makeText(DetailJobStep3Activity.this, getResources().getString(R.string.input_signature), Toast.LENGTH_SHORT).show();
                    } else {
                        Bitmap signatureBitmap = mSignaturePad_mechanic.getSignatureBitmap();
                        // The XML is updated only once the JPEG was written, so signature_repair
                        // never receives a path for a save that threw IOException.
                        if (addJpgSignatureToGallery(signatureBitmap)) {
                            // Read at click time so any edit the mechanic made to the prefilled
                            // date is kept.
                            dateFixing = edt_mechanic_date.getText().toString();
                            editJobById();
                        }
                    }
                }
            }
        });

        // The clear button is enabled both after signing and after clearing; nothing here disables
        // it.
        mSignaturePad_mechanic.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                mclear_mechanic.setEnabled(true);
            }

            @Override
            public void onClear() {
                mclear_mechanic.setEnabled(true);

            }
        });

        mclear_mechanic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignaturePad_mechanic.clear();
            }
        });

        //back to step2
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Goes back to step 2 with the same extras; unlike the forward path, this activity
                // is not finished, so it stays on the back stack.
                Intent intent = new Intent(DetailJobStep3Activity.this, DetailJobStep2Activity.class);

                intent.putExtra("job_id", jobId);
                intent.putExtra("history", history);

                startActivity(intent);
            }
        });

    }

    /**
     * Parses the whole file with external entities routed through NoExternalEntities, copies the
     * chosen job's child texts into an xmlJobLs, sets steps from it, and in read-only mode fills
     * the date field and the preview.
     */
    private void FeedJobById() {

        SAXBuilder builder = new SAXBuilder();
        builder.setEntityResolver(new NoExternalEntities());

        File xmlFile = new File(path_file);

        try
        {
            Document document = builder.build(xmlFile);
            Element rootNode = document.getRootElement();
            List<Element> list = rootNode.getChildren();

            List<xmlJobLs> job_a = new ArrayList<>();
            int subID = 0;
            int sub = Integer.parseInt(String.valueOf(subID));

            // jobId must be a decimal index into the root's child list, counted from zero; "2"
            // selects the third child. Only IOException and JDOMException are caught below.
            Element node = list.get(Integer.parseInt(jobId));
            // Arguments are positional, so their order must match the xmlJobLs constructor;
            // getChildText yields null for any child element the job lacks.
            xmlJobLs job = new xmlJobLs(
                    String.valueOf(jobId),
                    node.getChildText("job_no"),
                    node.getChildText("engine_no"),
                    node.getChildText("type_id"),
                    node.getChildText("model_id"),

                    node.getChildText("car_id"),
                    node.getChildText("owner_firstname"),
                    node.getChildText("owner_lastname"),
                    node.getChildText("owner_telno"),
                    node.getChildText("owner_gender"),

                    node.getChildText("owner_address"),
                    node.getChildText("country"),
                    node.getChildText("receive_date"),
                    node.getChildText("apointment_date"),
                    node.getChildText("apointment_time"),

                    node.getChildText("service_id"),
                    node.getChildText("note"),
                    node.getChildText("repair_id"),
                    node.getChildText("delete_flag"),
                    node.getChildText("job_status"),

                    node.getChildText("skc_approve"),
                    node.getChildText("skc_reason"),
                    node.getChildText("ad_approve"),
                    node.getChildText("ad_reason"),
                    node.getChildText("job2server"),

                    node.getChildText("contact_name"),
                    node.getChildText("contact_tel"),
                    node.getChildText("create_by"),
                    node.getChildText("create_date"),
                    node.getChildText("update_by"),

                    node.getChildText("update_date"),
                    node.getChildText("sidx"),
                    node.getChildText("job_flag"),
                    node.getChildText("download_status"),
                    node.getChildText("amount_hr"),

                    node.getChildText("last_download"),
                    node.getChildText("contact_address_latitude"),
                    node.getChildText("contact_address_longitude"),
                    node.getChildText("create_address"),
                    node.getChildText("service_name"),

                    node.getChildText("model_name"),
                    node.getChildText("type_name"),
                    node.getChildText("approve_desc"),
                    node.getChildText("repair_name"),
                    node.getChildText("shop_name"),

                    node.getChildText("picture1"),
                    node.getChildText("createPicture1"),
                    node.getChildText("picture2"),
                    node.getChildText("createPicture2"),
                    node.getChildText("picture3"),

                    node.getChildText("createPicture3"),
                    node.getChildText("picture4"),
                    node.getChildText("createPicture4"),
                    node.getChildText("signature_repair"),
                    node.getChildText("date_fixing"),

                    node.getChildText("repair_amount"),
                    node.getChildText("signature_customer"),
                    node.getChildText("customer_signdate"),
                    node.getChildText("score1"),
                    node.getChildText("score2"),

                    node.getChildText("score3"),
                    node.getChildText("score4"),
                    node.getChildText("score5"),
                    node.getChildText("repair_reason"),
                    node.getChildText("repair_times"),

                    node.getChildText("currency"),
                    node.getChildText("job_reason"),
                    node.getChildText("contact_reason"),
                    node.getChildText("purchase_date"),
                    node.getChildText("times_service"),

                    node.getChildText("distance"),
                    node.getChildText("osc_approve"),
                    node.getChildText("osc_reason"),
                    node.getChildText("contact_address"),
                    node.getChildText("status_upload")
            );

            job_a.add(job);
            // steps is the value every mode check compares against "4.1"; a status of "4", written
            // by editJobById, still opens in editable mode.
            steps = job.getJob_status();

            // Only a non-empty stored repair name overwrites whatever the layout put in the field.
            if (job.getRepair_name() != null && !job.getRepair_name().equals("")){
                edt_repair_name.setText(job.getRepair_name());
            }

            if (history.equals("1")|| steps.equalsIgnoreCase("4.1")){
                path_pic = job.getSignature_repair();
                edt_mechanic_date.setText(job.getDate_fixing());
                // If the stored signature file exists it is loaded into the preview, showing white
                // on a load error; if not, editPathImageById blanks signature_repair in the XML,
                // while path_pic keeps the old path for this session.
                if (new File(job.getSignature_repair()).exists()) {
                    Picasso.get().load(new File(job.getSignature_repair())).error(R.color.white)
                            .into(img_preview);
                } else {
                    editPathImageById();
                }
            }

        }catch(IOException io) {
            System.out.println(io.getMessage());
        }catch(JDOMException jdomex) {
            System.out.println(jdomex.getMessage());
        }
    }

    /**
     * Re-parses the file, sets signature_repair, date_fixing and job_status on the element at
     * index jobId, and rewrites the whole document pretty-printed.
     */
    private void editJobById() {

        SAXBuilder builder = new SAXBuilder();
        builder.setEntityResolver(new NoExternalEntities());
        File xmlFile = new File(path_file);

        try {

            Document document = builder.build(xmlFile);
            Element rootNode = document.getRootElement();
            List<Element> list = rootNode.getChildren();

            Element edit = list.get(Integer.parseInt(jobId));
            // String.valueOf on the File gives its path string, which FeedJobById later opens as a
            // File to show the preview.
            edit.getChild("signature_repair").setText(String.valueOf(photo));
            edit.getChild("date_fixing").setText(dateFixing);
            edit.getChild("job_status").setText("4");

            XMLOutputter xmlOutput = new XMLOutputter();

            xmlOutput.setFormat(Format.getPrettyFormat());

            try (FileWriter writer = new FileWriter(path_file)) {
                xmlOutput.output(document, writer);
            }

            // Step 4 starts with history "0" and this screen finishes only after the write
            // succeeded; on failure the toast leaves the user here to press Next again, which
            // saves a fresh JPEG under a new timestamped name.
            Intent intent = new Intent(DetailJobStep3Activity.this, DetailJobStep4Activity.class);
            intent.putExtra("job_id", jobId);
            intent.putExtra("history", "0");
            startActivity(intent);
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Job file can't be saved, please try again", Toast.LENGTH_SHORT).show();

        } catch (JDOMException e) {
            e.printStackTrace();
            Toast.makeText(this, "Job file can't be saved, please try again", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same read-modify-write sequence as editJobById, but only empties signature_repair; failures
     * are only logged, so the display keeps working without the change.
     */
    private void editPathImageById() {

        SAXBuilder builder = new SAXBuilder();
        builder.setEntityResolver(new NoExternalEntities());
        File xmlFile = new File(path_file);

        try {

            Document document = builder.build(xmlFile);
            Element rootNode = document.getRootElement();
            List<Element> list = rootNode.getChildren();

            Element edit = list.get(Integer.parseInt(jobId));
            edit.getChild("signature_repair").setText("");

            XMLOutputter xmlOutput = new XMLOutputter();

            xmlOutput.setFormat(Format.getPrettyFormat());

            try (FileWriter writer = new FileWriter(path_file)) {
                xmlOutput.output(document, writer);
            }

        } catch (IOException e) {
            e.printStackTrace();

        } catch (JDOMException e) {
            e.printStackTrace();
        }
    }

    public File getAlbumStorageDir(String albumName) {
        // Get the directory for the user's public pictures directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), albumName);
        // mkdirs also returns false when the directory already exists, so this log line appears
        // for an existing album too; the File is returned either way and a real failure surfaces
        // when the JPEG is opened for writing.
        if (!file.mkdirs()) {
            Log.e("SignaturePad", "Directory not created");
        }
        return file;
    }

    /**
     * Draws the signature onto a white-filled ARGB_8888 copy before encoding, because JPEG has no
     * alpha channel and transparent areas of the pad would otherwise not come out as white paper;
     * quality is 80 of 100.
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
     * Each call builds a new name from the current milliseconds, for example a millis value of
     * 1500 gives signature_repair_1500.jpg, so earlier signatures are never overwritten. Returns
     * true only when the save and the scan request complete without IOException.
     */
    public boolean addJpgSignatureToGallery(Bitmap signature) {
        boolean result = false;
        try {
            photo = new File(getAlbumStorageDir("SignaturePadRepair"), String.format("signature_repair_%d.jpg", System.currentTimeMillis()));
            saveBitmapToJPG(signature, photo);
            scanMediaFile(photo);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Asks the media scanner to index the new JPEG so it shows up in gallery apps.
     */
    private void scanMediaFile(File photo) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(photo);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Hides the title and shows an up arrow with a custom icon; its click arrives as
     * android.R.id.home in onOptionsItemSelected.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home is consumed by returning true; the settings item starts SettingActivity and then
        // falls through to the superclass, whose result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_settings:
                Intent intent = new Intent(DetailJobStep3Activity.this, SettingActivity.class);
                startActivity(intent);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Works only when some view has focus, since the window token comes from that view; with
     * nothing focused it does nothing.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);

        }

    }

    /**
     * Wrapping the base context lets Calligraphy apply its fonts to the views this activity
     * inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}

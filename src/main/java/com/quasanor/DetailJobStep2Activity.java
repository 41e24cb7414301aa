/*
 * Shows and edits the second step of one service job kept in an XML job file in the shared
 * Downloads folder. onCreate binds the views, then FeedJobById reads the job element whose
 * position equals the "job_id" extra and fills the remark, note, price, comment and photo views.
 * When the "history" extra is "1" or the job status is "4.1", the screen is read-only: photos open
 * in a full-screen preview and matching past repairs are listed from a second XML file. Otherwise
 * the user takes four photos through the camera and fetches a GPS location. Next then writes these
 * values back into the same job element, sets its status to "3" and moves on to step three. The
 * camera round trip is tied together by image_status and pictureFilePath, which selectImage sets
 * and onActivityResult reads.
 */
package com.quasanor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quasanor.adapter.Adapter_historyJobLs;
import com.quasanor.classLibrary.GPSService;
import com.quasanor.classLibrary.NoExternalEntities;
import com.quasanor.dummy.xmlHistoryJobLs;
import com.quasanor.dummy.xmlJobLs;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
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

public class DetailJobStep2Activity extends AppCompatActivity {
    private ImageView img_1, img_2, img_3, img_4;
    private TextView txt_pic3,txt_pic4;
    private EditText edt_remark_status, edt_detail_history, edt_location_address, edt_price_spares, edt_comment;
    private Button btn_location;
    private Uri uri;
    /**
     * A non-null file marks its photo slot as filled. Next will not save until all four are set. A
     * slot is filled either by a camera result or, on load, by a stored path whose file still
     * exists. editJobById writes String.valueOf of each file, which is its path, into the XML.
     */
    private File file_takephoto_img1, file_takephoto_img2, file_takephoto_img3, file_takephoto_img4;
    private Spinner spn_currency;

    /**
     * Absolute paths of the job file and the repair history file. Both are built in onCreate and
     * reread from disk by every method that parses or rewrites them.
     */
    private String path_file, path_file_history;
    /**
     * steps holds the job_status text and drives the read-only check. engineNo filters the history
     * list. path_pic1 to path_pic4 are the stored photo paths that the preview dialogs open.
     */
    private String steps, path_pic1, path_pic2, path_pic3, path_pic4, engineNo;
    /**
     * currency is only ever assigned by the spinner listener, so it holds whichever label was last
     * reported as selected.
     */
    private String address, currency;

    /**
     * Coordinates stay 0 until the location button gets a fix in this session. FeedJobById never
     * reads them back from the file, so a save always needs a fresh location press.
     */
    private double latitude, longitude;

    /**
     * jobId is the zero-based position of the job among the root's children in the job file.
     * history is "1" for read-only viewing and is forwarded unchanged to the neighbouring steps.
     */
    private String jobId, history;

    private GPSService mGPSService;

    /**
     * comment, price and contact_address are copied from the form when Next is pressed and then
     * written by editJobById.
     */
    private String comment, price, contact_address;
    /**
     * Which photo slot, "1" to "4", the pending camera capture belongs to. It is set just before
     * selectImage and read in onActivityResult.
     */
    private String image_status;
    /**
     * pictureFilePath is the file the camera was told to write to. The create_ fields hold
     * "yyyy-MM-dd HH:mm" timestamps of each capture and of the location press, and they are saved
     * alongside the values.
     */
    private String pictureFilePath, create_pic1, create_pic2, create_pic3, create_pic4, create_address;

    private RecyclerView recyclerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_job_step2);
        // These restore the two values that onSaveInstanceState stores. The keys must match there,
        // or a camera result arriving after the activity is recreated would not know its file or
        // slot.
        if (savedInstanceState != null) {
            pictureFilePath = savedInstanceState.getString("pictureFilePath");
            image_status = savedInstanceState.getString("image_status");
        }

        setupToolbar();

        // Environment.DIRECTORY_DOWNLOADS is the folder name "Download", so the job file resolves
        // to something like /storage/emulated/0/Download/jobQuasanor.xml.
        path_file = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/jobQuasanor.xml";
        path_file_history = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/historyJobQuasanor.xml";

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Without extras both jobId and history stay null. FeedJobById then cannot pick a job, so
        // steps stays null and the check after it closes the screen.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            jobId = null;
            history = null;
        } else {
            jobId = extras.getString("job_id");
            history = extras.getString("history");
        }

        Button btnNext = findViewById(R.id.btn_next);
        ConstraintLayout constraint_detail = findViewById(R.id.constraint_detail);
        edt_remark_status = findViewById(R.id.edt_remark_status);
        edt_detail_history = findViewById(R.id.edt_detail_history);
        edt_price_spares = findViewById(R.id.edt_price_spares);
        edt_comment = findViewById(R.id.edt_comment);
        img_1 = findViewById(R.id.img_1);
        img_2 = findViewById(R.id.img_2);
        img_3 = findViewById(R.id.img_3);
        img_4 = findViewById(R.id.img_4);
        spn_currency = findViewById(R.id.spn_currency);
        Button btnBack = findViewById(R.id.btn_back);
        btn_location = findViewById(R.id.btn_location);
        edt_location_address = findViewById(R.id.edt_location_address);
        txt_pic3 = findViewById(R.id.txt_pic3);
        txt_pic4 = findViewById(R.id.txt_pic4);

        recyclerView = findViewById(R.id.list_history);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // A tap on the background layout dismisses the keyboard opened by any of the edit fields.
        constraint_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(DetailJobStep2Activity.this);
            }
        });

        // Both currency labels come from this list. The selected label's text, not its position,
        // is what ends up in the job's currency element.
        List<String> labels = new ArrayList<String>();
        labels.add("Baht");
        labels.add("USD");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(DetailJobStep2Activity.this, R.layout.spinner_style, labels);
        dataAdapter.setDropDownViewResource(R.layout.spinner_style);

        spn_currency.setAdapter(dataAdapter);
        spn_currency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                currency = arg0.getItemAtPosition(position).toString();
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // This call must come after the findViewById calls above because it writes into those
        // views. It also sets steps, history-dependent state and the photo files that the
        // listeners below rely on.
        FeedJobById();
        // steps is assigned only after the job element has been parsed and read, so a parse or I/O
        // failure in FeedJobById leaves it null and ends up here.
        if (steps == null) { // the job file is missing or unreadable
            Toast.makeText(this, "Job file can't be read", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        //========================================== LOCATION
        btn_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The timestamp is taken at the moment the button is pressed, even when no
                // location is found afterwards. editJobById saves it as create_address.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                create_address = sdf.format(new Date());

                // A new GPSService is made on every press. It is closed only on the success path,
                // once its address and coordinates have been read.
                mGPSService = new GPSService(DetailJobStep2Activity.this);
                mGPSService.getLocation();

                if (mGPSService.isLocationAvailable == false) {
                    Toast.makeText(DetailJobStep2Activity.this, "Your location is not available, please try again.", Toast.LENGTH_SHORT).show();

                } else {

                    // Getting location co-ordinates
                    address = mGPSService.getLocationAddress();
                    latitude = mGPSService.getLatitude();
                    longitude = mGPSService.getLongitude();

                    // For example, a fix at 13.75, 100.5 gives "13.75,100.5". Next replaces
                    // contact_address with the address field's text before saving, so this value
                    // does not reach the file by that path.
                    contact_address = latitude + "," + longitude;

                    edt_location_address.setText(address);
                    mGPSService.closeGPS();
                }
            }
        });

        // In read-only mode the tap opens a full-screen preview of the stored picture1 path.
        // Picasso's resize(0, 600) scales it to 600 px high and keeps the aspect ratio. Otherwise
        // the tap marks slot "1" as the capture target and starts the camera.
        img_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (history.equals("1") || steps.equalsIgnoreCase("4.1")) {
                    final Dialog nagDialog = new Dialog(DetailJobStep2Activity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    nagDialog.setContentView(R.layout.preview_image);
                    TextView btnClose = nagDialog.findViewById(R.id.btnClose);
                    ImageView ivPreview = nagDialog.findViewById(R.id.imgDisplayPreview);

                    Picasso.get().load(new File(path_pic1))
                            .placeholder(R.drawable.ic_wait)
                            .resize(0,600)
                            .into(ivPreview);

                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nagDialog.dismiss();
                        }
                    });
                    nagDialog.show();
                } else {
                    image_status = "1";
                    selectImage();
                }
            }
        });

        // Same behaviour as the first image, but for slot "2" and the stored picture2 path.
        img_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (history.equals("1") || steps.equalsIgnoreCase("4.1")) {
                    final Dialog nagDialog = new Dialog(DetailJobStep2Activity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    nagDialog.setContentView(R.layout.preview_image);
                    TextView btnClose = nagDialog.findViewById(R.id.btnClose);
                    ImageView ivPreview = nagDialog.findViewById(R.id.imgDisplayPreview);

                    Picasso.get().load(new File(path_pic2))
                            .placeholder(R.drawable.ic_wait)
                            .resize(0,600)
                            .into(ivPreview);

                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nagDialog.dismiss();
                        }
                    });
                    nagDialog.show();
                } else {
                    image_status = "2";
                    selectImage();
                }
            }
        });

        // Same behaviour as the first image, but for slot "3" and the stored picture3 path.
        img_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (history.equals("1") || steps.equalsIgnoreCase("4.1")) {
                    final Dialog nagDialog = new Dialog(DetailJobStep2Activity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    nagDialog.setContentView(R.layout.preview_image);
                    TextView btnClose = nagDialog.findViewById(R.id.btnClose);
                    ImageView ivPreview = nagDialog.findViewById(R.id.imgDisplayPreview);

                    Picasso.get().load(new File(path_pic3))
                            .placeholder(R.drawable.ic_wait)
                            .resize(0,600)
                            .into(ivPreview);

                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nagDialog.dismiss();
                        }
                    });
                    nagDialog.show();
                } else {
                    image_status = "3";
                    selectImage();
                }
            }
        });

        // Same behaviour as the first image, but for slot "4" and the stored picture4 path.
        img_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (history.equals("1") || steps.equalsIgnoreCase("4.1")) {

                    final Dialog nagDialog = new Dialog(DetailJobStep2Activity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    nagDialog.setContentView(R.layout.preview_image);
                    TextView btnClose = nagDialog.findViewById(R.id.btnClose);
                    ImageView ivPreview = nagDialog.findViewById(R.id.imgDisplayPreview);

                    Picasso.get().load(new File(path_pic4))
                            .placeholder(R.drawable.ic_wait)
                            .resize(0,600)
                            .into(ivPreview);

                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nagDialog.dismiss();
                        }
                    });
                    nagDialog.show();
                } else {
                    image_status = "4";
                    selectImage();
                }
            }
        });

        // In read-only mode Next only moves on to step three. Otherwise it checks the form and
        // saves through editJobById, which does the navigation only after a successful write.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (history.equals("1") || steps.equalsIgnoreCase("4.1")) {
                    Intent i = new Intent(DetailJobStep2Activity.this, DetailJobStep3Activity.class);
                    i.putExtra("job_id", jobId);
                    i.putExtra("history", history);
                    startActivity(i);
                    finish();
                } else {
                    // The location text is read from the editable address field, so text the user
                    // types there counts as the contact address even without the coordinate
                    // string.
                    comment = edt_comment.getText().toString();
                    price = edt_price_spares.getText().toString();
                    contact_address = edt_location_address.getText().toString();

                    // These checks only show toasts and do not return. Several messages can appear
                    // for one press, and the combined condition further down is what actually
                    // decides whether to save.
                    if (price.equals("")) {
                        Toast.makeText(DetailJobStep2Activity.this, getResources().getString(R.string.input_repair_amount), Toast.LENGTH_SHORT).show();
                    }

                    // For example, an untouched form with latitude and longitude at 0 and an empty
                    // address shows this message. The same message can appear again from the
                    // empty-address check below.
                    if (latitude == 0 && longitude == 0 && contact_address.equals("")) {
                        Toast.makeText(DetailJobStep2Activity.this, getResources().getString(R.string.press_location_button), Toast.LENGTH_SHORT).show();
                    }

                    // Only the first empty slot produces a toast. With slots 2 and 4 missing, the
                    // user sees one message, triggered by slot 2.
                    if (file_takephoto_img1 == null) {
                        Toast.makeText(DetailJobStep2Activity.this, getResources().getString(R.string.take_pic_all), Toast.LENGTH_SHORT).show();
                    } else if (file_takephoto_img2 == null) {
                        Toast.makeText(DetailJobStep2Activity.this, getResources().getString(R.string.take_pic_all), Toast.LENGTH_SHORT).show();
                    } else if (file_takephoto_img3 == null) {
                        Toast.makeText(DetailJobStep2Activity.this, getResources().getString(R.string.take_pic_all), Toast.LENGTH_SHORT).show();
                    } else if (file_takephoto_img4 == null) {
                        Toast.makeText(DetailJobStep2Activity.this, getResources().getString(R.string.take_pic_all), Toast.LENGTH_SHORT).show();
                    }

                    if (contact_address.equals("")) {
                        Toast.makeText(DetailJobStep2Activity.this, getResources().getString(R.string.press_location_button), Toast.LENGTH_SHORT).show();
                    }

                    // Saving needs all of the following: a non-empty price, all four photo files,
                    // non-zero coordinates from a location fix in this session, and a non-empty
                    // address. For example, an address typed by hand without pressing the location
                    // button leaves both coordinates at 0, and nothing is saved.
                    if (!price.equals("") && file_takephoto_img1 !=null
                            && file_takephoto_img2 !=null
                            && file_takephoto_img3 !=null
                            && file_takephoto_img4 !=null
                            && latitude != 0
                            && longitude != 0
                            && !contact_address.equals("")) {
                        editJobById();
                    }
                }
            }
        });

        // Back opens step one without calling finish, so this screen stays on the back stack.
        // Unsaved edits here are not written anywhere.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DetailJobStep2Activity.this, DetailJobStep1Activity.class);
                i.putExtra("job_id", jobId);
                i.putExtra("history", history);
                startActivity(i);
            }
        });
    }

    /**
     * Starts the camera app with a fresh output file. Request code 1 is the code that
     * onActivityResult handles for photos.
     */
    private void selectImage() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // This extra is passed as a plain string key. Camera apps that do not read it simply
        // ignore it.
        takePictureIntent.putExtra("android.intent.extra.finishOnCompletion", true);

        // If no app can take the picture, nothing happens and no message is shown.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File pictureFile = null;
            try {
                pictureFile = getPictureFile();
            } catch (IOException ex) {
                Toast.makeText(this,
                        "Photo file can't be created, please try again",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if (pictureFile != null) {
                // The authority is the package name plus ".provider". FileProvider.getUriForFile
                // throws IllegalArgumentException if no provider with that authority covers the
                // pictures directory.
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                        getApplicationContext().getPackageName() + ".provider", pictureFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The camera app is granted access to the content URI so that it can write the
                // image into the app's own file.
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(takePictureIntent, 1);
            }
        }
    }

    /**
     * File.createTempFile adds a generated number between "img_" and ".jpg", so every capture gets
     * a new file and earlier captures stay on disk. The returned file already exists, with zero
     * bytes, before the camera writes to it.
     */
    private File getPictureFile() throws IOException {
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile("img_", ".jpg", storageDir);

        // This assignment is the side effect that lets onActivityResult find the image. It has to
        // happen before the camera activity starts.
        pictureFilePath = image.getAbsolutePath();
        return image;
    }

    // Android may recreate this screen while the camera is in front; the result needs these.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pictureFilePath", pictureFilePath);
        outState.putString("image_status", image_status);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // A cancelled capture, or any other request code, leaves every slot as it was. The empty
        // file that getPictureFile created stays on disk.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            File imgFile = new File(pictureFilePath);

            if (imgFile.exists()) {
                // The 50 by 50 request only sets how much the image is subsampled. The result is
                // still rotated to match its EXIF tag before it is shown.
                Bitmap decodeBitmap = decodeBitmap(pictureFilePath, 50, 50);

                // image_status was set by the image view that started the capture. It is restored
                // after recreation, so the photo lands in the slot the user tapped.
                if (image_status.equals("1")) {
                    img_1.setImageBitmap(decodeBitmap);

                    //NOTIFY GALLERY
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    file_takephoto_img1 = new File(pictureFilePath);
                    Uri contentUri = Uri.fromFile(file_takephoto_img1);
                    // The capture time is taken when the result arrives, in "yyyy-MM-dd HH:mm"
                    // form, for example "2020-01-02 14:05". editJobById saves it as
                    // createPicture1.
                    create_pic1 = sdf.format(new Date());

                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);

                } else if (image_status.equals("2")) {
                    img_2.setImageBitmap(decodeBitmap);

                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    file_takephoto_img2 = new File(pictureFilePath);
                    Uri contentUri = Uri.fromFile(file_takephoto_img2);
                    create_pic2 = sdf.format(new Date());

                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);

                } else if (image_status.equals("3")) {
                    img_3.setImageBitmap(decodeBitmap);

                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    file_takephoto_img3 = new File(pictureFilePath);
                    Uri contentUri = Uri.fromFile(file_takephoto_img3);
                    create_pic3 = sdf.format(new Date());

                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);

                } else if (image_status.equals("4")) {
                    img_4.setImageBitmap(decodeBitmap);

                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    file_takephoto_img4 = new File(pictureFilePath);
                    Uri contentUri = Uri.fromFile(file_takephoto_img4);
                    create_pic4 = sdf.format(new Date());

                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);
                }
            }
        }
    }

    /**
     * Parses the whole job file, reads the job at position jobId into an xmlJobLs, copies its
     * values into fields and views, and then switches the UI to read-only mode when required. Only
     * IOException and JDOMException are caught here; an error of either kind only prints its
     * message.
     */
    private void FeedJobById() {
        String path_file = this.path_file;

        SAXBuilder jdomBuilder = new SAXBuilder();
        jdomBuilder.setEntityResolver(new NoExternalEntities());

        File fileXml = new File(path_file);

        try {

            Document jdomDocument = jdomBuilder.build(fileXml);

            Element rootElement = jdomDocument.getRootElement();

            List<Element> fileList = rootElement.getChildren();
            List<xmlJobLs> myModels = new ArrayList<xmlJobLs>();
            String myIndex;
            int rand = 0;

            myIndex = String.valueOf(rand);

            // jobId must be a decimal index within the root's children. For example, "2" selects
            // the third job element regardless of the job's own job_no.
            Element elementChild = fileList.get(Integer.parseInt(jobId));

            // The constructor takes its arguments by position, so their order must match xmlJobLs
            // exactly. getChildText returns null for any child that is missing.
            xmlJobLs myModel = new xmlJobLs(
                    String.valueOf(jobId),
                    elementChild.getChildText("job_no"), elementChild.getChildText("engine_no"),
                    elementChild.getChildText("type_id"), elementChild.getChildText("model_id"),
                    elementChild.getChildText("car_id"), elementChild.getChildText("owner_firstname"),
                    elementChild.getChildText("owner_lastname"), elementChild.getChildText("owner_telno"),
                    elementChild.getChildText("owner_gender"), elementChild.getChildText("owner_address"),
                    elementChild.getChildText("country"), elementChild.getChildText("receive_date"),
                    elementChild.getChildText("apointment_date"), elementChild.getChildText("apointment_time"),
                    elementChild.getChildText("service_id"), elementChild.getChildText("note"),
                    elementChild.getChildText("repair_id"), elementChild.getChildText("delete_flag"),
                    elementChild.getChildText("job_status"), elementChild.getChildText("skc_approve"),
                    elementChild.getChildText("skc_reason"), elementChild.getChildText("ad_approve"),
                    elementChild.getChildText("ad_reason"), elementChild.getChildText("job2server"),
                    elementChild.getChildText("contact_name"), elementChild.getChildText("contact_tel"),
                    elementChild.getChildText("create_by"), elementChild.getChildText("create_date"),
                    elementChild.getChildText("update_by"), elementChild.getChildText("update_date"),
                    elementChild.getChildText("sidx"), elementChild.getChildText("job_flag"),
                    elementChild.getChildText("download_status"), elementChild.getChildText("amount_hr"),
                    elementChild.getChildText("last_download"), elementChild.getChildText("contact_address_latitude"),
                    elementChild.getChildText("contact_address_longitude"), elementChild.getChildText("create_address"), elementChild.getChildText("service_name"),
                    elementChild.getChildText("model_name"), elementChild.getChildText("type_name"),
                    elementChild.getChildText("approve_desc"), elementChild.getChildText("repair_name"),
                    elementChild.getChildText("shop_name"), elementChild.getChildText("picture1"),
                    elementChild.getChildText("createPicture1"), elementChild.getChildText("picture2"),
                    elementChild.getChildText("createPicture2"), elementChild.getChildText("picture3"),
                    elementChild.getChildText("createPicture3"), elementChild.getChildText("picture4"),
                    elementChild.getChildText("createPicture4"), elementChild.getChildText("signature_repair"),
                    elementChild.getChildText("date_fixing"), elementChild.getChildText("repair_amount"),
                    elementChild.getChildText("signature_customer"), elementChild.getChildText("customer_signdate"),
                    elementChild.getChildText("score1"), elementChild.getChildText("score2"),
                    elementChild.getChildText("score3"), elementChild.getChildText("score4"),
                    elementChild.getChildText("score5"), elementChild.getChildText("repair_reason"),
                            elementChild.getChildText("repair_times"), elementChild.getChildText("currency"),
                            elementChild.getChildText("job_reason"), elementChild.getChildText("contact_reason"),
                            elementChild.getChildText("purchase_date"), elementChild.getChildText("times_service"),
                            elementChild.getChildText("distance"), elementChild.getChildText("osc_approve"),
                            elementChild.getChildText("osc_reason"), elementChild.getChildText("contact_address"),
                            elementChild.getChildText("status_upload")
            );

            myModels.add(myModel);

            // steps is set here, after the parse has succeeded. That is why the null check in
            // onCreate can detect a failed read.
            steps = myModel.getJob_status();
            engineNo = myModel.getEngine_no();
            path_pic1 = myModel.getPicture1();
            path_pic2 = myModel.getPicture2();
            path_pic3 = myModel.getPicture3();
            path_pic4 = myModel.getPicture4();

            // Only read-only history views fill the address from the file. In edit mode the field
            // starts empty until the location button is pressed.
            if (history.equals("1")) {
                edt_location_address.setText(myModel.getContact_address());
            }

            // The text "null" marks an absent value in this file. For example, an osc_approve of
            // "Y" with an ad_reason of "null" shows just "(OSC) " followed by osc_reason. If both
            // are "null", the remark shows the no_data string.
            if(!myModel.getOsc_approve().equals("null")) {
                if(!myModel.getAd_reason().equals("null")) {
                    edt_remark_status.setText("(OSC) " + myModel.getOsc_reason() + "\n(AD) " + myModel.getAd_reason());
                } else if(myModel.getAd_reason().equals("null")) {
                    edt_remark_status.setText("(OSC) " + myModel.getOsc_reason());
                }
            } else if (myModel.getOsc_approve().equals("null")) {
                if (!myModel.getAd_reason().equals("null")) {
                    edt_remark_status.setText("(AD) " + myModel.getAd_reason());
                } else {
                    edt_remark_status.setText(getResources().getString(R.string.no_data));
                }
            }

            // For service id "3" the labels of the third and fourth photo slots are swapped for
            // the evaluation form and the cash bill.
            if (myModel.getService_id().equals("3")) {
                txt_pic3.setText(getResources().getString(R.string.evaluation_form));
                txt_pic4.setText(getResources().getString(R.string.cash_bill));
            }

            if (myModel.getNote() != null && !myModel.getNote().equals("")) {
                edt_detail_history.setText(myModel.getNote());
            }

            // In history mode the currency is appended for display, for example "1500 Baht". When
            // editing, only the number is shown, so it can be saved back unchanged.
            if (!myModel.getRepair_amount().equals("null")) {
                if (history.equals("1")) {
                    edt_price_spares.setText(myModel.getRepair_amount() + " " + myModel.getCurrency());
                } else {
                    edt_price_spares.setText(myModel.getRepair_amount());
                }
            } else {
                edt_price_spares.setText("");
            }

            if (!myModel.getRepair_reason().equals("null")) {
                edt_comment.setText(myModel.getRepair_reason());
            }

            // A stored photo path is trusted only if its file still exists. Otherwise the slot is
            // cleared in memory and in the file through editPathImage1ById, which reparses and
            // rewrites the whole job file.
            if (!myModel.getPicture1().equalsIgnoreCase("")) {
                file_takephoto_img1 = new File(path_pic1);

                if (file_takephoto_img1.exists()) {
                    Picasso.get().load(new File(elementChild.getChildText("picture1")))
                            .placeholder(R.drawable.ic_wait)
                            .error(R.drawable.ic_camera)
                            .into(img_1);
                } else {
                    file_takephoto_img1 = null;
                    editPathImage1ById();
                }
            }

            if (!myModel.getPicture2().equalsIgnoreCase("")) {
                file_takephoto_img2 = new File(path_pic2);

                if (file_takephoto_img2.exists()) {
                    Picasso.get().load(new File(elementChild.getChildText("picture2")))
                            .placeholder(R.drawable.ic_wait)
                            .error(R.drawable.ic_camera)
                            .into(img_2);
                } else {
                    file_takephoto_img2 = null;
                    editPathImage2ById();
                }
            }

            if (!myModel.getPicture3().equalsIgnoreCase("")) {
                file_takephoto_img3 = new File(path_pic3);

                if (file_takephoto_img3.exists()) {
                    Picasso.get().load(new File(elementChild.getChildText("picture3")))
                            .placeholder(R.drawable.ic_wait)
                            .error(R.drawable.ic_camera)
                            .into(img_3);
                } else {
                    file_takephoto_img3 = null;
                    editPathImage3ById();
                }
            }

            if (!myModel.getPicture4().equalsIgnoreCase("")) {
                file_takephoto_img4 = new File(path_pic4);

                if (file_takephoto_img4.exists()) {
                    Picasso.get().load(new File(elementChild.getChildText("picture4")))
                            .placeholder(R.drawable.ic_wait)
                            .error(R.drawable.ic_camera)
                            .into(img_4);
                } else {
                    file_takephoto_img4 = null;
                    editPathImage4ById();
                }
            }

            // In read-only mode all four pictures are loaded again whatever their state. An empty
            // or missing path shows the camera error drawable instead of a photo.
            if (history.equals("1") || steps.equalsIgnoreCase("4.1")) {
                Picasso.get().load(new File(myModel.getPicture1()))
                        .placeholder(R.drawable.ic_wait)
                        .error(R.drawable.ic_camera)
                        .into(img_1);

                Picasso.get().load(new File(myModel.getPicture2()))
                        .placeholder(R.drawable.ic_wait)
                        .error(R.drawable.ic_camera)
                        .into(img_2);

                Picasso.get().load(new File(myModel.getPicture3()))
                        .placeholder(R.drawable.ic_wait)
                        .error(R.drawable.ic_camera)
                        .into(img_3);

                Picasso.get().load(new File(myModel.getPicture4()))
                        .placeholder(R.drawable.ic_wait)
                        .error(R.drawable.ic_camera)
                        .into(img_4);

                // The inputs are locked and the currency spinner and location button are hidden,
                // so nothing editable remains in this mode.
                if (history.equals("1") || steps.equalsIgnoreCase("4.1")) {
                    edt_price_spares.setEnabled(false);
                    edt_comment.setEnabled(false);
                    spn_currency.setVisibility(View.GONE);
                    edt_location_address.setEnabled(false);
                    btn_location.setVisibility(View.GONE);
                }

                // The history list is built only in read-only mode. It depends on engineNo, which
                // was set above.
                FeedHistoryJobLs();
            }

        } catch (IOException ioe) {
            System.out.println(ioe.getMessage());
        } catch (
                JDOMException jdomex) {
            System.out.println(jdomex.getMessage());
        }
    }

    /**
     * Lists every entry in the history file whose engine_no matches this job's engine number,
     * ignoring case. Each entry's index is its position in the history file, not in the filtered
     * list.
     */
    private void FeedHistoryJobLs() {
        String path_file_history = this.path_file_history;

        SAXBuilder jdomBuilderHistory = new SAXBuilder();
        jdomBuilderHistory.setEntityResolver(new NoExternalEntities());

        File fileXmlHistory = new File(path_file_history);

        try {

            Document jdomDocument = jdomBuilderHistory.build(fileXmlHistory);

            Element rootElementHistory = jdomDocument.getRootElement();

            List<Element> fileListHistory = rootElementHistory.getChildren();
            List<xmlHistoryJobLs> myModelsHistory = new ArrayList<xmlHistoryJobLs>();
            String myIndexHistory;

            for (int i = 0; i < fileListHistory.size(); i++) {
                Element elementChildHistory = fileListHistory.get(i);

                myIndexHistory = String.valueOf(i);

                xmlHistoryJobLs myModelHistory = new xmlHistoryJobLs(
                        myIndexHistory,
                        elementChildHistory.getChildText("date_fixing"),
                        elementChildHistory.getChildText("repair_reason"),
                        elementChildHistory.getChildText("engine_no")
                );

                // engineNo is the receiver here, so an entry with no engine_no element is simply
                // skipped as non-matching.
                if (engineNo.equalsIgnoreCase(myModelHistory.getEngine_no())) {
                    myModelsHistory.add(myModelHistory);
                }
            }

            // With no matches the adapter is cleared, so the list shows nothing rather than stale
            // rows. Nested scrolling is turned off so that the list scrolls together with the
            // enclosing layout.
            if (!myModelsHistory.isEmpty()) {
                Adapter_historyJobLs adapterJobsLs = new Adapter_historyJobLs(this, myModelsHistory);
                recyclerView.setAdapter(adapterJobsLs);
                recyclerView.setNestedScrollingEnabled(false);
            } else {
                recyclerView.setAdapter(null);
            }

        } catch (IOException ioe) {
            System.out.println(ioe.getMessage());
        } catch (
                JDOMException jdomex) {
            System.out.println(jdomex.getMessage());
        }
    }

    /**
     * Rereads the job file from disk, updates the element at position jobId with the form values,
     * the photo paths, the capture times and the location, and rewrites the whole file in pretty
     * format. Only after the write succeeds does it open step three with history "0" and close
     * this screen.
     */
    private void editJobById() {
        String path_file = this.path_file;

        SAXBuilder jdomBuilder = new SAXBuilder();
        jdomBuilder.setEntityResolver(new NoExternalEntities());

        File fileXml = new File(path_file);

        try {

            Document jdomDocument = jdomBuilder.build(fileXml);
            Element eltRoot = jdomDocument.getRootElement();

            Element child = eltRoot.getChildren().get(Integer.parseInt(jobId));

            // The picture, coordinate and address elements, among others, are assumed to exist.
            // Only the createPictureN and create_address elements are checked first, so job files
            // without them can still be saved.
            child.getChild("repair_reason").setText(comment);
            child.getChild("repair_amount").setText(price);
            // Setting job_status to "3" is what marks this step as done in the saved job.
            child.getChild("job_status").setText("3");
            child.getChild("currency").setText(currency);
            child.getChild("picture1").setText(String.valueOf(file_takephoto_img1));

            if (child.getChild("createPicture1") != null) {
                child.getChild("createPicture1").setText(create_pic1);
            }

            child.getChild("picture2").setText(String.valueOf(file_takephoto_img2));

            if (child.getChild("createPicture2") != null) {
                child.getChild("createPicture2").setText(create_pic2);
            }

            child.getChild("picture3").setText(String.valueOf(file_takephoto_img3));

            if (child.getChild("createPicture3") != null) {
                child.getChild("createPicture3").setText(create_pic3);
            }

            child.getChild("picture4").setText(String.valueOf(file_takephoto_img4));

            if (child.getChild("createPicture4") != null) {
                child.getChild("createPicture4").setText(create_pic4);
            }

            child.getChild("contact_address_latitude").setText(String.valueOf(latitude));
            child.getChild("contact_address_longitude").setText(String.valueOf(longitude));
            child.getChild("contact_address").setText(contact_address);

            if (child.getChild("create_address") != null) {

                child.getChild("create_address").setText(create_address);
            }

            XMLOutputter xmlOutput = new XMLOutputter();
            xmlOutput.setFormat(Format.getPrettyFormat());
            // FileWriter truncates the file before writing. try-with-resources closes it, which
            // flushes the output, before navigation starts below.
            try (FileWriter writer = new FileWriter(this.path_file)) {
                xmlOutput.output(jdomDocument, writer);
            }

            Intent i = new Intent(DetailJobStep2Activity.this, DetailJobStep3Activity.class);
            i.putExtra("job_id", jobId);
            i.putExtra("history", "0");
            startActivity(i);
            finish();
        } catch (IOException e1) {
            e1.printStackTrace();
            Toast.makeText(this, "Job file can't be saved, please try again", Toast.LENGTH_SHORT).show();
        } catch (JDOMException e1) {
            e1.printStackTrace();
            Toast.makeText(this, "Job file can't be saved, please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears picture1 and createPicture1 of the job at jobId and rewrites the file. FeedJobById
     * calls it when the stored photo file has gone missing. Failures only print a stack trace.
     */
    private void editPathImage1ById() {
        String path_file = this.path_file;

        SAXBuilder jdomBuilder = new SAXBuilder();
        jdomBuilder.setEntityResolver(new NoExternalEntities());

        File fileXml = new File(path_file);

        try {

            Document jdomDocument = jdomBuilder.build(fileXml);
            Element eltRoot = jdomDocument.getRootElement();

            Element child = eltRoot.getChildren().get(Integer.parseInt(jobId));
            child.getChild("picture1").setText("");
            child.getChild("createPicture1").setText("");

            XMLOutputter xmlOutput = new XMLOutputter();

            xmlOutput.setFormat(Format.getPrettyFormat());
            try (FileWriter writer = new FileWriter(this.path_file)) {
                xmlOutput.output(jdomDocument, writer);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (JDOMException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Same as editPathImage1ById, but for picture2 and createPicture2.
     */
    private void editPathImage2ById() {
        String path_file = this.path_file;

        SAXBuilder jdomBuilder = new SAXBuilder();
        jdomBuilder.setEntityResolver(new NoExternalEntities());

        File fileXml = new File(path_file);

        try {

            Document jdomDocument = jdomBuilder.build(fileXml);
            Element eltRoot = jdomDocument.getRootElement();

            Element child = eltRoot.getChildren().get(Integer.parseInt(jobId));
            child.getChild("picture2").setText("");
            child.getChild("createPicture2").setText("");

            XMLOutputter xmlOutput = new XMLOutputter();

            xmlOutput.setFormat(Format.getPrettyFormat());
            try (FileWriter writer = new FileWriter(this.path_file)) {
                xmlOutput.output(jdomDocument, writer);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (JDOMException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Same as editPathImage1ById, but for picture3 and createPicture3.
     */
    private void editPathImage3ById() {
        String path_file = this.path_file;

        SAXBuilder jdomBuilder = new SAXBuilder();
        jdomBuilder.setEntityResolver(new NoExternalEntities());

        File fileXml = new File(path_file);

        try {

            Document jdomDocument = jdomBuilder.build(fileXml);
            Element eltRoot = jdomDocument.getRootElement();

            Element child = eltRoot.getChildren().get(Integer.parseInt(jobId));
            child.getChild("picture3").setText("");
            child.getChild("createPicture3").setText("");

            XMLOutputter xmlOutput = new XMLOutputter();

            xmlOutput.setFormat(Format.getPrettyFormat());
            try (FileWriter writer = new FileWriter(this.path_file)) {
                xmlOutput.output(jdomDocument, writer);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (JDOMException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Same as editPathImage1ById, but for picture4 and createPicture4.
     */
    private void editPathImage4ById() {
        String path_file = this.path_file;

        SAXBuilder jdomBuilder = new SAXBuilder();
        jdomBuilder.setEntityResolver(new NoExternalEntities());

        File fileXml = new File(path_file);

        try {

            Document jdomDocument = jdomBuilder.build(fileXml);
            Element eltRoot = jdomDocument.getRootElement();

            Element child = eltRoot.getChildren().get(Integer.parseInt(jobId));
            child.getChild("picture4").setText("");
            child.getChild("createPicture4").setText("");

            XMLOutputter xmlOutput = new XMLOutputter();

            xmlOutput.setFormat(Format.getPrettyFormat());
            try (FileWriter writer = new FileWriter(this.path_file)) {
                xmlOutput.output(jdomDocument, writer);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (JDOMException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Picks a subsampling factor from the bounds read by a first decode. It returns 1 when the
     * image already fits, and otherwise the smaller of the two rounded ratios. For example, a 4000
     * by 3000 image with a 50 by 50 request gives a height ratio of 60 and a width ratio of 80, so
     * the result is 60.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Decodes in two passes. The first reads only the bounds to work out inSampleSize, and the
     * second decodes the reduced bitmap. Any exception, including a failed EXIF read, makes the
     * method return null.
     */
    public static Bitmap decodeBitmap(String filePath, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(filePath, options);
            // The EXIF orientation tag defaults to ORIENTATION_NORMAL when it is absent, and in
            // that case no rotation is applied.
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.e("orientation", "" + orientation);

            Matrix matrix = new Matrix();
            // The EXIF orientation values 3, 6 and 8 mean rotate 180, 90 and 270 degrees
            // clockwise. Each branch builds a new rotated bitmap from the whole decoded image.
            if (orientation == 3) {
                matrix.postRotate(180);
                Log.e("in orientation", "" + orientation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        matrix, true);
            } else if (orientation == 6) {
                matrix.postRotate(90);
                Log.e("in orientation", "" + orientation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        matrix, true);
            } else if (orientation == 8) {
                matrix.postRotate(270);
                Log.e("in orientation", "" + orientation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        matrix, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Inserts the bitmap into the system MediaStore images with the title "Title" and turns the
     * returned content string into a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Queries the content URI and returns the DATA column of the first row, which is the file path
     * that the media store recorded for the image.
     */
    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String path = cursor.getString(idx);
        cursor.close();
        return path;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Starts a capture whose output is temp.jpg in the root of external storage.
                    // It uses request code 1, so onActivityResult handles it with whatever
                    // pictureFilePath and image_status currently hold.
                    Intent i = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE, Uri.parse("output"));

                    File path = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                    i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(path));
                    Log.d("Camera", String.valueOf(path));
                    startActivityForResult(i, 1);
                }
                break;
            }
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Opens the gallery picker with request code 2.
                    Intent thirdIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(thirdIntent, 2);
                }
                break;

            // When the storage permission is denied, the user sees a toast. When it is granted,
            // nothing more happens.
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    break;
                } else {
                    Toast.makeText(DetailJobStep2Activity.this, "Cannot write images to external storage", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The toolbar shows no title and a custom back icon. Its home button is handled in
     * onOptionsItemSelected.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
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
        // Home behaves like the system back button. The settings item opens SettingActivity and
        // then falls through to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.action_settings:
                startActivity(new Intent(DetailJobStep2Activity.this, SettingActivity.class));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the keyboard for the focused view's window. When nothing has focus, there is no window
     * token to use, so it does nothing.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets the custom fonts set up by that library
        // apply to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}

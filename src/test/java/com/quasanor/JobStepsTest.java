/*
 * Drives job steps 1 to 4 against a job file synced before each test, covering required-field
 * checks, what each step writes into the first job of the file, and which screen it starts next.
 * Helpers set a field of the first job, open a step with job_id "0", type into fields, sign a pad
 * with a touch stroke, and act as the camera by writing a JPEG where the capture intent's output
 * URI points. A shadow Geocoder gives a fixed address, so location lookup is predictable. One test
 * deletes the job file to check that steps 1, 3 and 4 report it and close.
 */
package com.quasanor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.jdom2.Document;
import org.jdom2.Element;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Config installs StreetGeocoder for every test in this class, so each Geocoder lookup here
 * returns the fixed address.
 */
@Config(shadows = JobStepsTest.StreetGeocoder.class)
public class JobStepsTest extends AppTest {

    /** The device's geocoder knows one street. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "9 Moo 3, Ayutthaya");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void syncFirst() throws Exception {
        downloadJobs();
    }

    /** The job J1001 (position 0 of the job file) in the step its status opens. */
    private <T extends Activity> T openJob(Class<T> step, String status) throws Exception {
        set("job_status", status);
        // The status is saved before the screen is built, so the screen reads it while opening.
        return open(step, new Intent(app, step).putExtra("job_id", "0").putExtra("history", "0"));
    }

    /**
     * Position 0, the same job that job_id "0" selects.
     */
    private static Element job() throws Exception {
        return jobs().getRootElement().getChildren().get(0);
    }

    /**
     * Rewrites the whole file; the field must already exist in the first job, or getChild returns
     * null.
     */
    private static void set(String field, String value) throws Exception {
        Document document = jobs();
        document.getRootElement().getChildren().get(0).getChild(field).setText(value);
        save(document);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    private static void sign(View pad) {
        // One stroke: down at (20,20), moves to (80,60) and (140,30), then up, at 0, 20, 40 and 60
        // ms from now, so the pad holds a drawn signature.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 140, 30, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 140, 30, 0));
    }

    @Test
    public void step1RequiresHourMeterAndContactThenSavesAndOpensStep2() throws Exception {
        DetailJobStep1Activity step1 = openJob(DetailJobStep1Activity.class, "1");
        assertEquals("J1001", text(step1, R.id.edt_job_id));
        assertEquals("E-7001", text(step1, R.id.edt_car_engine));
        assertEquals("Suda Kaew", text(step1, R.id.edt_owner_name));

        step1.findViewById(R.id.btn_next).performClick();
        // The empty form gives three toasts, the latest about the phone number, and the status
        // stays "1".
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.enter_phone_number), ShadowToast.getTextOfLatestToast());
        assertEquals("1", job().getChildText("job_status"));

        // The checkbox copies the owner's name and phone into the contact fields.
        step1.findViewById(R.id.chk_box_same).performClick();
        assertEquals("Suda Kaew", text(step1, R.id.edt_contact_name));
        assertEquals("0891112222", text(step1, R.id.edt_contact_tel));
        // With the hour meter and contact filled, Next saves status "2" and the typed values.
        type(step1, R.id.edt_car_miles, "702");
        step1.findViewById(R.id.btn_next).performClick();

        Element job = job();
        assertEquals("2", job.getChildText("job_status"));
        assertEquals("702", job.getChildText("amount_hr"));
        assertEquals("Suda Kaew", job.getChildText("contact_name"));
        assertEquals("0891112222", job.getChildText("contact_tel"));
        follow(step1, DetailJobStep2Activity.class);

        // Reopened at status "1"; Cancel returns to the main screen's job-list page (1).
        DetailJobStep1Activity again = openJob(DetailJobStep1Activity.class, "1");
        again.findViewById(R.id.btn_cancel).performClick();
        assertEquals(1, shadowOf(again).getNextStartedActivity().getIntExtra("Fragment", 0));
    }

    private void takePicture(DetailJobStep2Activity step2, int slot) throws Exception {
        // Delivers RESULT_OK for the camera intent, as the camera app returning after writing the
        // photo.
        shadowOf(step2).receiveResult(shoot(step2, slot), Activity.RESULT_OK, null);
    }

    /** Opens the camera from a picture slot and takes the photo; returns the camera's intent. */
    private Intent shoot(DetailJobStep2Activity step2, int slot) throws Exception {
        step2.findViewById(slot).performClick();
        // The slot must start the camera for a result; the recorded intent gives the action and
        // the output URI.
        Intent camera = shadowOf(step2).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI must belong to the app's own provider authority.
        assertEquals("com.quasanor.provider", output.getAuthority());
        // A small solid image gives a JPEG with content, so the saved picture file is not empty.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // the camera app writes where the provider's path points: the app's own Pictures folder
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return camera;
    }

    /**
     * Registers an activity for ACTION_IMAGE_CAPTURE, so the capture intent resolves to a camera
     * in the shadow package manager.
     */
    private void installCamera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "CameraActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @Test
    public void step2RequiresPriceFourPhotosAndLocationThenSavesAndOpensStep3() throws Exception {
        installCamera();
        set("job_status", "2");
        // The controller is kept so the screen can be recreated mid-capture below.
        ActivityController<DetailJobStep2Activity> controller = Robolectric.buildActivity(DetailJobStep2Activity.class,
                new Intent(app, DetailJobStep2Activity.class).putExtra("job_id", "0").putExtra("history", "0")).setup();
        DetailJobStep2Activity step2 = controller.get();
        // With no remark stored, the remark field shows the no_data string.
        assertEquals(app.getString(R.string.no_data), text(step2, R.id.edt_remark_status));

        // The empty form reports the missing price, photos and location.
        step2.findViewById(R.id.btn_next).performClick();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.input_repair_amount)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.take_pic_all)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.press_location_button)));

        // Android recreates the screen while the camera is in front
        shoot(step2, R.id.img_1);
        // recreate builds a new instance; the first photo's result is then delivered to it
        // directly with request code 1, so the capture must survive recreation.
        step2 = controller.recreate().get();
        step2.onActivityResult(1, Activity.RESULT_OK, null);
        takePicture(step2, R.id.img_2);
        takePicture(step2, R.id.img_3);
        type(step2, R.id.edt_price_spares, "950");
        type(step2, R.id.edt_comment, "Cleaned injectors");
        // Three photos, price and comment are not enough: the status stays "2".
        step2.findViewById(R.id.btn_next).performClick();
        assertEquals("2", job().getChildText("job_status"));
        takePicture(step2, R.id.img_4);
        // an address typed in by hand gives no coordinates
        type(step2, R.id.edt_location_address, "9 Moo 3, Ayutthaya");
        // A hand-typed address still leaves no coordinates, so the status stays "2".
        step2.findViewById(R.id.btn_next).performClick();
        assertEquals("2", job().getChildText("job_status"));

        step2.findViewById(R.id.btn_location).performClick();
        // With no provider enabled yet, the location button reports no location.
        assertEquals("Your location is not available, please try again.", ShadowToast.getTextOfLatestToast());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(14.35);
        here.setLongitude(100.57);
        // The GPS fix is made current and its provider enabled, so it is the newest last known
        // fix.
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        step2.findViewById(R.id.btn_location).performClick();
        // The address comes from StreetGeocoder.
        assertEquals("9 Moo 3, Ayutthaya", text(step2, R.id.edt_location_address));
        step2.findViewById(R.id.btn_next).performClick();

        Element job = job();
        assertEquals("3", job.getChildText("job_status"));
        assertEquals("950", job.getChildText("repair_amount"));
        assertEquals("Baht", job.getChildText("currency"));
        assertEquals("Cleaned injectors", job.getChildText("repair_reason"));
        // The coordinates are stored as the text of the doubles: 14.35 as "14.35".
        assertEquals("14.35", job.getChildText("contact_address_latitude"));
        assertEquals("100.57", job.getChildText("contact_address_longitude"));
        assertEquals("9 Moo 3, Ayutthaya", job.getChildText("contact_address"));
        // Timestamps have the form of four-digit year, month, day, then hour and minute.
        assertTrue(job.getChildText("create_address").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        for (int n = 1; n <= 4; n++) {
            // Each picture path points to a nonempty file, and each has its own timestamp.
            assertTrue(new File(job.getChildText("picture" + n)).length() > 0);
            assertTrue(job.getChildText("createPicture" + n).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        }
        assertEquals("0", follow(step2, DetailJobStep3Activity.class).getIntent().getStringExtra("history"));
    }

    @Test
    public void aStepWhoseJobFileCannotBeReadSaysSoAndCloses() throws Exception {
        // With the file gone, opening each step must toast and finish rather than show the job.
        assertTrue(jobFile().delete());
        for (Class<? extends Activity> step : Arrays.asList(DetailJobStep1Activity.class, DetailJobStep3Activity.class, DetailJobStep4Activity.class)) {
            Activity screen = open(step, new Intent(app, step).putExtra("job_id", "0").putExtra("history", "0"));
            assertTrue(screen.isFinishing());
            assertEquals("Job file can't be read", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void step3TakesTheMechanicsSignatureAndOpensStep4() throws Exception {
        DetailJobStep3Activity step3 = openJob(DetailJobStep3Activity.class, "3");
        step3.findViewById(R.id.btn_next).performClick();
        // Without a signature, Next shows a toast and the status stays "3".
        assertEquals(app.getString(R.string.input_signature), ShadowToast.getTextOfLatestToast());
        assertEquals("3", job().getChildText("job_status"));

        sign(step3.findViewById(R.id.mechanic_signature_pad));
        step3.findViewById(R.id.btn_next).performClick();

        Element job = job();
        assertEquals("4", job.getChildText("job_status"));
        // The signature is saved to a .jpg file whose path is stored in the job.
        assertTrue(job.getChildText("signature_repair").endsWith(".jpg"));
        assertTrue(new File(job.getChildText("signature_repair")).length() > 0);
        // The stored date is the one shown on the screen.
        assertEquals(text(step3, R.id.mechanic_date), job.getChildText("date_fixing"));
        follow(step3, DetailJobStep4Activity.class);
    }

    @Test
    public void step4TheCustomerSignsAndAcceptsOrRefusesWithARemark() throws Exception {
        DetailJobStep4Activity step4 = openJob(DetailJobStep4Activity.class, "4");
        sign(step4.findViewById(R.id.cus_signature_pad));
        type(step4, R.id.edt_remark, "Good work");
        step4.findViewById(R.id.btn_next).performClick();
        Element job = job();
        assertEquals("4.1", job.getChildText("job_status"));
        // Accepting sets job_flag "0"; refusing sets "1".
        assertEquals("0", job.getChildText("job_flag"));
        assertEquals("Good work", job.getChildText("contact_reason"));
        assertTrue(new File(job.getChildText("signature_customer")).length() > 0);
        assertEquals(text(step4, R.id.cus_date), job.getChildText("customer_signdate"));
        assertEquals("0", follow(step4, EvaluationActivity.class).getIntent().getStringExtra("history"));

        DetailJobStep4Activity refusing = openJob(DetailJobStep4Activity.class, "4");
        // The reopened screen shows the remark saved before.
        assertEquals("Good work", text(refusing, R.id.edt_remark));
        type(refusing, R.id.edt_remark, "");
        sign(refusing.findViewById(R.id.cus_signature_pad));
        refusing.findViewById(R.id.btn_refuse).performClick();
        Dialog refuse = ShadowDialog.getLatestDialog();
        refuse.findViewById(R.id.btn_yes).performClick();
        // A refusal with an empty remark is rejected with a toast, and the flag stays "0".
        assertEquals(app.getString(R.string.result_refuse_service), ShadowToast.getTextOfLatestToast());
        assertEquals("0", job().getChildText("job_flag"));
        type(refusing, R.id.edt_remark, "Price too high");
        refusing.findViewById(R.id.btn_refuse).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        job = job();
        // A refusal with a remark also ends at status "4.1", stores flag "1" and the remark, and
        // opens the evaluation screen.
        assertEquals("4.1", job.getChildText("job_status"));
        assertEquals("1", job.getChildText("job_flag"));
        assertEquals("Price too high", job.getChildText("contact_reason"));
        follow(refusing, EvaluationActivity.class);
    }
}

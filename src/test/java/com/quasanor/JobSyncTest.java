/*
 * Drives the main screen's sync button under Robolectric against the test server held by the base
 * class, then checks what the sync leaves behind: the local job XML, the history file, the
 * server's copy of each job and the upload dialog. Each test logs a mechanic in first. Most then
 * run one sync to seed the local file, edit that file through jobs() and save(), and sync again.
 * The sync helper counts the dialogs shown before its click, so a dialog left over from an earlier
 * sync is never taken for the new one.
 */
package com.quasanor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JobSyncTest extends AppTest {

    /**
     * The Fragment extra picks the starting page; the tests here pass 0 and 1, and
     * MainActivityTest shows that 1 opens the job lists.
     */
    private MainActivity main(int page) {
        return open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("Fragment", page));
    }

    /** Presses sync and waits for the sync dialog; returns it. */
    private Dialog sync(MainActivity main) throws Exception {
        // Taken before the click because ShadowDialog keeps every dialog shown so far in the test,
        // closed ones included; only dialogs from this index on are searched.
        final int before = ShadowDialog.getShownDialogs().size();
        main.findViewById(R.id.btn_sync).performClick();
        // The sync runs after the click returns, so its dialog can appear later and the test polls
        // until one is found.
        waitFor(() -> syncDialog(before) != null);
        return syncDialog(before);
    }

    /**
     * Returns the first dialog at index from or later that holds the status image and is still
     * showing, or null. Other dialogs lack that image. For example, with three dialogs shown and
     * from = 2, only the third is checked.
     */
    private static Dialog syncDialog(int from) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = from; i < shown.size(); i++) {
            if (shown.get(i).findViewById(R.id.img_status) != null && shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /**
     * Fails with a ClassCastException or NullPointerException if the id is not a TextView inside
     * the dialog.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }


    /**
     * Each job is stored as a child of the root named by its job number, so this returns the job
     * numbers in file order.
     */
    private static List<String> jobNumbers() throws Exception {
        List<String> numbers = new ArrayList<>();
        for (Element job : jobs().getRootElement().getChildren()) {
            numbers.add(job.getName());
        }
        return numbers;
    }



    /**
     * Writes a small file next to the job file, holding "image " followed by its name. A later
     * check can then read that exact text back from the server's upload folder.
     */
    private static File picture(String name) throws Exception {
        File file = new File(jobFile().getParentFile(), name);
        Files.write(file.toPath(), ("image " + name).getBytes());
        return file;
    }

    @Test
    public void syncOfflineShowsNoConnection() {
        login("somchai", "1", "11");
        offline();
        // The sync helper is not used here: offline, no sync dialog appears, so the toast is read
        // right after the click.
        main(0).findViewById(R.id.btn_sync).performClick();
        assertEquals(app.getString(R.string.no_connect_internet), ShadowToast.getTextOfLatestToast());
        // Nothing was fetched, so no job file is created.
        assertTrue(!jobFile().exists());
    }

    @Test
    public void aWifiOnlyTabletStartsLogsInAndSyncsFromBothPages() throws Exception {
        // Removes the mobile network and reports wifi as connected, so the app's connectivity
        // check has to accept wifi alone.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the splash screen's delayed start, which SplashActivityTest shows fires at about
        // three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        final LoginActivity login = follow(splash, LoginActivity.class);
        ((EditText) login.findViewById(R.id.edt_username)).setText("somchai");
        ((EditText) login.findViewById(R.id.edt_password)).setText("1234");
        login.findViewById(R.id.btn_login).performClick();
        // Login finishes after the click returns, so the test waits until the next activity has
        // been started before following it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The first sync fetches four jobs for this mechanic.
        assertEquals(app.getString(R.string.sync_success), text(sync(follow(login, MainActivity.class)), R.id.send_data));
        assertEquals(4, jobs().getRootElement().getChildren().size());
        // A second sync, started from the job-list page, finds nothing new on the server and
        // reports no result.
        assertEquals(app.getString(R.string.no_result), text(sync(main(1)), R.id.send_data));
    }

    @Test
    public void firstSyncFromTheJobListsWritesEveryJobAndTheHistory() throws Exception {
        login("somchai", "1", "11");
        MainActivity main = main(1);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_updatework).getVisibility());
        Dialog dialog = sync(main);

        assertEquals(app.getString(R.string.sync_success), text(dialog, R.id.send_data));
        // not served: J1005, cancelled before delivery, and J0901, delivered and finished before
        assertEquals(java.util.Arrays.asList("J1001", "J1002", "J1003", "J1004"), jobNumbers());
        Element job = jobs().getRootElement().getChild("J1001");
        // 74 is the number of fields the app writes for each job, so adding or dropping a stored
        // field changes it.
        assertEquals(74, job.getChildren().size());
        // create_address stays empty and status_upload stays 0 until the job is finished and
        // uploaded on this device, as the finish helper and the upload tests show.
        assertEquals("", job.getChildText("create_address"));
        assertEquals("0", job.getChildText("status_upload"));
        // The history file is written beside the job file, and its historyLs element carries the
        // repair date and engine number.
        Element history = new SAXBuilder().build(new File(jobFile().getParentFile(), "historyJobQuasanor.xml"))
                .getRootElement().getChild("historyLs");
        assertEquals("2026-10-02 10:15", history.getChildText("date_fixing"));
        assertEquals("E-7001", history.getChildText("engine_no"));

        ((Button) dialog.findViewById(R.id.btn_confirm)).performClick();
        // Confirming the dialog restarts MainActivity on page 1, the page the sync was started
        // from.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("Fragment", 0));
    }

    @Test
    public void laterSyncAddsRefreshesAndDeletesByTheServersChanges() throws Exception {
        login("somchai", "1", "11");
        sync(main(0));
        // server.job gives the job's map, and puts on it change what the next sync serves. J2002
        // is assigned to this mechanic's repair_id, and J2001 is reassigned with job_status 6 and
        // ad_approve 2.
        Map<String, String> moved = server.job("J2002");
        moved.put("repair_id", "11");
        Map<String, String> rejected = server.job("J2001");
        rejected.put("sidx", "1");
        rejected.put("repair_id", "11");
        rejected.put("job_status", "6");
        rejected.put("ad_approve", "2");
        // J1003 gets a new phone number, J1002 status 8, and J1001 ad_approve 3 with status 6. The
        // expectations below show that J1001 and J1002 are then dropped from the device.
        change("J1003", "owner_telno", "0860000000");
        change("J1002", "job_status", "8");
        change("J1001", "ad_approve", "3");
        change("J1001", "job_status", "6");
        Document local = jobs();
        // Work done on the device: J1003 and J1004 move to status 3 before the second sync.
        local.getRootElement().getChild("J1003").getChild("job_status").setText("3");
        local.getRootElement().getChild("J1004").getChild("job_status").setText("3");
        save(local);

        Dialog dialog = sync(main(0));

        assertEquals(app.getString(R.string.sync_success), text(dialog, R.id.send_data));
        // J1001 and J1002 are deleted and J2001 and J2002 added; the names come back in file
        // order.
        assertEquals(java.util.Arrays.asList("J1003", "J1004", "J2001", "J2002"), jobNumbers());
        Element root = jobs().getRootElement();
        assertEquals("1", root.getChild("J2002").getChildText("job_status"));
        assertEquals("1", root.getChild("J2001").getChildText("job_status"));
        // J1003 changed on the server after delivery, so the server copy replaces the device's
        // status 3 with 1 and brings the new phone number.
        assertEquals("1", root.getChild("J1003").getChildText("job_status"));
        assertEquals("0860000000", root.getChild("J1003").getChildText("owner_telno"));
        // J1004 is unchanged since its delivery, so the device keeps its own work on it
        assertEquals("3", root.getChild("J1004").getChildText("job_status"));
        // Delivering J2001 sets its download_status to 1 on the server.
        assertEquals("1", server.job("J2001").get("download_status"));
    }

    /** The shop changes a job that it delivered. */
    private void change(String jobNo, String field, String value) {
        // A download_status of 0 is what the next sync treats as changed since delivery. Compare
        // J1003, which is overwritten, with J1004, which is kept.
        server.job(jobNo).put(field, value);
        server.job(jobNo).put("download_status", "0");
    }

    @Test
    public void syncWithNothingOnTheServerSaysNoResult() throws Exception {
        // This mechanic has no jobs on the server.
        login("dara", "3", "12");
        Dialog dialog = sync(main(0));
        assertEquals(app.getString(R.string.no_result), text(dialog, R.id.send_data));
        // A sync with no result writes no job file.
        assertTrue(!jobFile().exists());
    }

    @Test
    public void jobListsShowTheMechanicsJobsByTabAndOpenTheirScreens() throws Exception {
        login("somchai", "1", "11");
        sync(main(0));
        Document local = jobs();
        // J1001 is marked finished and uploaded, J1002 gets status 4.1, and J1003 and J1004 keep
        // the status they were synced with.
        local.getRootElement().getChild("J1001").getChild("job_status").setText("5");
        local.getRootElement().getChild("J1001").getChild("status_upload").setText("1");
        local.getRootElement().getChild("J1002").getChild("job_status").setText("4.1");
        save(local);

        MainActivity main = main(1);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list_job);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        // The first tab lists one job while txt_count shows 2, so the counter is not the size of
        // the visible list.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("2", ((TextView) main.findViewById(R.id.txt_count)).getText().toString());

        tabs.getTabAt(1).select();
        assertEquals(2, list.getAdapter().getItemCount());
        tabs.getTabAt(2).select();
        View row = rows(list).get(0);
        assertEquals(1, list.getAdapter().getItemCount());
        // On the third tab the only row is J1001, the one job set to status 5.
        assertEquals("J1001", ((TextView) row.findViewById(R.id.txt_job_id)).getText().toString());
        // The upload mark shows because J1001's status_upload is 1.
        assertEquals(View.VISIBLE, row.findViewById(R.id.txt_status_upload).getVisibility());
        row.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailJobStep1Activity.class.getName(), opened.getComponent().getClassName());
        // Both extras are passed as strings.
        assertEquals("1", opened.getStringExtra("history"));
        assertEquals("0", opened.getStringExtra("job_id"));

        tabs.getTabAt(0).select();
        rows(list).get(0).performClick();
        // On the first tab, a row opens EvaluationActivity instead of the step-1 detail screen.
        assertEquals(EvaluationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Finishes the job on this device, as steps 1-4, evaluation and closing do, with its six files. */
    private static void finish(Element job) throws Exception {
        String no = job.getName();
        // Each pair is an element name and its new text. The six path values point at files that
        // picture() has just written beside the job file.
        String[][] done = {{"job_status", "5"}, {"picture1", picture(no + "a1.jpg").getPath()}, {"picture2", picture(no + "a2.jpg").getPath()},
                {"picture3", picture(no + "a3.jpg").getPath()}, {"picture4", picture(no + "a4.jpg").getPath()},
                {"signature_repair", picture(no + "sr.jpg").getPath()}, {"signature_customer", picture(no + "sc.jpg").getPath()},
                {"createPicture1", "2026-12-18 09:01"}, {"amount_hr", "700"}, {"contact_name", "Niran Chai"},
                {"repair_amount", "950"}, {"currency", "Baht"}, {"repair_reason", "Cleaned injectors"},
                {"date_fixing", "2026-12-18 09:30"}, {"score1", "5"}, {"score2", "4"}, {"score3", "3"}, {"score4", "5"},
                {"job_reason", "Customer satisfied"}, {"create_address", "2026-12-18 09:05"}};
        // JDOM's getChild returns null for an absent element, so each name must already exist in
        // the job, or setText throws a NullPointerException.
        for (String[] field : done) {
            job.getChild(field[0]).setText(field[1]);
        }
    }

    private void assertFilesOnServer(String jobNo) {
        for (String name : new String[]{"picture1", "picture2", "picture3", "picture4", "signature_repair", "signature_customer"}) {
            // Each file field on the server holds a file name, which must exist under the upload
            // folder in a subfolder named by the job number.
            assertTrue(name, new File(new File(server.uploadDir(), jobNo), server.job(jobNo).get(name)).isFile());
        }
    }

    @Test
    public void finishedJobsAreUploadedAfterSyncWithNextPastMissingFilesAndFailedCalls() throws Exception {
        login("somchai", "1", "11");
        sync(main(0));
        Document local = jobs();
        // J1001 and J1004 are marked finished without any files, while J1002 is finished in full
        // with its six files.
        local.getRootElement().getChild("J1001").getChild("job_status").setText("5");
        finish(local.getRootElement().getChild("J1002"));
        local.getRootElement().getChild("J1004").getChild("job_status").setText("5");
        save(local);

        sync(main(0));
        // The upload dialog is taken as the latest dialog, not found through the sync helper.
        final Dialog upload = ShadowDialog.getLatestDialog();
        // J1001 has no files on this device
        assertEquals("J1001 " + app.getString(R.string.alert_check_path), text(upload, R.id.send_data));
        // A missing-path error offers no retry, only next.
        assertEquals(View.GONE, upload.findViewById(R.id.btn_retry).getVisibility());
        upload.findViewById(R.id.btn_next).performClick();
        // Next skips J1001 and uploads J1002; the test waits until the device marks J1002
        // uploaded.
        waitFor(() -> "1".equals(jobs().getRootElement().getChild("J1002").getChildText("status_upload")));

        Map<String, String> onServer = server.job("J1002");
        assertEquals("5", onServer.get("job_status"));
        assertEquals("Cleaned injectors", onServer.get("repair_reason"));
        assertEquals("Customer satisfied", onServer.get("job_reason"));
        assertEquals("3", onServer.get("score3"));
        // The device's create_address value is sent as contact_add_datetime.
        assertEquals("2026-12-18 09:05", onServer.get("contact_add_datetime"));
        assertFilesOnServer("J1002");
        // The stored picture3 holds the text picture() wrote, so the file content itself reached
        // the server.
        assertEquals("image J1002a3.jpg", new String(Files.readAllBytes(new File(new File(server.uploadDir(), "J1002"), onServer.get("picture3")).toPath())));

        // J1004's files are not on this device either, and after a success the next job goes without the check, so its upload fails
        waitFor(() -> text(upload, R.id.send_data).equals("J1004 " + app.getString(R.string.sync_failed)));
        // After a failed call, both retry and next are offered.
        assertEquals(View.VISIBLE, upload.findViewById(R.id.btn_retry).getVisibility());
        assertEquals(View.VISIBLE, upload.findViewById(R.id.btn_next).getVisibility());
        // Next past the last job ends the run at full progress and shows the confirm button.
        upload.findViewById(R.id.btn_next).performClick();
        assertEquals(app.getString(R.string.upload_job_complete), text(upload, R.id.send_data));
        assertEquals(100, ((ProgressBar) upload.findViewById(R.id.progress_bar)).getProgress());
        assertEquals(View.VISIBLE, upload.findViewById(R.id.btn_confirm).getVisibility());
        // Neither the failed job nor the skipped job is marked uploaded.
        assertEquals("0", jobs().getRootElement().getChild("J1004").getChildText("status_upload"));
        assertEquals("0", jobs().getRootElement().getChild("J1001").getChildText("status_upload"));
    }

    @Test
    public void aRedoneRejectedJobIsUploadedAtTheNextSyncAndStaysFinished() throws Exception {
        login("somchai", "1", "11");
        sync(main(1));
        Document local = jobs();
        // J1003 is finished on the device and synced again, which uploads it with its six files.
        finish(local.getRootElement().getChild("J1003"));
        save(local);

        sync(main(1));
        waitFor(() -> "1".equals(jobs().getRootElement().getChild("J1003").getChildText("status_upload")));
        assertEquals("5", server.job("J1003").get("job_status"));
        assertFilesOnServer("J1003");

        // Once uploaded, a further sync leaves J1003 finished and marked uploaded on the device.
        sync(main(1));
        assertEquals("5", jobs().getRootElement().getChild("J1003").getChildText("job_status"));
        assertEquals("1", jobs().getRootElement().getChild("J1003").getChildText("status_upload"));
    }
}

/*
 * Base for the Robolectric app tests. Before each test it grants the app's runtime permissions,
 * creates the Downloads folder for the job file, registers the Picasso provider, and starts a
 * ShopServer on its fixed port with uploads in a temporary folder; after each test the server
 * stops. Helpers let a subclass log a user in through shared preferences, cut the network, sync
 * jobs through the main screen, read and rewrite the job file, lay out a list to read its rows,
 * and follow the chain of started activities.
 */
package com.quasanor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

import com.squareup.picasso.PicassoProvider;

import org.jdom2.Document;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the shop server stand-in for each test and helps follow the app from screen to screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ShopServer server;
    protected Application app;
    /**
     * The TemporaryFolder rule deletes the folder after each test, so uploads do not carry over
     * between tests.
     */
    @Rule public TemporaryFolder uploads = new TemporaryFolder();

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so no screen stops at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        jobFile().getParentFile().mkdirs(); // every device has its Download folder
        Robolectric.setupContentProvider(PicassoProvider.class, "com.quasanor.com.squareup.picasso"); // as Android starts the manifest's providers
        server = new ShopServer(ShopServer.seedFile(), uploads.newFolder());
        // JUnit 4 runs this superclass @Before ahead of a subclass's @Before, so the server is up
        // before downloadJobs syncs.
        server.start(ShopServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void login(String username, String shopId, String repairId) {
        // The user details go into the "userInfo" preferences; commit writes them before
        // returning, so the next screen finds them.
        app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("username", username)
                .putString("shopId", shopId).putString("repairId", repairId).putString("repairName", "Somchai Dee")
                .putString("repairTelno", "0812345678").putString("repairEmail", "somchai@quasanor.test").commit();
    }

    protected void offline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // Mobile and Wi-Fi are both reported disconnected, so any connectivity check sees no
            // network.
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }

    /** Logs the seed mechanic somchai in and syncs his jobs from the update-work page. */
    protected void downloadJobs() throws Exception {
        // Shop "1" and repair "11" match the seed data the server was started with.
        login("somchai", "1", "11");
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        main.findViewById(R.id.btn_sync).performClick();
        // The sync runs in the background, so the looper is pumped until the job file has content.
        waitFor(() -> jobFile().length() > 0);
    }

    protected static Document jobs() throws Exception {
        // Parsed without a resolver; the file the app writes has no DTD.
        return new SAXBuilder().build(jobFile());
    }

    protected static void save(Document document) throws Exception {
        // Written compactly, without pretty formatting; the activities parse either form.
        try (FileWriter out = new FileWriter(jobFile())) {
            new XMLOutputter().output(document, out);
        }
    }

    /** The rows a list shows once laid out on a tall screen. */
    protected static List<View> rows(RecyclerView list) {
        // Idling first runs pending main-looper work such as adapter updates before measuring.
        shadowOf(Looper.getMainLooper()).idle();
        // A fixed 480 by 2000 pixel size lays out every row that fits in 2000 pixels; rows past
        // that are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    protected static File jobFile() {
        return new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/jobQuasanor.xml");
    }

    /** Runs the main looper until the condition holds, while background tasks and the server work. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 10 second budget: each round idles the looper, checks the condition, then sleeps 20
        // ms, and the test fails with "timed out" after the deadline.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Opens the screen that the given activity started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
        // getNextStartedActivity consumes the recorded intent, so a second call returns the next
        // one started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen started", next != null);
        assertTrue("started " + next.getComponent(), expected.getName().equals(next.getComponent().getClassName()));
        // setup runs create, start and resume with the started intent, so the new screen gets the
        // same extras.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        return controller.setup().get();
    }
}

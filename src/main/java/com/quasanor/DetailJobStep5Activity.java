/*
 * Records the closing remark for one job in the shared job XML file and then returns to the main
 * screen's job-list page. onCreate reads the "job_id" extra, which is the job's position under the
 * root element, and builds the file path. The Next button runs editJobById, which parses the file,
 * edits two children of that job, rewrites the whole file and only then starts MainActivity and
 * finishes. A read, parse or write error leaves the screen open and shows a toast.
 */
package com.quasanor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import com.quasanor.classLibrary.NoExternalEntities;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The mechanic closes the job at index job_id with a remark (job_reason); the job gets status "5",
 * to be uploaded at the next sync, and the main screen opens on the job lists.
 */
public class DetailJobStep5Activity extends AppCompatActivity {
    private EditText edt_job_reason;
    /**
     * jobId is kept as the extra's text and parsed on each save; path_file points at the one job
     * file in the external Downloads folder.
     */
    private String jobId, path_file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_job_step5);
        setupToolbar();

        jobId = getIntent().getStringExtra("job_id");
        // EvaluationActivity and the tests' jobFile build this same path, so every screen reads
        // and writes one shared file.
        path_file = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/jobQuasanor.xml";

        edt_job_reason = (EditText) findViewById(R.id.edt_job_reason);
        Button btn_next = (Button) findViewById(R.id.btn_next);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editJobById();
            }
        });
    }

    /**
     * The job is found by position, not by its id text: with job_id "0" the first child of the
     * root is edited, whatever id it holds.
     */
    private void editJobById() {
        SAXBuilder builder = new SAXBuilder();
        // The resolver returns empty text for every external DTD or entity, so parsing reads
        // nothing but this file.
        builder.setEntityResolver(new NoExternalEntities());
        try {
            Document document = builder.build(new File(path_file));
            Element node = document.getRootElement().getChildren().get(Integer.parseInt(jobId));
            // JDOM's getChild returns null for an absent element, so the job element must already
            // hold job_reason and job_status children.
            node.getChild("job_reason").setText(edt_job_reason.getText().toString());
            node.getChild("job_status").setText("5");

            XMLOutputter xmlOutput = new XMLOutputter();
            xmlOutput.setFormat(Format.getPrettyFormat());
            // FileWriter truncates the file on open, and try-with-resources closes it, so the
            // output is flushed before the next screen reads the file.
            try (FileWriter writer = new FileWriter(path_file)) {
                xmlOutput.output(document, writer);
            }

            Intent intent = new Intent(this, MainActivity.class);
            // Page 1 is the job-list page in MainActivity.showPage.
            intent.putExtra("Fragment", 1);
            startActivity(intent);
            // finish drops this screen, so Back from the main screen does not return to the closed
            // job.
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Job file can't be saved, please try again", Toast.LENGTH_SHORT).show();
        } catch (JDOMException e) {
            e.printStackTrace();
            Toast.makeText(this, "Job file can't be saved, please try again", Toast.LENGTH_SHORT).show();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is hidden and the up arrow shown with a custom icon; pressing it reaches
        // onOptionsItemSelected as android.R.id.home.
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
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like Back and consumes the event.
                onBackPressed();
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingActivity.class));
                // After opening settings the case breaks, so the method returns the superclass
                // result rather than true.
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // screen inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}

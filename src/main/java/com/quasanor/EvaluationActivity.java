/*
 * Stores the customer's four star ratings for one job in the shared job XML file, sets its status
 * and passes the same job index on to DetailJobStep5Activity. onCreate collects the four
 * RatingBars in a fixed order and reads "job_id". The Next button calls editJobById, which parses
 * the file, writes each rating and the status into the job element chosen by position, rewrites
 * the file, and only then starts the closing screen and finishes. A parse or write error shows a
 * toast and keeps the screen.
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
import android.widget.RatingBar;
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
 * The customer rates the service (score1 to score4) of the job at index job_id; the job then gets
 * status "4.2" and DetailJobStep5Activity opens.
 */
public class EvaluationActivity extends AppCompatActivity {
    /**
     * Array order decides the element names: ratings[0] is written to score1 and ratings[3] to
     * score4.
     */
    private RatingBar[] ratings;
    private String jobId, path_file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation);
        setupToolbar();

        jobId = getIntent().getStringExtra("job_id");
        path_file = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/jobQuasanor.xml";

        // The array order must match the score numbers in the file, as the loop in editJobById
        // names elements from the index.
        ratings = new RatingBar[]{
                (RatingBar) findViewById(R.id.rating_score1), (RatingBar) findViewById(R.id.rating_score2),
                (RatingBar) findViewById(R.id.rating_score3), (RatingBar) findViewById(R.id.rating_score4)};
        Button btn_next = (Button) findViewById(R.id.btn_next);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editJobById();
            }
        });
    }

    private void editJobById() {
        SAXBuilder builder = new SAXBuilder();
        builder.setEntityResolver(new NoExternalEntities());
        try {
            Document document = builder.build(new File(path_file));
            // Position, not id text, selects the job: job_id "0" means the root's first child.
            Element node = document.getRootElement().getChildren().get(Integer.parseInt(jobId));
            for (int i = 0; i < ratings.length; i++) {
                // The float rating is cast to int, which drops any fraction: 3.5 stars is stored
                // as "3" and 5.0 as "5". The name is built from i + 1, so i = 2 writes score3.
                node.getChild("score" + (i + 1)).setText(String.valueOf((int) ratings[i].getRating()));
            }
            // Nothing reaches the disk until the output below, so a failed write leaves both the
            // scores and the status unchanged.
            node.getChild("job_status").setText("4.2");

            XMLOutputter xmlOutput = new XMLOutputter();
            xmlOutput.setFormat(Format.getPrettyFormat());
            // FileWriter truncates the file first, and closing it flushes the pretty-printed
            // document before the next screen reads it.
            try (FileWriter writer = new FileWriter(path_file)) {
                xmlOutput.output(document, writer);
            }

            Intent intent = new Intent(this, DetailJobStep5Activity.class);
            // The closing screen reads the same "job_id" extra; "history" is set to "0", as the
            // tests check on the started intent.
            intent.putExtra("job_id", jobId);
            intent.putExtra("history", "0");
            startActivity(intent);
            // finish removes this screen, so Back from the closing screen does not return to the
            // ratings.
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
        // The title is hidden and the up arrow shown with a custom icon; it reaches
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
                onBackPressed();
                return true;
            // After opening settings the case breaks, so the method returns the superclass result
            // instead of true.
            case R.id.action_settings:
                startActivity(new Intent(this, SettingActivity.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context lets Calligraphy apply its fonts to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}

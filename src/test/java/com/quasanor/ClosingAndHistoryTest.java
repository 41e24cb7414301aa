/*
 * Tests the last steps of a job and the history page against a job file freshly synced before each
 * test. Most tests first rewrite the first job's status to put it at the step under test, open
 * that screen with job_id "0", drive its controls, then check both the rewritten file and the next
 * screen started. The history test marks a job finished and walks it through steps 1 to 4 in
 * read-only mode.
 */
package com.quasanor;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import org.jdom2.Document;
import org.jdom2.Element;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ClosingAndHistoryTest extends AppTest {

    @Before
    public void syncFirst() throws Exception {
        downloadJobs();
    }

    /**
     * Reads the file anew each call, by position, as the activities select jobs.
     */
    private static Element job(int position) throws Exception {
        return jobs().getRootElement().getChildren().get(position);
    }

    /**
     * Changes only the first job, the one opened with job_id "0".
     */
    private static void setStatus(String status) throws Exception {
        Document document = jobs();
        document.getRootElement().getChildren().get(0).getChild("job_status").setText(status);
        save(document);
    }

    /**
     * Collects one TextView's text from each laid-out row, in display order.
     */
    private static List<String> rows(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            texts.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    @Test
    public void evaluationStoresTheScoresAndOpensClosing() throws Exception {
        setStatus("4.1");
        EvaluationActivity evaluation = open(EvaluationActivity.class,
                new Intent(app, EvaluationActivity.class).putExtra("job_id", "0").putExtra("history", "0"));
        int[] ratings = {R.id.rating_score1, R.id.rating_score2, R.id.rating_score3, R.id.rating_score4};
        // The ratings 5, 4, 3 and 2 show both the order and the int conversion: score1 gets "5"
        // and score4 gets "2".
        for (int i = 0; i < ratings.length; i++) {
            ((RatingBar) evaluation.findViewById(ratings[i])).setRating(5 - i);
        }
        evaluation.findViewById(R.id.btn_next).performClick();

        // Reread from disk, so the asserts check what was written, not what the screen holds.
        Element job = job(0);
        assertEquals("4.2", job.getChildText("job_status"));
        assertEquals("5", job.getChildText("score1"));
        assertEquals("2", job.getChildText("score4"));
        // follow also checks the started class, then the extras passed on are compared.
        Activity closing = follow(evaluation, DetailJobStep5Activity.class);
        assertEquals("0", closing.getIntent().getStringExtra("job_id"));
        assertEquals("0", closing.getIntent().getStringExtra("history"));
    }

    @Test
    public void closingFinishesTheJobAndShowsItUnderFinished() throws Exception {
        setStatus("4.2");
        DetailJobStep5Activity closing = open(DetailJobStep5Activity.class,
                new Intent(app, DetailJobStep5Activity.class).putExtra("job_id", "0").putExtra("history", "0"));
        ((EditText) closing.findViewById(R.id.edt_job_reason)).setText("Customer satisfied");
        // Pressing Next writes status "5" and the remark before MainActivity is started.
        closing.findViewById(R.id.btn_next).performClick();

        Element job = job(0);
        assertEquals("5", job.getChildText("job_status"));
        assertEquals("Customer satisfied", job.getChildText("job_reason"));
        MainActivity main = follow(closing, MainActivity.class);
        ((android.support.design.widget.TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        assertEquals(java.util.Arrays.asList("J1001"), rows((RecyclerView) main.findViewById(R.id.list_job), R.id.txt_job_id));
    }

    @Test
    public void historySearchesAndWalksAFinishedJobReadOnly() throws Exception {
        Document document = jobs();
        // J1001 is edited by element name here, while the last assert reads position 0, so J1001
        // is expected to be the first job.
        document.getRootElement().getChild("J1001").getChild("job_status").setText("5");
        document.getRootElement().getChild("J1001").getChild("date_fixing").setText("2026-12-18 09:30");
        save(document);
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("Fragment", 2));
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list_history_job);
        // Four finished jobs show before any search.
        assertEquals(4, rows(list, R.id.job_id).size());
        EditText search = (EditText) main.findViewById(R.id.edt_search);
        // A date narrows the list to J1003, and a lowercase word from a name narrows it to J1001.
        search.setText("2026-12-01");
        assertEquals(java.util.Arrays.asList("J1003"), rows(list, R.id.job_id));
        search.setText("kaew");
        assertEquals(java.util.Arrays.asList("J1001"), rows(list, R.id.job_id));
        // Clicking the one remaining row opens step 1 with history set to "1".
        list.getChildAt(0).performClick();

        DetailJobStep1Activity step1 = follow(main, DetailJobStep1Activity.class);
        assertEquals("1", step1.getIntent().getStringExtra("history"));
        // In history mode the step fields are disabled.
        assertFalse(step1.findViewById(R.id.edt_car_miles).isEnabled());
        step1.findViewById(R.id.btn_next).performClick();
        DetailJobStep2Activity step2 = follow(step1, DetailJobStep2Activity.class);
        assertFalse(step2.findViewById(R.id.edt_price_spares).isEnabled());
        // J0901, finished earlier on this engine, comes from the history download only
        assertEquals(java.util.Arrays.asList("Replaced the fuel filter"),
                rows((RecyclerView) step2.findViewById(R.id.list_history), R.id.txt_description));
        step2.findViewById(R.id.btn_next).performClick();
        // the signatures of this job are not on this device
        DetailJobStep3Activity step3 = follow(step2, DetailJobStep3Activity.class);
        assertEquals("2026-12-18 09:30", ((EditText) step3.findViewById(R.id.mechanic_date)).getText().toString());
        step3.findViewById(R.id.btn_next).performClick();
        DetailJobStep4Activity step4 = follow(step3, DetailJobStep4Activity.class);
        // The refuse button is hidden in history mode.
        assertEquals(View.GONE, step4.findViewById(R.id.btn_refuse).getVisibility());
        step4.findViewById(R.id.btn_next).performClick();
        // The last step returns to page 2, history, and the job keeps status "5".
        assertEquals(2, shadowOf(step4).getNextStartedActivity().getIntExtra("Fragment", 0));
        assertEquals("5", job(0).getChildText("job_status"));
    }
}

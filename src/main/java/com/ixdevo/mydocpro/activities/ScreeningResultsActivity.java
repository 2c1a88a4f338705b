/*
 * Shows a patient's screening lab results as a list and opens the details of the one tapped. The
 * static start method stores the results JSON under the same extra key that onCreate reads, so it
 * is the expected way in. onCreate decodes that JSON with Gson into ScreeningResults and gives its
 * lab results to a LabResultsAdapter on a ListView. Tapping a row builds an intent for
 * LabResultsDetailsActivity from that row's fields: name, date, value with unit, reference range
 * and abnormal flag.
 */
package com.ixdevo.mydocpro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.adapters.LabResultsAdapter;
import com.ixdevo.mydocpro.models.LabResult;
import com.ixdevo.mydocpro.models.ScreeningResults;
import com.ixdevo.mydocpro.utils.LogUtils;

import java.util.List;

/**This class to display the Patient screening results*/
public class ScreeningResultsActivity extends BaseActivity {
    protected final static String logTag = ScreeningResultsActivity.class.getSimpleName();
    /**
     * Raw JSON from the launching intent, kept after it has been decoded into screeningResults.
     */
    String screeningResultsJson;
    private ScreeningResults screeningResults;
    /**
     * Backing list for both the adapter and the click handler, so list positions map straight onto
     * indexes here.
     */
    private List<LabResult> labResults;
    private LabResultsAdapter adapter;
    private ListView listView;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_screening_results);
        listView = findViewById(R.id.lv_screening_results);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.screening_results));
        Gson gson = new Gson();
        // The extra is filled by start; if it is missing, Gson gets null and the next lines cannot
        // read lab results.
        screeningResultsJson = getIntent().getStringExtra("com.ixdevo.mydocpro.extraScreeningResults");
        screeningResults = gson.fromJson(screeningResultsJson, ScreeningResults.class);
        LogUtils.logInfo(logTag, "screeningResults obj " + screeningResults);
        labResults = screeningResults.getLabResults();
        adapter = new LabResultsAdapter(context, labResults);
        listView.setAdapter(adapter);

        // The details screen gets plain extras rather than the LabResult object, so every field it
        // shows is copied out here.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(getApplicationContext(), LabResultsDetailsActivity.class);
                intent.putExtra("name", labResults.get(position).getName());
                intent.putExtra("date", screeningResults.getLabResults().get(position).getCreated_at());
                // TextUtils.isEmpty treats null and "" alike, so a value of "5.4" with unit
                // "mmol/L" gives "5.4 mmol/L", while a missing unit leaves just "5.4".
                if (!TextUtils.isEmpty(labResults.get(position).getUnit()))
                    intent.putExtra("result", labResults.get(position).getValue() + " " + labResults.get(position).getUnit());
                else
                    intent.putExtra("result", labResults.get(position).getValue());
                intent.putExtra("reference_range", labResults.get(position).getReference());
                intent.putExtra("abnormalFlag", labResults.get(position).getAbnormal());
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in onCreate, arrives as android.R.id.home and closes
            // this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**Start ScreeningResultsActivity
     * @param activity - current activity context
     * @param screeningResults- StringifyResults json*/
    public static void start(Activity activity, String screeningResults) {
        Intent intent = new Intent(activity, ScreeningResultsActivity.class);
        intent.putExtra("com.ixdevo.mydocpro.extraScreeningResults", screeningResults);
        ContextCompat.startActivity(activity, intent, null);
    }
}

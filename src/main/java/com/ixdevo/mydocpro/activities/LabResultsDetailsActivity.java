/*
 * Reads the chosen result's fields from the starting Intent's string extras, writes each into its
 * TextView once in onCreate, and tints the value by the abnormal flag; the up arrow only finishes
 * the screen.
 */
package com.ixdevo.mydocpro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.ixdevo.mydocpro.R;

/**
 * Shows one lab result chosen in ScreeningResultsActivity: its name, date, value with unit,
 * reference range and abnormal flag. The value is coloured as in the results list.
 */
public class LabResultsDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lab_results_details);
        getSupportActionBar().setTitle(getString(R.string.screening_results));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // The flag is read once because it supplies both the flag text and the colour of the
        // value.
        String abnormalFlag = intent.getStringExtra("abnormalFlag");
        ((TextView) findViewById(R.id.tv_result_name)).setText(intent.getStringExtra("name"));
        ((TextView) findViewById(R.id.tv_result_date)).setText(intent.getStringExtra("date"));
        ((TextView) findViewById(R.id.tv_result_reference)).setText(intent.getStringExtra("reference_range"));
        ((TextView) findViewById(R.id.tv_result_flag)).setText(abnormalFlag);
        TextView resultView = findViewById(R.id.tv_result_value);
        resultView.setText(intent.getStringExtra("result"));
        // "N" is green, "Y" or "A" orange, anything else black.
        if ("N".equalsIgnoreCase(abnormalFlag)) {
            resultView.setTextColor(getResources().getColor(R.color.green));
        } else if ("Y".equalsIgnoreCase(abnormalFlag) || "A".equalsIgnoreCase(abnormalFlag)) {
            resultView.setTextColor(getResources().getColor(R.color.orange));
        } else {
            resultView.setTextColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home id is the up arrow enabled in onCreate; finishing returns to the screen
            // that started this one.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

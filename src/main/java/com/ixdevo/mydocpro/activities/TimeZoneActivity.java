/*
 * Shows a searchable list of time zones loaded from a bundled JSON asset and returns the one the
 * user picks. onCreate sets up the toolbar and list, then calls loadTimeZones to build the
 * TimeZone list and its TimeZoneAdapter. The search box filters that adapter as the user types.
 * returnSelectedTimeZone hands a zone string back to the caller with RESULT_OK.
 */
package com.ixdevo.mydocpro.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.adapters.TimeZoneAdapter;
import com.ixdevo.mydocpro.models.TimeZone;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeZoneActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TimeZoneAdapter timeZoneAdapter;
    private Context context;
    private ArrayList<TimeZone> timeZones;
    private Toolbar toolbar;

    /**
     * Puts the chosen zone in the "timeZone" extra, sets RESULT_OK and closes, so the caller reads
     * it in onActivityResult.
     */
    public void returnSelectedTimeZone(String zone) {
        Intent intent = new Intent();
        intent.putExtra("timeZone", zone);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_zone);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("adasd");

            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = TimeZoneActivity.this;
        recyclerView = findViewById(R.id.rvTimeZones);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        loadTimeZones();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Get the SearchView and set the searchable configuration
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Filters on every keystroke, relying on the adapter set by loadTimeZones.
                // Returning false leaves the SearchView's default handling in place.
                timeZoneAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                Toast.makeText(context, "Query Submitted", Toast.LENGTH_LONG);
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up arrow simply closes the screen, which leaves the result unset for the
                // caller.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8. It then
     * expects {"timezones":[{"text","value","zone"}...]}. A missing key stops parsing at that
     * entry, and no adapter is installed.
     */
    public void loadTimeZones() {
        timeZones = new ArrayList<>();
        String json = null;
        try {
            InputStream is = getAssets().open("Timezones.json");

            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            JSONObject root = new JSONObject(json);
            JSONArray zoneArray = root.getJSONArray("timezones");

            for (int i = 0; i < zoneArray.length(); i++) {
                JSONObject zoneObject = zoneArray.getJSONObject(i);

                TimeZone tz = new TimeZone();
                tz.setText(zoneObject.getString("text"));
                tz.setValue(zoneObject.getString("value"));
                tz.setZone(zoneObject.getString("zone"));

                timeZones.add(tz);
            }

            timeZoneAdapter = new TimeZoneAdapter(this, timeZones);
            recyclerView.setAdapter(timeZoneAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

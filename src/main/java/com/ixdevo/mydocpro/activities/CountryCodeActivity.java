package com.ixdevo.mydocpro.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.SessionHolder;
import com.ixdevo.mydocpro.adapters.CountryCodeAdapter;
import com.ixdevo.mydocpro.models.CountriesData;
import com.ixdevo.mydocpro.models.CountryCodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the countries held in the session (loaded by BaseActivity.loadCountryDetails) with their
 * calling codes. Picking one returns it to the caller.
 */
public class CountryCodeActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private CountryCodeAdapter countryCodeAdapter;
    private Context context;
    private ArrayList<CountryCodes> countryCodes;

    /**
     * The caller reads the country's name from "countryName" and its calling code from
     * "countryCode" of a RESULT_OK result.
     */
    public void returnCountryCode(String name, String dialCode) {
        Intent intent = new Intent();
        intent.putExtra("countryName", name);
        intent.putExtra("countryCode", dialCode);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.country_code_label);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = CountryCodeActivity.this;
        recyclerView = findViewById(R.id.rvCountryCodes);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        loadCountryCodes();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                countryCodeAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The session keeps the countries in a HashMap, so they are sorted by name for display. With
     * no countries loaded the list stays empty.
     */
    private void loadCountryCodes() {
        countryCodes = new ArrayList<>();
        if (SessionHolder.getUserData() != null && SessionHolder.getUserData().getCountries() != null) {
            for (CountriesData country : SessionHolder.getUserData().getCountries().values()) {
                CountryCodes countryCode = new CountryCodes();
                countryCode.setCode(country.getIso_3166_2());
                countryCode.setDial_code(country.getCalling_code());
                countryCode.setName(country.getName());
                countryCodes.add(countryCode);
            }
        }
        Collections.sort(countryCodes, new Comparator<CountryCodes>() {
            @Override
            public int compare(CountryCodes first, CountryCodes second) {
                return String.valueOf(first.getName()).compareToIgnoreCase(String.valueOf(second.getName()));
            }
        });
        countryCodeAdapter = new CountryCodeAdapter(context, countryCodes);
        recyclerView.setAdapter(countryCodeAdapter);
    }
}

/*
 * Lets the user pick specialties or languages for their profile and saves the choice to the
 * server. onCreate reads the "request" extra: "specialities", in any case, loads the specialties
 * list, and any other value loads languages. The "selectedData" extra seeds both the adapter's
 * initial ticks and the working selection. Toggles reach selectedItems through setItemSelected.
 * Save returns the selection as "selectedValues" and posts it through the profile API, which
 * closes the screen once the server answers 200 with a body. saveSelection reads the same
 * "request" extra, so it relies on requestIntent having been set in onCreate.
 */
package com.ixdevo.mydocpro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;

import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.SessionHolder;
import com.ixdevo.mydocpro.adapters.SpecialitiesAdapter;
import com.ixdevo.mydocpro.api.RetrofitClient;
import com.ixdevo.mydocpro.api.iProProfileApi;
import com.ixdevo.mydocpro.models.BasicResponse;
import com.ixdevo.mydocpro.models.SplandLangResponse;
import com.ixdevo.mydocpro.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**This class is used to display the list of specialties and languages*/
public class SpecialitiesLanguageActivity extends BaseActivity {

    private RetrofitClient apiClient;
    private Retrofit retrofit;
    private iProProfileApi profileApi;
    private Context context;
    private RecyclerView recyclerView;
    private SpecialitiesAdapter adapter;
    /**
     * Kept so that saveSelection can tell, long after onCreate, whether specialties or languages
     * are being edited.
     */
    Intent requestIntent;
    /**
     * Working selection, changed by setItemSelected and returned on Save.
     */
    ArrayList<String> selectedItems = new ArrayList<>();
    /**
     * Every option the server returned, shown by the adapter; loads append to it rather than
     * replacing it.
     */
    ArrayList<String> items = new ArrayList<String>();
    /**
     * Selection the adapter ticks at first; replaced by the incoming "selectedData" list in
     * onCreate.
     */
    ArrayList<String> initialSelection = new ArrayList<String>();

    /**
     * Fetches every language asynchronously; the list only appears once the callback has built the
     * adapter.
     */
    private void loadLanguages() {
        Call<SplandLangResponse> call = profileApi.getLanguagesList();
        call.enqueue(new Callback<SplandLangResponse>() {
            @Override
            public void onResponse(Call<SplandLangResponse> call, Response<SplandLangResponse> response) {

                response.raw().request().toString();

                new GsonBuilder().create();


                if (response.code() == 200) {
                    SplandLangResponse splandLangResponse = response.body();

                    if (splandLangResponse != null) {
                        // The adapter is only created here, so the RecyclerView stays empty until
                        // a 200 response with a body arrives.
                        items.addAll(splandLangResponse.getData());
                        adapter = new SpecialitiesAdapter(items, context, initialSelection);
                        recyclerView.setAdapter(adapter);

                    }

                } else {
                    JSONObject jsonObject = null;
                    try {
                        // A failed response is expected to carry a JSON body with a "message"
                        // field, which is shown in a toast. If the body cannot be read or parsed,
                        // the exception's message is shown instead.
                        jsonObject = new JSONObject(response.errorBody().string());
                        LogUtils.logVerbose("getSpecialitiesList", jsonObject.getString("message"));
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<SplandLangResponse> call, Throwable t) {


                // Only the cause of the failure is logged, and nothing is shown to the user.
                if (t.getCause() != null) {
                    LogUtils.logError("GroupChatActivity", "groupChatActivity " + t.getCause().toString());
                }

            }
        });
    }

    /**
     * Same flow as loadLanguages, but it asks the API for the specialties list.
     */
    private void loadSpecialities() {
        Call<SplandLangResponse> call = profileApi.getSpecialitiesList();
        call.enqueue(new Callback<SplandLangResponse>() {
            @Override
            public void onResponse(Call<SplandLangResponse> call, Response<SplandLangResponse> response) {

                response.raw().request().toString();

                new GsonBuilder().create();


                if (response.code() == 200) {
                    SplandLangResponse splandLangResponse = response.body();

                    if (splandLangResponse != null) {
                        items.addAll(splandLangResponse.getData());
                        adapter = new SpecialitiesAdapter(items, context, initialSelection);
                        recyclerView.setAdapter(adapter);

                    }

                } else {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response.errorBody().string());
                        LogUtils.logVerbose("getSpecialitiesList", jsonObject.getString("message"));
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<SplandLangResponse> call, Throwable t) {


                if (t.getCause() != null) {
                    LogUtils.logError("GroupChatActivity", "groupChatActivity " + t.getCause().toString());
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specialities_language);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.specialties_label);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        apiClient = new RetrofitClient();
        retrofit = apiClient.getRetrofit();
        profileApi = retrofit.create(iProProfileApi.class);
        recyclerView = findViewById(R.id.rv_splandlang_list);
        ProgressBar splandLangProgressBar = findViewById(R.id.splandLangProgressBar);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        requestIntent = getIntent();


        // With no "request" extra, nothing is loaded and the title stays as the specialties label
        // set above.
        if (requestIntent != null && requestIntent.getStringExtra("request") != null) {
            if (requestIntent.getStringExtra("request").equalsIgnoreCase("specialities")) {
                getSupportActionBar().setTitle(R.string.specialties_label);
                initialSelection = requestIntent.getStringArrayListExtra("selectedData");
                // addAll copies the entries, so later toggles change selectedItems but not the
                // initialSelection list given to the adapter.
                selectedItems.addAll(initialSelection);
                loadSpecialities();
            } else {
                getSupportActionBar().setTitle(R.string.label_languages);
                initialSelection = requestIntent.getStringArrayListExtra("selectedData");
                selectedItems.addAll(initialSelection);
                loadLanguages();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_save_button, menu);

        // Returning true makes the Save button from menu_save_button appear in the toolbar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.btnSave:
                Intent result = new Intent();
                // On Save, the working selection becomes the new initial selection and is returned
                // under "selectedValues". selectedItems gets a copy of it so later toggles can't
                // alter the list just returned.
                initialSelection = selectedItems;
                selectedItems = new ArrayList<>(initialSelection);
                result.putStringArrayListExtra("selectedValues", initialSelection);
                // The result is set before the network call, so the caller gets selectedValues
                // even if the save later fails. The screen itself only closes when the save
                // succeeds.
                setResult(RESULT_OK, result);
                saveSelection(initialSelection);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps selectedItems free of duplicates. For example, with ["English"], (English, true)
     * changes nothing and (English, false) removes it. The contains checks match exact strings,
     * while removal compares ignoring case.
     */
    public void setItemSelected(String item, boolean checked) {

        if (checked && !selectedItems.contains(item)) {
            // add item
            selectedItems.add(item);
        } else if (!checked && selectedItems.contains(item)) {
            // remove item
            for (int i = 0; i < selectedItems.size(); i++) {
                if (selectedItems.get(i).equalsIgnoreCase(item)) {
                    selectedItems.remove(i);
                }
            }
        }


    }

    /**
     * Posts the given selection as the new specialty or language list for the signed-in account.
     * On success the activity finishes.
     */
    private void saveSelection(ArrayList<String> selectedArrayData) {

        // create call to update these sections
        HashMap<String, Object> params = new HashMap<>();
        // Copies the list into a String[], which is the value stored under the "specialty" or
        // "language" key.
        String[] items = new String[selectedArrayData.size()];
        for (int i = 0; i < selectedArrayData.size(); i++) {
            items[i] = (selectedArrayData.get(i));
        }
        // group_id comes from the first group of the session user's account, and id is the account
        // id as a string.
        params.put("group_id", SessionHolder.getUserData().getAccount().getGroups().get(0).getId());
        params.put("id", Integer.toString(SessionHolder.account.getAccount().getId()));
        Call<BasicResponse> call = null;
        // The same test as in onCreate picks the key. Both branches call the same endpoint, and
        // only the parameter name differs.
        if (requestIntent.getStringExtra("request").equalsIgnoreCase("specialities")) {
            params.put("specialty", items);
            call = profileApi.updateSpecialitiesandLang(SessionHolder.account.getAccount().getId(), params);

        } else {
            params.put("language", items);
            call = profileApi.updateSpecialitiesandLang(SessionHolder.account.getAccount().getId(), params);

        }
        call.enqueue(new Callback<BasicResponse>() {
            @Override
            public void onResponse(Call<BasicResponse> call, Response<BasicResponse> response) {
                response.raw().request().toString();

                new GsonBuilder().create();


                if (response.code() == 200) {
                    BasicResponse basicResponse = response.body();
                    // Only a 200 response with a non-null body closes the screen; error responses
                    // show the server's message as a toast.
                    if (basicResponse != null) {
                        finish();
                    }
                } else {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response.errorBody().string());
                        LogUtils.logVerbose("getSpecialitiesList", jsonObject.getString("message"));
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

            }

            @Override
            public void onFailure(Call<BasicResponse> call, Throwable t) {
                if (t.getCause() != null) {
                    LogUtils.logError("GroupChatActivity", "groupChatActivity " + t.getCause().toString());
                }

            }
        });

    }
}

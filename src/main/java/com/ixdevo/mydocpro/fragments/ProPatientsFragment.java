/*
 * Shows a paged patient list for the signed-in account, covering either all patients (groupId 0)
 * or one group, with an action-bar SearchView that replaces the list with matching patients. Rows
 * live in the patients list shared with PatientListAdapter. loadPatients appends one page per
 * call, and the scroll listener asks for the next page at the bottom while lastPage exceeds
 * currentPage. searchPatients instead chains itself through every result page. clearList resets
 * the rows, the paging state and both in-flight calls before each fresh load from onResume,
 * setGroupId or a query change.
 */
package com.ixdevo.mydocpro.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.SessionHolder;
import com.ixdevo.mydocpro.activities.ProfessionalEpisodeActivity;
import com.ixdevo.mydocpro.adapters.PatientListAdapter;
import com.ixdevo.mydocpro.api.RetrofitClient;
import com.ixdevo.mydocpro.api.iPatientProfileApi;
import com.ixdevo.mydocpro.models.PatientDataInfo;
import com.ixdevo.mydocpro.models.PatientDataResponse;
import com.ixdevo.mydocpro.utils.AlertUtils;
import com.ixdevo.mydocpro.utils.LogUtils;
import com.ixdevo.mydocpro.utils.NetworkUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ProPatientsFragment extends androidx.fragment.app.Fragment {

    private RecyclerView patientsList;
    private RetrofitClient apiClient;
    private Retrofit retrofit;
    private iPatientProfileApi patientApi;
    private PatientListAdapter patientAdapter;
    private Context context;
    private ProgressBar loadingBar;
    /**
     * These are kept so that clearList and onStop() can cancel requests in flight. Each new request
     * overwrites its field, so only the newest request of each kind can be cancelled.
     */
    Call<PatientDataResponse> patientsCall;
    Call<PatientDataResponse> searchCall;
    private RelativeLayout emptyView;
    private SearchView searchView;
    /**
     * groupId 0 selects the all-patients endpoints in loadPatients and searchPatients, and any
     * other value selects the group endpoints. It starts at 0 and changes only through setGroupId.
     */
    private int groupId;
    /**
     * Both request kinds append to this one list. A search page and a plain page therefore end up
     * in the same rows unless clearList runs between them.
     */
    List<PatientDataInfo> patients = new ArrayList<>();
    /**
     * An empty value means no search is active. Only searchPatients assigns it, so typing an empty
     * query is what returns onResume to the plain list.
     */
    private String searchQuery = "";
    /**
     * These page numbers come from the last plain-list response, and search responses leave them
     * alone. Both are 0 after clearList, and the scroll listener pages on only while lastPage >
     * currentPage.
     */
    private int lastPage = 0;
    private int currentPage = 0;
    /**
     * The scroll listener sets this after it starts a next-page request, and both loadPatients
     * callbacks clear it. While it is set, further bottom-of-list scroll events start no second
     * request.
     */
    private boolean loadingMore = false;

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The framework recreates fragments through this no-argument constructor, and groupId is not
     * saved, so it starts at 0 again until setGroupId is called.
     */
    public ProPatientsFragment() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing first keeps the reloaded first page from being appended after the rows that
        // were shown before the pause.
        clearList();
        // onResume() reruns the search only when searchQuery is non-empty. Otherwise it reloads the plain
        // list for groupId.
        if(!searchQuery.equalsIgnoreCase("")){
            searchPatients(1, searchQuery);
        }else{
            loadPatients(1, groupId);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A cancelled Retrofit call reaches onFailure with isCanceled() true, and both callbacks
        // then only log, so neither touches the views after the fragment stops.
        if(patientsCall != null){
            patientsCall.cancel();
        }
        if(searchCall != null){
            searchCall.cancel();
        }
    }

    /**
     * Returns the screen to its loading state. It touches emptyView, patientsList and loadingBar,
     * so it must not run before onCreateView() has built the view. The paging state goes with the
     * rows, so a search's answer is not paged on with the plain list's pages.
     */
    public void clearList(){
        if(emptyView.getVisibility() == View.VISIBLE){
            emptyView.setVisibility(View.GONE);
        }
        patients.clear();
        lastPage = 0;
        currentPage = 0;
        // Removes the row views directly. The adapter learns that the list was emptied at the next
        // notifyDataSetChanged from a response.
        patientsList.removeAllViewsInLayout();
        // Cancelling here keeps a late page from the previous query or group from being appended
        // after the reset.
        if(patientsCall != null){
            patientsCall.cancel();
        }
        if(searchCall != null){
            searchCall.cancel();
        }
        if(!loadingBar.isShown()){
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Stored for the callbacks, which use it for toasts and strings.
        context = getContext();
        // Each fragment instance builds its own Retrofit client and API proxy once, before
        // onResume or setGroupId can make a request.
        apiClient = new RetrofitClient();
        retrofit = apiClient.getRetrofit();
        patientApi = retrofit.create(iPatientProfileApi.class);
    }

    /**
     * Switches to another group (0 for all patients) and loads its first page. It calls clearList,
     * so it needs the view. It leaves searchQuery as it is, so a later onResume with a non-empty
     * query runs that search again, now against the new group.
     */
    public void setGroupId(int groupId){
        clearList();
        this.groupId = groupId;
        loadPatients(1, this.groupId);
    }

    /**
     * Requests one page of the all-patients or group list and appends its rows. Pages count from
     * 1: onResume and setGroupId pass 1, and the scroll listener passes currentPage + 1.
     */
    public void loadPatients(int page , int groupId){
        if(groupId == 0){
        patientsCall = patientApi.getPatients(SessionHolder.getCurrentUser().getAccount().getId(), page);
        }else{
            patientsCall = patientApi.getGroupPatients(SessionHolder.getCurrentUser().getAccount().getId(), groupId, page);
        }

        patientsCall.enqueue(new Callback<PatientDataResponse>() {
            @Override
            public void onFailure(Call<PatientDataResponse> call, Throwable t) {
                // As after an answer, the next scroll to the bottom may request the page again.
                // Cancellation is only logged; other failures end the spinners and say so.
                loadingMore = false;
                if(call.isCanceled()){
                    LogUtils.logError("ProPatientsFragment", "request cancelled ");
                }else{
                    loadingBar.setVisibility(View.GONE);
                    // notifyDataSetChanged and hideLoading remove the footer spinner that a
                    // next-page request showed.
                    patientAdapter.notifyDataSetChanged();
                    patientAdapter.hideLoading();
                    Toast.makeText(context, context.getString(R.string.unknownerrormsg), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponse(Call<PatientDataResponse> call, Response<PatientDataResponse> response) {
                String responseString = response.raw().request().toString();
                loadingMore = false;
                // The full-screen bar is hidden on any answer, whether it succeeded or not.
                if(loadingBar.isShown()){
                    loadingBar.setVisibility(View.GONE);
                }
                new com.google.gson.GsonBuilder().create();
                // Only status 200 reads the body. Every other code takes the error branch, which
                // expects a JSON error body with a message field.
                if(response.code() == HttpURLConnection.HTTP_OK) {
                    PatientDataResponse pdResponse = response.body();
                    if (pdResponse.isSuccess()) {
                        if (pdResponse != null) {
                            // Rows are appended to the same patients list the adapter was built
                            // with in onCreateView(). That list is never reassigned, so the adapter keeps
                            // seeing it.
                            if(pdResponse.getData().size() > 0){
                                for(PatientDataInfo patient : pdResponse.getData()){
                                    patients.add(patient);
                                }
                                // Paging follows the server's current_page and last_page. With
                                // current_page 2 and last_page 5, the next scroll to the bottom
                                // asks for page 3.
                                currentPage = pdResponse.getCurrent_page();
                                lastPage = pdResponse.getLast_page();
                                // Reaching the last page, for example current_page 3 of last_page
                                // 3, calls setProgressHidden(true) on the adapter.
                                if(currentPage == lastPage){
                                    patientAdapter.setProgressHidden(true);
                                }
                               patientAdapter.notifyDataSetChanged();
                                patientAdapter.hideLoading();
                            }else {
                                // An empty data array shows emptyView and leaves currentPage and
                                // lastPage unchanged.
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                }else{
                    try{
                        // The error body is read as a string and parsed as JSON. A missing body,
                        // non-JSON text or a missing message key ends up in the catch, which shows
                        // the exception's message instead.
                        JSONObject errorObj = new JSONObject(response.errorBody().string());
                        LogUtils.logVerbose("Group Delete", errorObj.getString("message"));
                        Toast.makeText(context, errorObj.getString("message"), Toast.LENGTH_LONG).show();
                    }catch (Exception e){

                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_pro_patients, container, false);
        ((ProfessionalEpisodeActivity)getActivity()).setTitleText("");
        ((ProfessionalEpisodeActivity)getActivity()).updateSpinnerForFragment("ProPatientsFragment");
        patientsList = view.findViewById(R.id.rvPatientsList);
        loadingBar = view.findViewById(R.id.patProgressBar);
        emptyView = view.findViewById(R.id.patEmptylist);
        // The adapter wraps the patients field itself, so a response only has to append rows and
        // call notifyDataSetChanged.
        patientAdapter = new PatientListAdapter(patients, context);
        patientsList.setAdapter(patientAdapter);
        LinearLayoutManager lManager = new LinearLayoutManager(context);
        patientsList.setLayoutManager(lManager);
        patientsList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        // The bar stays visible until the first response or failure hides it.
        if(!loadingBar.isShown()){
            loadingBar.setVisibility(View.VISIBLE);
        }
        patientsList.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                LogUtils.logVerbose("ProPatientsFragment", "Onscroll listener in recyclerview");
                // Paging starts when the list cannot scroll further down, the server has reported
                // more pages and no next-page request is pending. loadingMore is set right after
                // the request is queued, before its callback can run on the main thread.
                if(!view.canScrollVertically(1) && lastPage > currentPage && !loadingMore){
                    LogUtils.logVerbose("ProPatientsFragment", "Onscroll listener in recyclerview bottom of the list in patients tab");
                    patientAdapter.showLoading();
                    // It passes groupId, so paging continues the plain list. After a search,
                    // currentPage and lastPage stay at 0 from clearList, so this branch is not
                    // taken.
                    loadPatients(currentPage + 1, groupId);
                    loadingMore = true;
                }else{
                    LogUtils.logVerbose("ProPatientsFragment", "onscroll listener else block:vur index:"+currentPage+"..end index="+lastPage);
                    // Every other scroll-state change removes the footer spinner.
                    patientAdapter.hideLoading();
                }
                // On the last page, reaching the bottom also hides the footer.
                if(!view.canScrollVertically(1)&& lastPage == currentPage){
                    if(patientAdapter != null)
                        patientAdapter.hideLoading();
                }
            }
        });
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        final MenuItem myActionMenuItem = menu.findItem( R.id.search);
        // The SearchView is built on the action bar's themed context so it matches the bar, which
        // means the host needs a support action bar at this point.
        searchView = new SearchView(((ProfessionalEpisodeActivity) getActivity()).getSupportActionBar().getThemedContext());
        androidx.core.view.MenuItemCompat.setShowAsAction(myActionMenuItem, 9);
        androidx.core.view.MenuItemCompat.setActionView(myActionMenuItem, searchView);
        // Opening the search switches the host spinner to its search mode, and losing focus
        // switches it back to the plain mode.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ProfessionalEpisodeActivity) getActivity()).updateSpinnerForFragment("ProPatientsFragmentsearch");
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus) {
                    // The null check skips the host call when the fragment has no activity.
                    if(getActivity() != null) {
                        ((ProfessionalEpisodeActivity) getActivity()).updateSpinnerForFragment("ProPatientsFragment");
                    }
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){

            @Override
            public boolean onQueryTextSubmit(String query) {
                Toast.makeText(context, "Query Submitted", Toast.LENGTH_LONG);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Toast.makeText(context, "Query Changed", Toast.LENGTH_LONG);
                clearList();
                if(NetworkUtils.isNetworkAvailable(context)){
                    searchPatients(1, newText);
                }else{
                    AlertUtils.showMessage(getResources().getString(R.string.err_no_internet_connection), context);
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });

    }

    /**
     * Fetches one page of matches. When the response reports more pages, it requests the next page
     * at once, so a search loads every result page back to back rather than on scroll. For
     * example, last_page 3 leads to requests for pages 1, 2 and 3, each appended to patients.
     */
    public void searchPatients(int page, final String query){
        // Recorded for onResume(), which reruns a search and reloads the plain list after an empty one.
        searchQuery = query;
        if(groupId == 0) {
            searchCall = patientApi.getSearchAllPatients(SessionHolder.getCurrentUser().getAccount().getId(), page, query);
        }else{
            HashMap<String, Object> searchParams = new HashMap<String, Object>();
            searchParams.put("group_id", groupId);
            searchParams.put("page", page);
            searchParams.put("pagesize", 15);
            searchParams.put("account", SessionHolder.getCurrentUser().getAccount().getId());
            if(!query.equalsIgnoreCase("")){
                searchParams.put("search", query);
            }
            searchParams.put("search_direction", "desc");
            searchParams.put("type[]","patient");
            searchCall = patientApi.getSearchGroupPatients(SessionHolder.getCurrentUser().getAccount().getId(), groupId, page, query);
        }

        searchCall.enqueue(new Callback<PatientDataResponse>() {
            @Override
            public void onFailure(Call<PatientDataResponse> call, Throwable t) {
                if(call.isCanceled()){
                    LogUtils.logError("ProPatientsFragment", "request cancelled ");
                }else{
                    if (t.getCause() != null) {
                        LogUtils.logError("ProPatientsFragment", "ProPatientFragment "+t.getCause().toString());
                    }
                    loadingBar.setVisibility(View.GONE);
                    Toast.makeText(context, context.getString(R.string.unknownerrormsg), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponse(Call<PatientDataResponse> call, Response<PatientDataResponse> response) {
                String responseString = response.raw().request().toString();
                if(loadingBar.isShown()){
                    loadingBar.setVisibility(View.GONE);
                }
                new com.google.gson.GsonBuilder().create();
                if(response.code() == HttpURLConnection.HTTP_OK) {
                    PatientDataResponse pdResponse = response.body();
                    if (pdResponse.isSuccess()) {
                        if (pdResponse != null) {
                            if (pdResponse.getData().size() > 0) {
                                for (PatientDataInfo patient : pdResponse.getData()) {
                                    patients.add(patient);
                                }
                                if(pdResponse.getLast_page() > pdResponse.getCurrent_page() ){
                                  // Each chained request replaces searchCall, so clearList and
                                  // onStop cancel whichever page is in flight.
                                  searchPatients(pdResponse.getCurrent_page() + 1, query);
                                }
                                patientAdapter.notifyDataSetChanged();
                            }else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }else{
                    try{
                        JSONObject errorObj = new JSONObject(response.errorBody().string());
                        LogUtils.logVerbose("Group Delete", errorObj.getString("message"));
                        Toast.makeText(context, errorObj.getString("message"), Toast.LENGTH_LONG).show();
                    }catch (Exception e){
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 101 and RESULT_OK that carries a SelectJID extra opens a chat
        // with that id in the host. Other results are ignored.
        if( requestCode == 101 && resultCode == Activity.RESULT_OK ){
            if (data != null) {
                String jid=data.getStringExtra("SelectJID");
                ((ProfessionalEpisodeActivity) getActivity()).openChat(jid);
            }
        }
    }
}

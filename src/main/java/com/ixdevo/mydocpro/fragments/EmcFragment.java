/*
 * Shows one patient's EMC files as a vertical list. onCreateView builds the views and a Retrofit
 * service, takes the patient id from a bundle supplied by the host activity, and starts
 * loadEmcList. The load's callback keeps only entries with a non-empty URL, reverses their order
 * and installs a new EmcAdapter. Tapping a row turns its URL into a static media URL and opens it
 * in a web view as a PDF. An answer with no entries shows the empty view instead.
 */
package com.ixdevo.mydocpro.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.activities.NewPatientProfileActivity;
import com.ixdevo.mydocpro.adapters.EmcAdapter;
import com.ixdevo.mydocpro.api.RetrofitClient;
import com.ixdevo.mydocpro.api.iEMCApi;
import com.ixdevo.mydocpro.models.EMCData;
import com.ixdevo.mydocpro.models.GetEMCListResponse;
import com.ixdevo.mydocpro.utils.AppHelper;
import com.ixdevo.mydocpro.utils.LogUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class EmcFragment extends androidx.fragment.app.Fragment {

  private  View rootView;
  private RecyclerView recyclerView;
  private Retrofit retrofit;
  private RetrofitClient apiClient;
  private iEMCApi api;
  private List<EMCData> emcFiles = new ArrayList<EMCData>();
  private TextView emptyView;
  public int patientId;
  private Activity activity;

  private void readPatientArgs(Bundle patientBundle) {
    // A bundle without "mPatId" leaves patientId at -1, and loadEmcList still sends that value to
    // the server.
    patientId = patientBundle.getInt("mPatId", -1);
    String avatar = patientBundle.getString("mPatAvatar");
    String name = patientBundle.getString("mPatName");
  }

  private EmcAdapter adapter;

  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * Needs onCreateView to have run first, since api is created there. The request runs
   * asynchronously, so the list changes only when the callback runs.
   */
  public void loadEmcList(int patient_id) {
    Call<GetEMCListResponse> call = api.getPatEMCList(patient_id);
    call.enqueue(
        new Callback<GetEMCListResponse>() {
          @Override
          public void onFailure(Call<GetEMCListResponse> call, Throwable t) {
              LogUtils.logDebug("FilesFragment", "GetEMCListResponse error");
          }

          @Override
          public void onResponse(
              Call<GetEMCListResponse> call, Response<GetEMCListResponse> response) {
            // Only status 200 counts as a reply with data; any other code, including other 2xx
            // codes, goes to the error branch.
            if (response.code() == HttpURLConnection.HTTP_OK) {
              GetEMCListResponse emcListResponse = response.body();

              // A null body, or a reply not marked successful, changes nothing on screen, not even
              // the empty view.
              if (emcListResponse != null && emcListResponse.isSuccess()) {
                // The empty view appears only when the server sends no entries. If entries arrive
                // but all lack a URL, an empty adapter is set and the empty view stays hidden.
                if (emcListResponse.getData().size() > 0) {

                  // A load lists the answer's files alone, also when the view is built again.
                  emcFiles.clear();
                  for (EMCData data : emcListResponse.getData()) {
                    if (data.getUrl() != null && !data.getUrl().equalsIgnoreCase("")) {
                      emcFiles.add(data);
                    }
                  }

                  // Reverses the server's order, so for an answer A, B, C the list shows C first
                  // and A last.
                  Collections.reverse(emcFiles);
                  adapter =
                      new EmcAdapter(
                          emcFiles,
                          getContext(),
                          new EmcFileClickListener() {
                            @Override
                            public void onEmcFileClick(String url) {
                              final String mediaUrl = AppHelper.toStaticMediaUrl(url, "emcfile");
                              // Uses the activity captured in onAttach rather than the view's
                              // context.
                              String title = activity.getResources().getString(R.string.document_label);
                              AppHelper.openWebView(activity, mediaUrl,title, "pdf");
                            }
                          });
                  recyclerView.setAdapter(adapter);
                } else {
                  emptyView.setVisibility(View.VISIBLE);
                }
              }

            } else {
              try {
                // Reads the "message" field of a JSON error body for the log. A missing body,
                // non-JSON text or a missing field throws, and the empty catch drops it.
                JSONObject jobjError = new JSONObject(response.errorBody().string());
                LogUtils.logVerbose("Get Doctor Profile", jobjError.getString("message"));
              } catch (Exception e) {
              }
            }
          }
        });
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    rootView = inflater.inflate(R.layout.fragment_files, container, false);

    recyclerView = rootView.findViewById(R.id.rv_emclist);
    emptyView = rootView.findViewById(R.id.empty_view);
    apiClient = new RetrofitClient();
    retrofit = apiClient.getRetrofit();
    api = retrofit.create(iEMCApi.class);

    LinearLayoutManager llm = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
    recyclerView.setLayoutManager(llm);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    // On the first build adapter is still null, so the list stays blank until the load's callback
    // sets one.
    recyclerView.setAdapter(adapter);
    recyclerView.setHasFixedSize(true);

    // The cast requires the result of getActivity() to be a NewPatientProfileActivity; any other host makes
    // this throw.
    NewPatientProfileActivity newPatientProfileActivity = (NewPatientProfileActivity) getActivity();
    Bundle bundle = newPatientProfileActivity.getFragmentArgs();
    readPatientArgs(bundle);
    loadEmcList(patientId);
    return rootView;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The activity kept here is what the row click handler uses to open the web view.
    this.activity = getActivity();
  }

  /**
   * Implemented inline in loadEmcList; it receives the raw file URL of the tapped row.
   */
  public interface EmcFileClickListener {
    void onEmcFileClick(String filePath);
  }
}

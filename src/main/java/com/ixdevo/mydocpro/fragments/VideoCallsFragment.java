/*
 * Lists the doctor's video consultations in a RecyclerView, loading the pages of the appointments
 * endpoint one after another. Loading starts from a path built from the current account id. Each
 * page's rows are appended to consults, and confirmed consults near their start time get their
 * display status rewritten. After every page a fresh VideoConsultAdapter is set, with a click
 * listener that asks the host to show the consult dialog. onCreateView() builds the API and views
 * and then starts the load, and a tap on one of its text views opens VideoConsultHoursActivity.
 */
package com.ixdevo.mydocpro.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdevo.mydocpro.MyDocProApplication;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.SessionHolder;
import com.ixdevo.mydocpro.activities.ProfessionalEpisodeActivity;
import com.ixdevo.mydocpro.activities.VideoConsultHoursActivity;
import com.ixdevo.mydocpro.adapters.VideoConsultAdapter;
import com.ixdevo.mydocpro.api.RetrofitClient;
import com.ixdevo.mydocpro.api.iVideoConsultationApi;
import com.ixdevo.mydocpro.models.VideoConsultListResponse;
import com.ixdevo.mydocpro.models.VideoConsults;
import com.ixdevo.mydocpro.utils.AlertUtils;
import com.ixdevo.mydocpro.utils.LogUtils;
import com.ixdevo.mydocpro.utils.NetworkUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class VideoCallsFragment extends androidx.fragment.app.Fragment{
    private RecyclerView consultsList;
    private RetrofitClient apiClient;
    private Retrofit retrofit;
    private iVideoConsultationApi videoConsultApi;
    /**
     * This is null until the first page arrives. Each later page replaces it with a new adapter
     * over the same consults list.
     */
    private VideoConsultAdapter consultAdapter;
    private RelativeLayout emptyView;
    /**
     * Holds only the first-page path built in onCreateView(). Later paths come from each response and go
     * straight into loadAppointments.
     */
    String nextPageUrl;
    private ProgressBar progressBar;
    private Context context;
    /**
     * Cleared when the device is offline at load time. Nothing in this class sets it back to true,
     * and onCreateView() checks it before showing the progress bar.
     */
    boolean loadEnabled = true;

    /**
     * The list belongs to the fragment, so it outlives the view, and each page's rows are appended
     * to it.
     */
    private ArrayList<VideoConsults> consults= new ArrayList<VideoConsults>();

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Takes a server path: first the account's appointments path, then each next_page_url from the
     * answer. It calls itself again for as long as that URL is non-empty.
     */
    private void loadAppointments(final String path){
        if(NetworkUtils.isNetworkAvailable(getContext())) {
            videoConsultApi.getAllAppointments(path).enqueue(new Callback<VideoConsultListResponse>() {
                @Override
                public void onFailure(Call<VideoConsultListResponse> call, Throwable t) {
                    // A failure only hides the bar and logs the cause, and any pages that already
                    // arrived stay listed.
                    if(progressBar.isShown()){
                        progressBar.setVisibility(View.GONE);
                    }
                    if (t.getCause() != null) {
                        LogUtils.logError("VideoCallsFragment", "groupChatActivity " + t.getCause().toString());
                    }
                }

                @Override
                public void onResponse(Call<VideoConsultListResponse> call, Response<VideoConsultListResponse> response) {
                    if(progressBar.isShown()){
                        progressBar.setVisibility(View.GONE);
                    }
                    String responseString = response.raw().request().toString();
                    new com.google.gson.GsonBuilder().create();
                    // Only status 200 reads the body. Other codes expect a JSON error body with a
                    // message field.
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        LogUtils.logWarning("onResponse", "Success : " + response.toString());
                        VideoConsultListResponse listResponse = response.body();
                        if (listResponse.isSuccess()) {
                            if (listResponse.getData().size() > 0) {
                                for (VideoConsults appointment : listResponse.getData()) {
                                    // Confirmed consults close to their start time get a live status
                                    if(appointment.getStatus().equalsIgnoreCase("confirmed")) {
                                        Date now = new Date();
                                        long diff = appointment.getstartAt().getTime() - now.getTime();
                                        // The whole gap in minutes. For example, 12 minutes
                                        // ahead is 720000 ms, which gives 12; 75 minutes ahead
                                        // gives 75. A start already past gives a negative value,
                                        // and such a consult counts until its duration (minutes)
                                        // has gone by.
                                        long diffMinutes = diff / (60 * 1000);
                                            // A consult is live from under 10 whole minutes before
                                            // its start until duration minutes after it. For a
                                            // 30-minute consult that began 20 minutes ago,
                                            // diffMinutes is -20 and 20 <= 30, so it is live. With
                                            // a consultation session, the row gets a deep link
                                            // built from the consult id and the Enter status;
                                            // without one, it shows the waiting status.
                                            if (diffMinutes < 10 && -diffMinutes <= appointment.getDuration()) {
                                                if (appointment.getConsultation_session() != null) {
                                                    appointment.setVideoConsultLink("clinicapp://videoconsult/" + appointment.getId());
                                                    appointment.setStatus("Enter Video Consult");
                                                } else {
                                                    appointment.setStatus("Waiting for Professional");
                                                }
                                            } else if (diff / (60 * 60 * 1000) % 24 == 0 && diff / (24 * 60 * 60 * 1000) == 0 && diffMinutes >= 10 && diffMinutes <= 15) {
                                                appointment.setStatus("Consult Open Soon");
                                            }
                                    }
                                    // Every consult is kept whatever its status; only confirmed
                                    // ones can have their status rewritten above.
                                    consults.add(appointment);
                                }
                                // A new adapter over the same growing consults list is built and
                                // set after every page, so the list shows all pages received so
                                // far.
                                consultAdapter = new VideoConsultAdapter(context.getApplicationContext(), consults, new ConsultClickListener() {
                                    @Override
                                    public void onConsultClick(VideoConsults consult) {
                                        if(NetworkUtils.isNetworkAvailable(context)) {
                                            // context is the value of getActivity() stored in onCreateView(), cast here
                                            // to Activity. A finishing activity gets no dialog.
                                            if(!((Activity)context).isFinishing()) {
                                                ((ProfessionalEpisodeActivity) getActivity()).showVideoConsultDialog(consult);
                                            }
                                        }else {
                                            AlertUtils.showMessage(getResources().getString(R.string.err_no_internet_connection), context);
                                        }
                                    }
                                });
                                consultsList.setAdapter(consultAdapter);
                                // An empty next_page_url ends the chain. Otherwise the next page
                                // is requested at once, without waiting for a scroll.
                                if (!listResponse.getNext_page_url().equalsIgnoreCase("")) {
                                    loadAppointments(listResponse.getNext_page_url());
                                }
                            }else{
                                // An empty page shows emptyView and ends the chain, because no
                                // next page is requested from this branch.
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        try {
                            // A missing body, non-JSON text or a missing message key ends up in
                            // the catch, which shows the exception's message.
                            JSONObject errorObj = new JSONObject(response.errorBody().string());
                            LogUtils.logVerbose("Group Leave", errorObj.getString("message"));
                            Toast.makeText(context, errorObj.getString("message"), Toast.LENGTH_LONG).show();

                        } catch (Exception e) {
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }else{
            // When offline, nothing is requested and the pages loaded so far stay as they are.
            AlertUtils.showMessage(getString(R.string.err_no_internet_connection), getContext());
            loadEnabled = false;
        }
    }


    /**
     * The adapter is given this callback to report a tapped consult. The implementation in
     * loadAppointments checks the network and whether the host is finishing before it shows the
     * dialog.
     */
    public interface ConsultClickListener {
        void onConsultClick(VideoConsults consult);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    public VideoCallsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_pro_video_calls, container, false);
        ((ProfessionalEpisodeActivity)getActivity()).setTitleText("Video Calls");
        ((ProfessionalEpisodeActivity)getActivity()).updateSpinnerForFragment("VideoCallsFragment");
        // The API is built here rather than in onCreate, so each view rebuild creates a new
        // Retrofit client before loading.
        apiClient = new RetrofitClient();
        retrofit = apiClient.getRetrofit();
        videoConsultApi = retrofit.create(iVideoConsultationApi.class);
        // Stored for the callbacks and click handlers, which all read context rather than calling
        // getActivity() again.
        context = getActivity();
        consultsList = view.findViewById(R.id.rv);
        emptyView = view.findViewById(R.id.emptylistVideoConsult);
        LinearLayoutManager lManager = new LinearLayoutManager(getActivity().getApplicationContext());
        progressBar = view.findViewById(R.id.proVideoCallsProgressBar);
        consultsList.setLayoutManager(lManager);
        consultsList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        // On first creation consultAdapter is still null here. After a rebuild it is the earlier
        // adapter, and the first response replaces it.
        consultsList.setAdapter(consultAdapter);

        MyDocProApplication app = (MyDocProApplication) getActivity().getApplication();
        TextView videoHours = view.findViewById(R.id.nomessageVClist3);
        videoHours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(NetworkUtils.isNetworkAvailable(context)) {
                        VideoConsultHoursActivity.launch((androidx.appcompat.app.AppCompatActivity) context);
                }else{
                    AlertUtils.showMessage(getResources().getString(R.string.err_no_internet_connection), context);
                }
            }
        });
        // The list loads from the first page on, also when the view is built again.
        consults.clear();
        // With loadEnabled false from an earlier offline attempt, the bar keeps its layout
        // visibility.
        if(consults.size() == 0 && loadEnabled && progressBar.getVisibility() == View.GONE){
            progressBar.setVisibility(View.VISIBLE);
        }
        // Any exception while building the path or starting the load hides the bar and shows the
        // empty view instead.
        try{
            nextPageUrl  = "/api/v2/doctors/" + Integer.toString((SessionHolder.getCurrentUser().getAccount().getId())) + "/appointments";
            loadAppointments(this.nextPageUrl);
        }catch(Exception e){
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        return view;
    }

}

/*
 * Lists every stored conversation with one patient, the patient id arriving in the "patId" extra.
 * loadConversations asks the patient API for one page at a time. For each returned consult it
 * makes sure app.conversations holds it, caching it through ProConsultsFragment when it is
 * missing. It then appends it to the shown list and rebuilds the ConversationAdapter. The next
 * page is requested from inside the callback, so pages arrive one after another in order, and the
 * list grows with each page.
 */
package com.ixdevo.mydocpro.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.GsonBuilder;

import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.adapters.ConversationAdapter;
import com.ixdevo.mydocpro.api.RetrofitClient;
import com.ixdevo.mydocpro.api.iPatientProfileApi;
import com.ixdevo.mydocpro.fragments.ProConsultsFragment;
import com.ixdevo.mydocpro.models.Conversation;
import com.ixdevo.mydocpro.models.ConversationData;
import com.ixdevo.mydocpro.models.ConversationDataResponse;
import com.ixdevo.mydocpro.service.WebSocketsService;
import com.ixdevo.mydocpro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SpecificPatientConsultActivity extends BaseVideoConsultActivity implements AdapterView.OnItemClickListener {
    private Toolbar toolbar;
    private RetrofitClient apiClient;
    /**
     * Shown list of conversations; its adapter is recreated after every loaded page.
     */
    public ListView messageListView;
    private Retrofit retrofit;
    private iPatientProfileApi patientApi;
    /**
     * Conversation objects taken from app.conversations, in the order the pages return them; this
     * is what the adapter shows.
     */
    private List<Conversation> conversations;
    /**
     * Chat id usernames of the loaded consults, in the same order as conversations.
     */
    private ArrayList<String> chatIds = new ArrayList<>();
    private ArrayList<Double> chatCostIds = new ArrayList<>();
    /**
     * Raw consult records from the API, one per entry in conversations.
     */
    private List<ConversationData> conversationData = new ArrayList<>();
    /**
     * Stays 0 when the intent carries no extras, and that 0 is still passed to loadConversations.
     */
    private int patientId;
    Context context;
    ConversationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specific_patient_consult);
        context = this;
        apiClient = new RetrofitClient();
        retrofit = apiClient.getRetrofit();
        patientApi = retrofit.create(iPatientProfileApi.class);
        conversations = new ArrayList<>();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        messageListView = findViewById(R.id.spec_patient_consult_msglist);

        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            }
        });

        Bundle extras = getIntent().getExtras();
          if(extras != null){
            // Bundle.getInt returns 0 when "patId" is absent.
            patientId = extras.getInt("patId");
          }
        // Paging starts at page 1; later pages are requested by the callback itself.
        loadConversations(patientId,1);
    }

    /**
     * Appends the given page's consults to the three lists and shows the whole set gathered so
     * far. It requests the following page while more remain.
     */
    public void loadConversations(int patientId,int page) {
        retrofit2.Call<ConversationDataResponse> call = patientApi.getPatientConversations(patientId,page);
        call.enqueue(new Callback<ConversationDataResponse>() {
            @Override
            public void onResponse(retrofit2.Call<ConversationDataResponse> call, Response<ConversationDataResponse> response) {


                response.raw().request().toString();
                new GsonBuilder().create();
                if (response.code() == 200) {

                    ConversationDataResponse dataResponse = response.body();
                    if (dataResponse != null) {
                        for (ConversationData consultData : dataResponse.getData()){
                            conversationData.add(consultData);
                            chatIds.add(consultData.getChat_id_username());
                            // Each conversation is taken from app.conversations by its chat id
                            // username, once a consult the app doesn't hold is registered there.
                            // The three lists grow in step, one entry per returned item.
                            if (!app.conversations.containsKey(consultData.getChat_id_username())) {
                                ProConsultsFragment.cacheConversation(app, consultData);
                            }
                            conversations.add(app.conversations.get(consultData.getChat_id_username()));
                        }
                        // Redrawn after each page with the full list gathered so far, not just
                        // this page.
                        showConversations(conversations);
                        // the result is paged; keep loading until the last page
                        if(dataResponse.getLast_page() > dataResponse.getCurrent_page()){
                            loadConversations(patientId,dataResponse.getCurrent_page()+1);
                        }
                    }

                } else {
                    JSONObject jsonObject = null;
                    try {
                        // On an error the server's "message" field is shown; if the body cannot be
                        // parsed, the exception text is shown. In both cases paging stops at this
                        // page.
                        jsonObject = new JSONObject(response.errorBody().string());
                        LogUtils.logVerbose("TAG", jsonObject.getString("message"));
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {

                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ConversationDataResponse> call, Throwable t) {

                // A network failure also stops paging, and only the failure's cause is logged.
                if (t.getCause() != null) {
                    LogUtils.logError("TAG", "groupChatActivity " + t.getCause().toString());

                }
            }
        });
    }

    /**
     * Builds a new adapter over the given list each time, passing this activity and the app object
     * along with it.
     */
    public void showConversations(List<Conversation> conversationData) {

        adapter = new ConversationAdapter(context, conversationData, this, app);
        messageListView.setAdapter(adapter);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    void onSocketConnected(WebSocketsService webSocketsService) {

    }
}

/*
 * Lists consultation conversations in a ListView and hands a tapped row to the host activity
 * through ConsultationSelectedListener. The mode is set by the activity that is current when the
 * view is created. Under ConsultationsActivity, the fragment reads chat ids and consult rows from
 * its arguments. It builds its own list from app.diaryConversations and registers unknown consults
 * through cacheConversation. Under any other host, it shows app.sortedDiaryConversations, and
 * scrolling to the end asks ProfessionalEpisodeActivity for the next page of the "patient" fetch.
 * onCreateView sets the mode, context and app that onViewCreated needs to build the adapter, and
 * onResume calls updateList to refresh the adapter, empty view and spinner.
 */
package com.ixdevo.mydocpro.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.ixdevo.mydocpro.MyDocProApplication;
import com.ixdevo.mydocpro.PreferenceStore;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.activities.ConsultationsActivity;
import com.ixdevo.mydocpro.activities.ProfessionalEpisodeActivity;
import com.ixdevo.mydocpro.adapters.ConversationAdapter;
import com.ixdevo.mydocpro.models.ConsultationChats;
import com.ixdevo.mydocpro.models.Conversation;
import com.ixdevo.mydocpro.models.ConversationData;
import com.ixdevo.mydocpro.models.Member;
import com.ixdevo.mydocpro.models.PEPFetch;
import com.ixdevo.mydocpro.models.PEPMessage;
import com.ixdevo.mydocpro.models.PEPPayload;
import com.ixdevo.mydocpro.models.PEPState;
import com.ixdevo.mydocpro.models.PEPUserGroup;
import com.ixdevo.mydocpro.models.SessionManager;
import com.ixdevo.mydocpro.utils.AlertUtils;
import com.ixdevo.mydocpro.utils.LogUtils;
import com.ixdevo.mydocpro.utils.NetworkUtils;
import com.ixdevo.mydocpro.NoOpLogger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProConsultsFragment extends androidx.fragment.app.Fragment implements AdapterView.OnItemClickListener   {

    /**
     * Taken from getContext() in onCreateView; adapters, the network check and the paging cast all
     * use it.
     */
    private Context context;
    /**
     * Inflated in onViewCreated and added while a next page is being requested; the next
     * updateList removes it.
     */
    private View footerView;

    /**
     * Set in onCreateView; it holds the shared conversation maps, sorted lists and pending fetches
     * this fragment reads.
     */
    MyDocProApplication app;
    private ProgressBar progressBar;
    /**
     * Captured from MyDocProApplication.getCurrentActivity() in onCreateView, not from
     * getActivity(); every ConsultationsActivity branch tests this field.
     */
    Activity activity;
    /**
     * Parsed with Gson from the "conversationData" argument; it is set only in the
     * ConsultationsActivity mode.
     */
    private ConsultationChats consultationChats;
    /**
     * Set in onAttach and cleared in onDetach.
     */
    private ConsultationSelectedListener listener;
    public ListView listView;
    /**
     * Rebuilt by each cacheConversations call; it stays null outside the ConsultationsActivity
     * mode, where every check short-circuits on the activity test first.
     */
    private List<Conversation> conversations;
    private HashMap<String, Conversation> conversationMap;
    /**
     * Starts empty and is replaced by the "consultChatIds" argument; while empty,
     * cacheConversations leaves both collections empty.
     */
    private ArrayList<String> consultChatIds = new ArrayList<>();

    ConversationAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public ProConsultsFragment() {
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.logDebug("ProConsultsFragment","onReceive");
                refreshConversations(false);
            }
        };
    }

    /**
     * Rebuilds the list from the app's current data every time onResume() runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateList();
    }

    /**
     * For each consult row whose chat id username is already in app.diaryConversations, the app's
     * Conversation goes into the map and the list. Other rows go to cacheConversation, which
     * registers them with the app but does not add them to conversations during this call.
     * Example: with three rows and two already known, conversations ends with two entries.
     */
    public void cacheConversations() {
        // Fresh collections on each call, so entries from an earlier call never carry over.
        conversations = new ArrayList<>();
        conversationMap = new HashMap<>();
        // With no consult ids, conversations stays empty, and updateList and onViewCreated fall
        // back to app.sortedDiaryConversations.
        if(consultChatIds.size() > 0) {
        List<ConversationData> consultChats = consultationChats.getConversationData();

            for(ConversationData data: consultChats) {

                if(app.diaryConversations.containsKey(data.getChat_id_username())) {
                    if(!conversationMap.containsKey(data)) {
                        conversationMap.put(data.getChat_id_username(), app.diaryConversations.get(data.getChat_id_username()));
                    }
                    conversations.add(app.diaryConversations.get(data.getChat_id_username()));
                } else {
                    // Unknown to the app: it is registered here and is picked up by the branch
                    // above on a later call, if the app then holds it under the same key.
                    cacheConversation(app, data);
                }
            }
        }
    }


    /**
     * A consult the app doesn't hold, from its REST row: rebuilt as the group, message and state
     * objects the app consumes. Members and administrators are reduced to their chat usernames.
     * SpecificPatientConsultActivity registers the consults it lists the same way.
     */
    public static void cacheConversation(MyDocProApplication app, ConversationData aConv) {
        List<String> memberStrList = new ArrayList<>();
        List<Member> members = aConv.getMembers();
        // Each member is kept only as its chat id username.
        for (Member member : members) {

            memberStrList.add(member.getChat_id_username());
        }
        List<com.ixdevo.mydocpro.models.EpisodeAdministrator> administrators = aConv.getAdministrators();
        List<String> adminStrList = new ArrayList<>();
        for (com.ixdevo.mydocpro.models.EpisodeAdministrator admin : administrators) {
            adminStrList.add(admin.getChat_id_username());
        }
        // The first administrator's avatar becomes the payload image, so the row needs at least
        // one administrator; an empty list throws IndexOutOfBoundsException here.
        PEPPayload payload = new PEPPayload(aConv.getSubject(), aConv.getAdministrators().get(0).getAvatar_url(),
                memberStrList, adminStrList);
        PEPUserGroup group = new PEPUserGroup(aConv.getChat_id_username(),
                aConv.getCreated_at(), payload);

        PEPMessage message = new PEPMessage(aConv.getChat_id_username(), aConv.getMessage().getContent(),
                aConv.getMessage().getType(), aConv.getMessage().getObject_id());
        message.setFrom(aConv.getMessage().getSender().getChat_id_username());
        // The object time is the conversation's updated_at, not a time taken from the message
        // itself.
        message.setObject_time(aConv.getUpdated_at());
        // Content that parses as a JSON object or array is marked "json"; any other content keeps
        // the default payload type.
        if (isJsonString(aConv.message.content)) {
            message.setPayload_type("json");
        }
        // A date that fails to parse is only printed; the group, message and state are still
        // registered below.
        try {
            message.parseLocaleDate();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The state carries the sender, the chat id, the row's status and status_by; the other
        // arguments are fixed values.
        PEPState pepstate = new PEPState(aConv.getMessage().getSender().getChat_id_username(),
                aConv.getChat_id_username(), 0, false, aConv.getStatus(),
                false, aConv.getStatus_by());

        // Group, then message, then state are handed to the app in this order, all keyed by the
        // same chat id username.
        app.addConversation(group);
        app.onMessageReceived(message);
        app.applyState(pepstate);
    }


    /**
     * Refreshes the adapter: it recomputes the consult list in ConsultationsActivity mode, drops
     * the paging footer, then creates or updates the adapter. The adapter gets conversations when
     * it is non-empty, otherwise app.sortedDiaryConversations. Only the update path touches the
     * empty view and spinner.
     */
    public void updateList() {
        LogUtils.logInfo("ProConsultsFragment","updateList");
        if(activity instanceof ConsultationsActivity) {
            cacheConversations();
        }
        // Removing the footer here ends the loading indicator that the scroll listener adds when
        // it requests a page.
        if (listView != null){
            if (footerView != null)
                listView.removeFooterView(footerView);
        }

        if(adapter == null) {
            if(activity instanceof ConsultationsActivity && conversations.size() > 0) {
                adapter = new ConversationAdapter(context, conversations, getActivity(), app);
            } else {
                adapter = new ConversationAdapter(context, app.sortedDiaryConversations, getActivity(), app);
            }
            // On the first-adapter path, the empty view and spinner are left as they are.
            listView.setAdapter(adapter);
        } else {
            if(activity instanceof ConsultationsActivity && conversations.size() > 0) {
                adapter.updateConversations(conversations, "ProConsultsFragment");
            } else {
                adapter.updateConversations(app.sortedDiaryConversations, "ProConsultsFragment");
            }
            adapter.notifyDataSetChanged();
            LogUtils.logInfo("ProConsultsFragment","size="+app.sortedDiaryConversations.size());
            // Visibility decisions use app.sortedDiaryConversations, even when the adapter shows
            // the consult list.
            if(app.sortedDiaryConversations.size() > 0) {
                listView.setEmptyView(getView().findViewById(R.id.consultEmptylist));

                if(listView.getVisibility() != View.VISIBLE) {
                    listView.setVisibility(View.VISIBLE);
                }
                if(progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            }
            if(app.sortedDiaryConversations.size() == 0) {

                listView.setEmptyView(getView().findViewById(R.id.consultEmptylist));
                // The no-argument Handler posts to the calling thread's looper, which is the main
                // thread in lifecycle callbacks.
                Handler handler = new Handler();
                final Runnable hideSpinner = new Runnable() {
                    public void run() {
                        // Checked again when it fires 2000 ms later, so the spinner stays up to
                        // two seconds and is hidden only if the list is still empty.
                        if (app.sortedDiaryConversations.size() == 0) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                };

                handler.postDelayed(hideSpinner, 2000);
            }
        }

    }


    /**
     * Without a network, it logs and shows an alert and fetches nothing; otherwise it passes
     * showSpinner on to fetchConversations.
     */
    public void refreshConversations(boolean showSpinner) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            NoOpLogger.log(getString(R.string.err_no_internet_connection));
            AlertUtils.showAlert(getString(R.string.err_no_internet_connection), context);
        } else {
            fetchConversations(showSpinner);
        }
    }

    public void fetchConversations(boolean showSpinner) {
    }

    /**
     * Calls updateList, then also sets the empty view, which updateList's first-adapter path
     * skips.
     */
    public void updateListAndEmptyView(boolean sort) {
        updateList();
        listView.setEmptyView(getView().findViewById(R.id.consultEmptylist));
    }

    /**
     * The host implements this to receive the Conversation behind a tapped row.
     */
    public interface ConsultationSelectedListener {
        void onConversationSelected(Conversation conversation);
    }

    /**
     * The listener is cleared in onDetach(), so clicks after that are dropped. position is taken from the
     * adapter as given.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        if (listener != null) {
            listener.onConversationSelected(adapter.getItem(position));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Mode is decided here from the current activity and reused by updateList and
        // onViewCreated; a host that is not ConsultationsActivity is cast to
        // ProfessionalEpisodeActivity, and any other host throws ClassCastException.
        View view = inflater.inflate(R.layout.fragment_pro_consults, container, false);
        activity = MyDocProApplication.getCurrentActivity();
        if (activity instanceof ConsultationsActivity) {
            // Padding is removed only under ConsultationsActivity.
            view.setPadding(0, 0, 0, 0);
            ((ConsultationsActivity) getActivity()).setToolbarTitle("Consults");
            // Arguments are required in this mode, with the id list under "consultChatIds" and the
            // consult rows as a JSON string under "conversationData".
            consultChatIds = getArguments().getStringArrayList("consultChatIds");
            consultationChats = new com.google.gson.Gson().fromJson(getArguments().getString("conversationData"), ConsultationChats.class);
        } else {
            ((ProfessionalEpisodeActivity) getActivity()).setTitleText("Consults");
            ((ProfessionalEpisodeActivity) getActivity()).updateSpinnerForFragment("ProConsultsFragment");
        }
        // context and app are set here, before onViewCreated reads them to build the adapter.
        context = getContext();
        app = (MyDocProApplication) getActivity().getApplication();
        PreferenceStore.getInstance(context);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    /**
     * True when the string parses as a JSONObject or, failing that, a JSONArray. Example:
     * "{\"a\":1}" and "[1,2]" give true; "hello" fails both and gives false.
     */
    public static boolean isJsonString(String str) {
        try {
            new JSONObject(str);
        } catch (JSONException ex) {
            try {
                new JSONArray(str);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleText = view.findViewById(R.id.chat_enabled);
        progressBar = view.findViewById(R.id.proConsultsProgressBar);

        // cacheConversations must run before the adapter is chosen so that conversations is
        // non-null in this mode.
        if (activity instanceof ConsultationsActivity) {
            cacheConversations();
        }

        if (activity instanceof ConsultationsActivity && conversations.size() > 0) {
            adapter = new ConversationAdapter(context, conversations, getActivity(), app);
        } else {
            adapter = new ConversationAdapter(context, app.sortedDiaryConversations, getActivity(), app);
        }

        SessionManager sessionManager;
        CoordinatorLayout coordinatorLayout = view.findViewById(R.id.clProConsultLayout);
        if (activity != null) {
            if (activity instanceof ProfessionalEpisodeActivity) {
            }
        }
        sessionManager = new SessionManager(context);
        listView = view.findViewById(R.id.peerConsultMsgList);
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; it is attached to the list only while a next page is requested.
        footerView = inflater.inflate(R.layout.conversationfooter, null, false);
        RelativeLayout emptyLayout = view.findViewById(R.id.consultEmptylist);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // SCROLL_INDICATOR_BOTTOM is a positive direction, so this asks whether the list
                // can still scroll down; paging runs only when it cannot and scrolling has
                // stopped.
                if (!view.canScrollList(View.SCROLL_INDICATOR_BOTTOM) && scrollState == SCROLL_STATE_IDLE) {
                    LogUtils.logInfo("data",String.valueOf(listView.getLastVisiblePosition()));
                    // Only the home screen pages the consults; a patient's consults come whole.
                    if (context instanceof ProfessionalEpisodeActivity && app.pendingFetches.get("patient") != null) {
                        // The last visible row must be the last index of app.diaryConversations;
                        // with 15 conversations that is position 14.
                        if (listView.getLastVisiblePosition() == app.diaryConversations.size() - 1) {
                            listView.setSelection(listView.getLastVisiblePosition());

                            // An exhaustive pending fetch means no further pages, so no footer and
                            // no request.
                            if (!app.pendingFetches.get("patient").getExhaustive()) {
                                listView.addFooterView(footerView);
                                PEPFetch pendingFetch = app.pendingFetches.get("patient");
                                // Requests the page after the pending one, 15 items, under a fresh
                                // lowercase UUID. From page 2 this asks for page 3.
                                PEPFetch pepFetch = new PEPFetch(UUID.randomUUID().toString().toLowerCase(), "dir", "patient", false, pendingFetch.getPage() + 1, 15);
                                ((ProfessionalEpisodeActivity) context).handleFetch(pepFetch);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The spinner is shown while the app has no sorted diary conversations; updateList hides
        // it later.
        if(app.sortedDiaryConversations.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }

        listView.setOnItemClickListener(this);
        registerForContextMenu(listView);
    }

    @Override
    public void onAttach(Context context) {
        // The host must pass the instanceof check against
        // ProMessagesFragment.MessageSelectedListener and then the cast to
        // ConsultationSelectedListener; a host that fails either one throws ClassCastException
        // during attach.
        super.onAttach(context);
        if (!(context instanceof ProMessagesFragment.MessageSelectedListener)) {
            throw new ClassCastException(context.toString()
                    + " must implemenet PatientEpisodesFragment.OnItemSelectedListener");
        }
        listener = (ConsultationSelectedListener) context;
    }

}

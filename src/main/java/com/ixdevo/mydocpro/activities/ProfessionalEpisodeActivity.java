package com.ixdevo.mydocpro.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.SessionHolder;
import com.ixdevo.mydocpro.adapters.CategorySpinnerAdapter;
import com.ixdevo.mydocpro.api.RetrofitClient;
import com.ixdevo.mydocpro.api.iLoginApi;
import com.ixdevo.mydocpro.fragments.ProConsultsFragment;
import com.ixdevo.mydocpro.fragments.ProMessagesFragment;
import com.ixdevo.mydocpro.fragments.ProMoreFragment;
import com.ixdevo.mydocpro.fragments.ProPatientsFragment;
import com.ixdevo.mydocpro.fragments.VideoCallsFragment;
import com.ixdevo.mydocpro.models.Conversation;
import com.ixdevo.mydocpro.models.GeneralResponse;
import com.ixdevo.mydocpro.models.PEPFetch;
import com.ixdevo.mydocpro.models.ProGroup;
import com.ixdevo.mydocpro.models.VideoConsults;
import com.ixdevo.mydocpro.service.WebSocketsService;
import com.ixdevo.mydocpro.utils.LoadingDialog;
import com.ixdevo.mydocpro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The home screen: the Consults, Messages, Patients, Video Calls and More tabs under a toolbar
 * that shows the tab's title, or on the Patients tab a group spinner. It binds the chat service
 * (through BaseVideoConsultActivity), pages the conversation lists through it, opens chats, and
 * starts the video consults the Video Calls tab and notifications lead to.
 */
public class ProfessionalEpisodeActivity extends BaseVideoConsultActivity implements
        ProMessagesFragment.MessageSelectedListener, ProConsultsFragment.ConsultationSelectedListener {

    private static final String TAG = "ProfessionalEpisodeActivity";

    private Context context;
    private TextView titleText;
    private Spinner groupSpinner;
    private Fragment currentFragment;
    /**
     * Group ids in spinner order; position 0 is 0, all patients.
     */
    private List<Integer> spinnerGroupIds = new ArrayList<>();
    private int selectedGroupId = 0;
    private String notificationFrom;
    private LoadingDialog loadingDialog;

    /**
     * List frames from the socket refresh the open list; a server error is reported on the
     * Messages tab.
     */
    private BroadcastReceiver socketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("serverError".equals(intent.getAction())) {
                if (currentFragment instanceof ProMessagesFragment && currentFragment.getView() != null) {
                    ((ProMessagesFragment) currentFragment).reportServerError(intent.getStringExtra("error"));
                }
            } else {
                refreshList();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_professional_episode);
        context = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleText = findViewById(R.id.toolbar_title);
        groupSpinner = findViewById(R.id.groupSpinner);
        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only a change of group reloads the list; the first layout selects position 0.
                int groupId = spinnerGroupIds.get(position);
                if (groupId != selectedGroupId && currentFragment instanceof ProPatientsFragment) {
                    selectedGroupId = groupId;
                    ((ProPatientsFragment) currentFragment).setGroupId(groupId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        BottomNavigationView bottomNavigation = findViewById(R.id.bottomNavigation);
        bottomNavigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                showTab(item.getItemId());
                return true;
            }
        });
        if (savedInstanceState == null) {
            showTab(R.id.navigation_consults);
        }
        openFromNotification(getIntent().getExtras());
    }

    private void showTab(int itemId) {
        Fragment fragment;
        if (itemId == R.id.navigation_messages) {
            fragment = new ProMessagesFragment();
        } else if (itemId == R.id.navigation_patients) {
            // A new patients list starts with all patients.
            selectedGroupId = 0;
            if (groupSpinner.getAdapter() != null) {
                groupSpinner.setSelection(0);
            }
            fragment = new ProPatientsFragment();
        } else if (itemId == R.id.navigation_video_calls) {
            fragment = new VideoCallsFragment();
        } else if (itemId == R.id.navigation_more) {
            fragment = new ProMoreFragment();
        } else {
            fragment = new ProConsultsFragment();
        }
        currentFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.episodeContainer, fragment).commit();
    }

    /**
     * A notification's chat, or its appointment's video consult, opens over the tabs.
     */
    private void openFromNotification(Bundle extras) {
        if (extras == null || !extras.getBoolean("fromnotification", false)) {
            return;
        }
        String pushJid = extras.getString("pushnotificationjid");
        String appointmentId = extras.getString("videocallappointmentid");
        notificationFrom = extras.getString("fromPerson");
        LogUtils.logVerbose(TAG, "notification jid=" + pushJid + " appointment=" + appointmentId);
        if (pushJid == null || pushJid.equals("")) {
            return;
        }
        if (appointmentId != null && !appointmentId.equals("")) {
            startVideoConsult(appointmentId, pushJid);
        } else {
            openChat(pushJid);
        }
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    /**
     * The group spinner stands in the title's place on the Patients tab only, and steps aside
     * while its search is open.
     */
    public void updateSpinnerForFragment(String fragmentName) {
        if (fragmentName.equals("ProPatientsFragment")) {
            List<ProGroup> groups = new ArrayList<>();
            if (SessionHolder.getUserData() != null && SessionHolder.getUserData().getAccount() != null
                    && SessionHolder.getUserData().getAccount().getGroups() != null) {
                groups = SessionHolder.getUserData().getAccount().getGroups();
            }
            // Groups may still be arriving when the tab first opens, so the rows are rebuilt when
            // their number has changed.
            if (groupSpinner.getAdapter() == null || spinnerGroupIds.size() != groups.size() + 1) {
                ArrayList<String> names = new ArrayList<>();
                spinnerGroupIds = new ArrayList<>();
                names.add("All Patients");
                spinnerGroupIds.add(0);
                for (ProGroup group : groups) {
                    names.add(group.getName());
                    spinnerGroupIds.add(group.getId());
                }
                groupSpinner.setAdapter(new CategorySpinnerAdapter(context, names));
                groupSpinner.setSelection(Math.max(0, spinnerGroupIds.indexOf(selectedGroupId)));
            }
            groupSpinner.setVisibility(View.VISIBLE);
        } else {
            groupSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a list page request through the chat service; without a bound service it is dropped
     * and the list asks again on the next scroll.
     */
    public void handleFetch(PEPFetch fetch) {
        if (socketService != null) {
            socketService.retrieveConversationLists(fetch);
        }
    }

    @Override
    public void onConversationSelected(Conversation conversation) {
        openChat(conversation.getChatGroupId());
    }

    /**
     * Opens the chat screen on a conversation. A chat just started with a professional
     * (DoctorProfileActivity, AllProfessionalsActivity) is only in chatConversations until the
     * server sends it.
     */
    public void openChat(String jid) {
        if (jid == null || jid.equals("")) {
            return;
        }
        Conversation conversation = app.conversations.get(jid);
        if (conversation == null)
            conversation = app.chatConversations.get(jid);
        startActivityForResult(chatIntent(this, jid, conversation != null ? conversation.getChatGroupTitle() : notificationFrom,
                conversation != null ? conversation.getChatGroupImage() : ""), 101);
    }

    /**
     * The chat screen on a conversation, with the extras its fragment reads. The chat's messages
     * are those of app.currentChatGroupId, which this sets.
     */
    static Intent chatIntent(BaseActivity activity, String jid, String title, String avatar) {
        activity.app.setCurrentChatGroupId(jid);
        Intent intent = new Intent(activity, ProfessionalChatViewActivity.class);
        intent.putExtra("com.ixdevo.mydocpro" + ".extraTitle", title);
        intent.putExtra("IsGroupChat", true);
        intent.putExtra("groupID", jid);
        intent.putExtra("ChatName", title);
        intent.putExtra("AvatarImg", avatar);
        intent.putExtra("isFromPeers", activity.app.chatConversations.containsKey(jid));
        return intent;
    }

    /**
     * Shows the appointment and, unless it is cancelled, offers entering its video consult.
     */
    public void showVideoConsultDialog(final VideoConsults consult) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(consult.getPatName());
        String message = consult.getStartDate() + "\n" + consult.getStartTime() + " - " + consult.getEndTime() + "\n" + consult.getStatus();
        if (consult.getCancellation_reason() != null) {
            message = message + "\n" + consult.getCancellation_reason();
        }
        builder.setMessage(message);
        if (!consult.getStatus().equalsIgnoreCase("cancelled")) {
            builder.setPositiveButton("Enter Video Consult", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startVideoConsult(Integer.toString(consult.getId()), consult.getChat_id_username());
                }
            });
        }
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * The More tab's logout: the server ends the session, then the app's own clean-up (the
     * allSessionsLogout receiver of BaseActivity) clears the session and restarts at the splash
     * screen. The clean-up also runs when the request fails.
     */
    public void requestLogout() {
        loadingDialog = LoadingDialog.showProgressDialog(context, "", "Please Wait...", false);
        iLoginApi loginApi = new RetrofitClient().getRetrofit().create(iLoginApi.class);
        loginApi.logout(1).enqueue(new Callback<GeneralResponse>() {
            @Override
            public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response) {
                LogUtils.logVerbose("url", response.raw().request().toString());
                endSession();
            }

            @Override
            public void onFailure(Call<GeneralResponse> call, Throwable t) {
                LogUtils.logError(TAG, "logout " + t);
                endSession();
            }
        });
    }

    private void endSession() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The server's auth frame may have run the clean-up already, which finishes this screen.
        if (!isFinishing()) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("allSessionsLogout"));
        }
    }

    private void refreshList() {
        if (currentFragment == null || currentFragment.getView() == null) {
            return;
        }
        if (currentFragment instanceof ProConsultsFragment) {
            ((ProConsultsFragment) currentFragment).updateListAndEmptyView(true);
        } else if (currentFragment instanceof ProMessagesFragment) {
            ((ProMessagesFragment) currentFragment).refreshMessages(false);
        }
    }

    /**
     * Results of the screens started from here or from the tabs (chat, patient profile, new group,
     * professionals list) that name a chat to open: SelectJID, jid or proChatId.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null && requestCode != 106) {
            String jid = data.getStringExtra("SelectJID");
            if (jid == null) {
                jid = data.getStringExtra("jid");
            }
            if (jid == null) {
                jid = data.getStringExtra("proChatId");
            }
            openChat(jid);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.registerReceiver(socketReceiver, new IntentFilter("fetchReceived"));
        manager.registerReceiver(socketReceiver, new IntentFilter("msgReceived"));
        manager.registerReceiver(socketReceiver, new IntentFilter("updateread"));
        manager.registerReceiver(socketReceiver, new IntentFilter("serverError"));
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(socketReceiver);
        super.onStop();
    }

    @Override
    void onSocketConnected(WebSocketsService socketService) {
        refreshList();
    }
}

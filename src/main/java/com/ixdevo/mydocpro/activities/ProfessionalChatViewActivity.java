/*
 * Hosts a professional chat screen whose content lives in the ProfessionalChatViewFragment at
 * R.id.details_frag. The activity sets up emoji rendering and the toolbar, passes the launching
 * intent's extras to the fragment, and forwards activity results and case-note requests to it.
 * While the activity is started, a local broadcast receiver handles "msgReceived", "fetchReceived"
 * and "allSessionsLogout": it refreshes the fragment, closes the screen, or logs out. The fragment
 * calls back through OnMessageService to send typing states, messages and attachments over the
 * inherited socketService. onChatOpened stores the chat ids that onSocketConnected later uses to
 * request history.
 */
package com.ixdevo.mydocpro.activities;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.provider.FontRequest;
import androidx.emoji.text.EmojiCompat;
import androidx.emoji.text.FontRequestEmojiCompatConfig;
import androidx.emoji.widget.EmojiAppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixdevo.mydocpro.MyDocProApplication;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.SessionHolder;
import com.ixdevo.mydocpro.Tagged;
import com.ixdevo.mydocpro.api.RetrofitClient;
import com.ixdevo.mydocpro.api.iLoginApi;
import com.ixdevo.mydocpro.fragments.ProfessionalChatViewFragment;
import com.ixdevo.mydocpro.models.PEPMessage;
import com.ixdevo.mydocpro.models.PEPStatus;
import com.ixdevo.mydocpro.models.SessionManager;
import com.ixdevo.mydocpro.service.WebSocketsService;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.TreeMap;
import java.util.UUID;

import retrofit2.Retrofit;

public class ProfessionalChatViewActivity extends BaseVideoConsultActivity implements Tagged, ProfessionalChatViewFragment.OnMessageService {

    private SessionManager sessionManager;
    MyDocProApplication app;

    private RetrofitClient apiClientFactory;
    private Retrofit retrofit;

    private Context context;
    /**
     * A random lowercase UUID, regenerated on chat open and on every send. Whatever value it holds
     * when the socket connects is the one passed to retrieveMoreMessages.
     */
    String messageId;
    String pepId;
    String pepKey;
    /**
     * Stays true until onChatOpened runs. While it is true, onSocketConnected requests no history,
     * because pepId and pepKey are not yet set.
     */
    boolean waitingForSession = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The emoji font comes from a downloadable fonts provider whose certificates are in a
        // resource array. EmojiCompat.init runs before setContentView so the emoji text views in
        // the layout find it configured when they are inflated.
        FontRequest emojiCompat = new FontRequest(
                "com.google.android.gms.fonts",
                "com.google.android.gms",
                "Noto Color Emoji Compat",
                R.array.com_google_android_gms_fonts_certs
        );
        FontRequestEmojiCompatConfig config = new FontRequestEmojiCompatConfig(this, emojiCompat);
        EmojiCompat.init(config);
        setContentView(R.layout.activity_professional_chat_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar cannot be null here because the toolbar was installed on the line
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        context = this;
        sessionManager = new SessionManager(context);
        app = (MyDocProApplication) getApplication();

        apiClientFactory = new RetrofitClient();
        retrofit = apiClientFactory.getRetrofit();
        iLoginApi service = retrofit.create(iLoginApi.class);

        // The title text view is cast to EmojiAppCompatTextView, so the layout's detail_title must
        // be that type or the cast throws.
        Bundle arguments = getIntent().getExtras();
        //Get the title
        TextView toolbar_title = (EmojiAppCompatTextView) findViewById(R.id.detail_title);

        if (arguments != null) {
            // The key is "com.ixdevo.mydocpro.extraTitle".
            toolbar_title.setText(arguments.getString("com.ixdevo.mydocpro" + ".extraTitle"));
            // The fragment is declared in the layout, so it exists once setContentView returns. It
            // is used without a null check, so the layout must keep it. The fragment receives the
            // whole extras bundle and reads its own chat parameters from it.
            ProfessionalChatViewFragment fragmentById =
                    ((ProfessionalChatViewFragment) getSupportFragmentManager().findFragmentById(R.id.details_frag));
            fragmentById.initChatFromArguments(arguments);
        }
        app = (MyDocProApplication) MyDocProApplication.getAppContext();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Receiving the messages
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String uuid;
            // The receiver is registered only for these three actions, so each broadcast it gets
            // matches one case.
            switch (intent.getAction()) {
                case "msgReceived":
                    uuid = intent.getStringExtra("uuid");
                    messageId.equalsIgnoreCase(uuid);

                    //run on ui thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProfessionalChatViewFragment professionalChatViewFragment =
                                    ((ProfessionalChatViewFragment) getSupportFragmentManager().findFragmentById(R.id.details_frag));

                            if (professionalChatViewFragment != null) {
                                professionalChatViewFragment.refreshChat("PEPChatViewActivity BR action msg received");
                            }
                        }
                    });
                    break;
                // After unread messages are checked, the chat is refreshed only while the current
                // group id is still a key in the chat map or the diary map. If it is in neither,
                // the activity finishes.
                case "fetchReceived":
                    //run on ui thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProfessionalChatViewFragment professionalChatViewFragment =
                                    ((ProfessionalChatViewFragment) getSupportFragmentManager().findFragmentById(R.id.details_frag));
                            if (professionalChatViewFragment != null) {
                                //Check if there are unread messages
                                professionalChatViewFragment.checkUnreadMessages();

                                if (app.chatConversations.containsKey(app.currentChatGroupId) ||
                                        app.diaryConversations.containsKey(app.currentChatGroupId))
                                    professionalChatViewFragment.refreshChat("PEPChatViewActivity BR action Fetch received");
                                else
                                    finish();
                            }
                        }
                    });
                    break;
                // The session is logged out first through SessionManager, then all in-memory state
                // is torn down and the app restarts.
                case "allSessionsLogout":
                    sessionManager.logoutUser();
                    logoutAndRestart();
                    break;
            }
        }
    };

    /**
     * Resets the analytics client and stops WebSocketsService if it is running. It then empties
     * and replaces every shared conversation, message and unread collection on the application,
     * clears the access token and user data, and relaunches SplashScreenActivity.
     */
    private void logoutAndRestart() {
        if(com.segment.analytics.Analytics.with(context)!=null) {
            com.segment.analytics.Analytics.with(context).reset();
        }
        //Stop Websockets service
        if (isChatServiceRunning())
            stopService(new Intent(getApplicationContext(), WebSocketsService.class));

        // Unregistering here keeps this receiver from handling more broadcasts during teardown,
        // before onStop would do it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        app.currentChatGroupId = "";
        app.messagesByGroup.clear();
        app.statesById.clear();
        app.userGroupsById.clear();
        app.sortedChatConversations.clear();
        app.sortedDiaryConversations.clear();
        app.chatConversations.clear();
        app.diaryConversations.clear();
        app.unreadDiaryIds.clear();
        app.unreadChatIds.clear();
        app.conversations.clear();
        app.groupsByChatId.clear();
        app.messagesByGroup = new Hashtable<>();
        app.statesById =  new Hashtable<>();
        app.userGroupsById  = new Hashtable<>();
        app.sortedChatConversations =  new ArrayList<>();
        app.sortedDiaryConversations =  new ArrayList<>();
        app.chatConversations =  new TreeMap<>();
        app.diaryConversations =  new TreeMap<>();
        app.unreadDiaryIds =  new ArrayList<>();
        app.unreadChatIds =  new ArrayList<>();
        app.conversations =  new TreeMap<>();
        app.groupsByChatId =  new Hashtable<>();
        app.setCurrentChatGroupId("");
        SessionHolder.setAccessToken("");
        SessionHolder.setUserData(null);
        Intent intent = new Intent(this, SplashScreenActivity.class);
        // NEW_TASK with CLEAR_TASK makes the splash the root of a fresh task, so the user cannot
        // go back into this chat.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        // Ends the process right after the splash launch has been requested and this activity
        // finished.
        System.exit(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the chat fragment's onActivityResult. If the fragment is
        // missing, they are dropped.
        ProfessionalChatViewFragment professionalChatViewFragment = ((ProfessionalChatViewFragment) getSupportFragmentManager().
                findFragmentById(R.id.details_frag));
        if (professionalChatViewFragment != null) {
            professionalChatViewFragment.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        //Register to messages
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
                new IntentFilter("msgReceived"));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
                new IntentFilter("fetchReceived"));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
                new IntentFilter("allSessionsLogout"));
    }

    @Override
    protected void onStop() {
        //Unregister receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        //Setting currentChatId to empty
        app.setCurrentChatGroupId("");
        super.onBackPressed();
    }

    /**
     * Opens the case-note page through the chat fragment, if one is attached.
     */
    public void openChatCaseNote() {
        ProfessionalChatViewFragment professionalChatViewFragment = ((ProfessionalChatViewFragment) getSupportFragmentManager().
                findFragmentById(R.id.details_frag));
        if (professionalChatViewFragment != null) {
            professionalChatViewFragment.openCaseNote();
        }
    }

    private boolean isChatServiceRunning() {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running services and reports true as soon as one's class name equals
        // WebSocketsService's. An empty list gives false.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (WebSocketsService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow clears the current group id and finishes, the same effect as
            // the back button.
            case android.R.id.home:
                //Setting currentChatId to empty
                app.setCurrentChatGroupId("");
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    void onSocketConnected(WebSocketsService socketService) {
        // History is requested only after onChatOpened has stored the chat ids and only when a
        // service is connected. It passes the current messageId, pepId, pepKey and 15.
        if (!waitingForSession && socketService != null) {
            socketService.retrieveMoreMessages(messageId, pepId, pepKey, 15);
        }
    }

    @Override
    public void onChatOpened(String pepId, String pepKey) {
        // A fresh id is generated on opening so the history request made on connect carries a new
        // id.
        messageId = UUID.randomUUID().toString().toLowerCase();
        this.pepId = pepId;
        this.pepKey = pepKey;
        waitingForSession = false;
    }

    @Override
    public void sendTypingState(String partnerId, boolean isTyping) {
        // When no socket service is connected, the typing state is dropped without retry.
        if (socketService != null) {
            socketService.sendTypingStatus(
                    new PEPStatus(partnerId, isTyping)
            );
        }
    }

    @Override
    public void sendMessage(String messageText, String contentText) {
        // Each outgoing text gets a new lowercase UUID, which replaces the stored messageId. The
        // PEPMessage is built with type "text", and nothing is sent when socketService is null.
        messageId = UUID.randomUUID().toString().toLowerCase();
        if (socketService != null) {
            socketService.sendMessage(
                new PEPMessage(messageText, contentText, "text", messageId)
            );
        }
    }

    @Override
    public void sendAttachment(String messageText, String messageData, String contentText) {
        // Like sendMessage, this uses a new UUID. Here messageData takes the slot that sendMessage
        // gives to contentText, and contentText takes the slot of "text".
        messageId = UUID.randomUUID().toString().toLowerCase();
        if (socketService != null) {
            socketService.sendMessage(
                    new PEPMessage(messageText, messageData, contentText, messageId)
            );
        }
    }
}

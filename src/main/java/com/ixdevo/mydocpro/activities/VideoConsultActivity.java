/*
 * Runs a two-way video consultation on an OpenTok session, with fragments for the local publisher,
 * the remote subscriber, archiving status and link quality. onCreate sets call audio, builds the
 * views and fragments, then connects. onConnected may register the connection id with the backend
 * before publishing, and startPublishing starts the on-screen call timer. Remote streams queue in
 * a list and only one is subscribed at a time. Lifecycle callbacks detach and reattach the
 * subscriber view, and bind a notification service while paused. Flags such as connected,
 * archiving, audioOnly and endedByPatient choose the layout and the error dialogs.
 */
package com.ixdevo.mydocpro.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;


import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.api.RetrofitClient;
import com.ixdevo.mydocpro.api.iVideoConsultationApi;
import com.ixdevo.mydocpro.fragments.PublisherFragment;
import com.ixdevo.mydocpro.fragments.PublisherStatusFragment;
import com.ixdevo.mydocpro.fragments.SubscriberFragment;
import com.ixdevo.mydocpro.fragments.SubscriberQualityFragment;
import com.ixdevo.mydocpro.models.GeneralResponse;
import com.ixdevo.mydocpro.opentok.AudioLevelView;
import com.ixdevo.mydocpro.opentok.ClearNotificationService;
import com.ixdevo.mydocpro.opentok.SessionException;
import com.ixdevo.mydocpro.opentok.SessionIdParser;
import com.ixdevo.mydocpro.utils.AlertUtils;
import com.ixdevo.mydocpro.utils.EncodedConstants;
import com.ixdevo.mydocpro.utils.LoadingDialog;
import com.ixdevo.mydocpro.utils.LogUtils;
import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.Connection;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/*
 * @desc Video consultation activity
 *
 */
public class VideoConsultActivity extends BaseActivity
        implements Session.SessionListener,
                   Session.ReconnectionListener,
                   Session.ConnectionListener,
                   Session.ArchiveListener,
                   Session.StreamPropertiesListener,
                   PublisherKit.PublisherListener,
                   SubscriberKit.VideoListener,
                   SubscriberKit.SubscriberListener,
                   SubscriberFragment.SubscriberListener,
                   PublisherFragment.PublisherListener,
                   Session.SignalListener
{

    private static final String     TAG = VideoConsultActivity.class.getSimpleName();
    private       Session                  session;
    private       RelativeLayout           publisherContainer;
    private       RelativeLayout           subscriberContainer;
    private       RelativeLayout           audioOnlyContainer;
    private       AudioLevelView           subscriberMeter;
    private       SubscriberFragment       subscriberFragment;
    private       PublisherFragment        publisherFragment;
    private       PublisherStatusFragment  publisherStatusFragment;
    private       SubscriberQualityFragment subscriberQualityFragment;
    private       FragmentTransaction      fragmentTransaction;
    protected     Subscriber               subscriber;
    protected     Publisher                publisher;
    private       Context                  appContext;
    private       ProgressDialog           progressDialog;
    private       ProgressBar              loadingSpinner;
    /**
     * Every remote stream seen and not yet dropped; only one is subscribed, and the next one in
     * the list is used when the current one drops.
     */
    private       ArrayList<Stream>        streams = new ArrayList<>();
    protected     Handler                  handler = new Handler();
    private       boolean                  audioOnly = false;
    private       boolean                  archiving = false;
    /**
     * Stays false until the first onResume, so that call (right after onCreate) skips the resume
     * and reattach work.
     */
    private       boolean                  resumed   = false;
    /**
     * Either "lapsed" or "remaining"; tapping timeView flips it and CallTimer reads it on each
     * tick.
     */
    private       String                   timeMode = "lapsed";
    /**
     * Last quality shown on the indicator; Low means hidden, so resumeMedia shows the indicator
     * only for Mid or High.
     */
    private SubscriberQualityFragment.Quality subscriberQuality = SubscriberQualityFragment.Quality.Low;
    /**
     * Set by endCall so that the disconnect it causes does not raise the error dialog in
     * onDisconnected.
     */
    private boolean                        endedByPatient = false;
    private NotificationCompat.Builder     notificationBuilder;
    NotificationManager         notificationManager;
    private TextView            timeView;
    private boolean serviceBound = false;
    private RetrofitClient              apiClient;
    String slotId;
    private LoadingDialog               loadingDialog;
    private Retrofit                    retrofit;
    private iVideoConsultationApi      consultationApi;
    /**
     * Total call length from the "time" extra, 900000 ms (15 minutes) by default; the timer counts
     * down from it and "lapsed" mode subtracts from it.
     */
    long callDurationMillis;
    boolean publisherVideoOn=true;
    /**
     * False between onReconnecting and onReconnected; picks the onDisconnected message and
     * silences error toasts in onError.
     */
    private boolean                     connected=true;
    /**
     * Empty until the backend accepts the connection id; logSessionError attaches it to crash
     * reports.
     */
    private String                      sessionId="";
    CallTimer countdownTimer;
    ServiceConnection serviceConnection;
    private View                        waitingView;
    /**
     * Creates and connects the session only once; later calls do nothing while a session exists.
     */
    private void connectSession() {
        if (session == null) {
            SessionIdParser parser = new SessionIdParser();
            String          sessionId = null;

            try {
                // If parsing throws, the error is printed and sessionId stays null when passed to
                // the Session constructor.
                sessionId = parser.parseSessionId(EncodedConstants.videoSessionId);
            } catch (SessionException exception) {
                exception.printStackTrace();
            }
             session = new Session(this, sessionId, EncodedConstants.videoSessionId);
            // All listeners are registered before connect so that no early callback is missed.
            session.setSessionListener(this);
            session.setConnectionListener(this);
            session.setReconnectionListener(this);
            session.setArchiveListener(this);
            session.setStreamPropertiesListener(this);
            session.connect(EncodedConstants.videoToken);
        }
    }
    /**
     * Shows and refreshes the subscriber and publisher fragments again after the views are rebuilt
     * or reattached. Both runnables go through the handler, so they run on a later pass of the
     * main looper, after the current lifecycle callback returns.
     */
    public void resumeMedia() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (subscriber != null) {
                    subscriberFragment.setVisible(true);
                    subscriberFragment.refresh();
                    // The quality indicator is shown again only if a Mid or High warning was
                    // active before.
                    if (subscriberQuality != SubscriberQualityFragment.Quality.Low) {
                        subscriberQualityFragment.setQuality(subscriberQuality);
                        subscriberQualityFragment.setVisible(true);
                    }
                }
            }
        }, 0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (publisher != null) {
                    publisherFragment.setVisible(true);
                    publisherFragment.refresh();
                    // The status fragment and the extra layout margin only apply while a recording
                    // is running.
                    if (archiving) {
                        publisherStatusFragment.setVisible(true);
                        updatePublisherLayout();
                    }
                }
            }
        }, 0);

    }
    /**
     * Inflates the layout and looks up the containers, then puts back any publisher or subscriber
     * that already exists. The subscriber is reattached in a posted runnable, and resumeMedia
     * restores the fragment state.
     */
    public void initViews() {
        setContentView(R.layout.layout_ui_activity);
        loadingSpinner = findViewById(R.id.loadingSpinner);
        publisherContainer = findViewById(R.id.publisherView);
        subscriberContainer = findViewById(R.id.subscriberView);
        audioOnlyContainer = findViewById(R.id.audioOnlyView);
        waitingView        = findViewById(R.id.tv_Waiting);
        subscriberMeter = findViewById(R.id.subscribermeter);
        // The audio level meter shows a headset icon while the subscriber is audio-only.
        subscriberMeter.setIcons(BitmapFactory.decodeResource(getResources(), R.drawable.headset));
        timeView = findViewById(R.id.textViewTime);
        if (null != publisher){
            attachPublisher(publisher);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (subscriber!= null) {
                    attachSubscriber(subscriber);

                    // An audio-only subscriber keeps its video view hidden and the quality mark at
                    // High.
                    if (audioOnly) {
                        subscriber.getView().setVisibility(View.GONE);
                        setAudioOnlyMode(true);
                        subscriberQuality = SubscriberQualityFragment.Quality.High;
                    }
                }
            }
        }, 0);
        resumeMedia();
    }
    /**
     * Used from onResume to put back the subscriber view that onPause removed. The 500 ms delay
     * lets the resumed session settle before the view is added again.
     */
    public void reattachSubscriber() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (subscriber!= null) {
                    attachSubscriber(subscriber);

                    if (audioOnly) {
                        subscriber.getView().setVisibility(View.GONE);
                        setAudioOnlyMode(true);
                        subscriberQuality = SubscriberQualityFragment.Quality.High;
                    }
                }
            }
        }, 500);

        resumeMedia();
    }

    /**
     * Stops the call timer and returns audio to normal mode, undoing setCallAudioMode. Every path
     * that ends the call calls it.
     */
    public void releaseAudio () {
        countdownTimer.cancel();
        AudioManager audioManager;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }
    /**
     * Sets the bottom margin of the publisher container so it sits clear of the publisher controls
     * and the archive status bar. For example, in portrait with density 2.0, a 300 px controls
     * fragment and a 60 px status bar while archiving, the margin is 300 + 60 + 40 = 400 px.
     */
    public void updatePublisherLayout() {
        RelativeLayout.LayoutParams pubParams = (RelativeLayout.LayoutParams) publisherContainer
                .getLayoutParams();
        boolean publisherVisible = publisherFragment.isPublisherVisible();
        boolean statusVisible = publisherStatusFragment.isStatusVisible();
        RelativeLayout.LayoutParams pubFragParams = (RelativeLayout.LayoutParams) publisherFragment
                .getView().getLayoutParams();
        RelativeLayout.LayoutParams pubStatParams = (RelativeLayout.LayoutParams) publisherStatusFragment
                .getView().getLayoutParams();
        int bottomMargin = 0;
        // Portrait stacks the controls under the preview, so their heights add to the margin.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (statusVisible && archiving) {
                bottomMargin = pubFragParams.height + pubStatParams.height + dpToPx(20);
            } else if (!publisherVisible) {
                bottomMargin = dpToPx(20);
            } else {
                bottomMargin = pubFragParams.height + dpToPx(20);
            }
        }
        // In landscape only the status bar height matters; otherwise the margin is a flat 20 dp.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bottomMargin = statusVisible && archiving ? pubStatParams.height + dpToPx(20) : dpToPx(20);
        }
        pubParams.bottomMargin = bottomMargin;
        pubParams.leftMargin = dpToPx(20);
        publisherContainer.setLayoutParams(pubParams);
        // Position the audio-only view containing the subscriber name
        if (subscriber != null) {
            // The audio-only name view follows the publisher margin so the two stay level.
            if (audioOnly) {
                RelativeLayout.LayoutParams audioParams = (RelativeLayout.LayoutParams) audioOnlyContainer
                        .getLayoutParams();
                audioParams.bottomMargin = pubParams.bottomMargin;
                audioOnlyContainer.setLayoutParams(audioParams);
            }
            // The quality indicator depends on the same fragment sizes, so it is placed again
            // here.
            updateSubscriberLayout();
        }
    }
    /**
     * Places the quality indicator and the audio meter clear of the publisher fragments. Callers
     * must make sure every fragment view exists, because each one is read without a null check.
     */
    public void updateSubscriberLayout() {
        RelativeLayout.LayoutParams qualParams = (RelativeLayout.LayoutParams) subscriberQualityFragment
                .getView().getLayoutParams();
        boolean publisherVisible = publisherFragment.isPublisherVisible();
        boolean statusVisible = publisherStatusFragment.isStatusVisible();
        RelativeLayout.LayoutParams pubFragParams = (RelativeLayout.LayoutParams) publisherFragment
                .getView().getLayoutParams();
        RelativeLayout.LayoutParams pubStatParams = (RelativeLayout.LayoutParams) publisherStatusFragment
                .getView().getLayoutParams();
        RelativeLayout.LayoutParams meterParams = (RelativeLayout.LayoutParams) subscriberMeter
                .getLayoutParams();
        int bottomMargin = 0;
        // Position the quality indicator above the publisher fragment/status in case one/both are visible
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (publisherVisible) {
                bottomMargin = pubFragParams.height
                        + dpToPx(10);
            }
            // In portrait the status height replaces the controls height instead of adding to it.
            // With a 300 px controls fragment, a 60 px status bar and density 2.0, the result is
            // 80 px, not 320 px.
            if (statusVisible && archiving) {
                bottomMargin = pubStatParams.height + dpToPx(10);
            }
            // A margin of zero means neither fragment is shown, so a 10 dp gap is used.
            if (bottomMargin == 0) {
                bottomMargin = dpToPx(10);
            }
            qualParams.rightMargin = dpToPx(10);
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!publisherVisible) {
                bottomMargin = dpToPx(10);
                qualParams.rightMargin = dpToPx(10);
                meterParams.rightMargin = 0;
                subscriberMeter.setLayoutParams(meterParams);
            } else {
                // In landscape the publisher controls sit on the right, so the indicator and meter
                // move left by the controls' width.
                qualParams.rightMargin = pubFragParams.width;
                bottomMargin = dpToPx(10);
                meterParams.rightMargin = pubFragParams.width;
            }
            if (statusVisible && archiving) {
                bottomMargin = pubStatParams.height + dpToPx(10);
            }
            subscriberMeter.setLayoutParams(meterParams);
        }
        qualParams.bottomMargin = bottomMargin;
        subscriberQualityFragment.getView().setLayoutParams(qualParams);
    }

    @Override
    public void onArchiveStarted(Session session, String id, String name) {
        LogUtils.logInfo(TAG, "Archiving starts");
        // The publisher fragment is hidden and shown again around the flag change, and then
        // refreshed, so it redraws with archiving on.
        publisherFragment.setVisible(false);
        archiving = true;
        publisherStatusFragment.setArchiving(true);
        publisherFragment.setVisible(true);
        publisherFragment.refresh();

        updatePublisherLayout();
        // The subscriber fragment is shown only if a subscriber exists.
        if (subscriber!= null) {
            subscriberFragment.setVisible(true);
        }

    }

    @Override
    public void onArchiveStopped(Session session, String id) {
        LogUtils.logInfo( TAG, "Archiving stops");
        // The status fragment is told first so that the layout pass below sees the bar as gone.
        archiving = false;
        publisherStatusFragment.setArchiving(false);
        updatePublisherLayout();
        if (subscriber!= null) {
            updateSubscriberLayout();
        }
    }
    /**
     * Kill the current connection, and then finish the current activity.
     */
    @Override
    public void onBackPressed() {
        // Disconnects before the activity finishes and audio is released.
        if (session != null) {
            session.disconnect();
        }
        releaseAudio();
        super.onBackPressed();
    }

    /**
     * Runs once the local client joins the session. With a slot id, it sends this connection id to
     * the backend and publishes only if the reply is HTTP 200 with a success flag. With no slot id
     * it publishes at once. The loading dialog opened in onCreate is dismissed on every path.
     */
    @Override
    public void onConnected(Session session) {
        LogUtils.logInfo(TAG, "Connected to the session."+session.getConnection().getConnectionId());
        if (slotId!=null&&!slotId.equals("")) {
            // Slot ids can arrive in decimal form, so a ".0" is removed first; for example "42.0"
            // becomes 42.
            int slotIdValue=Integer.parseInt(slotId.replace(".0","").trim());
            consultationApi.setConnectionId(slotIdValue,session.getConnection().getConnectionId()).enqueue(new Callback<GeneralResponse>() {
                @Override
                public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response) {
                    loadingDialog.dismiss();
                    response.raw().request().toString();
                    new com.google.gson.GsonBuilder().create();
                    if (response.code() == 200){
                        GeneralResponse responseReg = response.body();
                        if (responseReg != null && responseReg.isSuccess()){
                            // The session id is saved only after the backend accepts the
                            // connection, so crash logs for earlier errors carry an empty id.
                            sessionId=session.getSessionId();
                            startPublishing();
                        }

                    }else {
                        try {
                            // On an error status the body is read as JSON and its "message" field
                            // is shown. If that fails, the exception message is shown.
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            LogUtils.logVerbose("Group Archive", jObjError.getString("message"));
                            Toast.makeText(appContext, jObjError.getString("message"), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                }
                @Override
                public void onFailure(Call<GeneralResponse> call, Throwable t) {
                    LogUtils.logError(TAG, "groupChatActivity " +String.valueOf(t.getCause()));
                    loadingDialog.dismiss();
                    // A network failure ends up in the same dialog as a lost call, and that dialog
                    // finishes the activity.
                    showErrorDialog(getResources().getString(R.string.close_current_videocall_error_msg));
                }

            });

        }
        else {
            loadingDialog.dismiss();
            startPublishing();
        }

    }

    @Override
    public void onConnectionCreated(Session session, Connection connection) {
        LogUtils.logInfo( TAG, "onConnectionCreated ConnectionId:"+connection.getConnectionId());
            // A new connection hides the waiting overlay; a closed one shows it again.
            setConnectingOverlay(false, true);
    }

    @Override
    public void onConnectionDestroyed(Session session, Connection connection) {
        LogUtils.logInfo(TAG, "onConnectionDestroyed ConnectionId:"+connection.getConnectionId());
            setConnectingOverlay(true, true);

    }
    /**
     * The steps run in a set order. appContext must be set before setCallAudioMode uses it. The
     * views must exist before the timer and listeners use timeView. The timer must be built before
     * connectSession, because onConnected starts it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        appContext = this;
         slotId = getIntent().getStringExtra("slotId");
         // The duration defaults to 900000 ms, 15 minutes, when no "time" extra is given.
         callDurationMillis = getIntent().getLongExtra("time",900000);
        // Keeps the screen on for the whole call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        apiClient   = new RetrofitClient();
        retrofit      = apiClient.getRetrofit();
        consultationApi = retrofit.create(iVideoConsultationApi.class);
        progressDialog = new ProgressDialog(this);
        setCallAudioMode();
        initViews();
        countdownTimer=new CallTimer(callDurationMillis,1000);
        // On a fresh start the four fragments are created. After a restore, the framework has
        // already put them back, so they are looked up by container id.
        if (savedInstanceState == null) {
            fragmentTransaction   = getFragmentManager().beginTransaction();
            addSubscriberFragment();
            addPublisherFragment();
            addPublisherStatusFragment();
            addQualityFragment();

            fragmentTransaction.commitAllowingStateLoss();
        } else {
            subscriberFragment = (SubscriberFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_sub_container);
            publisherFragment = (PublisherFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_pub_container);
            publisherStatusFragment = (PublisherStatusFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_pub_status_container);
            subscriberQualityFragment = (SubscriberQualityFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_sub_quality_container);
        }
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        connectSession();
        // Tapping the timer switches between elapsed and remaining time; the text changes on the
        // next tick, within one second.
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(timeMode.equalsIgnoreCase("lapsed")){
                    timeMode = "remaining";
                }
                else {
                    timeMode = "lapsed";
                }
            }
        });

        // The dialog is created after connectSession, but the connection completes asynchronously,
        // so onConnected can still dismiss it.
        loadingDialog = LoadingDialog.showProgressDialog(appContext, "", getString(R.string.registering_call), false);
    }
    /**
     * Un-bind the communication service, reset the audio settings and then finish the activity
     */
    @Override
    public void onDestroy() {
        countdownTimer.cancel();
        notificationManager.cancel(ClearNotificationService.notificationId);
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        if (session != null) {
            session.disconnect();
        }
        releaseAudio();
        super.onDestroy();
        finish();
    }
    /**
     * If the patient did not end the call, the dialog text depends on whether the drop happened
     * while connected or after reconnecting failed. Both dialogs finish the activity when
     * dismissed.
     */
    @Override
    public void onDisconnected(Session session) {
        if (!endedByPatient){
            if(connected) {
                LogUtils.logInfo( TAG, "Disconnected to the session.");
                showErrorDialog(getResources().getString(R.string.close_current_videocall_error_msg));
            }
            else {
                showErrorDialog(getResources().getString(R.string.close_current_videocall_reconnection_failure_msg));
            }


        }
        else{
            LogUtils.logInfo( TAG, "Pat has ended the session.");

        }

    }
    @Override
    public void onError(PublisherKit publisherKit, OpentokError exception) {
        LogUtils.logInfo( TAG, "Publisher exception: " + exception.getMessage());
        logSessionError(exception);
    }

    @Override
    public void onPause() {

        super.onPause();
        if (session != null) {
            session.onPause();
            if (subscriber != null) {
                subscriberContainer.removeView(subscriber.getView());
            }
        }

        // From API 26 a notification posts only on a channel that exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("videoconsult", "Video consult", NotificationManager.IMPORTANCE_LOW));
        }
        notificationBuilder = new NotificationCompat.Builder(this, "videoconsult");
        notificationBuilder.setContentTitle(this.getTitle());
        notificationBuilder.setContentText(getResources().getString(R.string.notification));
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher_pat);
        notificationBuilder.setOngoing(true);

        Intent i=new Intent(this, VideoConsultActivity.class);

        // CLEAR_TOP together with SINGLE_TOP brings the running call back to the front rather than
        // starting a second one.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent=PendingIntent.getActivity(this, 0,
                i, 0);
        notificationBuilder.setContentIntent(pendingIntent);
        // The connection object is created once and reused, unless the service disconnects and
        // clears it.
        if (serviceConnection==null)
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName,
                                               IBinder iBinder) {
                    ClearNotificationService.LocalBinder binder = (ClearNotificationService.LocalBinder)iBinder;
                    ClearNotificationService service = (ClearNotificationService) binder.service;
                    Intent intent = new Intent(VideoConsultActivity.this, ClearNotificationService.class);
                    // Starts the service as well as binding it, so it keeps running after onResume
                    // or onStop unbinds.
                    service.startService(intent);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(ClearNotificationService.notificationId, notificationBuilder.build());
                }
                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    serviceConnection = null;
                }
            };
        // serviceBound guards against binding twice; onResume, onStop and onDestroy unbind and
        // clear it.
        if (!serviceBound) {
            LogUtils.logVerbose(TAG,"mISBOUND GOT CALLED");
            Intent bindIntent = new Intent(this,ClearNotificationService.class);
            bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            serviceBound = true;
        }
    }


    /**
     * Closes the reconnecting spinner and marks the link as live again.
     */
    @Override
    public void onReconnected(Session session) {
        LogUtils.logVerbose(TAG,"On Reconnected==>"+session.toString() );
        showReconnecting(false, appContext.getString(R.string.video_reconnected));
        connected=true;
    }

    @Override
    public void onReconnecting(Session session) {
        LogUtils.logVerbose(TAG,"On Reconnecting==>"+session.toString() );
        showReconnecting(true, appContext.getString(R.string.video_reconnecting));
        connected=false;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Unbinding on return lets the service stop showing the paused-call notification.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        // The first onResume follows onCreate, where nothing was paused, so it only sets the flag
        // and returns.
        if (!resumed) {
            resumed = true;
            return;
        }
        if (session != null){
            session.onResume();
        }
        notificationManager.cancel(ClearNotificationService.notificationId);
        reattachSubscriber();
    }
    @Override
    public void onSignalReceived(Session session, String type, String data, Connection connection) {
        LogUtils.logVerbose(TAG,"On onSignalReceived==>"+session.toString()+"Connection==>"+connection.toString() );

    }
    /**
     * When the activity is finishing, the notification is removed and the session is closed here,
     * rather than waiting for onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        if (isFinishing()) {
            notificationManager.cancel(ClearNotificationService.notificationId);
            if (session != null) {
                session.disconnect();
            }
        }

    }
    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
        LogUtils.logInfo( TAG, "onStreamCreated");
        publisherFragment.setVisible(true);
        publisherFragment.refresh();
        publisherStatusFragment.setVisible(true);
        publisherStatusFragment.refresh();

    }

    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
        LogUtils.logInfo( TAG, "onStreamDestroyed");
        // Losing the local stream shows the waiting overlay again.
        setConnectingOverlay(true, true);
    }
    /**
     * Removes the stream from the list. If it was the subscribed one, clears the subscriber and
     * its view and leaves audio-only mode, then subscribes to the oldest stream still waiting. For
     * example, with streams [A, B] and A subscribed, dropping A subscribes B.
     */
    @Override
    public void onStreamDropped(Session session, Stream stream) {
        LogUtils.logInfo( TAG, "onStreamDropped");
        streams.remove(stream);
        // Streams are matched by stream id.
        if (subscriber!= null && (subscriber.getStream().getStreamId().equals(stream.getStreamId()))) {
            subscriberContainer.removeView(subscriber.getView());
            subscriber = null;
            findViewById(R.id.avatar).setVisibility(View.GONE);
            audioOnly = false;
            if (! streams.isEmpty()) {
                subscribeToStream(streams.get(0));
            }
        }
    }

    @Override
    public void onStreamHasAudioChanged(Session session, Stream stream, boolean audio) {
        LogUtils.logInfo( TAG, "Stream audio changed");
    }

    @Override
    public void onStreamHasVideoChanged(Session session, Stream stream, boolean video) {
        LogUtils.logInfo( TAG, "Stream video changed");
    }
    @Override
    public void onStreamReceived(Session session, Stream stream) {
        LogUtils.logInfo( TAG, "onStreamReceived");
        streams.add(stream);
        if (subscriber == null) {
            subscribeToStream(stream);
        }
    }
    @Override
    public void onStreamVideoDimensionsChanged(Session session, Stream stream, int width, int height) {
        LogUtils.logInfo( TAG, "Stream video dimensions changed");
    }

    @Override
    public void onStreamVideoTypeChanged(Session session, Stream stream, Stream.StreamVideoType type) {
        LogUtils.logInfo( TAG, "onStreamVideoTypeChanged");
    }

    /**
     * The first decoded frame ends the loading spinner, and the view is attached again so that it
     * shows.
     */
    @Override
    public void onVideoDataReceived(SubscriberKit subscriberKit) {
        LogUtils.logInfo( TAG, "First frame received");
        loadingSpinner.setVisibility(View.GONE);
       attachSubscriber(subscriber);

    }

    /**
     * The network warns that video may stop; the indicator is set to Mid.
     */
    @Override
    public void onVideoDisableWarning(SubscriberKit subscriberKit) {
        LogUtils.logInfo( TAG, "Video may be disabled soon due to network quality degradation. Add UI handling here.");
        subscriberQualityFragment.setQuality(SubscriberQualityFragment.Quality.Mid);
        subscriberQuality = SubscriberQualityFragment.Quality.Mid;
        updateSubscriberLayout();
        subscriberQualityFragment.setVisible(true);
    }

    @Override
    public void onVideoDisableWarningLifted(SubscriberKit subscriberKit) {
        LogUtils.logInfo( TAG, "Video may no longer be disabled as stream quality improved. Add UI handling here.");
        subscriberQualityFragment.setQuality(SubscriberQualityFragment.Quality.Low);
        subscriberQuality = SubscriberQualityFragment.Quality.Low;
        subscriberQualityFragment.setVisible(false);
    }

    /**
     * Switches to audio-only only for the current subscriber. When the reason is "quality", the
     * indicator is also set to High.
     */
    @Override
    public void onVideoDisabled(SubscriberKit subscriberKit, String reason) {
        LogUtils.logInfo( TAG, "Video disabled:" + reason);
        if (subscriber == subscriberKit) {
            setAudioOnlyMode(true);
        }
        // A null reason would throw here; the same is true in onVideoEnabled.
        if (reason.equals("quality") ) {
            subscriberQualityFragment.setQuality(SubscriberQualityFragment.Quality.High);
            subscriberQuality = SubscriberQualityFragment.Quality.High;
            updateSubscriberLayout();
            subscriberQualityFragment.setVisible(true);
        }
    }
    /**
     * Leaves audio-only mode for the current subscriber. When video comes back for quality
     * reasons, the indicator is reset to Low and hidden.
     */
    @Override
    public void onVideoEnabled(SubscriberKit subscriberKit, String reason) {
        LogUtils.logInfo( TAG, "Video enabled:" + reason);
        if (subscriber == subscriberKit) {
            setAudioOnlyMode(false);
        }
        if (reason.equals("quality")) {
            subscriberQualityFragment.setQuality(SubscriberQualityFragment.Quality.Low);
            subscriberQuality = SubscriberQualityFragment.Quality.Low;
            subscriberQualityFragment.setVisible(false);
        }
    }
    /**
     * Hides the waiting overlay and starts the call timer, then creates and publishes the local
     * stream only once. A second call restarts the countdown but keeps the existing publisher.
     */
    public void startPublishing(){
        setConnectingOverlay(false, true);
        countdownTimer.start();
        if (publisher == null){
            publisher = new Publisher(appContext, "Publisher");
            publisher.setPublisherListener(this);
            attachPublisher(publisher);
            // A publish failure is only logged; the preview stays attached.
            try{
                session.publish(publisher);
            } catch (Exception e){
                LogUtils.logInfo(TAG,"error on publish"+e.toString());
            }
        }

    }


    /**
     * Puts the device into in-call audio mode with the speaker on; releaseAudio reverts it.
     */
    public void setCallAudioMode() {
        AudioManager audioManager;
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn(true);

    }
    public Handler getHandler(){
        return handler;
    }
    public Publisher getPublisher() {
        return publisher;
    }
    public Subscriber getSubscriber() {
        return subscriber;
    }
    /**
     * Each of these four add methods uses its own support-library transaction, committed
     * asynchronously. The fragment field is set at once, but its view exists only after the commit
     * runs.
     */
    public void addPublisherFragment() {

        publisherFragment = new PublisherFragment();

        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.add(R.id.fragment_pub_container, publisherFragment);
        transaction.commit();
    }
    public void addPublisherStatusFragment() {

        publisherStatusFragment = new PublisherStatusFragment();

        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.add(R.id.fragment_pub_status_container, publisherStatusFragment);
        transaction.commit();
    }
    public void addSubscriberFragment() {

        subscriberFragment = new SubscriberFragment();

        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.add(R.id.fragment_sub_container, subscriberFragment);
        transaction.commit();
    }
    public void addQualityFragment() {

        subscriberQualityFragment = new SubscriberQualityFragment();

        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.add(R.id.fragment_sub_quality_container, subscriberQualityFragment);
        transaction.commit();
    }
    /**
     * Enabling hides the subscriber video, shows the audio-only panel with a note that fades out
     * over 3 s, and feeds the subscriber's audio level into the meter. Disabling shows the video
     * again and removes the level listener. A subscriber must exist before this is called.
     */
    private void setAudioOnlyMode(boolean enabled) {
        audioOnly = enabled;
        if (enabled) {
            subscriber.getView().setVisibility(View.GONE);
            audioOnlyContainer.setVisibility(View.VISIBLE);
            audioOnlyContainer.setOnClickListener(toggleListener);
            TextView audioWarning=findViewById(R.id.subscriberName);
            audioWarning.setText(R.string.audioOnly);
            // Start the view as opaque, and then tween to transparent.
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(3000);
            audioWarning.startAnimation(animation);
            subscriber.setAudioLevelListener(new SubscriberKit.AudioLevelListener() {
                @Override
                public void onAudioLevelUpdated(SubscriberKit subscriber, float audioLevel) {
                    subscriberMeter.setMeterValue(audioLevel);
                }
            });
        } else {
            if (!audioOnly) {
                subscriber.getView().setVisibility(View.VISIBLE);
                audioOnlyContainer.setVisibility(View.GONE);
                subscriber.setAudioLevelListener(null);
            }
        }
    }

    @Override
    public void endCall() {
        if (session != null) {
            endedByPatient=true;
            session.disconnect();
        }
        releaseAudio();
        finish();
    }
    @Override
    public void toggleAudio() {
        if (publisher != null) {
            boolean currentAudioIsActive = publisher.getPublishAudio();
            publisher.setPublishAudio(!currentAudioIsActive);
        }
    }
    /**
     * Converts dp to px by multiplying by the display density and truncating; for example, 10 dp
     * at density 1.5 gives 15 px, and 20 dp at density 2.625 gives 52 px.
     */
    public int dpToPx(int dp) {
        double screenDensity = this.getResources().getDisplayMetrics().density;
        return (int) (screenDensity * (double) dp);
    }
    @Override
    public void onError(Session session, OpentokError exception) {
        LogUtils.logInfo(TAG, "onError");
        LogUtils.logVerbose(TAG,"exception.geterrocode::"+exception.getErrorCode());
        // Toasts are shown only while connected, and never for SessionDisconnected. That error is
        // sent to Crashlytics instead, and onDisconnected handles the UI.
        if (connected){
            if(  exception.getErrorCode()!= OpentokError.ErrorCode.SessionDisconnected){
                Toast.makeText(this, exception.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        if ( exception.getErrorCode()== OpentokError.ErrorCode.SessionDisconnected) {
            logSessionError(exception);
        }

    }
    @Override
    public void toggleVideo() {
        if (publisher != null) {

            publisherVideoOn = !publisherVideoOn;
            publisher.setPublishVideo(publisherVideoOn);
        }
    }

    // toggles the publisher and subscriber controls on tap
    private View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The subscriber fragment's visibility is set from the inverse of the publisher's
            // visibility, read before toggleControls, so both sets of controls show or hide
            // together.
            if (publisher != null) {
                boolean publisherVisible = !publisherFragment.isPublisherVisible();
                publisherFragment.toggleControls();
                if (archiving) {
                    publisherStatusFragment.toggle();
                }
                updatePublisherLayout();
                if (subscriber != null) {
                    subscriberFragment.setVisible(publisherVisible);
                    subscriberFragment.refresh();
                }
            }
        }
    };

    /**
     * Places the subscriber's video full-size in its container. Any view from the current field
     * subscriber is removed first, so re-adding the same view does not fail because it already has
     * a parent. Exceptions are only logged.
     */
    private void attachSubscriber(Subscriber subscriber) {
        try {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            subscriberContainer  = findViewById(R.id.subscriberView);

            if (this.subscriber != null) {
                subscriberContainer.removeView(this.subscriber.getView());
            }

            subscriberContainer.addView(subscriber.getView(), params);

            // SCALE with FILL crops the video to fill the container instead of letterboxing it.
            subscriber.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE,
                    BaseVideoRenderer.STYLE_VIDEO_FILL);

            subscriber.getView().setOnClickListener(toggleListener);
        } catch (Exception e) {
            LogUtils.logVerbose(TAG,"Exception while adding ");
        }
    }
    /**
     * Shows the waiting overlay at once, then a dialog whose OK button disconnects, releases audio
     * and finishes.
     */
    private void showErrorDialog(String msg) {
        setConnectingOverlay(true, false);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(appContext);

        alertDialog.setMessage(msg);
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (session != null) {
                            session.disconnect();
                        }
                        releaseAudio();
                        dialog.cancel();
                        finish();
                    }
                });


        // A dialog shown on a finishing activity has no valid window, so it is skipped in that
        // case.
        if (!((Activity) appContext).isFinishing())
        {
            alertDialog.show();
        }
    }
    @Override
    public void onDisconnected(SubscriberKit subscriberKit) {
        LogUtils.logInfo( TAG, "Subscriber disconnected.");
    }

    @Override
    public void onConnected(SubscriberKit subscriberKit) {
        LogUtils.logInfo( TAG, "onConnected");
        loadingSpinner.setVisibility(View.GONE);
        subscriberFragment.setVisible(true);
        subscriberFragment.refresh();
    }

    @Override
    public void onError(SubscriberKit subscriberKit, OpentokError exception) {
        LogUtils.logInfo( TAG, "Subscriber exception: " + exception.getMessage());
        logSessionError(exception);
    }

    /**
     * Places the local preview in its container. Its surface is raised in z-order so it draws over
     * the full-screen subscriber surface.
     */
    private void attachPublisher(Publisher publisher) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        publisherContainer.addView(publisher.getView(), params);
        publisherContainer.setDrawingCacheEnabled(true);

        publisher.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE,
                BaseVideoRenderer.STYLE_VIDEO_FILL);

        publisher.getView().setOnClickListener(toggleListener);

        // This cast expects the preview view to be a GLSurfaceView.
        GLSurfaceView view= (GLSurfaceView) publisher.getView();
        view.setZOrderMediaOverlay(true);
        view.setZOrderOnTop(true);

    }
    @Override
    public void muteSubscriber() {
        LogUtils.logInfo( TAG, "onMuteSubscriber");
        if (subscriber != null){
            boolean around = subscriber.getSubscribeToAudio();
            subscriber.setSubscribeToAudio(!around);
        }
    }
    /**
     * Creates a subscriber for the stream and subscribes it. The spinner shows until onConnected
     * or the first frame hides it, but only when video is requested.
     */
    private void subscribeToStream(Stream stream) {
        LogUtils.logInfo( TAG, "subscribeToStream");
        subscriber = new Subscriber(this, stream);
        subscriber.setSubscriberListener(this);
        subscriber.setVideoListener(this);
        session.subscribe(subscriber);
        if (subscriber.getSubscribeToVideo()) {
            loadingSpinner.setVisibility(View.VISIBLE);

        }
    }
    /**
     * Fades the waiting overlay in or out over 500 ms, or 1 ms when not animated. fillAfter keeps
     * the final alpha after the animation ends.
     */
    private void setConnectingOverlay(final boolean visible, boolean animated) {
        // Clearing first cancels any fade still running, so the new one starts from its own alpha.
        waitingView.clearAnimation();
        float alphaFrom = 1.0f;
        float alphaTo = 0.0f;

        if (visible) {
            alphaFrom = 0.0f;
            alphaTo = 1.0f;
        }
        AlphaAnimation animation = new AlphaAnimation(alphaFrom, alphaTo);
        animation.setDuration(animated ? 500 : 1);
        animation.setFillAfter(true);
        waitingView.startAnimation(animation);
        if (visible) {
            waitingView.setVisibility(View.VISIBLE);
        } else {
            waitingView.setVisibility(View.GONE);
        }
    }
    /**
     * Showing opens a spinner dialog that a tap outside cannot cancel. Hiding closes it and shows
     * a brief confirmation message.
     */
    public void showReconnecting(boolean show, String message) {
        if (show) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } else {
            progressDialog.dismiss();
            AlertUtils.showMessage("Session has been reconnected", 1000, VideoConsultActivity.this);
        }
    }
    /**
     * Adds the session id and error code as Crashlytics log lines, then records a fixed Throwable
     * so they appear in a non-fatal report.
     */
    private void logSessionError(OpentokError error){

        FirebaseCrashlytics.getInstance().log("video_session_id- "+sessionId);
        FirebaseCrashlytics.getInstance().log("errorcode-"+error.getErrorCode().toString());
        Throwable t = new Throwable("Carelink Video Call Exception in video call");
        FirebaseCrashlytics.getInstance().recordException(t);
    }


    /**
     * Counts down the call length in 1 s steps and writes either elapsed or remaining time into
     * timeView.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public class CallTimer extends CountDownTimer {

        public CallTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {


            timeView.setText("Completed.");

        }

        @SuppressLint("NewApi")
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        public void onTick(long millisUntilFinished) {
            String mode;
            long time = millisUntilFinished;
            if(timeMode.equalsIgnoreCase("lapsed")){
                time=callDurationMillis-millisUntilFinished;
                mode="Time Lapsed :\n";
            }
            else {
                mode="Time Remaining :\n";
            }
            // Each field subtracts the larger units already counted; for 3725000 ms that gives 1
            // hour, 62 − 60 = 2 minutes and 3725 − 3720 = 5 seconds, shown as 01:02:05.
            String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(time),
                    TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)),
                    TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));
            System.out.println(mode+hms);

            timeView.setText(mode+hms);
        }
    }
}

/*
 * Decides at launch whether to resume a saved session, show the login link, or go straight to an
 * episode opened from a push notification. onCreate reads the notification extras and runs the
 * root check, then calls initSplash. initSplash handles any deep link, registers the registration
 * receiver and runs checkSessionAndLogin. With network and a stored token, checkAccountDetails
 * revalidates the account. For a doctor account it rebuilds SessionHolder, starts
 * WebSocketsService if it is absent, begins loading group pages and calls openNextScreen. The
 * pendingNotification flag set in onCreate carries the episode extras through this round-trip, and
 * a login finished from the link returns through onActivityResult.
 */
package com.ixdevo.mydocpro.activities;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.GsonBuilder;
import com.ixdevo.mydocpro.MyDocProApplication;
import com.ixdevo.mydocpro.NoOpLogger;
import com.ixdevo.mydocpro.PreferenceStore;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.SessionHolder;
import com.ixdevo.mydocpro.api.RetrofitClient;
import com.ixdevo.mydocpro.api.iLoginApi;
import com.ixdevo.mydocpro.models.Data;
import com.ixdevo.mydocpro.models.LoginError;
import com.ixdevo.mydocpro.models.MyGroupResponse;
import com.ixdevo.mydocpro.models.ProGroup;
import com.ixdevo.mydocpro.models.ProReLoginResponse;
import com.ixdevo.mydocpro.models.SessionManager;
import com.ixdevo.mydocpro.receiver.NetworkStateReceiver;
import com.ixdevo.mydocpro.service.WebSocketsService;
import com.ixdevo.mydocpro.utils.AlertUtils;
import com.ixdevo.mydocpro.utils.AppHelper;
import com.ixdevo.mydocpro.utils.LogUtils;
import com.scottyab.rootbeer.RootBeer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SplashScreenActivity extends BaseActivity {

    ProgressDialog progressDialog;
    private iLoginApi loginApi;
    private Retrofit retrofit;
    private RetrofitClient apiClientFactory;
    private Context context;
    private RelativeLayout rootLayout;
    TextView loginText;
    SessionManager sessionManager;
    private BroadcastReceiver registrationReceiver;
    /**
     * Guards against registering the same receiver twice, since both onResume and initSplash call
     * registerRegistrationReceiver; onPause resets it to false.
     */
    private boolean receiverRegistered;
    /**
     * Copied from the stored session in checkSessionAndLogin and saved back by checkAccountDetails
     * once the account is confirmed.
     */
    private String accessToken, refreshToken;
    /**
     * Filled from notification extras in onCreate and forwarded as extras to
     * ProfessionalEpisodeActivity.
     */
    String pushJid, episodeId;
    private String appointmentId;
    private String fromPerson;
    private String episodeType;
    /**
     * True when the app was launched from a notification but no account was in SessionHolder yet.
     * It makes checkSessionAndLogin hide the layout behind a progress dialog and makes
     * openNextScreen route to the episode instead of the plain main screen.
     */
    private boolean pendingNotification = false;
    /**
     * Set when onCreate has already forwarded the notification, so initSplash is skipped for this
     * launch.
     */
    private boolean notificationHandled = false;

    /**
     * Clears the app badge count and reveals the login text. Tapping it starts LoginActivity with
     * request code 101, whose result onActivityResult handles.
     */
    private void showLoginLink() {
        AppHelper.clearBadgeCount(MyDocProApplication.getAppContext());
        loginText.setVisibility(View.VISIBLE);
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SplashScreenActivity.this, LoginActivity.class), 101);
            }
        });

    }

    /**
     * Walks the running services and matches WebSocketsService by class name. checkAccountDetails
     * uses it so the service is started only when no instance is found.
     */
    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) this.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        Iterator<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE).iterator();
        while (services.hasNext()) {
            if (WebSocketsService.class.getName().equals(services.next().service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called only after the account check succeeds. A pending notification goes to the episode
     * with its extras, and otherwise the main screen opens; both paths finish this activity.
     */
    private void openNextScreen() {
        if (pendingNotification) {
            openEpisodeFromNotification(pushJid);
        } else {
            startActivity(new Intent(this, ProfessionalEpisodeActivity.class));
            finish();
        }
    }

    /**
     * With network and a stored token, only the access token is placed in SessionHolder before
     * checkAccountDetails runs, and the callback decides where to go. Without a token the session
     * is wiped and the login link is shown. Offline, an indefinite snackbar's RETRY re-runs this
     * method, so the check repeats until a connection exists.
     */
    private void checkSessionAndLogin() {
        try {
            if (NetworkStateReceiver.isNetworkAvailable(context)) {
                if (pendingNotification) {
                    rootLayout.setVisibility(View.GONE);
                    AppHelper.showProgressDialog(this);
                }
                HashMap<String, String> user = sessionManager.getUserDetails();
                // Both the logged-in flag and a stored "newmddoctoken" are required; either
                // missing counts as no session.
                if (sessionManager.isLoggedIn() && user.get("newmddoctoken") != null) {
                    accessToken = user.get("newmddoctoken").toString();
                    refreshToken = user.get("newmddocrefreshToken").toString();
                    // A non-numeric "tokenValidTime", or a missing refresh token, throws here and
                    // lands in the outer catch, which clears the session.
                    long expiresTimeFromServer = Long.valueOf(user.get("tokenValidTime").toString());

                    if (accessToken != null) {
                        SessionHolder.setAccessToken(accessToken);
                    }
                    try {
                        JSONObject object = new JSONObject();
                        object.put("grant_type", "password");
                        object.put("client_id", "YOUR_CLIENT_ID");
                        object.put("client_secret", "YOUR_CLIENT_SECRET");
                        // checkAccountDetails() sends the account-details request with the token set above. Its
                        // callback decides where to navigate.
                        checkAccountDetails();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    sessionManager.clearSession();
                    showLoginLink();
                }
            } else {
                rootLayout.setVisibility(View.VISIBLE);
                NoOpLogger.log(getString(R.string.err_no_internet_connection));
                Snackbar snackbar = Snackbar.make(rootLayout, getResources().getString(R.string.err_no_internet_connection), Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkSessionAndLogin();
                    }
                });
                snackbar.show();
            }
        } catch (Exception ex) {
            // Any exception in the check, such as missing keys or a bad number, is treated as an
            // invalid session rather than shown as an error.
            sessionManager.clearSession();
            showLoginLink();
        }
    }

    private void registerRegistrationReceiver() {
        if (!receiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver, new IntentFilter("registrationComplete"));
            receiverRegistered = true;
        }
    }

    private void startLoginCheck() {
        checkSessionAndLogin();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 101 comes from the login link; success opens the main screen and removes the splash
        // from the back stack.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            // login Activity completed sucessfully, lets open the main screen
            ContextCompat.startActivity(this, new Intent(this, ProfessionalEpisodeActivity.class), null);
            finish();
        }

        // Code 102 opens the main screen with a "source" extra only when the source is
        // "registration". Unlike 101, this branch does not finish the splash.
        if (requestCode == 102 && resultCode == RESULT_OK && data.getStringExtra("source") != null) {
            String res = data.getStringExtra("source");
            if (res != null && res.equalsIgnoreCase("registration")) {
                ContextCompat.startActivity(this, new Intent(this, ProfessionalEpisodeActivity.class).putExtra("source", res), null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field because callbacks and dialogs later in this class need the activity
        // context.
        context = SplashScreenActivity.this;
        RootBeer rootBeer = new RootBeer(context);

        setContentView(R.layout.activity_splash_screen);
        apiClientFactory = new RetrofitClient();
        retrofit = apiClientFactory.getRetrofit();
        loginApi = retrofit.create(iLoginApi.class);

        loginText = findViewById(R.id.txtLogin);
        rootLayout = findViewById(R.id.rlSpalshScreen);

        Intent launchIntent = getIntent();
        if (launchIntent != null) {
            try {
                Bundle extras = launchIntent.getExtras();
                if (extras != null) {
                    // Logs every extra. A null extra value or a missing "fromnotification" key
                    // throws inside this try, and the catch then treats the launch as an ordinary
                    // one.
                    for (String key : extras.keySet()) {
                        Object value = extras.get(key);
                        LogUtils.logVerbose("SplashScreenActivity", String.format("%s %s (%s)", "bundle data from notification===", key,
                                value.toString(), value.getClass().getName()));

                    }

                    if (extras.get("fromnotification").toString().equalsIgnoreCase("true")) {
                        pushJid = launchIntent.getStringExtra("pushnotificationjid");
                        appointmentId = launchIntent.getStringExtra("videocallappointmentid");
                        episodeId = launchIntent.getStringExtra("episode_id");
                        fromPerson = launchIntent.getStringExtra("fromPerson");

                        // If an account is already held in memory, the notification is forwarded
                        // at once. notificationHandled is set so that initSplash is never run.
                        if (SessionHolder.account != null && SessionHolder.account.getAccount() != null) {
                            notificationHandled = true;
                            Intent mainIntent = new Intent(this, ProfessionalEpisodeActivity.class);
                            mainIntent.putExtra("fromnotification", true);
                            mainIntent.putExtra("pushnotificationjid", pushJid);
                            mainIntent.putExtra("episode_id", episodeId);
                            mainIntent.putExtra("videocallappointmentid", appointmentId);
                            AppHelper.clearEpisodeNotifications(SplashScreenActivity.this, pushJid);
                            startActivity(mainIntent);
                            finish();
                        } else {
                            // With no account in memory, the episode must wait for the account
                            // check, so the extras stay in fields and the flag defers routing to
                            // openNextScreen.
                            AppHelper.clearEpisodeNotifications(this, pushJid);
                            pendingNotification = true;
                        }
                    }

                }
            } catch (Exception e) {
                // extras that are not from a notification are ignored
            }
        }
        // On an unrooted device the splash continues directly. On a rooted one a dialog offers to
        // continue (initSplash) or to quit, which finishes and ends the process.
        if (!rootBeer.isRooted()) {
            // Stored on the application so refreshTokenLogin can later send it as "device_id".
            MyDocProApplication.pushToken = FirebaseInstanceId.getInstance().getToken();
            LogUtils.logVerbose("SplashScreenActivity", "Medivo PRO Application patients:push token==" + MyDocProApplication.pushToken);
            if (!notificationHandled) {
                initSplash();
            }
        } else {
            AlertDialog.Builder builder;
            // The Material alert theme is used only on API 21 and later; older devices get the
            // default dialog style.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(context);
            }

            builder.setTitle("Alert");
            builder.setMessage("We noticed that your device has been modified (also known as “rooted”), which may circumvent security.");
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    initSplash();
                }
            });
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    System.exit(0);
                }
            });
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();
        }
    }

    @Override
    protected void onPause() {
        // Unregistered while paused; onResume registers it again because the flag is reset here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
        receiverRegistered = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerRegistrationReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
        // Dismisses any progress dialog opened by checkSessionAndLogin so it does not outlive the
        // visible activity.
        AppHelper.dismissProgressDialog((AppCompatActivity) context);
    }


    /**
     * Revalidates the stored token against the account endpoint. A success with a "doctor" type
     * restores the session, and a success of another type only shows an alert. A success flag of
     * false shows the login link. An error body is decoded into LoginError to choose between an
     * update dialog and an error alert.
     */
    public void checkAccountDetails() {
        loginApi.getAccountDetailsRelogin().enqueue(new Callback<ProReLoginResponse>() {
            @Override
            public void onResponse(Call<ProReLoginResponse> call, Response<ProReLoginResponse> response) {
                LogUtils.logVerbose("url", response.raw().request().toString());
                ProReLoginResponse reLoginResponse = response.body();
                if (reLoginResponse != null) {
                    if (reLoginResponse.isSuccess()) {
                        // The check is a substring match, so any type string containing "doctor"
                        // qualifies.
                        if (reLoginResponse.getData().getType().contains("doctor")) {
                            try {
                                // Saves the chat username under "PEPUserID" in PreferenceStore
                                // before the session objects are rebuilt.
                                PreferenceStore.getInstance(context).putString("PEPUserID", reLoginResponse.getData().getChat_id_username());
                                Data data = new Data();
                                data.setAccount(reLoginResponse.getData());
                                // Saves the tokens again and publishes the account in
                                // SessionHolder; the steps below read SessionHolder.account, so
                                // this must come first.
                                sessionManager.createLoginSession(accessToken, refreshToken);
                                SessionHolder.setAccessToken(accessToken);
                                SessionHolder.setUserData(data);

                                if (!isServiceRunning()) {
                                    startService(new Intent(getApplicationContext(), WebSocketsService.class));
                                }
                                // Replaces the shared Picasso instance with one built by
                                // createAuthorizedPicasso now that a token is set.
                                MyDocProApplication.getInstance().setPicasso(MyDocProApplication.getInstance().createAuthorizedPicasso(context));

                                loadCountryDetails(countriesUrl);
                                if (SessionHolder.account.getAccount().getGroups().size() > 0) {
                                    List<ProGroup> pro_groups = new ArrayList<ProGroup>();
                                    pro_groups = SessionHolder.account.getAccount().getGroups();
                                    SessionHolder.account.getAccount().setGroups(pro_groups);
                                }

                                // Group loading is asynchronous and openNextScreen does not wait
                                // for it. Pages keep appending to SessionHolder's group list after
                                // the next screen has started.
                                loadGroupPage(0);
                                openNextScreen();
                            } catch (Exception e) {
                                AppHelper.dismissProgressDialog(SplashScreenActivity.this);
                                rootLayout.setVisibility(View.VISIBLE);
                                AlertUtils.showAlert(getString(R.string.err_auth_failed), SplashScreenActivity.this);
                                showLoginLink();
                            }
                        } else {
                            AppHelper.dismissProgressDialog(SplashScreenActivity.this);
                            rootLayout.setVisibility(View.VISIBLE);

                            AlertUtils.showAlert("Your account cannot be used to log into this app.  You are currently using Medivo app but perhaps you meant to use the Medivo Pro app instead.", SplashScreenActivity.this);
                        }
                    } else {
                        AppHelper.dismissProgressDialog(SplashScreenActivity.this);
                        rootLayout.setVisibility(View.VISIBLE);
                        showLoginLink();
                    }
                } else if (response.errorBody() != null) {
                    LogUtils.logDebug("SplashScreenActivity", response.errorBody().toString());
                    try {

                        AppHelper.dismissProgressDialog(SplashScreenActivity.this);
                        rootLayout.setVisibility(View.VISIBLE);

                        // Decodes the error body with the same Retrofit converters used for normal
                        // responses.
                        Converter<ResponseBody, LoginError> converter =
                                retrofit.responseBodyConverter(LoginError.class, LoginError.class.getAnnotations());
                        LoginError errorMsg = converter.convert(response.errorBody());

                        if (errorMsg.getMessage() != null || errorMsg.getMessage() != "") {
                            // The message is split on spaces and checked for the exact word
                            // "version". "A new version is required" matches, but "versions" does
                            // not. Other messages show the first username error from the decoded
                            // body instead.
                            if (Arrays.asList(errorMsg.getMessage().toString().split(" ")).contains("version")) {

                                showUpdateDialog(errorMsg.getMessage().toString());
                            } else {
                                AlertUtils.showAlert(errorMsg.getErrors().getUsername().get(0), context);
                            }
                        }

                    } catch (Exception ex) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ex.printStackTrace();
                        AppHelper.dismissProgressDialog((AppCompatActivity) context);
                        rootLayout.setVisibility(View.VISIBLE);
                        AlertUtils.showAlert(getString(R.string.err_auth_failed), SplashScreenActivity.this);
                        showLoginLink();
                    }
                }
            }

            @Override
            public void onFailure(Call<ProReLoginResponse> call, Throwable t) {
                // A transport failure hides the progress dialog and shows the layout again.
                AppHelper.dismissProgressDialog(SplashScreenActivity.this);
                rootLayout.setVisibility(View.VISIBLE);
                if (!(t instanceof SSLException)) {
                    AlertUtils.showAlert(context.getString(R.string.ssl_handshake_failed), context);
                }
            }
        });
    }

    public void initSplash() {
        ImageView logoImageView = findViewById(R.id.imageView1);
        // Must be created before handleDeepLink and checkSessionAndLogin, since both read the
        // session through it.
        sessionManager = new SessionManager(getApplicationContext());
        LocalBroadcastManager.getInstance(this);
        IntentFilter updateIntentFilter = new IntentFilter();
        updateIntentFilter.addAction(MyDocProApplication.appUpdateChannel);

        Intent intent = getIntent();
        String action = intent.getAction();
        // A VIEW intent carries a deep link, which is parsed before the normal session check
        // starts.
        if (action != null && action.equals(Intent.ACTION_VIEW)) {
            Uri data = intent.getData();
            String dataString = data.toString();
            handleDeepLink(dataString);
        }

        // inflate "Scene" in root view
        ViewGroup sceneRoot = findViewById(R.id.scene_root);

        // inflate content for Scene 1
        View sceneView = LayoutInflater.from(context).inflate(R.layout.scene1, null);
        TextView logoTextView = sceneView.findViewById(R.id.display_text);
        logoTextView.setText(getString(R.string.landing_pro_text));
        logoImageView = sceneView.findViewById(R.id.imageView1);
        logoImageView.setImageResource(R.drawable.logo_sequence);


        // Logs whether the "sentTokenToServer" preference is set whenever a "registrationComplete"
        // local broadcast arrives.
        registrationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);
                if (sentToken) {
                    LogUtils.logInfo("SplashScreenActivity", "gcm_send_message");
                } else {
                    LogUtils.logInfo("SplashScreenActivity", "token_error_message");
                }
            }
        };

        // The receiver is registered before the login check starts.
        registerRegistrationReceiver();
        startLoginCheck();
    }

    /**
     * Passes every stored notification field on to the episode screen, then finishes the splash so
     * Back does not return to it.
     */
    private void openEpisodeFromNotification(String pushJid) {
        Intent episodeIntent = new Intent(SplashScreenActivity.this, ProfessionalEpisodeActivity.class);
        episodeIntent.putExtra("fromnotification", true);
        episodeIntent.putExtra("pushnotificationjid", pushJid);
        episodeIntent.putExtra("episode_id", episodeId);
        episodeIntent.putExtra("videocallappointmentid", appointmentId);
        episodeIntent.putExtra("episode_type", episodeType);
        episodeIntent.putExtra("fromPerson", fromPerson);

        startActivity(episodeIntent);
        finish();
    }

    /**
     * For "a/b/new/AXA?refresh_token=r1&username=u1", the query yields refreshToken "r1" and
     * userName "u1". The path ends in "new/AXA", so a refresh-token login runs when the stored
     * username differs from "u1".
     */
    private void handleDeepLink(String deepLink) {
        try {
            String refreshToken = "";
            String userName = "";
            String adpurId = "";
            Boolean isLoggedIn = false;
            String[] linkToPart = deepLink.split("\\?");

            // The query must hold at least two '&' parts in the order token, then username. Fewer
            // parts throw, and the catch shows a toast.
            if (linkToPart.length > 1 && linkToPart[linkToPart.length - 1] != null) {
                String[] queryToPart = linkToPart[linkToPart.length - 1].split("&");
                refreshToken = queryToPart[0].replace("refresh_token=", "");
                userName = queryToPart[1].replace("username=", "");
            }

            if (linkToPart[0] != null) {
                String[] str = linkToPart[0].split("/");
                // Only paths whose last two segments are "new" and "AXA" act on the link; other
                // paths are ignored.
                if (str[str.length - 2].equals("new")) {
                    if (str[str.length - 1].equals("AXA")) {
                        adpurId = str[str.length - 1];
                        isLoggedIn = true;
                        if (!refreshToken.equals("")) {
                            // If the link's user is already the stored user, the current session
                            // is kept and no refresh happens.
                            if (!sessionManager.getUserDetails().get("username").toString().equals(userName)) {
                                refreshTokenLogin(refreshToken);
                            }
                        }
                    }
                }
            }

        } catch (final Exception ex) {
            Toast.makeText(this, "Error open deeplink.\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When a session exists, builds the refresh-token request body, including the push token as
     * "device_id", and hands it to handleRefreshError. Otherwise it just shows the login link.
     */
    private void refreshTokenLogin(String refreshToken) {
        if (sessionManager.isLoggedIn()) {
            try {
                JSONObject object = new JSONObject();
                object.put("grant_type", "refresh_token");
                object.put("client_id", "YOUR_CLIENT_ID");
                object.put("client_secret", "YOUR_CLIENT_SECRET");
                object.put("refresh_token", refreshToken);
                object.put("device_id", MyDocProApplication.pushToken);
                handleRefreshError(object);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else {
            showLoginLink();
        }

    }

    /**
     * Whatever the JSON holds, the stored session is wiped and the login link is shown.
     */
    public void handleRefreshError(JSONObject jObject) {
        sessionManager.clearSession();
        showLoginLink();
    }

    /**
     * OK opens the store page for com.ixdevo.mydocpro only when the message contains the word
     * "version". Otherwise OK just closes the dialog.
     */
    public void showUpdateDialog(String message) {
        // Cancelable, so Back or an outside tap dismisses the dialog without opening the store.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setTitle("Please Update.");
        builder1.setMessage(message);
        builder1.setCancelable(true);

        builder1.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Boolean isversionUpgrade = (Arrays.asList(message.split(" ")).contains("version"));
                        if (isversionUpgrade) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=com.ixdevo.mydocpro"));
                            startActivity(intent);

                            dialog.cancel();
                        } else {
                            dialog.cancel();
                        }

                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();

    }

    /**
     * Fetches one page of the account's groups and appends it to SessionHolder. Each page then
     * requests the next one until the current page reaches the last. With last_page 3, a call for
     * page 1 leads to requests for pages 2 and 3, then stops.
     */
    public void loadGroupPage(int page) {
        loginApi.getGroupDetails(SessionHolder.account.getAccount().getId(), page).enqueue(new Callback<MyGroupResponse>() {
            @Override
            public void onResponse(Call<MyGroupResponse> call, Response<MyGroupResponse> response) {
                LogUtils.logVerbose("url", response.raw().request().toString());
                new GsonBuilder().create();
                MyGroupResponse groupResponse = response.body();

                // An unsuccessful or empty response stops the paging and keeps the groups added so
                // far.
                if (groupResponse != null && groupResponse.isSuccess()) {
                    for (ProGroup new_group : groupResponse.getData()) {
                        SessionHolder.account.getAccount().getGroups().add(new_group);
                    }

                    if (groupResponse.getCurrent_page() < groupResponse.getLast_page()) {
                        loadGroupPage(groupResponse.getCurrent_page() + 1);
                    }
                }
            }

            @Override
            public void onFailure(Call<MyGroupResponse> call, Throwable t) {
                // Failures are only logged, and only when a cause exists; paging stops at that
                // page.
                if (t.getCause() != null) {
                    LogUtils.logError("SplashScreenActivity", "getPatientAccountInfo " + t.getCause().toString());
                }
            }
        });
    }
}

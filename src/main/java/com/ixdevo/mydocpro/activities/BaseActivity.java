/*
 * Supplies the shared behaviour that other activities get by extending BaseActivity. onCreate
 * builds the Retrofit login and profile APIs and registers a system connectivity receiver, which
 * onDestroy unregisters. That receiver tells a foreground VideoConsultActivity to show a
 * reconnecting message. Between onStart and onStop a local "allSessionsLogout" broadcast wipes the
 * session and the chat state held on the application object, then restarts at the splash screen.
 * onResume marks the activity as current and re-fetches the account from a stored token when
 * SessionHolder has no account. Helpers cover permission requests, episode-id parsing and country
 * lookups.
 */
package com.ixdevo.mydocpro.activities;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.GsonBuilder;

import com.ixdevo.mydocpro.MyDocProApplication;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.SessionHolder;
import com.ixdevo.mydocpro.api.RetrofitClient;
import com.ixdevo.mydocpro.api.iLoginApi;
import com.ixdevo.mydocpro.api.iProfileApi;
import com.ixdevo.mydocpro.models.CountriesData;
import com.ixdevo.mydocpro.models.CountriesResponse;
import com.ixdevo.mydocpro.models.Data;
import com.ixdevo.mydocpro.models.ProReLoginResponse;
import com.ixdevo.mydocpro.models.SessionManager;
import com.ixdevo.mydocpro.service.WebSocketsService;
import com.ixdevo.mydocpro.utils.LogUtils;
import com.segment.analytics.Analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class BaseActivity extends AppCompatActivity {
    private iProfileApi profileApi;

    SessionManager userSession;
    MyDocProApplication app;
    BroadcastReceiver connectivityReceiver;
    private Context context;
    private SessionManager sessionManager;
    private RetrofitClient apiClient;
    private Retrofit retrofit;
    private iLoginApi loginApi;
    private Context currentContext;
    /**
     * Set to true when request code 3 is granted, either at once in requestPermission or later in
     * onRequestPermissionsResult.
     */
    boolean thirdPermissionGranted = false;
    /**
     * Set to true for request code 1 by the same two methods; request code 2 sets no flag.
     */
    boolean firstPermissionGranted = false;
    /**
     * Token read from SessionManager's stored details in onResume; reloginUser stores it as the
     * SessionHolder access token only after a successful patient re-login.
     */
    String newToken = "";
    /**
     * Filled by loadCountryDetails, keyed by country id; the same map instance is handed to
     * SessionHolder.userData, and entries build up across calls because it is never emptied here.
     */
    final HashMap<Integer, CountriesData> countriesById = new HashMap<>();
    String countriesUrl = "api/v2/public/countries?pagesize=500";
    /**
     * Becomes true the first time connectivity drops while a VideoConsultActivity is current. It
     * stays true for this activity instance, so every later CONNECTED event there shows the
     * reconnecting message.
     */
    private boolean connectionLost = false;
    /**
     * Handles LocalBroadcastManager intents; only the "allSessionsLogout" action does anything.
     */
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case "allSessionsLogout":
                    // The stored session is cleared before logout() wipes the in-memory state.
                    sessionManager.logoutUser();
                    logout();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Tears down everything tied to the signed-in user. It resets Segment analytics, stops
     * WebSocketsService if it is running, drops the logout receiver, empties the chat collections
     * on the application object and blanks SessionHolder. It then opens the splash screen and ends
     * the process.
     */
    private void logout() {
        if (Analytics.with(context) != null) {
            Analytics.with(context).reset();
        }

        if (isWebSocketsServiceRunning()) {
            stopService(new Intent(getApplicationContext(), WebSocketsService.class));
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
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
        // Each collection is first cleared and then replaced with a new empty instance. Any code
        // still holding an old reference therefore sees it empty, while later reads through app
        // get the new object.
        app.messagesByGroup = new Hashtable<>();
        app.statesById = new Hashtable<>();
        app.userGroupsById = new Hashtable<>();
        app.sortedChatConversations = new ArrayList<>();
        app.sortedDiaryConversations = new ArrayList<>();
        app.chatConversations = new TreeMap<>();
        app.diaryConversations = new TreeMap<>();
        app.unreadDiaryIds = new ArrayList<>();
        app.unreadChatIds = new ArrayList<>();
        app.conversations = new TreeMap<>();
        app.groupsByChatId = new Hashtable<>();
        app.setCurrentChatGroupId("");
        SessionHolder.setAccessToken("");
        SessionHolder.setUserData(null);
        startActivity(new Intent(this, SplashScreenActivity.class));
        finish();
        // Ends the process once the splash intent has been sent and this activity finished, so
        // none of this run's in-memory state carries over.
        System.exit(0);
    }

    /**
     * Scans ActivityManager's running services for WebSocketsService's class name. The result lets
     * logout stop the service only when it runs, and lets reloginUser avoid starting a second
     * copy.
     */
    private boolean isWebSocketsServiceRunning() {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (WebSocketsService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The receiver acts only when currentContext is a VideoConsultActivity. That holds only
     * between that activity's onResume and onPause, because onPause nulls currentContext.
     */
    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.error("BaseActivity", "Broadcast receiver called >>> ");
                Bundle extras = intent.getExtras();
                NetworkInfo.State state;
                // With no extras the state is treated as DISCONNECTED, so the lost-connection
                // branch runs.
                if (extras == null) {
                    state = NetworkInfo.State.DISCONNECTED;
                } else {
                    final NetworkInfo networkInfo =
                            extras.getParcelable(ConnectivityManager.EXTRA_NETWORK_INFO);
                    state = networkInfo.getState();
                }

                LogUtils.error("BaseActivity", "Connectivity state==" + state + ";;;current instance==>" + currentContext);
                MyDocProApplication.getInstance();
                // CONNECTED shows the reconnecting message only after an earlier loss. Any other
                // state (connecting, suspended, disconnected, unknown) marks the connection lost
                // and shows the no-internet message.
                switch (state) {
                    case CONNECTED:
                        if (currentContext instanceof VideoConsultActivity) {
                            if (connectionLost) {
                                ((VideoConsultActivity) currentContext).showReconnecting(true, currentContext.getString(R.string.video_reconnecting));
                            }
                        }
                        break;
                    default:
                        if (currentContext instanceof VideoConsultActivity) {
                            connectionLost = true;
                            LogUtils.debug("BaseActivity", "mContext >>> " + currentContext + "...Connectivity lost in ==" + state);
                            ((VideoConsultActivity) currentContext).showReconnecting(true, currentContext.getString(R.string.video_reconnecting_no_internet));
                        }
                        break;
                }
            }
        };
        registerReceiver(connectivityReceiver, filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        LinearLayout base = findViewById(R.id.base);
        // Makes the base layout discard touches that arrive while another window covers it.
        base.setFilterTouchesWhenObscured(true);

        context = this;
        // The APIs and SessionManager are created here, so a subclass must call super.onCreate
        // before it uses reloginUser, loadCountryDetails or the logout path.
        apiClient = new RetrofitClient();
        retrofit = apiClient.getRetrofit();
        loginApi = retrofit.create(iLoginApi.class);
        profileApi = retrofit.create(iProfileApi.class);
        sessionManager = new SessionManager(context);
        app = (MyDocProApplication) getApplication();
        currentContext = this;
        registerConnectivityReceiver();
    }

    @Override
    protected void onPause() {
        // Clearing both references makes the connectivity receiver ignore events while this
        // activity is not in the foreground.
        MyDocProApplication.setCurrentActivity(null);
        currentContext = null;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first requested permission is looked at, and its state is read again with
        // checkSelfPermission rather than taken from grantResults.
        if (permissions != null && permissions.length > 0) {
            if (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                switch (requestCode) {
                    case 1:
                        firstPermissionGranted = true;
                        break;
                    case 2:
                        break;
                    case 3:
                        thirdPermissionGranted = true;
                        break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // The activity registers itself as current before super.onResume. A missing account in
        // SessionHolder then triggers reloginUser, but only if SessionManager still holds a
        // non-empty "newmddoctoken".
        MyDocProApplication.setCurrentActivity(this);
        currentContext = this;
        super.onResume();
        Data userData = SessionHolder.userData;
        if (null == userData || null == userData.getAccount()) {
            userSession = new SessionManager(getApplicationContext());
            HashMap<String, String> userDetails = userSession.getUserDetails();
            if (userDetails.containsKey("newmddoctoken") && null != userDetails.get("newmddoctoken")) {
                newToken = userDetails.get("newmddoctoken").toString();
                if (!newToken.equalsIgnoreCase("")) {
                    reloginUser();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means the logout broadcast is handled only
        // while this activity is started.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(logoutReceiver, new IntentFilter("allSessionsLogout"));
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call made from onCreate.
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    /**
     * Asks the login API for the account behind the stored token. On a successful response whose
     * account type contains "patient", it rebuilds SessionHolder's user data from that account,
     * sets newToken as the access token and starts WebSocketsService if it is not running. Other
     * account types, unsuccessful bodies, exceptions and network failures leave SessionHolder
     * unchanged.
     */
    public void reloginUser() {
        Call<ProReLoginResponse> call = loginApi.getAccountDetailsRelogin();
        call.enqueue(new Callback<ProReLoginResponse>() {
            @Override
            public void onResponse(retrofit2.Call<ProReLoginResponse> call, Response<ProReLoginResponse> response) {
                LogUtils.debug("url", response.raw().request().toString());
                ProReLoginResponse loginResponse = response.body();
                if (loginResponse != null && loginResponse.isSuccess()) {
                    LogUtils.debug("url respon", loginResponse.getData().getEmail());
                    if (loginResponse.getData().getType().contains("patient")) {
                        try {
                            Data data = new Data();
                            data.setAccount(loginResponse.getData());
                            SessionHolder.setUserData(data);
                            SessionHolder.setAccessToken(newToken);
                            if (!isWebSocketsServiceRunning()) {
                                startService(new Intent(getApplicationContext(), WebSocketsService.class));
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ProReLoginResponse> call, Throwable t) {
                if (t.getCause() != null) {
                    LogUtils.warn("BaseActivity", "executePatient" + t.getCause().toString());
                }
            }
        });

    }

    /**
     * Takes the part before "@", splits it on "_" and parses the second piece. For example,
     * "ep_1234_x@host" gives "ep_1234_x", then ["ep","1234","x"], then 1234. An id with no "@" or
     * no "_", or with a non-numeric second piece, throws.
     */
    public Integer parseEpisodeId(String chatGroupId) {
        LogUtils.info("BaseActivity", "group chat edit" + chatGroupId);
        String episodeId = chatGroupId.substring(0, chatGroupId.indexOf("@"));
        List<String> values = new ArrayList<String>(Arrays.asList(episodeId.split("_")));
        episodeId = values.get(1);
        LogUtils.info("BaseActivity", "getEpisodeId episodeId=" + episodeId);
        return Integer.parseInt(episodeId);
    }

    /**
     * Fetches details for the given country id. On HTTP 200 it adds every returned country to
     * countriesById by id and stores that map on SessionHolder.userData. Other codes log the
     * "message" field of the JSON error body, and errors while reading that body are ignored.
     */
    public void loadCountryDetails(String countryId) {

        Call<CountriesResponse> call = profileApi.getCountryDetails(countryId);
        call.enqueue(new Callback<CountriesResponse>() {
            @Override
            public void onResponse(Call<CountriesResponse> call, Response<CountriesResponse> response) {
                response.raw().request().toString();

                new GsonBuilder().create();
                if (response.code() == 200) {
                    for (CountriesData countryData : response.body().getData()) {
                        countriesById.put(countryData.getId(), countryData);
                    }
                    // Relies on SessionHolder.userData being non-null when the response arrives.
                    SessionHolder.userData.setCountries(countriesById);
                } else {
                    JSONObject js = null;
                    try {
                        js = new JSONObject(response.errorBody().string());
                        String message = js.getString("message");
                        LogUtils.debug("Get Doctor Profile", message);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(Call<CountriesResponse> call, Throwable t) {
                if (t.getCause() != null) {
                    LogUtils.warn("BaseActivity", "groupChatActivity " + t.getCause().toString());
                }
            }
        });

    }

    /**
     * Returns true only when every listed permission is granted. Below API 23, or with a null
     * context or array, it returns true without checking, since runtime permissions begin at API
     * 23; an empty list also gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * When the permission is missing, the system dialog is shown whether or not a rationale is
     * suggested, and the outcome arrives in onRequestPermissionsResult. When it is already held,
     * the flag for code 1 or 3 is set at once, as a later grant would set it.
     */
    public void requestPermission(String permission, Integer requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            boolean showRationale;
            showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            if (!showRationale) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }

        } else {
            switch (requestCode) {
                case 1:
                    firstPermissionGranted = true;
                    break;
                case 2:
                    break;
                case 3:
                    thirdPermissionGranted = true;
                    break;
            }
        }
    }
}

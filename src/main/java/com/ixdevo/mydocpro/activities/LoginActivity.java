/*
 * Checks the two fields, then posts a password grant without an Authorization header. If the reply
 * has a token and an account type containing "doctor", it stores the session, starts the chat
 * service and fetches groups page by page, then returns RESULT_OK. Both requests share the one
 * loadingDialog field and the Retrofit instance, whose converter also decodes error bodies in
 * showError. A non-doctor account gets an alert and nothing is stored. Token-less or failed login
 * replies and failed reset requests all go through showError.
 */
package com.ixdevo.mydocpro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdevo.mydocpro.MyDocProApplication;
import com.ixdevo.mydocpro.PreferenceStore;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.SessionHolder;
import com.ixdevo.mydocpro.api.RetrofitClient;
import com.ixdevo.mydocpro.api.iLoginApi;
import com.ixdevo.mydocpro.models.Data;
import com.ixdevo.mydocpro.models.GeneralResponse;
import com.ixdevo.mydocpro.models.LoginError;
import com.ixdevo.mydocpro.models.LoginResponse;
import com.ixdevo.mydocpro.models.MyGroupResponse;
import com.ixdevo.mydocpro.models.ProGroup;
import com.ixdevo.mydocpro.models.SessionManager;
import com.ixdevo.mydocpro.service.WebSocketsService;
import com.ixdevo.mydocpro.utils.AlertUtils;
import com.ixdevo.mydocpro.utils.LoadingDialog;
import com.ixdevo.mydocpro.utils.LogUtils;
import com.ixdevo.mydocpro.utils.NetworkUtils;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Email and password login, started by the splash screen's login link for result 101. A doctor
 * account gets the same session the splash screen's account check builds, and RESULT_OK sends the
 * splash screen on to the episode screen. The forgot-password link mails a reset link to the
 * address in the email field.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText emailField;
    private EditText passwordField;
    /**
     * This is reassigned by each request, and each request's callbacks dismiss the dialog that
     * request showed.
     */
    private LoadingDialog loadingDialog;
    /**
     * This is kept after creating loginApi because showError needs its response body converter.
     */
    private Retrofit retrofit;
    private iLoginApi loginApi;
    private SessionManager sessionManager;
    /**
     * This holds the activity itself and is used for alerts, dialogs, the network check and the
     * preference store.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        retrofit = new RetrofitClient().getRetrofit();
        loginApi = retrofit.create(iLoginApi.class);
        sessionManager = new SessionManager(getApplicationContext());

        emailField = findViewById(R.id.editTextEmail);
        passwordField = findViewById(R.id.editTextPassword);
        Button loginButton = findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(this);
        TextView forgotPasswordText = findViewById(R.id.txtForgotPassword);
        forgotPasswordText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
                performLogin();
                break;
            case R.id.txtForgotPassword:
                sendForgotPassword();
                break;
        }
    }

    /**
     * An empty field is marked and nothing is sent. The grant has the same keys as the one the
     * splash screen builds; device_id is the push token read there.
     */
    private void performLogin() {
        // The email is trimmed but the password is not, so spaces around a password are sent as
        // typed.
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();
        // The email is checked first, so only one field is marked per tap.
        if (email.length() == 0) {
            emailField.setError(getString(R.string.required_label));
            emailField.requestFocus();
            return;
        }
        if (password.length() == 0) {
            passwordField.setError(getString(R.string.required_label));
            passwordField.requestFocus();
            return;
        }
        // The network check runs only after both fields pass, so empty fields are marked even when
        // offline.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            AlertUtils.showAlert(getString(R.string.err_no_internet_connection), context);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", "password");
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("client_secret", "YOUR_CLIENT_SECRET");
        params.put("username", email);
        params.put("password", password);
        // Without a push token the device_id key is left out rather than sent empty.
        if (MyDocProApplication.pushToken != null) {
            params.put("device_id", MyDocProApplication.pushToken);
        }
        loadingDialog = LoadingDialog.showProgressDialog(context, "", "Please Wait...", false);
        // There is no token yet, so this one request goes without the Authorization header.
        MyDocProApplication.skipNextAuthorization = true;
        loginApi.performLogin(params).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                loadingDialog.dismiss();
                LogUtils.logVerbose("url", response.raw().request().toString());
                LoginResponse loginResponse = response.body();
                // A reply without an access token also goes to showError, which keeps
                // err_auth_failed if the error body can't be read.
                if (loginResponse != null && loginResponse.getAccess_token() != null) {
                    // A substring match is used, so any type string containing "doctor", such as
                    // "doctor_admin", passes.
                    if (loginResponse.getData() != null && loginResponse.getData().getType() != null
                            && loginResponse.getData().getType().contains("doctor")) {
                        sessionManager.setUsername(email);
                        startSession(loginResponse);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // The token from this reply is dropped here: no session, username or
                        // result is stored.
                        AlertUtils.showAlert("Your account cannot be used to log into this app.  You are currently using Medivo app but perhaps you meant to use the Medivo Pro app instead.", context);
                    }
                } else {
                    showError(response);
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // The dialog is dismissed here too, so it never outlives a failed call.
                loadingDialog.dismiss();
                LogUtils.logError("LoginActivity", "performLogin " + t);
                AlertUtils.showAlert(getString(R.string.unknownerrormsg), context);
            }
        });
    }

    /**
     * The session the splash screen's account check builds for a stored token: tokens, account,
     * chat service, authorised image loader, countries and the account's groups.
     */
    private void startSession(LoginResponse loginResponse) {
        // setUserData must run before loadGroupPage, which reads the account id through
        // SessionHolder.account.
        sessionManager.createLoginSession(loginResponse.getAccess_token(), loginResponse.getRefresh_token());
        SessionHolder.setAccessToken(loginResponse.getAccess_token());
        Data data = new Data();
        data.setAccount(loginResponse.getData());
        SessionHolder.setUserData(data);
        // getData() is non-null here because performLogin checked it before calling.
        PreferenceStore.getInstance(context).putString("PEPUserID", loginResponse.getData().getChat_id_username());
        startService(new Intent(getApplicationContext(), WebSocketsService.class));
        // The authorised image loader is built after setAccessToken, so it is created once the new
        // token is in SessionHolder.
        MyDocProApplication.getInstance().setPicasso(MyDocProApplication.getInstance().createAuthorizedPicasso(context));
        loadCountryDetails(countriesUrl);
        // Group loading starts at page 1 and continues after finish(), writing into SessionHolder
        // rather than into this activity.
        loadGroupPage(1);
    }

    /**
     * Appends each page of groups to the account, as the splash screen does, until the last page.
     */
    private void loadGroupPage(int page) {
        loginApi.getGroupDetails(SessionHolder.account.getAccount().getId(), page).enqueue(new Callback<MyGroupResponse>() {
            @Override
            public void onResponse(Call<MyGroupResponse> call, Response<MyGroupResponse> response) {
                MyGroupResponse groupResponse = response.body();
                // SessionHolder.account is checked again because this callback runs later than the
                // request.
                if (groupResponse != null && groupResponse.isSuccess() && SessionHolder.account != null) {
                    for (ProGroup group : groupResponse.getData()) {
                        SessionHolder.account.getAccount().getGroups().add(group);
                    }
                    // Pages are fetched one at a time, so they append in order. For example,
                    // current 1 of last 3 requests page 2, then page 3, and stops when current
                    // equals last.
                    if (groupResponse.getCurrent_page() < groupResponse.getLast_page()) {
                        loadGroupPage(groupResponse.getCurrent_page() + 1);
                    }
                }
            }

            @Override
            public void onFailure(Call<MyGroupResponse> call, Throwable t) {
                // A failed page stops the chain, but groups from earlier pages stay on the
                // account.
                LogUtils.logError("LoginActivity", "loadGroupPage " + t);
            }
        });
    }

    /**
     * The server's reason: the first errors.username entry, else its message.
     */
    private void showError(Response<?> response) {
        // This message stays unless the error body yields something better.
        String message = getString(R.string.err_auth_failed);
        try {
            // The same Retrofit converter used for normal replies decodes the error body into
            // LoginError.
            Converter<ResponseBody, LoginError> converter =
                    retrofit.responseBodyConverter(LoginError.class, LoginError.class.getAnnotations());
            LoginError loginError = converter.convert(response.errorBody());
            // If errors.username holds two messages, only the first is shown, and message is used
            // only when that list is missing or empty.
            if (loginError.getErrors() != null && loginError.getErrors().getUsername() != null
                    && !loginError.getErrors().getUsername().isEmpty()) {
                message = loginError.getErrors().getUsername().get(0);
            } else if (loginError.getMessage() != null) {
                message = loginError.getMessage();
            }
        } catch (Exception e) {
            LogUtils.logError("LoginActivity", "error body " + e);
        }
        AlertUtils.showAlert(message, context);
    }

    /**
     * Sends the address in the email field; an empty field is marked instead.
     */
    private void sendForgotPassword() {
        // The email is final so the success alert inside the callback can name the address.
        final String email = emailField.getText().toString().trim();
        if (email.length() == 0) {
            emailField.setError(getString(R.string.required_label));
            emailField.requestFocus();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            AlertUtils.showAlert(getString(R.string.err_no_internet_connection), context);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        loadingDialog = LoadingDialog.showProgressDialog(context, "", "Please Wait...", false);
        // Like the login request, the reset request goes without the Authorization header.
        MyDocProApplication.skipNextAuthorization = true;
        loginApi.getEmailForgotPassword(params).enqueue(new Callback<GeneralResponse>() {
            @Override
            public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response) {
                loadingDialog.dismiss();
                // The body's success flag is required, so a 2xx reply with success false is
                // reported through showError.
                if (response.body() != null && response.body().isSuccess()) {
                    AlertUtils.showAlert("Password reset instructions have been sent to " + email + ".", context);
                } else {
                    // showError is shared with login, so an errors.username entry from the reset
                    // endpoint is shown the same way.
                    showError(response);
                }
            }

            @Override
            public void onFailure(Call<GeneralResponse> call, Throwable t) {
                // On failure the dialog is dismissed and a generic message is shown, with the
                // cause only logged.
                loadingDialog.dismiss();
                LogUtils.logError("LoginActivity", "forgotPassword " + t);
                AlertUtils.showAlert(getString(R.string.unknownerrormsg), context);
            }
        });
    }
}

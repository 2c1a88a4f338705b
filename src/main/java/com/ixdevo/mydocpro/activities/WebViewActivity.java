/*
 * Shows a document or page named by the "linkurl" intent extra, titled from "pagetitle". When
 * "filetype" is "pdf", the WebView is hidden. The file is downloaded through iDownloadApi into a
 * MyDocPro folder on external storage once storage permissions are held, then opened in the
 * PDFView. Other links load in the WebView, with a bearer token added only for links on the API's
 * host and scheme. A progress dialog from onCreate and each page start is dismissed when a page
 * finishes or the PDF loads. The download menu item repeats the permission-checked download and
 * ends in a toast.
 */
package com.ixdevo.mydocpro.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.github.barteksc.pdfviewer.PDFView;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.SessionHolder;
import com.ixdevo.mydocpro.api.RetrofitClient;
import com.ixdevo.mydocpro.api.iDownloadApi;
import com.ixdevo.mydocpro.utils.AppHelper;
import com.ixdevo.mydocpro.utils.LogUtils;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class WebViewActivity extends BaseActivity {

    private static final String TAG = WebViewActivity.class.getSimpleName();
    private String pageTitle;
    private String linkUrl;
    private String fileType;
    private String fileName;
    private PDFView pdfView;
    /**
     * Marks the pending download as one to open in the PDFView rather than only save.
     */
    private boolean isPdfDownload = false;
    private ProgressDialog progress;
    private RetrofitClient apiClient;
    private Retrofit retrofit;
    private iDownloadApi downloadApi;
    /**
     * Request code 1, which onRequestPermissionsResult matches to continue the download.
     */
    private int permissionRequestCode = 1;
    private String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private ValueCallback<Uri> filePathCallback;
    private Context activityContext;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activityContext = this;

        pageTitle = getIntent().getStringExtra("pagetitle");
        if (pageTitle != null) {

            // Two known English titles are replaced by localized strings; any other title is shown
            // as passed.
            if (pageTitle.equalsIgnoreCase("Privacy Policy")) {
                pageTitle = getString(R.string.privacy_policy);

            } else if (pageTitle.equalsIgnoreCase("Terms of Use")) {
                pageTitle = getString(R.string.terms_of_use);
            }
            getSupportActionBar().setTitle(pageTitle);
        }

        progress = ProgressDialog.show(this, "", "Please wait...", false);  // spinning
        progress.setCancelable(true);

        apiClient = new RetrofitClient();
        retrofit = apiClient.getRetrofit();
        downloadApi = retrofit.create(iDownloadApi.class);

        ProgressBar progressBar = findViewById(R.id.progressBar2);
        pdfView = findViewById(R.id.pdf_view);

        linkUrl = getIntent().getStringExtra("linkurl");
        fileType = getIntent().getStringExtra("filetype");

        WebView browser = findViewById(R.id.webView);
        browser.setWebViewClient(new WebPageClient());
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setAllowFileAccess(false);
        setupWebView(browser);

        if (!TextUtils.isEmpty(fileType) && fileType.equalsIgnoreCase("pdf")) {
            browser.setVisibility(View.GONE);
            pdfView.setVisibility(View.VISIBLE);
            isPdfDownload = true;
            downloadWithPermissionCheck();
        } else {
            Map<String, String> headers = new HashMap<>();
            // The Authorization header is attached only when the link shares the API base URL's
            // host and scheme; other links load with no extra headers.
            if (isApiUrl(linkUrl)) {
                headers.put("Authorization", "Bearer " + SessionHolder.getAccessToken());
            }
            browser.loadUrl(linkUrl, headers);
        }
    }

    /**
     * Compares host and scheme case-insensitively with Retrofit's base URL, ignoring port and
     * path. A link to the same host in different letter case matches, while the same host over
     * http against an https base does not. A null URL, or one with no host or scheme, gives false.
     */
    private boolean isApiUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri api = Uri.parse(retrofit.baseUrl().toString());
        return target.getHost() != null && target.getHost().equalsIgnoreCase(api.getHost())
                && target.getScheme() != null && target.getScheme().equalsIgnoreCase(api.getScheme());
    }

    /**
     * Downloads at once when both storage permissions are held. Otherwise it asks for them, and a
     * grant continues the download from onRequestPermissionsResult.
     */
    private void downloadWithPermissionCheck() {
        if (!hasPermissions(this, storagePermissions)) {
            LogUtils.debug(TAG, "asking for permissions");
            ActivityCompat.requestPermissions(this, storagePermissions, permissionRequestCode);
            if (hasPermissions(this, storagePermissions)) {
                downloadFile(linkUrl);
            }
        } else {
            downloadFile(linkUrl);
        }
    }

    /**
     * Takes the text after the last "/" and cuts off any query string, so
     * ".../docs/report.pdf?sig=1" gives "report.pdf". A URL ending in "/" gives an empty name.
     */
    public String getFileName(String url) {
        String filename;
        filename = url.substring(url.lastIndexOf('/') + 1);
        if (filename.contains("?")) {
            filename = filename.substring(0, filename.indexOf("?"));
        }
        return filename;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Passes the picked URI to the pending callback exactly once, or null when the pick was
        // cancelled or returned no data, then drops the callback.
        if (requestCode == 1) {
            if (filePathCallback == null) {
                return;
            }
            Uri result = intent == null || resultCode != RESULT_OK
                    ? null : intent.getData();
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_download, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The up arrow closes the activity; the download item reruns the permission-checked
            // download.
            case android.R.id.home:
                finish();
                return true;

            case R.id.download:
                downloadWithPermissionCheck();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 1 is handled, and only the first result (read storage) decides. A
        // denial shows a message and closes the activity, because a PDF view has nothing else to
        // show.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadFile(linkUrl);
                } else {
                    AppHelper.showMessage(activityContext, getResources().getString(R.string.file_permission_checker));
                    finish();
                }
            }
        }
    }

    /**
     * Runs asynchronously; the body is written to disk inside onResponse, and network failures are
     * only logged.
     */
    private void downloadFile(String linkUrl) {
        downloadApi.downloadFileWithDynamicUrlSync(linkUrl).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    LogUtils.debug(TAG, "server contacted and has file");
                    boolean fileDownloaded = saveResponseBody(response.body());
                    LogUtils.debug(TAG, "file download was a success? " + fileDownloaded);
                } else {
                    LogUtils.debug(TAG, "server contact failed");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.error(TAG, "error");
            }
        });
    }

    private boolean saveResponseBody(ResponseBody body) {
        try {
            File file;

            fileName = getFileName(linkUrl);

            File mydir = new File(Environment.getExternalStorageDirectory() + File.separator + "MyDocPro" + File.separator);
            // mkdirs creates the folder and any missing parents and leaves an existing folder
            // untouched.
            mydir.mkdirs();
            if (mydir.exists()) {
            } else {
                mydir.mkdir();
            }

            if (isPdfDownload) {
                file = new File(Environment.getExternalStorageDirectory() + File.separator + "MyDocPro" + File.separator, fileName);
            } else {
                file = new File(Environment.getExternalStorageDirectory() + File.separator + "MyDocPro" + File.separator, fileName);
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileBuffer = new byte[4096];

                // contentLength is -1 when the server sends no length; it is used only in the
                // progress log.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                while (true) {
                    int read = inputStream.read(fileBuffer);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileBuffer, 0, read);

                    fileSizeDownloaded += read;

                    LogUtils.debug(TAG, "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();
                if (isPdfDownload) {
                    // Cleared so that a later menu download of the same link ends in a toast
                    // instead of reloading the viewer.
                    isPdfDownload = false;
                    pdfView.fromFile(file).load();
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.download_complete_msg), Toast.LENGTH_SHORT).show();
                }
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Turns on multiple windows and script-opened windows, pinch zoom without on-screen buttons, a
     * wide viewport fitted to the screen, both scroll bars and DOM storage. A default
     * WebChromeClient is attached.
     */
    private void setupWebView(WebView browser) {
        browser.getSettings().setSupportMultipleWindows(true);

        // this will enable the javascript settings, it can also allow xss vulnerabilities
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setAllowFileAccess(false);
        browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // set this property if you wish to use the zoom controls
        browser.getSettings().setBuiltInZoomControls(true);

        // set this property if you wish the zoom controls to appear over the webview
        browser.getSettings().setDisplayZoomControls(false);

        browser.getSettings().setLoadWithOverviewMode(true);
        browser.getSettings().setUseWideViewPort(true);

        // use this setting if you want the webview to have scroll bars
        browser.setHorizontalScrollBarEnabled(true);
        browser.setVerticalScrollBarEnabled(true);

        // use this setting to enable the use of local storage
        browser.getSettings().setDomStorageEnabled(true);

        browser.setWebChromeClient(new WebChromeClient());
    }

    /**
     * Ties the progress dialog to page loads. A new dialog is created on each page start unless
     * one is already showing, and it is dismissed when a page finishes.
     */
    private class WebPageClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (progress != null && progress.isShowing()) {
                LogUtils.debug(TAG, "webview Progressdialog showing..");
            } else {
                progress = ProgressDialog.show(WebViewActivity.this, "", "Please wait...", false);
                progress.setCancelable(true);
            }
        }

        /**
         * Every certificate error stops the load: the primary error is mapped to a message, and
         * both dialog buttons cancel through the handler.
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler sslErrorHandler, SslError sslError) {
            final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(WebViewActivity.this).create();
            String message = "";

            switch (sslError.getPrimaryError()) {

                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
                default:
                    message = "SSL Certificate error.";
                    break;
            }
            message = message + " The page cannot be opened.";
            alertDialog.setTitle("SSL Certificate Error");
            alertDialog.setMessage(message);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sslErrorHandler.cancel();
                }
            });

            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sslErrorHandler.cancel();
                }
            });
            alertDialog.show();
        }
    }
}

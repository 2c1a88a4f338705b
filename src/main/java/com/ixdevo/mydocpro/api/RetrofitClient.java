/*
 * Builds one shared Retrofit instance backed by an OkHttp client. The client's only interceptor
 * adds a form-encoded content type and a client-version header to each outgoing request. It also
 * adds a bearer token, unless a one-shot flag on the application class is set. The first
 * getRetrofit call builds the client and Retrofit and stores both in static fields. Every service
 * created from that Retrofit then shares this client and interceptor.
 */
package com.ixdevo.mydocpro.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.ixdevo.mydocpro.MyDocProApplication;
import com.ixdevo.mydocpro.SessionHolder;
import com.ixdevo.mydocpro.prefs.ProPrefManager;
import com.ixdevo.mydocpro.utils.LogUtils;

import okhttp3.CertificatePinner;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * Static, so it is shared by every RetrofitClient; the first getRetrofit call fixes the
     * client, base URL and converter for the rest of the process.
     */
    private static Retrofit retrofitInstance=null;
    private String logTag = RetrofitClient.class.getCanonicalName();

    /**
     * Set together with retrofitInstance, and null until getRetrofit has run once.
     */
    public static OkHttpClient httpClient;

    /**
     * Builds only on the first call; later calls return the cached instance without rereading any
     * settings, so ServerSetting.url is consulted once.
     */
    public Retrofit getRetrofit() {

        if (retrofitInstance == null) {

            // The pinner is built but never attached to the client
            CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
            pinnerBuilder.add("api.health-portal.example", "sha256/B5u0BuBhYsDLJX/KCetm+tH4IW9DAShkrfH64G22v7k=")
                    .add("api.health-portal.example", "sha256/8Rw90Ej3Ttt8RRkrg+WYDS9n7IS03bk5bjP/UXPtaY8=")
                    .add("api.health-portal.example", "sha256/Ko8tivDrEjiY90yGasP6ZpBU4jwXvHqVvQI0GS3GNdA=")
                    .build();


            // Created once with the client, but it reads the session token and the skip flag on
            // each request, so later token changes apply without a rebuild.
            AuthInterceptor headerInterceptor = new AuthInterceptor();
            // The logging interceptor is configured but never added to the client
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();

            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            builder.addInterceptor(headerInterceptor);
            // Read and write waits are raised to two minutes; the connect timeout keeps OkHttp's
            // default.
            builder.readTimeout(120, TimeUnit.SECONDS);
            builder.writeTimeout(120, TimeUnit.SECONDS);
            httpClient = builder.build();


            GsonBuilder gsonBuilder = new GsonBuilder();
            // Lenient mode lets Gson accept loosely formed JSON, such as unquoted names or
            // single-quoted strings, instead of failing the call.
            gsonBuilder.setLenient();
            Gson gson = gsonBuilder.create();

            // Relative endpoint paths in the interfaces resolve against this base URL, and a path
            // that starts with a slash replaces the base URL's own path part.
            retrofitInstance = new Retrofit.Builder()
                    .baseUrl(ServerSetting.url("https://api.health-portal.example"))
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(httpClient)
                    .build();



        }
        return retrofitInstance;
    }
    /**
     * An inner, not static, class, so it can read the outer logTag; intercept runs on whatever
     * thread executes the call.
     */
    public class AuthInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            try{
                Request original = chain.request();
                Request.Builder requestBuilder = original.newBuilder();

                // When the flag is set, this one request goes out without the Authorization header
                if (MyDocProApplication.skipNextAuthorization) {
                    // Cleared before the request is built, so only this one request skips the
                    // token and the next request through here gets the header again.
                    MyDocProApplication.skipNextAuthorization = false;
                    requestBuilder.header("Content-Type", "application/x-www-form-urlencoded");
                    requestBuilder.header("X-MyDoc-ClientVersion", ProPrefManager.APPVERSION);

                    // Keeps the original method and body, which newBuilder had already copied, so
                    // only the headers change.
                    requestBuilder.method(original.method(), original.body());
                } else {
                    // header() replaces any existing value, so these headers override the same
                    // names set by an interface annotation.
                    requestBuilder.header("Content-Type", "application/x-www-form-urlencoded");
                    // The token is read fresh for each request; a null token is concatenated as
                    // the literal text null.
                    requestBuilder.header("Authorization", "Bearer " + SessionHolder.getAccessToken());
                    requestBuilder.header("X-MyDoc-ClientVersion", ProPrefManager.APPVERSION);

                    requestBuilder.method(original.method(), original.body());
                }
            Request request = requestBuilder.build();
            return chain.proceed(request);
        } catch (Exception e) {
            LogUtils.logVerbose(logTag, "API Exception====>" + e.toString());
            // Any exception, checked or not, is logged and rethrown as an IOException, so Retrofit
            // reports it to the caller as a failed call.
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
       }
    }

}

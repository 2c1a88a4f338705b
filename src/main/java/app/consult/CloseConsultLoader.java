/*
 * Sends a request to close a consultation through a Retrofit-generated API and passes the returned
 * data to the hosting context. The constructor builds the API service once, and each
 * requestCloseConsult call enqueues an asynchronous request whose 200 response is logged and
 * forwarded to the listener.
 */
package app.consult;

import android.content.Context;

import com.ixdevo.mydocpro.api.RetrofitClient;
import com.ixdevo.mydocpro.api.iCloseConsultApi;
import com.ixdevo.mydocpro.listeners.CloseConsultListener;
import com.ixdevo.mydocpro.models.CloseConsultResponse;
import com.ixdevo.mydocpro.utils.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CloseConsultLoader {

    private Retrofit retrofit;
    private iCloseConsultApi consultApi;
    private Context context;
    private RetrofitClient apiClient;
    CloseConsultListener callback;
    private String logTag = CloseConsultLoader.class.getCanonicalName();

    public CloseConsultLoader(Context context) {
        this.context = context;
        apiClient = new RetrofitClient();
        retrofit = apiClient.getRetrofit();
        // Retrofit generates the interface implementation here at runtime, and every later request
        // reuses it.
        consultApi = retrofit.create(iCloseConsultApi.class);
        // The hosting context is expected to implement the listener
        callback = (CloseConsultListener) context;
    }

    public void requestCloseConsult(String consultId) {
        Call<CloseConsultResponse> closeConsultCall = consultApi.getCloseConsult(consultId);
        // enqueue returns at once, and the result arrives later in one of the two callbacks below.
        closeConsultCall.enqueue(new Callback<CloseConsultResponse>() {
            @Override
            public void onResponse(Call<CloseConsultResponse> call, Response<CloseConsultResponse> response) {
                // Only a status of exactly 200 reaches the listener, so any other code, including
                // other 2xx codes, produces no callback.
                if (response != null && response.code() == 200) {
                    LogUtils.logVerbose(logTag, "close consult response:: " + response);
                    callback.onCloseConsult(response.body().getCloseConsultResponseData());
                }

            }

            @Override
            public void onFailure(Call<CloseConsultResponse> call, Throwable t) {
            }
        });
    }
}

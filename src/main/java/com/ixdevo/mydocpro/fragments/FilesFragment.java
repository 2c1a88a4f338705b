/*
 * Lists the files of one chat episode, filtered by a category chosen through the page title.
 * newInstance puts the chat id and title into the arguments, and onCreateView reads them back,
 * builds the list and a Retrofit service, then calls loadFiles. loadFiles maps the title to a
 * category path and fetches the list. It keeps entries with a non-empty URL and installs an
 * AllFilesAdapter whose click handler opens video and audio in a media player and everything else
 * in a web view. Server errors are shown as a toast.
 */
package com.ixdevo.mydocpro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.adapters.AllFilesAdapter;
import com.ixdevo.mydocpro.api.RetrofitClient;
import com.ixdevo.mydocpro.api.iEditChatApi;
import com.ixdevo.mydocpro.models.EMCData;
import com.ixdevo.mydocpro.models.AllFilesResponse;
import com.ixdevo.mydocpro.utils.AppHelper;
import com.ixdevo.mydocpro.utils.LogUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class FilesFragment extends androidx.fragment.app.Fragment {

  private  View rootView;
  private RecyclerView recyclerView;
  private Retrofit retrofit;
  private RetrofitClient apiClient;
  private iEditChatApi api;
  private List<EMCData> files = new ArrayList<EMCData>();
  private TextView emptyView;
  private int chatId;
  private String pageTitle;
  private String url;
  private Context context;
  private Map<Integer, EMCData> filesById = new HashMap<Integer, EMCData>();
  private AllFilesAdapter adapter;

  /**
   * The bundle keys written here are the ones onCreateView reads; the returned fragment has no
   * views until the framework creates them.
   */
  public static FilesFragment newInstance(int chatId, String pageTitle) {
    FilesFragment fragment = new FilesFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("mChatId", chatId);
    bundle.putString("pageTitle", pageTitle);
    fragment.setArguments(bundle);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    rootView = inflater.inflate(R.layout.fragment_files, container, false);

    // Without arguments chatId stays 0 and pageTitle stays null, and loadFiles then fails when it
    // calls a method on pageTitle. The fragment therefore needs arguments carrying a title, as
    // newInstance provides.
    if (getArguments() != null) {
      Bundle bundle = getArguments();
      chatId = bundle.getInt("mChatId");
      pageTitle = bundle.getString("pageTitle");
    }

    // Kept for the load's callback, which may come after the fragment has left its screen.
    context = getContext();
    recyclerView = rootView.findViewById(R.id.rv_emclist);
    emptyView = rootView.findViewById(R.id.empty_view);

    apiClient = new RetrofitClient();
    retrofit = apiClient.getRetrofit();
    // Each view creation builds a new client and service, replacing the previous ones.
    api = retrofit.create(iEditChatApi.class);

    LinearLayoutManager llm = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
    recyclerView.setLayoutManager(llm);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    // adapter is null on the first build, so the list stays blank until the callback in loadFiles
    // sets one.
    recyclerView.setAdapter(adapter);
    recyclerView.setHasFixedSize(true);

    loadFiles(1, pageTitle);
    return rootView;
  }

  /**
   * Builds the URL from chatId and title alone; each URL asks for page 1 with 30 entries.
   */
  private void loadFiles(int page, String title) {

    // Titles are matched to the localized labels ignoring case. For example, the images label with
    // chatId 42 gives "api/v2/episodes/42/files/image?pagesize=30&page=1".
    if (title.equalsIgnoreCase(getString(R.string.files_Images_label))) {
      url = "api/v2/episodes/" + chatId + "/files/image?pagesize=30&page=1";
    } else if (title.equalsIgnoreCase(getString(R.string.files_Audio_label))) {
      url = "api/v2/episodes/" + chatId + "/files/audio?pagesize=30&page=1";
    } else if (title.equalsIgnoreCase(getString(R.string.files_Videos_label))) {
      url = "api/v2/episodes/" + chatId + "/files/video?pagesize=30&page=1";
    } else if (title.equalsIgnoreCase(getString(R.string.files_Documents_label))) {
      url = "api/v2/episodes/" + chatId + "/files/document?pagesize=30&page=1";
    } else if (title.equalsIgnoreCase(getString(R.string.files_MC_label))) {
      url = "api/v2/episodes/" + chatId + "/files/emc?pagesize=30&page=1";
    } else {
      // A title matching none of the labels requests all files, with no category segment.
      url = "api/v2/episodes/" + chatId + "/files/?pagesize=30&page=1";
    }

    Call<AllFilesResponse> call = api.getAllFiles(url);
    call.enqueue(
        new Callback<AllFilesResponse>() {
          @Override
          public void onFailure(Call<AllFilesResponse> call, Throwable t) {
            // String.valueOf prints "null" when the throwable has no cause, and nothing is shown
            // to the user.
            LogUtils.logError("FilesFragment", "groupChatActivity " + String.valueOf(t.getCause()));
          }

          @Override
          public void onResponse(Call<AllFilesResponse> call, Response<AllFilesResponse> response) {
            if (response.code() == HttpURLConnection.HTTP_OK) {
              AllFilesResponse filesResponse = response.body();

              // A reply not marked successful leaves the screen unchanged; the empty view appears
              // only when data has no entries.
              if (filesResponse.isSuccess()) {
                if (filesResponse.getData().size() > 0) {
                  int index = 0;
                  // A load lists the answer's files alone, also when the view is built again.
                  files.clear();
                  for (EMCData data : filesResponse.getData()) {

                    if(data.getUrl() != null && !data.getUrl().equalsIgnoreCase("")) {
                      index++;
                      // Keys count only the kept entries, starting from 1. For three entries where
                      // the second has an empty URL, the first gets key 1 and the third key 2. The
                      // map is not cleared here, so a later load writes over the keys from 1
                      // upward.
                      filesById.put(index, data);
                      files.add(data);
                    }
                  }
                  adapter =
                      new AllFilesAdapter(
                          files,
                          context,
                          new FileClickListener() {
                            @Override
                            public void onFileClick(String fileUrl, String file_type) {
                              String[] parts = fileUrl.split("/");
                              // The file type goes into the static media URL and also chooses,
                              // below, how the file is opened.
                              final String mediaUrl = AppHelper.toStaticMediaUrl(fileUrl, file_type);

                              // Video and audio take the same path; type names are compared
                              // ignoring case.
                              if(file_type.equalsIgnoreCase("video")) {
                                AppHelper.openMediaPlayer(mediaUrl, context);
                              } else if(file_type.equalsIgnoreCase("audio")) {
                                AppHelper.openMediaPlayer(mediaUrl, context);
                              } else {

                                // type stays empty unless the file is a document, which is opened
                                // as "pdf". Images keep an empty type with the image title, and
                                // any other type gets the generic media title.
                                String title = "";
                                String type = "";
                                if (file_type.equalsIgnoreCase("Image"))  {
                                  title =
                                          context
                                                  .getResources()
                                                  .getString(R.string.descr_image);
                                }  else if (file_type.equalsIgnoreCase("Document"))  {
                                  title =
                                          context
                                                  .getResources()
                                                  .getString(R.string.document_label);
                                  type = "pdf";
                                } else {
                                  title =
                                          context
                                                  .getResources()
                                                  .getString(R.string.files_media_label);
                                }
                                AppHelper.openWebView(context, mediaUrl, title, type);
                              }
                            }
                          });

                  recyclerView.setAdapter(adapter);
                } else {
                  emptyView.setVisibility(View.VISIBLE);
                }
              }

            } else {
              try {
                JSONObject jobjError = new JSONObject(response.errorBody().string());
                LogUtils.logVerbose("Get Doctor Profile", jobjError.getString("message"));
                // Shows the server's message. If the body can't be read or parsed, the catch shows
                // the exception's own message instead.
                Toast.makeText(
                        context,
                        jobjError.getString("message"),
                        Toast.LENGTH_LONG)
                    .show();
              } catch (Exception e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
              }
            }
          }
        });
  }

  /**
   * Implemented inline in loadFiles; it receives the raw URL and the type string of the tapped
   * row.
   */
  public interface FileClickListener {
    void onFileClick(String filePath, String fileType);
  }
}

/*
 * Shows the professional's peer chat conversations from app.sortedChatConversations in a ListView
 * inside ProfessionalEpisodeActivity, and passes a tapped row to the host through
 * MessageSelectedListener. A main floating button toggles two secondary buttons, which open
 * AllProfessionalsActivity for a chat and GroupChatActivity, both started for result with request
 * code 101. When scrolling reaches the end, the fragment asks the host for the next page of the
 * pending "pro" fetch and shows a footer until updateList next runs. reportServerError keeps at
 * most one error dialog open, and that dialog can start a prefilled support email.
 */
package com.ixdevo.mydocpro.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixdevo.mydocpro.MyDocProApplication;
import com.ixdevo.mydocpro.PreferenceStore;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.SessionHolder;
import com.ixdevo.mydocpro.activities.AllProfessionalsActivity;
import com.ixdevo.mydocpro.activities.GroupChatActivity;
import com.ixdevo.mydocpro.activities.ProfessionalEpisodeActivity;
import com.ixdevo.mydocpro.adapters.PeerConversationAdapter;
import com.ixdevo.mydocpro.models.Conversation;
import com.ixdevo.mydocpro.models.PEPFetch;
import com.ixdevo.mydocpro.models.SessionManager;
import com.ixdevo.mydocpro.utils.LogUtils;

import java.util.UUID;

public class ProMessagesFragment extends androidx.fragment.app.Fragment implements AdapterView.OnItemClickListener,View.OnClickListener {

    private Context context;
    /**
     * mainFab toggles the menu; the other two respond only while it is open, since toggleFabMenu
     * sets their clickability.
     */
    private FloatingActionButton mainFab, addGroupFab, addConsultFab;
    /**
     * Added by the scroll listener when it requests a page and removed at the start of each
     * updateList.
     */
    private View footerView;

    /**
     * Built in onViewCreated over app.sortedChatConversations and refreshed by updateList.
     */
    PeerConversationAdapter adapter;
    private ProgressBar progressBar;

    /**
     * Non-null while an error dialog is showing; reportServerError uses it as the guard, and each
     * dialog exit sets it back to null.
     */
    public AlertDialog errorDialog;
    MyDocProApplication app;

    private MessageSelectedListener listener;
    public ListView listView;

    /**
     * Flipped by each toggleFabMenu call, so two calls return the menu to its starting state.
     */
    private Boolean fabMenuOpen = false;
    /**
     * Loaded in onViewCreated; toggleFabMenu needs them, so it works only once the view exists.
     */
    private Animation fabOpenAnim, fabCloseAnim, rotateForwardAnim, rotateBackwardAnim;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Hides the spinner before handing on to super.onDestroy(), so it is not left showing.
     */
    @Override
    public void onDestroy() {
        if(progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateList();
    }

    /**
     * Opening rotates the main button forward, animates both secondary buttons in and makes them
     * clickable; closing reverses each step and disables their clicks.
     */
    public void toggleFabMenu() {
        if (fabMenuOpen) {
            mainFab.startAnimation(rotateBackwardAnim);
            addConsultFab.startAnimation(fabCloseAnim);
            addGroupFab.startAnimation(fabCloseAnim);
            addConsultFab.setClickable(false);
            addGroupFab.setClickable(false);
            fabMenuOpen = false;
            LogUtils.logDebug("FAB", "close");
        } else {
            mainFab.startAnimation(rotateForwardAnim);
            addConsultFab.startAnimation(fabOpenAnim);
            addGroupFab.startAnimation(fabOpenAnim);
            addConsultFab.setClickable(true);
            addGroupFab.setClickable(true);
            fabMenuOpen = true;

            LogUtils.logDebug("FAB", "open");
        }
    }

    /**
     * Refreshes the adapter from app.sortedChatConversations, creating it if needed, after
     * removing the paging footer. On the update path with items, it sets the empty view, shows the
     * list and hides the spinner; with none, it hides the spinner after three seconds if the list
     * is still empty.
     */
    public void updateList() {
        LogUtils.logInfo("ProMessagesFragment","updateList");
        // Dropping the footer here ends the loading indicator added by the scroll listener.
        if (listView != null){
            if (footerView != null) {
                listView.removeFooterView(footerView);
            }
        }

        if(adapter == null) {
            adapter = new PeerConversationAdapter(context, app.sortedChatConversations, getActivity(), app);
            // On the first-adapter path, the empty view and spinner are left untouched.
            listView.setAdapter(adapter);
        } else {
            adapter.updateConversations(app.sortedChatConversations, "ProMessagesFragment");
            adapter.notifyDataSetChanged();
            LogUtils.logInfo("ProMessagesFragment","size="+app.sortedChatConversations.size());
            if(app.sortedChatConversations.size() > 0) {
                listView.setEmptyView(getView().findViewById(R.id.emptylist));
                if(listView.getVisibility() != View.VISIBLE) {
                    listView.setVisibility(View.VISIBLE);
                }
                if(progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            }
            if(app.sortedChatConversations.size() == 0) {

                listView.setEmptyView(getView().findViewById(R.id.emptylist));
                // The no-argument Handler posts on the calling thread's looper, the main thread in
                // lifecycle callbacks.
                Handler handler = new Handler();
                final Runnable hideSpinner = new Runnable() {
                    public void run() {
                        // Checked again 3000 ms later, so chats that arrive in the meantime stop
                        // the runnable from touching the spinner.
                        if (app.sortedChatConversations.size() == 0) {
                            if(progressBar.getVisibility() == View.VISIBLE) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    }
                };

                handler.postDelayed(hideSpinner, 3000);
            }

        }
    }

    /**
     * Runs updateList and then sets the empty view, which updateList's first-adapter path does
     * not.
     */
    public void refreshMessages(boolean showSpinner) {
        updateList();

        listView.setEmptyView(getView().findViewById(R.id.emptylist));
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked button's id; both secondary buttons close the menu before
        // starting their activity.
        switch (v.getId()) {
            case R.id.fab:
                toggleFabMenu();
                break;
            case R.id.fab1:
                toggleFabMenu();
                Intent intent = new Intent(getActivity(), AllProfessionalsActivity.class);
                intent.putExtra("chat", "chat");
                // Started through the host activity, so request code 101 and its result go to the
                // host's onActivityResult rather than to this fragment.
                ActivityCompat.startActivityForResult(getActivity(), intent, 101, null);
                LogUtils.logDebug("FAB","Fab 1");
                break;
            case R.id.fab2:
                toggleFabMenu();
                Intent intentGroup = new Intent(getActivity(), GroupChatActivity.class);
                ActivityCompat.startActivityForResult(getActivity(), intentGroup, 101, null);
                LogUtils.logDebug("FAB","Fab 2");
                break;
            default:
                break;
        }
    }

    /**
     * The host implements this to receive the Conversation behind a tapped row.
     */
    public interface MessageSelectedListener {
        void onConversationSelected(Conversation conversation);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        if (listener != null) {
            listener.onConversationSelected(adapter.getItem(position));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be ProfessionalEpisodeActivity, since getActivity() is cast to it without
        // a check.
        View view = inflater.inflate(R.layout.fragment_pro_messages, container, false);
        ((ProfessionalEpisodeActivity) getActivity()).setTitleText("Messages");
        ((ProfessionalEpisodeActivity) getActivity()).updateSpinnerForFragment("ProMessagesFragment");
        context = getContext();
        app = (MyDocProApplication) getActivity().getApplication();
        PreferenceStore.getInstance(context);
        return view;
    }

    /**
     * The positive button opens a prefilled support email. Both buttons, Back and a tap outside clear
     * errorDialog, which allows the next reportServerError call to show a new dialog.
     */
    private void showServerErrorDialog(final String issueRef) {
        String message = "Acme Messaging Server reported an unexpected problem (" + issueRef + "). " +
                "Please contact support@acme.example if this problem persists.";

        // Each reportServerError that gets past the guard builds a new dialog here.
        this.errorDialog = new AlertDialog.Builder(getContext()).create();
        this.errorDialog.setTitle("Acme Messaging Server");
        this.errorDialog.setMessage(message);
        this.errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Email Support", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The subject starts with the issue reference; the body lists account id, issue
                // reference, component and app version, separated by CRLF.
                String subject = issueRef + "\r\nAcmeComponent Issue on Android";
                String body = "Account: " + SessionHolder.getUserData().getAccount().getId() + "\r\nIssue Ref.: " + issueRef + "\r\n" +
                        "Component: AcmeComponent\r\n" +
                        "Android App Version: " + app.getAppVersionName();
                sendSupportEmail(subject, body);
                dialog.dismiss();
                // Clearing the field lets the next reportServerError show a new dialog.
                ProMessagesFragment.this.errorDialog = null;
            }
        });
        this.errorDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Ignore", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ProMessagesFragment.this.errorDialog = null;
            }
        });
        // Back or a tap outside cancels without either button, so the field is cleared here too.
        this.errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ProMessagesFragment.this.errorDialog = null;
            }
        });

        // The message TextView exists only after show(), so the lookup and centring must follow
        // it.
        this.errorDialog.show();

        TextView tv = this.errorDialog.findViewById(android.R.id.message);
        if (tv != null) {
            tv.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    /**
     * While a dialog is open, later reports are dropped, and the shown dialog keeps its first
     * issueRef.
     */
    public void reportServerError(String issueRef) {
        if (this.errorDialog == null) {
            showServerErrorDialog(issueRef);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleText = view.findViewById(R.id.chat_enabled);
        // The adapter wraps the app's shared sorted list; updateList passes that list to the
        // adapter again on refresh.
        adapter = new PeerConversationAdapter(context, app.sortedChatConversations, getActivity(), app);
        SessionManager sessionManager = new SessionManager(context);
        listView = view.findViewById(R.id.peerMsgList);
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.conversationfooter, null, false);
        RelativeLayout emptyLayout = view.findViewById(R.id.emptylist);
        listView.setAdapter(adapter);
        mainFab = view.findViewById(R.id.fab);
        addConsultFab = view.findViewById(R.id.fab1);
        addGroupFab = view.findViewById(R.id.fab2);
        progressBar = view.findViewById(R.id.proMessageProgressBar);

        fabOpenAnim = AnimationUtils.loadAnimation(context, R.anim.fab_open);
        fabCloseAnim = AnimationUtils.loadAnimation(context, R.anim.fab_close);
        rotateForwardAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_forward);
        rotateBackwardAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_backward);
        //         Set click listeners
        mainFab.setOnClickListener(ProMessagesFragment.this);
        addConsultFab.setOnClickListener(ProMessagesFragment.this);
        addGroupFab.setOnClickListener(ProMessagesFragment.this);

        TextView textView = view.findViewById(R.id.nomessagelist3);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AllProfessionalsActivity.class);
                intent.putExtra("chat", "chat");
                ActivityCompat.startActivityForResult(getActivity(), intent, 101, null);
            }
        });
        // The spinner is shown while the app has no sorted chats; updateList hides it when chats
        // appear or after its delay.
        if(app.sortedChatConversations.size() == 0){
            progressBar.setVisibility(View.VISIBLE);
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // SCROLL_INDICATOR_BOTTOM is a positive direction, so paging runs only when the
                // list cannot scroll further down and has come to rest.
                if (!view.canScrollList(View.SCROLL_INDICATOR_BOTTOM) && scrollState == SCROLL_STATE_IDLE) {
                    LogUtils.logInfo("data",String.valueOf(listView.getLastVisiblePosition()));
                    if (app.pendingFetches.get("pro") != null) {
                        // The last visible row must be the last index of app.chatConversations;
                        // with 15 chats that is position 14.
                        if (listView.getLastVisiblePosition() == app.chatConversations.size() - 1) {
                            listView.setSelection(listView.getLastVisiblePosition());

                            if (!app.pendingFetches.get("pro").getExhaustive()) {
                                listView.addFooterView(footerView);
                                PEPFetch pendingFetch = app.pendingFetches.get("pro");
                                // Asks for the page after the pending one, 15 items, under a fresh
                                // lowercase UUID; a pending page 1 gives a request for page 2.
                                PEPFetch pepFetch = new PEPFetch(UUID.randomUUID().toString().toLowerCase(), "dir", "pro", false, pendingFetch.getPage() + 1, 15);
                                ((ProfessionalEpisodeActivity) context).handleFetch(pepFetch);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        listView.setOnItemClickListener(this);
        registerForContextMenu(listView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without MessageSelectedListener throws ClassCastException during attach, before
        // the listener is stored.
        if (!(context instanceof ProMessagesFragment.MessageSelectedListener)) {
            throw new ClassCastException(context.toString()
                    + " must implemenet PatientEpisodesFragment.OnItemSelectedListener");
        }
        listener = (ProMessagesFragment.MessageSelectedListener) context;
    }

    /**
     * Builds a mailto URI from subject and body and passes a VIEW intent for it to startActivity(...).
     */
    private void sendSupportEmail(String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("mailto:support@acme.example?subject=" + subject + "&body=" + body));
        // If no installed app handles the mailto URI, startActivity throws
        // ActivityNotFoundException.
        startActivity(intent);
    }

}

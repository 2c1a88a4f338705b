package com.ixdevo.mydocpro.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ixdevo.mydocpro.MyDocProApplication;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.fragments.ProConsultsFragment;
import com.ixdevo.mydocpro.fragments.ProMessagesFragment;
import com.ixdevo.mydocpro.models.Conversation;

/**
 * A patient's consults, from the "consultChatIds" and "conversationData" extras: hosts a
 * ProConsultsFragment in consult mode and opens the chat of a tapped consult.
 */
public class ConsultationsActivity extends BaseActivity implements ProConsultsFragment.ConsultationSelectedListener,
        ProMessagesFragment.MessageSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment tells consult mode from the current activity when it builds its view, which
        // happens before onResume registers this screen.
        MyDocProApplication.setCurrentActivity(this);
        setContentView(R.layout.activity_new_patient_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the fragment with its arguments.
        if (savedInstanceState == null) {
            Fragment fragment = new ProConsultsFragment();
            // The extras carry the two keys the fragment reads: consultChatIds and conversationData.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.main_fragment, fragment).commit();
        }
    }

    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Opens the consult's chat with the extras the home screen gives a chat.
     */
    @Override
    public void onConversationSelected(Conversation conversation) {
        startActivity(ProfessionalEpisodeActivity.chatIntent(this, conversation.getChatGroupId(),
                conversation.getChatGroupTitle(), conversation.getChatGroupImage()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

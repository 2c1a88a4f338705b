/*
 * Shows one identity document received as the Parcelable "govId" extra. The toolbar shows the
 * country and name as the title and the value as the subtitle, the front image is loaded into the
 * image view, and a status banner is colored by verification state. When an activity started with
 * request code 106 returns RESULT_OK, this screen also returns RESULT_OK and closes.
 */
package com.ixdevo.mydocpro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.ixdevo.mydocpro.MyDocProApplication;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.api.RetrofitClient;
import com.ixdevo.mydocpro.api.iProfileApi;
import com.ixdevo.mydocpro.models.ProfileIdentity;

import retrofit2.Retrofit;

public class ProViewIdentityActivity extends BaseActivity {

    private ProfileIdentity identity;
    private RetrofitClient apiClient;
    private Retrofit retrofit;
    private TextView statusText;
    private ImageView govIdImage;

    /**
     * A null identity leaves the title, image and status banner as the layout defines them.
     */
    private void showIdentity() {

        if (identity!= null) {
            summaryBuilder = new StringBuilder();
            summaryBuilder.append(identity.getCountryName()+" ");
            summaryBuilder.append(identity.getName());

            getSupportActionBar().setTitle(summaryBuilder.toString());
            getSupportActionBar().setSubtitle(identity.getValue());

            if (identity.getFront_image_filename()!= null) {
                // replaceAll takes a regular expression, so each dot in the first argument matches
                // any character, and every match in the filename is rewritten.
                String validUrlString = identity.getFront_image_filename().replaceAll("https://api.", "https://static.");
                RequestCreator pic = MyDocProApplication.getInstance().getPicasso().load(validUrlString);
                pic.placeholder(R.drawable.progress_animation);
                // fit() makes Picasso wait until the view is measured and scale the image to its
                // size.
                pic.fit();
                pic.priority(Picasso.Priority.HIGH);
                pic.into(govIdImage);
            }

            // The status text is compared without case: "verified" gives a green banner, "invalid"
            // a red one, and any other text the gray unverified statement.
            if (identity.getIsVerified().toString().equalsIgnoreCase("verified")) {

                statusText.setText(getResources().getString(R.string.idVerified_Statement));
                statusText.setBackgroundColor(getResources().getColor(R.color.greeen));
            }
            else if (identity.getIsVerified().toString().equalsIgnoreCase("invalid")) {
                statusText.setText(getResources().getString(R.string.idInvalid_statement));
                statusText.setBackgroundColor(getResources().getColor(R.color.red));
            }
            else {
                statusText.setText(getResources().getString(R.string.idUnVerified_statement));
                statusText.setBackgroundColor(getResources().getColor(R.color.gray_text));
            }
        }
    }
    /**
     * Rebuilt on each call to showIdentity and used only to form the toolbar title.
     */
    private StringBuilder summaryBuilder;
    private Toolbar toolbar;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //when request 106 returns OK, close this screen as well
        if (requestCode == 106) {
            if (requestCode == 106 && resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_pro_view_identity);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        apiClient = new RetrofitClient();
        retrofit = apiClient.getRetrofit();
        iProfileApi myProfileApi = retrofit.create(iProfileApi.class);

        // The activity must be started with an extras bundle; without a "govId" entry, identity is
        // null and showIdentity shows nothing.
        identity = this.getIntent().getExtras().getParcelable("govId");
        statusText = findViewById(R.id.txtIDStatus);
        govIdImage = findViewById(R.id.ivgovId);
        // Called only after statusText and govIdImage are found, because showIdentity writes to
        // both.
        showIdentity();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ProViewIdentityActivity.this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }
    }

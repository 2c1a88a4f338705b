/*
 * Feeds a RecyclerView with patient rows plus an optional trailing progress row for lazy loading.
 * getItemCount, getItemViewType and onCreateViewHolder agree on one layout: positions below
 * patients.size() are type 0 patient rows, and position patients.size() is the type 1 progress
 * row, counted only while progressHidden is false. Binding loads an avatar with Picasso, either a
 * gender placeholder or the patient's image URL. It records which one it used in view tags, and
 * the row's click handler reads those tags to open the patient profile. showLoading and
 * hideLoading toggle the trailing row and the shared progress bar.
 */
package com.ixdevo.mydocpro.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdevo.mydocpro.MyDocProApplication;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.activities.NewPatientProfileActivity;
import com.ixdevo.mydocpro.models.PatientDataInfo;
import com.ixdevo.mydocpro.utils.RoundedImageView;

import java.util.List;

public class PatientListAdapter extends RecyclerView.Adapter {

    private String lastImageUrl = "";
    private Context context;
    private List<PatientDataInfo> patients;
    private View progressView;
    // When false, an extra progress row is shown after the last patient.
    private boolean progressHidden = true;
    /**
     * Set by each ProgressViewHolder constructor, so it points to the bar of the most recently
     * created progress row. It stays null until one is created.
     */
    ProgressBar progressBar;

    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        }
    }

    public PatientListAdapter(List<PatientDataInfo> list, Context context) {
        this.patients = list;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Type 0 gets the patient layout, and any other type, which in practice is 1 from
        // getItemViewType, gets the progress layout.
        if (i == 0) {
            return new PatientViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.professional_list_row, viewGroup, false));
        }
        this.progressView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lazyload_progressbar, viewGroup, false);
        return new ProgressViewHolder(this.progressView);
    }

    @Override
    public int getItemCount() {
        // While progressHidden is true the count is exactly the number of patients, so position
        // patients.size() never exists.
        if (this.progressHidden) {
            return this.patients.size();
        }
        return this.patients.size() + 1;
    }

    public void setProgressHidden(boolean hidden) {
        this.progressHidden = hidden;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Progress rows need no binding, so only patient holders are filled in.
        if ((viewHolder instanceof PatientViewHolder)) {
            final PatientDataInfo patientDataInfo = patients.get(i);
            final PatientViewHolder patientViewHolder = (PatientViewHolder) viewHolder;
            if (patientDataInfo.getImage_url() == null) {
                int placeholder = R.drawable.patient_m;
                // The female placeholder is used only when gender is non-empty and equals "Female"
                // ignoring case. Null, empty or any other value keeps the male placeholder.
                if (!(patientDataInfo.getGender() == null || patientDataInfo.getGender().isEmpty() || !patientDataInfo.getGender().equalsIgnoreCase("Female"))) {
                    placeholder = R.drawable.patient_f;
                }
                // The avatar's tag records "true" or "false" for whether a real image URL exists.
                // The row view's tag holds "default" or the URL. Both tags are read back in
                // onClick below, so they are set during every bind.
                patientViewHolder.avatarImage.setTag("false");
                viewHolder.itemView.setTag("default");
                com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(context).load(placeholder);
                request.placeholder(placeholder);
                request.priority(com.squareup.picasso.Picasso.Priority.HIGH);
                request.into(patientViewHolder.avatarImage);
            } else {
                patientViewHolder.avatarImage.setTag("true");
                lastImageUrl = patientDataInfo.getImage_url();
                viewHolder.itemView.setTag(lastImageUrl);
                // Real images go through the application's shared Picasso instance, while the
                // placeholder path uses Picasso.with(context).
                com.squareup.picasso.RequestCreator request = MyDocProApplication.getInstance().getPicasso().load(lastImageUrl);
                request.placeholder(R.drawable.progress);
                request.priority(com.squareup.picasso.Picasso.Priority.HIGH);
                request.into(patientViewHolder.avatarImage);
            }
            patientViewHolder.nameText.setText(patientDataInfo.getFirst_name() + " " + patientDataInfo.getLast_name());
            patientViewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {

                // The listener captures this bind's patient, so the profile opened matches the row
                // as last bound. The context must be an Activity, which receives the result under
                // request code 101.
                public void onClick(View view) {
                    Intent intent = new Intent(context, NewPatientProfileActivity.class);
                    intent.putExtra("patId", patientDataInfo.getId());
                    intent.putExtra("patAvatar", viewHolder.itemView.getTag().toString());
                    intent.putExtra("patName", patientDataInfo.getFirst_name() + " " + patientDataInfo.getLast_name());
                    intent.putExtra("gender", patientDataInfo.getGender());
                    if (patientViewHolder.avatarImage.getTag().equals("true")) {
                        intent.putExtra("mPatimgAvailable", true);
                    } else {
                        intent.putExtra("mPatimgAvailable", false);
                    }
                    ((Activity) context).startActivityForResult(intent, 101);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int i) {
        // The row after the last patient is the progress row.
        return i == patients.size() ? 1 : 0;
    }

    public class PatientViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView avatarImage;
        public TextView nameText;
        public RelativeLayout rowLayout;

        public PatientViewHolder(View view) {
            super(view);
            this.nameText = (TextView) view.findViewById(R.id.docName);
            this.avatarImage = (RoundedImageView) view.findViewById(R.id.docImage);
            this.rowLayout = (RelativeLayout) view.findViewById(R.id.rv_ProData);
        }
    }

    /**
     * Setting progressHidden to true drops the trailing row from getItemCount. The bar is touched only if
     * a progress row was ever created.
     */
    public void hideLoading() {
        this.progressHidden = true;
        if (getItemCount() > 0 && this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);
            // Position patients.size() is the trailing progress row that was just dropped from the
            // count.
            notifyItemRemoved(this.patients.size());
            notifyDataSetChanged();
        }
    }

    /**
     * The first notify runs even while progressBar is still null, so the newly counted trailing
     * row can be laid out.
     */
    public void showLoading() {
        this.progressHidden = false;
        notifyDataSetChanged();
        if (getItemCount() > 0 && this.progressBar != null) {
            this.progressBar.setVisibility(View.VISIBLE);
            notifyDataSetChanged();
        }
    }
}

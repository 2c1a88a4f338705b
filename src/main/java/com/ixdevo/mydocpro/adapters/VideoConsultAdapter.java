/*
 * Binds video consultation rows into a RecyclerView: patient avatar, start and end times, patient
 * name, status and episode id. A date header sits over each run of consults that share a start
 * date. Clicks on every row go through one shared listener, which reads the consult back from the
 * row's tag and forwards it to the ConsultClickListener passed in. Avatar, header visibility and
 * status colour are set on every bind, so recycled rows show the current consult's values for
 * these.
 */
package com.ixdevo.mydocpro.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.fragments.VideoCallsFragment;
import com.ixdevo.mydocpro.models.VideoConsults;
import com.ixdevo.mydocpro.utils.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class VideoConsultAdapter extends RecyclerView.Adapter<VideoConsultAdapter.VideoConsultViewHolder> {

    private List<VideoConsults> consults = new ArrayList<>();
    /**
     * One listener instance serves all rows. It relies on the tag set in onBindViewHolder, so a
     * row's tag must hold a VideoConsults before it can be clicked.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            listener.onConsultClick((VideoConsults) view.getTag());
        }
    };
    private Context context;
    /**
     * Start date of the row above the one being bound. It drives whether that row shows a date header.
     */
    private String lastDate = "";

    VideoCallsFragment.ConsultClickListener listener;

    public class VideoConsultViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        LinearLayout dateLayout;
        TextView endTimeText;
        TextView episodeIdText;
        TextView patientNameText;
        TextView startTimeText;
        RelativeLayout rowLayout;
        TextView statusText;
        /**
         * Captured at construction, before any colour is set, so it keeps the layout's original
         * status colours for the reset below.
         */
        ColorStateList statusColors;
        RoundedImageView avatarView;

        public VideoConsultViewHolder(View view) {
            super(view);
            this.startTimeText = (TextView) view.findViewById(R.id.startTime);
            this.endTimeText = (TextView) view.findViewById(R.id.endTime);
            this.patientNameText = (TextView) view.findViewById(R.id.ProName);
            this.statusText = (TextView) view.findViewById(R.id.Status);
            this.statusColors = this.statusText.getTextColors();
            this.episodeIdText = (TextView) view.findViewById(R.id.episodeId);
            this.dateText = (TextView) view.findViewById(R.id.txtDate);
            this.dateLayout = (LinearLayout) view.findViewById(R.id.llDate);
            this.rowLayout = (RelativeLayout) view.findViewById(R.id.rlVideoConsult);
            avatarView = (RoundedImageView) view.findViewById(R.id.riDocImage);
        }
    }

    public VideoConsultAdapter(Context context, List<VideoConsults> list, VideoCallsFragment.ConsultClickListener consultClickListener) {
        this.context = context;
        this.consults = list;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = consultClickListener;
    }

    public void onBindViewHolder(VideoConsultViewHolder holder, int position) {
        final VideoConsults videoConsults = this.consults.get(position);
        if (!(videoConsults.getPatient().getImage_url() == null || videoConsults.getPatient().getImage_url().equalsIgnoreCase(""))) {
            // Picasso loads the patient's image and shows the male placeholder until it arrives.
            com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(this.context).load(videoConsults.getPatient().getImage_url());
            request.placeholder(R.drawable.patient_m);
            request.into(holder.avatarView);
        } else {
            // A recycled row may still load or show another patient's picture.
            com.squareup.picasso.Picasso.with(this.context).cancelRequest(holder.avatarView);
            holder.avatarView.setImageResource(R.drawable.patient_m);
        }
        // The header appears on the first row and where the start date differs from the row
        // above's, and is hidden elsewhere, as rows are recycled. For example, dates A, A, B show
        // headers on the first and third rows.
        this.lastDate = position == 0 ? "" : this.consults.get(position - 1).getStartDate();
        // An empty previous date also shows the header, which covers position 0 and a previous
        // consult whose start date is empty.
        if (!this.lastDate.equals(videoConsults.getStartDate()) || this.lastDate.isEmpty()) {
            this.lastDate = videoConsults.getStartDate();
            holder.dateLayout.setVisibility(View.VISIBLE);
            holder.dateText.setText(this.lastDate);
        } else {
            holder.dateLayout.setVisibility(View.GONE);
        }
        holder.startTimeText.setText(videoConsults.getStartTime());
        holder.endTimeText.setText(videoConsults.getEndTime());
        // The name is set only when non-empty; otherwise the view keeps whatever it already shows.
        if (!TextUtils.isEmpty(videoConsults.getPatName())) {
            holder.patientNameText.setText(videoConsults.getPatName());
        }
        holder.statusText.setText(videoConsults.getStatus());
        // For episode id 42 this reads "Episode ID: 42".
        holder.episodeIdText.setText("Episode ID: " + videoConsults.getEpisode_id());
        // Exact, case-sensitive matches: "Pending" is red and "Enter Video Consult" is blue. Other
        // statuses take the layout's colour back, as rows are recycled. The status must be non-null.
        if (videoConsults.getStatus().equals("Pending")) {
            holder.statusText.setTextColor(this.context.getResources().getColor(R.color.red));
        } else if (videoConsults.getStatus().equals("Enter Video Consult")) {
            holder.statusText.setTextColor(this.context.getResources().getColor(R.color.blue_text));
        } else {
            holder.statusText.setTextColor(holder.statusColors);
        }
        // The tag is refreshed on each bind, so a recycled row reports its current consult to the
        // shared listener.
        holder.rowLayout.setOnClickListener(this.clickListener);
        holder.rowLayout.setTag(videoConsults);
    }

    public VideoConsultViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new VideoConsultViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.videoconsult_list_item, viewGroup, false));
    }

    public int getItemCount() {
        return this.consults.size();
    }
}

/*
 * Shows EMC records as rows with a tinted document icon, the file name and the creation date, and
 * hands a tapped row's URL to the EmcFileClickListener given by the owner. Binding stores each
 * record's URL as the row's tag, so one shared click listener can serve every row without tracking
 * positions.
 */
package com.ixdevo.mydocpro.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.fragments.EmcFragment.EmcFileClickListener;
import com.ixdevo.mydocpro.models.EMCData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class EmcAdapter extends RecyclerView.Adapter<EmcAdapter.EmcViewHolder> {
    List<EMCData> emcList = new ArrayList<>();
    Context context;
    /**
     * Formats creation dates as the month abbreviation, day and year, then the time with an AM/PM
     * marker.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyy 'at' h:mm a");
    EmcFileClickListener listener;

    public EmcAdapter(List<EMCData> emcList, Context context, EmcFileClickListener listener) {
        this.context = context;
        this.emcList = emcList;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(EmcViewHolder holder, int position) {
        EMCData emc = emcList.get(position);
        // setFileNameFromUrl is called on each bind, before getFileName is read for the name
        // label.
        emc.setFileNameFromUrl();
        holder.nameView.setText(emc.getFileName());
        // MULTIPLY tints the emcimage icon with the blue_bg color.
        holder.docImage.setColorFilter(ContextCompat.getColor(context, R.color.blue_bg), PorterDuff.Mode.MULTIPLY);
        holder.docImage.setImageResource(R.drawable.emcimage);

        holder.dateView.setText(dateFormat.format(emc.getCreated_at()).toString());
        // The URL travels in the row's tag and is read back by clickListener when the row is
        // tapped.
        holder.rowLayout.setTag(emc.getUrl());
        holder.rowLayout.setOnClickListener(clickListener);
    }

    /**
     * One listener is shared by all rows; it casts the clicked view's tag to String, so the tag
     * must be the URL set during binding.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String url = (String) view.getTag();
            listener.onEmcFileClick(url);
        }
    };

    @Override
    public EmcViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.emclistitem, parent, false);

        return new EmcViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return emcList.size();
    }

    public class EmcViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, dateView;
        ImageView docImage;
        RelativeLayout rowLayout;

        public EmcViewHolder(View view) {
            super(view);
            rowLayout = (RelativeLayout) view.findViewById(R.id.rvEMClistitem);
            docImage = (ImageView) view.findViewById(R.id.rvDocImage);

            nameView = (TextView) view.findViewById(R.id.emcID);
            dateView = (TextView) view.findViewById(R.id.emcDate);
        }
    }


}

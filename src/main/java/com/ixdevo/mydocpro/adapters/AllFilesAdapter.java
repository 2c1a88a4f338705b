/*
 * Binds a list of EMCData file records into RecyclerView rows that show an icon chosen by
 * sub-type, the file name and a formatted creation time. onCreateViewHolder inflates each row, and
 * FileViewHolder looks up its four views once. onBindViewHolder then fills those views for a
 * position and stores the record as the row's tag. One shared click listener reads that tag back
 * and passes the record's url and type to the FileClickListener given to the constructor, so
 * binding must set the tag before a click can be handled.
 */
package com.ixdevo.mydocpro.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdevo.mydocpro.MyDocProApplication;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.fragments.FilesFragment;
import com.ixdevo.mydocpro.models.EMCData;
import com.ixdevo.mydocpro.utils.AppHelper;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class AllFilesAdapter extends RecyclerView.Adapter<AllFilesAdapter.FileViewHolder> {
    List<EMCData> items = new ArrayList<>();
    Context context;
    FilesFragment.FileClickListener listener;


    /**
     * Keeps the caller's list object itself in place of the initial empty list, so later changes
     * to it appear only after the caller notifies the adapter.
     */
    public AllFilesAdapter(List<EMCData> items,Context context, FilesFragment.FileClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;


    }

    @Override
    @SuppressLint("ResourceType")
    public void onBindViewHolder(final FileViewHolder holder, int position) {
        EMCData item = items.get(position);
        // Derives the file name on the record; this must run before getFileName is read further
        // down.
        item.setFileNameFromUrl();
        // Formats the creation time in the default locale with a medium-style date and a
        // short-style time.
        String createdAt = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(item.getCreated_at());

        // The media URL is only used by the image branch below, to load a thumbnail.
        String url = AppHelper.toStaticMediaUrl(item.getUrl(),item.getType());
        // Sub-types are compared ignoring case, so "EMC" and "emc" take the same branch;
        // getSub_type must not return null here.
        if (item.getSub_type().equalsIgnoreCase("emc")) {
            // MULTIPLY combines the icon with the blue_bg colour, which tints it.
            holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.blue_bg), PorterDuff.Mode.MULTIPLY);
            holder.icon.setImageResource(R.drawable.document);

        }
        else if (item.getSub_type().equalsIgnoreCase("document")) {
            holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.blue_bg), PorterDuff.Mode.MULTIPLY);
            holder.icon.setImageResource(R.drawable.drive_file);

        }

        else if (item.getSub_type().equalsIgnoreCase("audio")) {
            holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.blue_bg), PorterDuff.Mode.MULTIPLY);
            holder.icon.setImageResource(R.drawable.audiotrack);
        }
        else if (item.getSub_type().equalsIgnoreCase("video")) {
            holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.blue_bg), PorterDuff.Mode.MULTIPLY);
            holder.icon.setImageResource(R.drawable.videolibrary);

        }


        else if (item.getSub_type().equalsIgnoreCase("image")) {
            holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.blue_bg), PorterDuff.Mode.DST_IN);

            // Loads the image through the application's shared Picasso instance as a 45x45
            // thumbnail at high priority, showing the image drawable until it arrives.
            RequestCreator request = MyDocProApplication.getInstance().getPicasso().load(url);
            request.placeholder(R.drawable.image);
            request.resize(45, 45);
            request.priority(Picasso.Priority.HIGH);
            request.into(holder.icon);

        }
        else if (item.getSub_type().equalsIgnoreCase("prescription"))
        {
            // setColorFilter with a plain colour applies it in SRC_ATOP mode, painting the icon an
            // opaque blue (86, 147, 249).
            holder.icon.setImageResource(R.drawable.prescription);
            holder.icon.setColorFilter(Color.argb(255, 86, 147, 249));
        }

        else if (item.getSub_type().equalsIgnoreCase("referral"))
        {
            holder.icon.setImageResource(R.drawable.referral);
            holder.icon.setColorFilter(Color.argb(255, 86, 147, 249));

        }


        holder.nameText.setText(item.getFileName());
        holder.dateText.setText(createdAt);

        // The tag carries the whole record so that the shared clickListener can recover it from
        // the clicked view.
        holder.itemLayout.setTag(item);
        holder.itemLayout.setOnClickListener(clickListener);
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.emclistitem, parent, false);

        return new FileViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * class that wraps the view and provides instance of the items view
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        ImageView icon;
        TextView nameText;
        TextView dateText;

        public FileViewHolder(View itemView) {
            super(itemView);

            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rvEMClistitem);
            icon = (ImageView) itemView.findViewById(R.id.rvDocImage);
            nameText = (TextView) itemView.findViewById(R.id.emcID);
            dateText = (TextView) itemView.findViewById(R.id.emcDate);

        }
    }

    /**
     * A single listener instance serves every row; the cast requires the tag set during binding to
     * be an EMCData.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EMCData data = (EMCData) view.getTag();
            listener.onFileClick(data.getUrl(),data.getType());
        }
    };
}

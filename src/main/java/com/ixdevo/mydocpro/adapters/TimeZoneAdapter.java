/*
 * Lists time zones in a RecyclerView and filters them by a case-insensitive substring of their
 * display text. allTimeZones keeps the full list and timeZones holds the one shown. TimeZoneFilter
 * builds its matches from allTimeZones, and publishResults swaps timeZones and refreshes the view.
 * Tapping a row hands the zone's value back to the hosting TimeZoneActivity.
 */
package com.ixdevo.mydocpro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.activities.TimeZoneActivity;
import com.ixdevo.mydocpro.models.TimeZone;
import com.ixdevo.mydocpro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class TimeZoneAdapter extends RecyclerView.Adapter<TimeZoneAdapter.TimeZoneViewHolder> implements Filterable {

    private List<TimeZone> timeZones;
    private List<TimeZone> allTimeZones;
    private Context context;

    public class TimeZoneViewHolder extends RecyclerView.ViewHolder {

        LinearLayout timeZoneLayout;

        TextView timeZoneText;

        public TimeZoneViewHolder(View view) {
            super(view);
            this.timeZoneText = (TextView) view.findViewById(R.id.txtTimeZoneValue);
            this.timeZoneLayout = (LinearLayout) view.findViewById(R.id.llTimeZonesLayout);
        }
    }

    public TimeZoneAdapter(Context context, List<TimeZone> list) {
        this.context = context;
        this.timeZones = list;
        // Both fields start as the same list object. publishResults reassigns only timeZones, so
        // allTimeZones remains the source for every later filter.
        this.allTimeZones = list;
    }

    public Filter getFilter() {
        // A new filter is made on each call, and it holds no state of its own.
        return new TimeZoneFilter();
    }

    public class TimeZoneFilter extends Filter {

        public TimeZoneFilter() {
        }

        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            // A null or empty query restores the complete list.
            if (charSequence == null || charSequence.length() == 0) {
                filterResults.values = TimeZoneAdapter.this.allTimeZones;
                filterResults.count = TimeZoneAdapter.this.allTimeZones.size();
            } else {
                ArrayList matches = new ArrayList();
                for (int i = 0; i < TimeZoneAdapter.this.allTimeZones.size(); i++) {
                    TimeZone timeZone = TimeZoneAdapter.this.allTimeZones.get(i);
                    // Both sides are upper-cased, so "paci" matches "(UTC-08:00) Pacific Time".
                    // Matches keep their original order.
                    if (timeZone.getText().toUpperCase().contains(charSequence.toString().toUpperCase())) {
                        matches.add(timeZone);
                    }
                }
                filterResults.values = matches;
                filterResults.count = matches.size();
            }
            return filterResults;
        }

        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Filter delivers results on the main thread, so swapping the list and notifying here
            // keeps getItemCount and onBindViewHolder reading the same list.
            TimeZoneAdapter.this.timeZones = (List) filterResults.values;
            TimeZoneAdapter.this.notifyDataSetChanged();
        }
    }

    public void onBindViewHolder(TimeZoneViewHolder timeZoneViewHolder, int i) {
        final TimeZone timeZone = this.timeZones.get(i);
        timeZoneViewHolder.timeZoneText.setText(timeZone.getText());
        timeZoneViewHolder.timeZoneLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The row logs the display text but returns getValue(), not the text. The context
                // must be a TimeZoneActivity.
                LogUtils.logInfo("timezone", timeZone.getText());
                ((TimeZoneActivity) context).returnSelectedTimeZone(timeZone.getValue());
            }
        });
    }

    public TimeZoneViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new TimeZoneViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.radiobutton_dialog, viewGroup, false));
    }

    public int getItemCount() {
        return this.timeZones.size();
    }
}

/*
 * Backs a list widget with lab result rows: each row shows the result's name and its value, and
 * colours the value by the result's abnormal flag. getView inflates a row only when no recycled
 * view is passed in. It then caches the row's two text views in a holder kept as the view's tag,
 * so later binds of that view skip the lookups.
 */
package com.ixdevo.mydocpro.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.models.LabResult;

import java.util.List;

public class LabResultsAdapter extends BaseAdapter {

    private Context context;
    private List<LabResult> results;
    private Resources resources;

    private static class LabResultViewHolder {
        public TextView nameView;
        public TextView valueView;

        private LabResultViewHolder() {
        }
    }

    public LabResultsAdapter(Context context, List<LabResult> list) {
        this.context = context;
        this.results = list;
        this.resources = this.context.getResources();
    }

    public int getCount() {
        return this.results.size();
    }

    public Object getItem(int i) {
        return this.results.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        LabResult labResult = this.results.get(i);
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.list_screen_results_row, viewGroup, false);
            LabResultViewHolder labResultViewHolder = new LabResultViewHolder();
            labResultViewHolder.nameView = view.findViewById(R.id.tv_result_name);
            labResultViewHolder.valueView = view.findViewById(R.id.tv_result_value);
            view.setTag(labResultViewHolder);
        }
        // Both the fresh and the recycled paths read the holder from the tag, so a recycled view
        // must be one this adapter inflated.
        LabResultViewHolder holder = (LabResultViewHolder) view.getTag();
        holder.nameView.setText(labResult.getName());
        // For example, value "5.2" and unit "mmol/L" give "5.2 mmol/L". A null or empty unit shows
        // the bare value.
        if (!TextUtils.isEmpty(labResult.getUnit())) {
            holder.valueView.setText(labResult.getValue() + " " + labResult.getUnit());
        } else {
            holder.valueView.setText(labResult.getValue());
        }
        // The flag is compared ignoring case: "N" gives green, "Y" or "A" give orange, and
        // anything else gives black. A colour is set on every bind, so a recycled row does not
        // keep the last result's colour. getAbnormal() must not return null.
        if (labResult.getAbnormal().equalsIgnoreCase("N")) {
            holder.valueView.setTextColor(this.resources.getColor(R.color.green));
        } else if (labResult.getAbnormal().equalsIgnoreCase("Y") || labResult.getAbnormal().equalsIgnoreCase("A")) {
            holder.valueView.setTextColor(this.resources.getColor(R.color.orange));
        } else {
            holder.valueView.setTextColor(this.resources.getColor(R.color.black));
        }
        return view;
    }
}

/*
 * Lists country codes in a RecyclerView with name filtering; tapping a row passes the country's
 * name and dial code back to the hosting CountryCodeActivity. Two references are kept:
 * allCountries, the full list given at construction, and countries, the list currently shown.
 * CountryCodeFilter searches allCountries and replaces countries when it publishes its results.
 * Binding and getItemCount read only countries, so the rows shown follow the last published
 * filter.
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
import com.ixdevo.mydocpro.activities.CountryCodeActivity;
import com.ixdevo.mydocpro.models.CountryCodes;
import com.ixdevo.mydocpro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.CountryCodeViewHolder> implements Filterable {

    private List<CountryCodes> countries;
    private List<CountryCodes> allCountries;
    private Context context;

    public CountryCodeAdapter(Context context, List<CountryCodes> countries) {
        this.context = context;
        this.countries = countries;
        // Both fields start as the same list object; filtering builds new lists for matches and
        // never changes this one.
        allCountries = countries;
    }


    @Override
    public Filter getFilter() {
        // Filter runs performFiltering on a worker thread and publishResults on the UI thread.
        return new CountryCodeFilter();
    }

    @Override
    public void onBindViewHolder(CountryCodeViewHolder holder, int position) {

        final CountryCodes countryCode = countries.get(position);
        holder.nameText.setText(countryCode.getName());

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.logInfo("timezone", countryCode.getName());
                ((CountryCodeActivity) context).returnCountryCode(countryCode.getName(), countryCode.getDial_code());

            }
        });

    }


    @Override
    public CountryCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.radiobutton_dialog, parent, false);
        return new CountryCodeViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }


    public class CountryCodeViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        LinearLayout container;

        public CountryCodeViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.txtTimeZoneValue);
            container = (LinearLayout) v.findViewById(R.id.llTimeZonesLayout);
        }
    }


    public class CountryCodeFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A null or empty query restores the full list.
            if (constraint != null && constraint.length() != 0) {

                ArrayList<CountryCodes> filterdNames = new ArrayList<>();
                //CHECK TO MATCH THE NAME(s) WITH THE NAMES IN THE LIST
                for (int i = 0; i < allCountries.size(); i++) {
                    CountryCodes country = allCountries.get(i);
                    // Case-insensitive substring match, so "ind" matches both "India" and
                    // "Indonesia".
                    if (country.getName().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterdNames.add(country);
                    }
                }
                filterResults.values = filterdNames;
                filterResults.count = filterdNames.size();
            } else {
                filterResults.values = allCountries;
                filterResults.count = allCountries.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            countries = (List<CountryCodes>) results.values;
            // Redraws every row, because the whole list has been replaced.
            notifyDataSetChanged();
        }
    }

}

/*
 * Lists professionals in a RecyclerView with a checkbox on each row for picking several of them,
 * an optional loading row at the end, and a text filter. allDoctors is the fixed source the filter
 * searches, while doctors is the list on screen and is replaced by each filter result. Selection
 * lives in each item's selected flag and is preset from an id list given by the caller. Every
 * checkbox tap is also reported to the owning AllProfessionalsActivity.
 */
package com.ixdevo.mydocpro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdevo.mydocpro.MyDocProApplication;
import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.activities.AllProfessionalsActivity;
import com.ixdevo.mydocpro.models.AddressesObj;
import com.ixdevo.mydocpro.models.DoctorsListData;
import com.ixdevo.mydocpro.utils.LogUtils;
import com.ixdevo.mydocpro.utils.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ProfessionalsAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * Rows are drawn from doctors, while allDoctors keeps the unfiltered list for the filter to
     * search.
     */
    private List<DoctorsListData> doctors, allDoctors;
    private Context context;

    /**
     * Ids from the caller whose rows show as checked even when the item's own flag is false.
     */
    private List<Integer> selectedIds = new ArrayList<>();
    private List<Integer>  selectedResults = new ArrayList<>();
    /**
     * showProgress starts true, so the list opens with a trailing loading row until hideProgress
     * is called.
     */
    private boolean disableUnavailable, showProgress = true;

    /**
     * Walks the list currently shown, which after a search is only the matching subset, appends
     * each selected item's id to selectedResults and returns that same list object.
     */
    public List<Integer> getSelectedIds(){
        for(int i=0; i<doctors.size(); i++){
            if(doctors.get(i).isSelected()){
                selectedResults.add(doctors.get(i).getId());
            }
        }
        return selectedResults;
    }

    public void hideProgress(){
        showProgress = false;
        notifyDataSetChanged();
    }
    public class ProfessionalViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public RoundedImageView docImage;
        public CheckBox checkBox;

        public ProfessionalViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.docName);
            docImage = (RoundedImageView) view.findViewById(R.id.docImage);
            checkBox=(CheckBox)view.findViewById(R.id.cbPro);
            RelativeLayout rowLayout = (RelativeLayout) view.findViewById(R.id.rv_ProData);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        }
    }

    /**
     * The caller's list becomes both the shown list and the searchable list, so the two are one
     * object until a filter publishes a new result.
     */
    public ProfessionalsAdapter(List<DoctorsListData> doctors, Context context,
                                List<Integer> idList, boolean disableUnavailable ) {
        this.doctors = doctors;
        this.context = context;
        this.selectedIds=idList;
        this.disableUnavailable = disableUnavailable;
        this.allDoctors = doctors;
    }

    /**
     * View types: 0 for a professional row, 1 for the loading row placed after the last item.
     */
    private static final int VIEW_ITEM = 0;
    private static final int VIEW_PROG = 1;

    @Override
    public int getItemViewType(int position) {
        // the extra row past the end of the list is the loading indicator
        return position >= doctors.size() ? VIEW_PROG : VIEW_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        if (viewType == VIEW_ITEM) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.professionalgroup_list_row, parent, false);

            return new ProfessionalViewHolder(view);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lazyload_progressbar, parent, false);

            return new ProgressViewHolder(v);
        }
    }
    @Override
    public int getItemCount() {
        // With showProgress on, one extra position exists: for 10 doctors the count is 11 and
        // position 10 is the loading row.
        return showProgress ? doctors.size()+1  : doctors.size();
    }

    /**
     * Upper-cases only the first character and keeps the rest as given, so "anna" becomes "Anna";
     * the string must be non-empty, since charAt(0) throws on an empty one.
     */
    private String capitalize(String capString){
        return Character.toUpperCase(capString.charAt(0)) + capString.substring(1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ProfessionalViewHolder) {

            final DoctorsListData doc = doctors.get(position);

            String name;

            // A title that reads "null" in any letter case counts as absent: title "Dr" with names
            // "anna" and "smith" gives "Dr Anna Smith", and title "NULL" gives "Anna Smith".
            if (doc.getTitle().equalsIgnoreCase("null")) {
                name = "";
            } else {
                name = doc.getTitle() + " ";
            }

            name += capitalize(doc.getFirst_name()) + " " + capitalize(doc.getLast_name());


            String url;
            int placeholder;
            // Usernames containing "agent" get the agent placeholder and all others the doctor
            // one, shown while Picasso loads image_url.
            if(doc.getChat_id_username().contains("agent")) {
                placeholder = R.drawable.agent;
            } else {
                placeholder = R.drawable.doctor_m;
            }
            url = doc.getImage_url();


            com.squareup.picasso.RequestCreator request = MyDocProApplication.getInstance().getPicasso().load(url);
            // fit() scales the image to the view's size, and HIGH priority puts these avatar loads
            // ahead of normal-priority requests.
            request.fit();
            request.placeholder(placeholder);
            request.priority(com.squareup.picasso.Picasso.Priority.HIGH);
            request.into(((ProfessionalViewHolder) holder).docImage);


            ((ProfessionalViewHolder) holder).nameView.setText(name);

           ((ProfessionalViewHolder) holder).checkBox.setChecked(doctors.get(position).isSelected());


            ((ProfessionalViewHolder) holder).checkBox.setTag(doctors.get(position));

            // The box is checked if the preset id list holds this id or the item's flag is set.
            if(selectedIds.contains(doc.getId()) || doc.isSelected()){
                ((ProfessionalViewHolder) holder).checkBox.setChecked(true);
            }

            // The item's disabled flag decides whether the box can be tapped only while
            // disableUnavailable is false; when it is true, this block leaves the enabled state
            // untouched.
            if (!disableUnavailable) {
                if (doc.isDisabled()) {
                    LogUtils.logVerbose("Doc id--> ", Integer.toString(doc.getId()));
                    ((ProfessionalViewHolder) holder).checkBox.setEnabled(false);
                } else {
                    ((ProfessionalViewHolder) holder).checkBox.setEnabled(true);
                }
            }

            ((ProfessionalViewHolder) holder).checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's item comes from the tag set at bind time.
                    CheckBox checkBox = (CheckBox) v;
                    DoctorsListData clicked = (DoctorsListData) checkBox.getTag();

                    // After the item's flag is updated, the owning activity is told of the change;
                    // the cast needs context to be an AllProfessionalsActivity, or the tap throws
                    // ClassCastException.
                    clicked.setIsSelected(checkBox.isChecked());


                    ((AllProfessionalsActivity)context).toggleDocSelection(doc.getId(),checkBox.isChecked());


                    // Writes the same state to the item at the position captured when this row was
                    // bound.
                    doctors.get(position).setIsSelected(checkBox.isChecked());

                }
            });


        } else {
            ((ProgressViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Turns the trailing loading row back on and redraws all rows.
     */
    public void refresh(boolean showProgress, List<DoctorsListData> newResults) {
        this.showProgress = true;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new ProfessionalsFilter();
    }

    public class ProfessionalsFilter extends Filter {

        /**
         * Under the Filter contract this runs off the main thread. It always builds the result
         * from allDoctors and never from the list on screen, so a narrower query does not build on
         * earlier results.
         */
        @Override
        protected FilterResults performFiltering(CharSequence query) {

            FilterResults results = new FilterResults();
            // A null or empty query restores the full list.
            if(query == null || query.length() == 0){
                results.values = allDoctors;
                results.count = allDoctors.size();
            }
            else{
                // Matching is a case-insensitive substring test: query "an" matches first name
                // "Anna", since "ANNA" contains "AN".
                ArrayList<DoctorsListData> searchResults = new ArrayList<DoctorsListData>();

                for (int i = 0; i < allDoctors.size(); i++) {
                    DoctorsListData doctor = allDoctors.get(i);

                    // Each check runs only while the earlier ones have not matched: a doctor whose
                    // email does not match is still tested on address, then on specialties.
                    if (doctor.getFirst_name().toUpperCase().contains(query.toString().toUpperCase())) {
                        searchResults.add(doctor);
                    } else if (doctor.getLast_name().toUpperCase().contains(query.toString().toUpperCase())) {
                        searchResults.add(doctor);
                    } else if (null != doctor.getEmail() && doctor.getEmail().toUpperCase().trim().contains(query.toString().toUpperCase())) {
                        searchResults.add(doctor);
                    } else if (null != doctor.getAddresses() && doctor.getAddresses().size() > 0) {
                        for (AddressesObj addressObj : doctor.getAddresses()) {
                            // The first matching address adds the doctor once and stops. address is
                            // null when the server sends no such line.
                            if (addressObj.getCountry().toUpperCase().contains(query.toString().toUpperCase())) {
                                searchResults.add(doctor);
                                break;
                            } else if (addressObj.getCity().toUpperCase().contains(query.toString().toUpperCase())) {
                                searchResults.add(doctor);
                                break;
                            } else if (null != addressObj.getAddress() && addressObj.getAddress().toUpperCase().contains(query.toString().toUpperCase())) {
                                searchResults.add(doctor);
                                break;
                            }
                        }
                    }
                    // Specialties are tried only for doctors not yet added, and only when the
                    // parsed value is a Gson LinkedTreeMap whose keys are the specialty names;
                    // query "card" matches the key "Cardiology".
                    if (!searchResults.contains(doctor) && null != doctor.getSpecialties() && doctor.getSpecialties() instanceof com.google.gson.internal.LinkedTreeMap) {
                        com.google.gson.internal.LinkedTreeMap spec = (com.google.gson.internal.LinkedTreeMap) doctor.getSpecialties();

                        if (spec != null) {
                            // Copies the map's keys into a list; the first key that contains the
                            // query adds the doctor and ends the loop.
                            ArrayList<String> specList = (ArrayList<String>) org.apache.commons.collections4.IteratorUtils.toList(spec.keySet().iterator());
                            for (String specName : specList) {
                                if (specName.toUpperCase().contains(query.toString().toUpperCase())) {
                                    searchResults.add(doctor);
                                    break;
                                }
                            }

                        }
                    }
                }
                results.values = searchResults;
                results.count = searchResults.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread and swaps the shown list for the result, which for an empty
            // query is allDoctors itself again.
            doctors = (List<DoctorsListData>) results.values;

            notifyDataSetChanged();
        }
    }



}

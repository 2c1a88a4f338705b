/*
 * Shows a paged list of doctors in a RecyclerView with an optional trailing loading row and a text
 * filter. While hasMore is true, getItemCount reports one extra position, and getItemViewType
 * marks any position past the doctor list as type 1, which binds a ProgressViewHolder spinner.
 * disableLoadMore drops that row and onDataLoaded restores it. doctors is the list shown and
 * allDoctors the full list from the constructor; DoctorFilter searches allDoctors and publishes a
 * new doctors list. Tapping a doctor asks the hosting AllProfessionalsActivity to show that
 * doctor's info dialog.
 */
package com.ixdevo.mydocpro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ixdevo.mydocpro.utils.RoundedImageView;

import com.google.gson.internal.LinkedTreeMap;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import org.apache.commons.collections4.IteratorUtils;

import java.util.ArrayList;
import java.util.List;

public class DoctorsAdapter extends RecyclerView.Adapter implements Filterable {
    private List<DoctorsListData> doctors;
    private List<DoctorsListData> allDoctors;
    /**
     * Starts true, so a new adapter shows the spinner row after the doctors until disableLoadMore
     * is called.
     */
    private boolean hasMore = true;
    private Context context;


    public DoctorsAdapter(List<DoctorsListData> doctors, Context context) {
        this.doctors = doctors;
        this.context = context;
        // Same list object as doctors at first; the filter reads from this one and only ever
        // replaces doctors.
        this.allDoctors = doctors;
    }

    public void disableLoadMore() {
        hasMore = false;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new DoctorFilter();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Type 0 inflates a doctor row; any other type inflates the loading-spinner row.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.professional_list_row, parent, false);
            vh = new DoctorViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lazyload_progressbar, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public int getItemCount() {
        // For example, 10 doctors with hasMore set give 11 positions, and position 10 is the
        // spinner.
        if (hasMore)
            return doctors.size() + 1;
        else
            return doctors.size();

    }

    /**
     * Upper-cases only the first character, so "mcdonald" becomes "Mcdonald". An empty string
     * makes charAt throw.
     */
    private String capitalize(final String line) {
        return Character.toUpperCase(line.charAt(0)) + line.substring(1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        if (holder instanceof DoctorViewHolder) {

            final DoctorsListData doctor = doctors.get(pos);
            String docName;

            // A title equal to the text "null", in any case, is dropped. Otherwise the title and a
            // space come first, so "Dr", "john", "smith" becomes "Dr John Smith". getTitle must
            // not return null.
            if (doctor.getTitle().equalsIgnoreCase("null"))
                docName = "";
            else
                docName = doctor.getTitle() + " ";


            docName = docName + capitalize(doctor.getFirst_name()) + " " + capitalize(doctor.getLast_name());

            String imageUrl = doctor.getImage_url();

            int defaultImage = R.drawable.doctor_m;

            // Agents get the agent placeholder image instead of the default doctor picture.
            if (doctor.getChat_id_username().contains("agent"))
                defaultImage = R.drawable.agent;

            // The placeholder stays in view while the photo loads, fitted to the view's size.
            RequestCreator request = MyDocProApplication.getInstance().getPicasso().load(imageUrl);
            request.fit();
            request.placeholder(defaultImage);
            request.priority(Picasso.Priority.HIGH);

            DoctorViewHolder docHolder = (DoctorViewHolder) holder;
            request.into(docHolder.photo);

            docHolder.nameText.setText(docName);

            docHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ((AllProfessionalsActivity) context).showProInfoDialog(doctor);
                }
            });
        } else {
            // Any holder that is not a doctor row is the trailing spinner row.
            ProgressViewHolder progressHolder = (ProgressViewHolder) holder;
            progressHolder.progressBar.setVisibility(View.VISIBLE);
            progressHolder.progressBar.setIndeterminate(true);
        }

    }

    /**
     * Re-enables the loading row and redraws from the list this adapter already holds.
     */
    public void onDataLoaded(boolean selectAll, List<DoctorsListData> datas) {
        hasMore = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions from doctors.size() on belong to the spinner row.
        if (position >= doctors.size()) return 1;
        else return 0;
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        }
    }

    public class DoctorViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public RoundedImageView photo;
        public RelativeLayout container;

        public DoctorViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.docName);
            photo = (RoundedImageView) v.findViewById(R.id.docImage);
            container = (RelativeLayout) v.findViewById(R.id.rv_ProData);
        }
    }

    public class DoctorFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if (constraint != null && constraint.length() != 0) {

                ArrayList<DoctorsListData> filterdNames = new ArrayList<>();
                //CHECK TO MATCH THE NAME(s) WITH THE NAMES IN THE LIST
                for (int i = 0; i < allDoctors.size(); i++) {
                    DoctorsListData Doctor = allDoctors.get(i);
                    // Matching is a case-insensitive substring test, so "ann" matches "Joanne".
                    // Each check runs only while the earlier ones have not matched, and the inner
                    // loops break on the first hit, so each doctor is added at most once.
                    if (Doctor.getFirst_name().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterdNames.add(Doctor);
                    } else if (Doctor.getLast_name().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterdNames.add(Doctor);
                    } else if (Doctor.getEmail() != null && Doctor.getEmail().toUpperCase().trim().contains(constraint.toString().toUpperCase())) {
                        filterdNames.add(Doctor);
                    } else {

                        // Country and city are read without a null check, so they must be present
                        // on every address.
                        if (Doctor.getAddresses() != null
                                && Doctor.getAddresses().size() > 0) {
                            for (AddressesObj addressObj : Doctor.getAddresses()) {
                                // address is null when the server sends no such line
                                if (addressObj.getCountry().toUpperCase().contains(constraint.toString().toUpperCase())
                                        || addressObj.getCity().toUpperCase().contains(constraint.toString().toUpperCase())
                                        || (addressObj.getAddress() != null && addressObj.getAddress().toUpperCase().contains(constraint.toString().toUpperCase()))) {

                                    filterdNames.add(Doctor);
                                    break;
                                }
                            }
                        }
                        // The contains check stops a doctor already added by an address match from
                        // being added twice. Only specialties held as Gson's LinkedTreeMap are
                        // searched. For example, the query "card" adds a doctor whose only match
                        // is the key "Cardiology".
                        if (!filterdNames.contains(Doctor) && Doctor.getSpecialties() != null
                                && Doctor.getSpecialties() instanceof LinkedTreeMap) {

                            LinkedTreeMap specialtyObj = (LinkedTreeMap) Doctor.getSpecialties();
                            if (specialtyObj != null) {
                                // specialty names are the keys of the map
                                ArrayList<String> list = (ArrayList<String>) IteratorUtils.toList(specialtyObj.keySet().iterator());
                                for (String specialty : list) {
                                    if (specialty.toUpperCase().contains(constraint.toString().toUpperCase())) {
                                        filterdNames.add(Doctor);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                filterResults.values = filterdNames;
                filterResults.count = filterdNames.size();
            } else {
                // A null or empty query restores the full list.
                filterResults.values = allDoctors;
                filterResults.count = allDoctors.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            doctors = (List<DoctorsListData>) results.values;
            // Redraws every row, including the spinner row if hasMore is still set.
            notifyDataSetChanged();
        }
    }

}

/*
 * Shows a checklist of names in a RecyclerView and keeps each name's checked state in a map keyed
 * by the name, with 1 for checked and 0 for unchecked. The constructor seeds the map from the
 * items and the preselected list. Binding sets the checkbox from the map and the selected list. A
 * click updates the map and reports the change to the hosting SpecialitiesLanguageActivity.
 */
package com.ixdevo.mydocpro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.activities.SpecialitiesLanguageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SpecialitiesAdapter extends RecyclerView.Adapter<SpecialitiesAdapter.SpecialityViewHolder> {

    /**
     * Keys are the item strings, so duplicate names in the list share one state.
     */
    private HashMap<String, Integer> checkedStates = new HashMap<>();
    private Context context;
    private ArrayList<String> items;
    private ArrayList<String> selectedItems = new ArrayList<>();

    public class SpecialityViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public TextView nameText;

        public SpecialityViewHolder(View view) {
            super(view);
            this.nameText = (TextView) view.findViewById(R.id.txt_SpecandLang);
            this.checkBox = (CheckBox) view.findViewById(R.id.cb_SpecandLang);
            RelativeLayout rowLayout = (RelativeLayout) view.findViewById(R.id.rv_SpecandLang);
        }
    }

    public SpecialitiesAdapter(ArrayList<String> list, Context context, ArrayList<String> selectedItems) {
        this.items = list;
        this.context = context;
        this.selectedItems = selectedItems;
        // Every item gets an entry, so the map lookup in onBindViewHolder finds a value for any
        // listed item instead of unboxing null.
        Iterator<String> it = this.items.iterator();

        while (it.hasNext()) {
            String next = it.next();
            if (selectedItems.contains(next)) {
                this.checkedStates.put(next, 1);
            } else {
                this.checkedStates.put(next, 0);
            }
        }
    }

    public void onBindViewHolder(SpecialityViewHolder specialityViewHolder, int i) {
        String item = this.items.get(i);
        if (item != "") {
            specialityViewHolder.nameText.setText(item);
            if (this.checkedStates.get(item).intValue() == 1) {
                specialityViewHolder.checkBox.setChecked(true);
            } else {
                specialityViewHolder.checkBox.setChecked(false);
            }
            // The tag carries the item name into the click listener, which reads it back instead
            // of using the bound position.
            specialityViewHolder.checkBox.setTag(this.items.get(i));
            // A name in selectedItems is shown checked even when the map holds 0, for as long as
            // it stays in that list.
            if (this.selectedItems.contains(item)) {
                specialityViewHolder.checkBox.setChecked(true);
            }
            specialityViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    CheckBox checkBox = (CheckBox) view;
                    String item = (String) checkBox.getTag();
                    if (checkBox.isChecked()) {
                        checkedStates.put(item, 1);
                    } else {
                        checkedStates.put(item, 0);
                    }
                    ((SpecialitiesLanguageActivity) context).setItemSelected(item, checkBox.isChecked());
                }
            });
        }
    }

    public SpecialityViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SpecialityViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.specialitiesandlanguage_list_row, viewGroup, false));
    }

    public int getItemCount() {
        return this.items.size();
    }
}

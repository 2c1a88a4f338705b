/*
 * Supplies category strings to a spinner and draws both the closed selection and each dropdown
 * entry with the same spinner_row layout, so the two look alike.
 */
package com.ixdevo.mydocpro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixdevo.mydocpro.R;

import java.util.ArrayList;

public class CategorySpinnerAdapter extends ArrayAdapter<String> {


    private Context context;
    private ArrayList<String> categories;
    LayoutInflater inflater;

    /**
     * The list goes to the ArrayAdapter superclass and is also kept here, so the item count comes
     * from the superclass while getRowView reads labels from the kept reference.
     */
    public CategorySpinnerAdapter(Context context, ArrayList<String> categories) {
        super(context, R.layout.spinner_row, categories);

        this.context = context;
        this.categories = categories;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Inflates a new spinner_row on every call and sets its tvCategory text to the category at
     * this position.
     */
    public View getRowView(int position, View convertView, ViewGroup parent) {
        View row = inflater.inflate(R.layout.spinner_row, parent,
                false);

        TextView label = (TextView) row.findViewById(R.id.tvCategory);
        label.setText(categories.get(position).toString());

        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }

}

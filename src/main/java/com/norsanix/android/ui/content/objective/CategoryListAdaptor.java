/*
 * Renders a list of category strings with one layout for both the closed view and the dropdown
 * rows, putting each string into the row's tv_number TextView.
 */
package com.norsanix.android.ui.content.objective;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norsanix.student.R;

import java.util.List;

/**
 * Adaptor for category.
 */
public class CategoryListAdaptor extends ArrayAdapter<String> {

    private final Context context;
    private final int layoutResource;
    /**
     * The same list given to the superclass, read directly by position when rows are drawn.
     */
    private List<String> categories;

    public CategoryListAdaptor(Context context, int layoutResource, List<String> values) {
        super(context, layoutResource, values);
        this.context = context;
        this.layoutResource = layoutResource;
        this.categories = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    private View getItemView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. A new row is inflated without attaching it, because the
        // adapter's parent view adds it.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(layoutResource, parent, false);
        }

        // The position indexes the list directly, so for a list of "A", "B" and "C", position 2
        // shows "C".
        String category = categories.get(position);

        // Each row layout passed in must hold a TextView with id tv_number for this cast and
        // setText to work.
        TextView tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
        tvNumber.setText(category);

        return convertView;
    }
}

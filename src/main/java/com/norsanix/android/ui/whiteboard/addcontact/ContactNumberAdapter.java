/*
 * Adapts a list of Phone objects for a spinner-style widget, showing each number's text in the
 * tv_number view of the supplied layout. The closed view and the drop-down rows share one binder.
 * It reuses a recycled view when one is given and inflates the layout otherwise.
 */
package com.norsanix.android.ui.whiteboard.addcontact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norsanix.android.parcels.profile.Phone;
import com.norsanix.student.R;

import java.util.List;

public class ContactNumberAdapter extends ArrayAdapter<Phone> {
    private final Context context;
    /**
     * The same list reference is passed to the superclass, and bindView reads positions from it.
     */
    private List<Phone> numbers;
    private final int layoutResource;

    public ContactNumberAdapter(Context context, int layoutResource,
                                List<Phone> objects) {
        super(context, layoutResource, objects);
        this.context = context;
        this.layoutResource = layoutResource;
        this.numbers = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    private View bindView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(layoutResource, parent, false);
        }
        // The position must be valid for numbers, and the inflated layout must contain tv_number.
        Phone phone = numbers.get(position);
        TextView tvNumber = (TextView) view.findViewById(R.id.tv_number);
        tvNumber.setText(phone.getNumber());
        return view;
    }
}

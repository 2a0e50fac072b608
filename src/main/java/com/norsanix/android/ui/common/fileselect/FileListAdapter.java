/*
 * Shows FileItem rows as single TextViews with the file name and a leading drawable: the thumbnail
 * when present, otherwise the icon resource. setItems swaps in the caller's list by reference and
 * clear empties whichever list is current; both notify the attached view.
 */
package com.norsanix.android.ui.common.fileselect;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsanix.student.R;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseAdapter{

    private final Context context;
    private final LayoutInflater inflater;
    private List<FileItem> items = new ArrayList<>();

    public FileListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public FileItem getFileItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow an item across setItems.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getFileItem(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void setItems(List<FileItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.item_filelist, parent, false);
        }

        // The item layout's root must be a TextView, or this cast throws.
        TextView textView = (TextView) rowView;
        FileItem item = getFileItem(position);
        textView.setText(item.file.getName());

        // Both branches set the left drawable, so a recycled row never keeps the previous file's
        // image.
        if (item.thumbnail == null) {
            textView.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(context.getResources(), item.thumbnail), null, null, null);
        }

        return rowView;
    }
}

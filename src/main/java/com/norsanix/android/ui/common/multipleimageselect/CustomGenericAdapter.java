/*
 * Base adapter over a list the caller supplies: count, item lookup and ids come from that list,
 * while subclasses implement getView with the shared inflater, context and imageSize.
 */
package com.norsanix.android.ui.common.multipleimageselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class CustomGenericAdapter<T> extends BaseAdapter {
    protected LayoutInflater inflater;
    protected Context context;
    /**
     * Stays 0 until setImageSize is called.
     */
    protected int imageSize;

    /**
     * The constructor replaces this empty list with the caller's reference, so later changes to
     * that list show here after notifyDataSetChanged.
     */
    protected ArrayList<T> items = new ArrayList<>();

    public CustomGenericAdapter(Context context, ArrayList<T> items) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items are inserted or removed.
        return position;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }
}

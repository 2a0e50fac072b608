/*
 * Renders each Album as a grid cell: a name label plus a square, center-cropped cover that Glide
 * loads asynchronously. Cells are recycled through a ViewHolder kept as the view's default tag.
 * The square's side comes from imageSize in the base adapter, so setImageSize should be called
 * before cells are drawn, or thumbnails get a size of 0.
 */
package com.norsanix.android.ui.common.multipleimageselect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norsanix.student.R;

import java.util.ArrayList;

public class CustomAlbumSelectAdapter extends CustomGenericAdapter<Album> {

    public CustomAlbumSelectAdapter(Context context, ArrayList<Album> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // New cells are inflated without a parent; recycled ones skip inflation and reuse their
        // holder.
        if (view == null) {
            view = inflater.inflate(R.layout.grid_view_item_album_select, null);

            holder = new ViewHolder();
            holder.thumbnail = (ImageView) view
                    .findViewById(R.id.image_view_album_image);
            holder.nameText = (TextView) view
                    .findViewById(R.id.text_view_album_name);

            // The default tag holds the holder that is read back below; the keyed tags also expose
            // each child view by its id.
            view.setTag(holder);
            view.setTag(R.id.image_view_album_image, holder.thumbnail);
            view.setTag(R.id.text_view_album_name, holder.nameText);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Set on every bind, so a later setImageSize also reaches recycled cells.
        holder.thumbnail.getLayoutParams().width = imageSize;
        holder.thumbnail.getLayoutParams().height = imageSize;

        holder.nameText.setText(items.get(position).name);

        // Loading into a recycled ImageView replaces its earlier request, and the placeholder
        // shows until the cover arrives.
        Glide
            .with(context)
            .load(items.get(position).coverPath)
            .placeholder(R.drawable.image_placeholder)
            .centerCrop()
            .into(holder.thumbnail);

        return view;
    }

    private static class ViewHolder {
        protected ImageView thumbnail;
        protected TextView nameText;
    }
}

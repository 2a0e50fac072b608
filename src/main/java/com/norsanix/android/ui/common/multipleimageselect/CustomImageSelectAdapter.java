/*
 * Renders each Image as a square grid cell whose look follows its selected flag: selected cells
 * get a tint color filter and a done-icon foreground, while unselected ones get a transparent
 * filter and no foreground. Cells are recycled, with the ImageView kept as a tag keyed by its id,
 * and Glide loads the image path center-cropped.
 */
package com.norsanix.android.ui.common.multipleimageselect;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norsanix.Utilities.CompatUtils;
import com.norsanix.student.R;

import java.util.ArrayList;

public class CustomImageSelectAdapter extends CustomGenericAdapter<Image> {
    public CustomImageSelectAdapter(Context context, ArrayList<Image> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final View view;
        final ImageView imageView;

        if (convertView == null) {
            view = inflater.inflate(R.layout.grid_view_item_image_select, null);
            // Inflated without a parent, so the grid's AbsListView layout params are set by hand.
            view.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            imageView = (ImageView) view
                    .findViewById(R.id.image_view_image_select);
        } else {
            view = convertView;
            // A recycled cell finds its ImageView through the keyed tag written on an earlier
            // bind.
            imageView = (ImageView) view.getTag(R.id.image_view_image_select);
        }

        // Written on every bind, which also covers freshly inflated cells.
        view.setTag(R.id.image_view_image_select, imageView);

        imageView.getLayoutParams().width = imageSize;
        imageView.getLayoutParams().height = imageSize;

        // Both branches reset the filter and the foreground, so a recycled cell never keeps the
        // selection look of its previous item.
        if (items.get(position).selected) {
            imageView.setColorFilter(ContextCompat.getColor(context, R.color.select_tint));
            ((FrameLayout) view).setForeground(CompatUtils.getDrawable(context,R.drawable.round_bg_done_icon));

        } else {
            imageView.setColorFilter(ContextCompat.getColor(context, android.R.color.transparent));
            ((FrameLayout)view).setForeground(null);
        }

        Glide
                .with(context)
                .load(items.get(position).path)
                .placeholder(R.drawable.image_placeholder)
                .centerCrop()
                .into(imageView);

        return view;
    }
}

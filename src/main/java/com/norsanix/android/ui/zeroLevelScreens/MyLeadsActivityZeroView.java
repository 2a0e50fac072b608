/*
 * Builds a sample lead row for a help screen. It inflates its layout into itself, binds the
 * caption and fills the row with fixed example text, an icon and a grey status bar. Afterward it
 * reports taps on the video thumbnail to a registered listener. All setup runs once from the
 * constructor; the only state kept afterward is the view references and the listener.
 */
package com.norsanix.android.ui.zeroLevelScreens;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.norsanix.Utilities.CompatUtils;
import com.norsanix.student.R;

/**
 * Zero level screen view for MyLeadsActivity.
 *
 */
public class MyLeadsActivityZeroView extends LinearLayout implements View.OnClickListener {

    RelativeLayout statusBackground;
    TextView leadNameView;
    TextView timeContactView;
    TextView leadDetailView;
    ImageView timeIcon;

    private ImageThumbnailClickListener imageThumbnailClickListener;

    /**
     * Bound by ButterKnife.bind in initView, so it is null until the constructor has run initView.
     */
    @Bind(R.id.tv_caption)
    TextView tvCaption;

    /**
     * Create a new instance of MyLeadsActivityZeroView.
     */
    public MyLeadsActivityZeroView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Inflate layout and setup views.
     */
    private void initView(Context context) {
        // Inflating with this view as root attaches the layout's children to this LinearLayout, so
        // the findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.my_leads_help_screen_view, this);
        // Must follow inflation, because binding earlier would fail while tv_caption is not yet a
        // child.
        ButterKnife.bind(this);

        tvCaption.setText(context.getString(R.string.why_and_how_to_respond));

        // This view is also registered for taps on the parent layout, but onClick acts only on the
        // thumbnail id.
        findViewById(R.id.parent_layout).setOnClickListener(this);

        leadNameView = (TextView) findViewById(R.id.leadName);
        leadDetailView = (TextView) findViewById(R.id.leadDetailView);
        timeContactView = (TextView) findViewById(R.id.timeContactView);
        timeIcon = (ImageView) findViewById(R.id.time_icon);
        timeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_time_48));

        statusBackground = (RelativeLayout) findViewById(R.id.statusBackground);
        statusBackground.setBackgroundColor(getResources().getColor(R.color.test_list_divider_color));

        //Set data.
        leadNameView.setText("John Doe");
        findViewById(R.id.video_thumbnail_container).setOnClickListener(this);
        leadDetailView.setText("10th CBSE Physics");
        timeContactView.setText("22 Hours ago");

        timeIcon.setImageDrawable(CompatUtils.getDrawable(context, R.drawable.icon_time_48));

        // Clears any children from the status area before adding the bar, so it ends up holding
        // exactly one view.
        statusBackground.removeAllViews();
        View viewToAdd = new View(context);
        // The bar is sized from dimension resources: help_screen_70dp wide and margin5 tall,
        // converted to whole pixels by the int cast, which truncates any fraction.
        viewToAdd.setLayoutParams(new LinearLayout.LayoutParams(
                (int)getResources().getDimension(R.dimen.help_screen_70dp), (int)getResources().getDimension(R.dimen.margin5)));
        viewToAdd.setBackgroundColor(getResources().getColor(R.color.fifty_shades_of_grey));

        statusBackground.addView(viewToAdd);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_thumbnail_container:
                // Fails with a NullPointerException if no listener was set before the tap.
                imageThumbnailClickListener.onThumbnailClicked();
                break;
        }
    }

    public void setImageThumbnailClickListener(ImageThumbnailClickListener listener){
        imageThumbnailClickListener = listener;
    }

    /**
     * Implemented by the host to react to the thumbnail tap.
     */
    public interface ImageThumbnailClickListener {
        void onThumbnailClicked();
    }
}

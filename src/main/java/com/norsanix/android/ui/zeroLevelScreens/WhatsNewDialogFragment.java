/*
 * Dialog that lists what's-new entries and reports which of its two buttons was pressed. The
 * entries travel through the fragment arguments: newInstance stores them, onCreate reads them
 * back, and onCreateView turns each one into a bold title and a description in a content layout.
 * The host activity must implement onRemoveButtonClicked, which onAttach checks. The host receives
 * true for the explore button and false for the no-thanks button.
 */
package com.norsanix.android.ui.zeroLevelScreens;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsanix.Utilities.DisplayUtils;
import com.norsanix.android.parcels.authentication.WhatsNewParcel;
import com.norsanix.student.R;

import java.util.ArrayList;

/**
 * Shows list of what's new.
 */
public class WhatsNewDialogFragment extends DialogFragment{

    /**
     * Starts empty, so onCreateView draws no entries when no arguments were set.
     */
    ArrayList<WhatsNewParcel> whatsNewItems = new ArrayList<>();

    TextView exploreButton, noThanksButton;

    /**
     * Set from getActivity() in onCreate and used as the context for the TextViews built for each
     * entry.
     */
    Context activity;

    private onRemoveButtonClicked removeButtonListener;

    public static WhatsNewDialogFragment newInstance(ArrayList<WhatsNewParcel> items) {
        WhatsNewDialogFragment f = new WhatsNewDialogFragment();
        Bundle args = new Bundle();
        // The key "parcelable" must match the one onCreate reads.
        args.putParcelableArrayList("parcelable", items);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time if the host activity does not implement the callback, rethrowing
        // the cast error's message as a RuntimeException.
        try {
            removeButtonListener = (onRemoveButtonClicked) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        if (getArguments() != null) {
            whatsNewItems = getArguments().getParcelableArrayList("parcelable");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the window gets its content, so this
        // runs before inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        View view = inflater.inflate(R.layout.whats_new_view, container);

        exploreButton = (TextView) view.findViewById(R.id.tv_explore);
        noThanksButton = (TextView) view.findViewById(R.id.tv_no_thanks);

        exploreButton.setOnClickListener(buttonClickListener);
        noThanksButton.setOnClickListener(buttonClickListener);

        LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
        LinearLayout.LayoutParams params;
        // Each entry adds two TextViews in order, title then description; for 3 entries the layout
        // gains 6 children after any it already has.
        for (WhatsNewParcel item : whatsNewItems) {
            TextView tvHeader = new TextView(activity);
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 15dp top margin on each title separates entries; dpToPixel converts it to pixels
            // for this screen.
            params.setMargins(0, DisplayUtils.dpToPixel(15, activity), 0, 0);
            tvHeader.setLayoutParams(params);
            tvHeader.setTextColor(activity.getResources().getColor(R.color.lead_black));
            // setTextSize with a single argument is in sp, so titles are 14sp and descriptions
            // 13sp.
            tvHeader.setTextSize(14);
            tvHeader.setText(item.getTitle());
            tvHeader.setTypeface(null, Typeface.BOLD);
            contentLayout.addView(tvHeader, params);

            TextView tvContent = new TextView(activity);
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, DisplayUtils.dpToPixel(5, activity), 0, 0);
            tvContent.setLayoutParams(params);
            tvContent.setTextColor(activity.getResources().getColor(R.color.lead_black));
            tvContent.setTextSize(13);
            // Adds 2dp of extra space between description lines, converted to pixels, with a
            // line-spacing multiplier of 1.
            tvContent.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                    activity.getResources().getDisplayMetrics()), 1.0f);
            tvContent.setSingleLine(false);
            tvContent.setText(item.getDescription());
            contentLayout.addView(tvContent, params);
        }

        return view;
    }

    /**
     * Shared by both buttons. The boolean comes from comparing the tapped view's id with the
     * explore button's id, so any other view counts as no thanks.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            removeButtonListener.onButtonClicked(v.getId() == exploreButton.getId());
        }
    };

    public interface onRemoveButtonClicked {
        void onButtonClicked(boolean isExploreButtonClicked);
    }
}

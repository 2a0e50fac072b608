/*
 * A feedback entry with a label and a Spinner whose choices come from a String array. getReasons
 * turns the selection into a list, leaving out the entry at position 0. onFinishInflate re-applies
 * any stored entries once inflation is done.
 */
package com.norsanix.android.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.student.R;

import java.util.ArrayList;
import java.util.List;

public class FeedbackCommentWithDropDownView extends BaseFeedbackView {


    private static final String TAG = FeedbackCommentWithDropDownView.class.getSimpleName();

    public FeedbackCommentWithDropDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Bind(R.id.tv_label)
    TextView tvLabel;

    @Bind(R.id.view_spinner)
    Spinner viewSpinner;

    private String label;
    private String[] dropDownEntries;


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // When no entries were stored yet this passes null, which the setter ignores.
        setDropDownEnries(dropDownEntries);
    }

    public String getLabel() {

        return label;
    }

    public void setLabel(String label) {
        this.label = label;
        tvLabel.setText(label);
    }

    public String[] getDropDownEnries() {
        return dropDownEntries;
    }

    public void setDropDownEnries(String[] dropDownEnries) {
        Log.vf(TAG, "::setDropDownEnries::");
        // A null array leaves both the stored entries and the spinner's adapter unchanged.
        if (dropDownEnries != null) {

            this.dropDownEntries = dropDownEnries;

            // The closed spinner shows an entry with the simple_spinner_item_header layout, text
            // in R.id.text; the open list uses simple_spinner_item.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.simple_spinner_item_header, R.id.text, dropDownEnries);
            adapter.setDropDownViewResource(R.layout.simple_spinner_item);
            viewSpinner.setAdapter(adapter);
        }
    }

    public List<String> getReasons() {

        List<String> result = new ArrayList<>();

        // Example: with entries A and B, selecting position 1 returns [B] and position 0 returns
        // an empty list.
        if (viewSpinner.getSelectedItemPosition() != 0) {
            result.add((String) viewSpinner.getSelectedItem());
        }

        return result;
    }

    @Override
    public View getLabelView() {
        return tvLabel;
    }


}

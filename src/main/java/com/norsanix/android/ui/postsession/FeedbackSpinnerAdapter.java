/*
 * Spinner adapter for feedback reasons: the closed spinner uses the header layout, the open list
 * uses the plain item layout, and the text goes into R.id.text in both.
 */
package com.norsanix.android.ui.postsession;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.norsanix.student.R;

import java.util.List;

public class FeedbackSpinnerAdapter<T> extends ArrayAdapter {

  public FeedbackSpinnerAdapter(Context context, List<T> objects) {
    super(context, R.layout.simple_spinner_item_header, R.id.text, objects);

    setDropDownViewResource(R.layout.simple_spinner_item);
  }


}

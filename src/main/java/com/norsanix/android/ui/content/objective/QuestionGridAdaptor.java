/*
 * Renders each question of a list as a numbered grid cell. The cell is coloured by the question's
 * correctness and answer state, the selected question gets an outline, and taps are reported
 * through IQuestionGridCallback. The adapter keeps the very list it was given, so the owner
 * changes selection flags on those question objects and then calls notifyDataSetChanged to
 * repaint.
 */
package com.norsanix.android.ui.content.objective;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsanix.Utilities.CompatUtils;
import com.norsanix.Utilities.ContentConstants;
import com.norsanix.android.parcels.content.ObjectiveQuestion;
import com.norsanix.student.R;

import java.util.List;

public class QuestionGridAdaptor extends ArrayAdapter<ObjectiveQuestion> {

    private final Context context;
    private final int layoutResId;
    private List<ObjectiveQuestion> questions;
    private IQuestionGridCallback callback;

    public QuestionGridAdaptor(Context context, int layoutResId,
                                List<ObjectiveQuestion> questions, IQuestionGridCallback callback) {
        super(context, layoutResId, questions);
        this.context = context;
        this.layoutResId = layoutResId;
        this.questions = questions;
        this.callback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    /**
     * Reuses the view holder kept in the tag of a recycled row, so that views are looked up only
     * once, when the row is first inflated.
     */
    private View bindView(int position, View row, ViewGroup parent) {
        final ViewHolder viewHolder;

        final ObjectiveQuestion question = questions.get(position);
        if (row == null) {
            viewHolder = new ViewHolder();
            row = LayoutInflater.from(context).inflate(layoutResId, parent, false);

            viewHolder.questionNumberView = (TextView) row.findViewById(R.id.question_number);
            viewHolder.backgroundView = (RelativeLayout) row.findViewById(R.id.question_background);
            viewHolder.currentBackgroundView = (RelativeLayout) row.findViewById(R.id.current_question_background);
            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) row.getTag();
        }

        viewHolder.questionNumberView.setText("" + question.getQuestionIndex());

        // The tapped question is read back from the view's tag at click time. The listener is set
        // again on every bind because a recycled row may now show a different question.
        viewHolder.backgroundView.setTag(question);
        viewHolder.backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ObjectiveQuestion question = (ObjectiveQuestion) v.getTag();
                callback.onQuestionSelected(question);
            }
        });

        // The first matching case wins: correct is green, incorrect is red, any non-empty given
        // answer is yellow, and everything else gets the plain background. Putting the constant on
        // the left lets a null correctness fall through. For example, a null correctness with a
        // given answer of ["1"] is shown yellow.
        if (ContentConstants.Correctness.CORRECT.toString().equals(question.getCorrectness())) {
            CompatUtils.setBackground(viewHolder.backgroundView, CompatUtils.getDrawable(getContext(), R.drawable.rectangle_background_green));
            viewHolder.questionNumberView.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else if (ContentConstants.Correctness.INCORRECT.toString().equals(question.getCorrectness())) {
            CompatUtils.setBackground(viewHolder.backgroundView, CompatUtils.getDrawable(getContext(), R.drawable.rectangle_background_red));
            viewHolder.questionNumberView.setTextColor(ContextCompat.getColor(context, R.color.question_red));
        } else if (question.getAnswerGiven() != null && !question.getAnswerGiven().isEmpty()) {
            CompatUtils.setBackground(viewHolder.backgroundView, CompatUtils.getDrawable(getContext(), R.drawable.rectangle_background_yellow));
            viewHolder.questionNumberView.setTextColor(ContextCompat.getColor(context, R.color.test_teacher_name_not_attempted));
        } else {
            CompatUtils.setBackground(viewHolder.backgroundView, CompatUtils.getDrawable(getContext(), R.drawable.rectangle_background));
            viewHolder.questionNumberView.setTextColor(ContextCompat.getColor(context, R.color.test_teacher_name_not_attempted));
        }

        // The outline sits on a separate layer, and resource 0 clears it, so a recycled row never
        // keeps the outline of the question it showed before.
        if (question.isSelected()) {
            CompatUtils.setBackground(viewHolder.currentBackgroundView, CompatUtils.getDrawable(getContext(), R.drawable.rectangle_background_black_stroke));
        } else {
            viewHolder.currentBackgroundView.setBackgroundResource(0);
        }

        return row;
    }

    /**
     * Caches the three views of a row so they are not searched for again on every bind.
     */
    private static class ViewHolder {
        TextView questionNumberView;
        RelativeLayout backgroundView;
        RelativeLayout currentBackgroundView;
    }

}

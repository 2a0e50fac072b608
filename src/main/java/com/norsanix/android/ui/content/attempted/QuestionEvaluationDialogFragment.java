/*
 * Dialog for scoring one test question: it shows the question number, a marks box, an optional
 * comment box and a not-attempted switch, and writes the result back into a TestQuestionParcel.
 * The caller supplies the parcel through setQuestionParcel, or it is restored from saved state,
 * and may set a listener; both happen before the view is created, and onViewCreated then lays the
 * form out from the parcel's attempt state. Text watchers and click handlers switch the form
 * between its entry, not-attempted and already-evaluated looks. saveEvaluation validates the
 * input, updates the parcel in place, passes it to the listener and dismisses the dialog; closing
 * dismisses without touching the parcel.
 */
package com.norsanix.android.ui.content.attempted;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsanix.Utilities.AppUtils;
import com.norsanix.Utilities.ContentConstants;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.android.parcels.content.TestQuestionParcel;
import com.norsanix.student.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

public class QuestionEvaluationDialogFragment extends DialogFragment {

    private static final String TAG = QuestionEvaluationDialogFragment.class.getSimpleName();

    @Bind(R.id.question_title)
    TextView mQuestionTitle;

    @Bind(R.id.input_marks)
    EditText marksInput;

    @Bind(R.id.input_comments)
    EditText commentInput;

    @Bind(R.id.or_view)
    RelativeLayout orView;

    @Bind(R.id.not_attempted_layout)
    RelativeLayout notAttemptedLayout;

    @Bind(R.id.not_attempted_switch)
    SwitchCompat notAttemptedSwitch;

    @Bind(R.id.update_button)
    Button updateButton;

    @Bind(R.id.clear_evaluation_button)
    Button clearEvaluationButton;

    /**
     * Question being scored; onViewCreated reads it and saveEvaluation edits it in place, so it
     * must be set before the view is created.
     */
    TestQuestionParcel questionParcel;

    /**
     * Optional receiver of the saved parcel. It is not kept in the saved state, so after
     * recreation it stays null until setListener is called again.
     */
    QuestionEventListener listener;

    Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        setCancelable(true);
        // Applies to the host activity's window: the keyboard starts hidden, and the content pans
        // rather than resizing when the keyboard opens.
        getActivity().getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // After recreation the parcel comes back from the key written in onSaveInstanceState,
        // including any result already saved into it.
        if (savedInstanceState != null) {
            questionParcel = savedInstanceState.getParcelable("QuestionEvaluationDialogFragment");
        }
        tracker = BaseApp.getTracker();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog; otherwise its window
        // is stretched to fill the screen in both directions.
        if (dialog != null)
        {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_question_mark_eval, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // questionParcel must already be set here; for example, question number 4 gives the title
        // Question 4.
        mQuestionTitle.setText("Question " + questionParcel.getQuestionNum());

        marksInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next, or IME_NULL, which a hardware Enter key produces, moves focus from the
                // marks box to the comments; returning true consumes the action.
                if (actionId == R.integer.id_next || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_NULL)
                {
                    focusCommentInput();
                    return true;
                }
                return false;
            }
        });

        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the comment box, Done or Enter saves at once with the same validation as the
                // update button, but without its analytics event.
                if (actionId == R.integer.id_update || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_NULL)
                {
                    saveEvaluation();
                    return true;
                }
                return false;
            }
        });

        marksInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the marks turns the form back into unsaved input: the clear button
                // is hidden and update is shown.
                clearEvaluationButton.setVisibility(View.GONE);
                updateButton.setVisibility(View.VISIBLE);
                // The not-attempted option and its separator are shown only while the marks box is
                // empty, so typing a mark hides the alternative of marking the question not
                // attempted.
                if (TextUtils.isEmpty(s.toString())) {
                    orView.setVisibility(View.VISIBLE);
                    notAttemptedLayout.setVisibility(View.VISIBLE);
                } else {
                    notAttemptedLayout.setVisibility(View.GONE);
                    orView.setVisibility(View.GONE);
                }

            }
        });

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing only the comment also marks the form as unsaved.
                clearEvaluationButton.setVisibility(View.GONE);
                updateButton.setVisibility(View.VISIBLE);
            }
        });


        // The watchers above are already attached, so each setText below fires them; the
        // visibility calls in each case are ordered so that they override what the watchers set.
        switch (questionParcel.getQuestionAttemptState()) {
            case NOT_ATTEMPTED:
                notAttemptedLayout.setVisibility(View.VISIBLE);
                notAttemptedSwitch.setChecked(true);
                marksInput.setVisibility(View.GONE);
                marksInput.setText(null);
                commentInput.setVisibility(View.GONE);
                commentInput.setText(null);
                // Set after marksInput.setText(null), whose watcher has just made orView visible
                // because the marks are empty.
                orView.setVisibility(View.GONE);
                clearEvaluationButton.setVisibility(View.GONE);
                updateButton.setVisibility(View.VISIBLE);
                break;
            case EVALUATED:
                notAttemptedLayout.setVisibility(View.GONE);
                notAttemptedSwitch.setChecked(false);
                marksInput.setVisibility(View.VISIBLE);
                commentInput.setVisibility(View.VISIBLE);
                orView.setVisibility(View.GONE);
                clearEvaluationButton.setVisibility(View.VISIBLE);
                updateButton.setVisibility(View.GONE);
                // The stored Float is printed as is: 7.5 shows as 7.5 and 8 as 8.0.
                marksInput.setText(String.valueOf(questionParcel.getMarksGiven()));
                if (questionParcel.getRemarks() != null) {
                    commentInput.setText(questionParcel.getRemarks());
                } else {
                    commentInput.setText(null);
                    commentInput.setHint(R.string.comment_optional);
                }
                // Repeated after the setText calls above, whose watchers hid the clear button and
                // showed update; without this an evaluated question would open looking unsaved.
                clearEvaluationButton.setVisibility(View.VISIBLE);
                updateButton.setVisibility(View.GONE);
                break;
            case NOT_EVALUATED:
                notAttemptedLayout.setVisibility(View.VISIBLE);
                notAttemptedSwitch.setChecked(false);
                marksInput.setVisibility(View.VISIBLE);
                marksInput.setText(null);
                marksInput.setHint(getMarksHint());
                commentInput.setVisibility(View.VISIBLE);
                commentInput.setText(null);
                commentInput.setHint(R.string.comment_optional);
                orView.setVisibility(View.VISIBLE);
                clearEvaluationButton.setVisibility(View.GONE);
                updateButton.setVisibility(View.VISIBLE);
                break;
        }

        // requestFocus does nothing while the marks box is GONE, as it is for a not-attempted
        // question.
        marksInput.requestFocus();
    }

    private void focusCommentInput()
    {
        commentInput.requestFocus();
    }

    public void setQuestionParcel(TestQuestionParcel questionParcel) {
        this.questionParcel = questionParcel;
    }

    public void setListener(QuestionEventListener listener) {
        this.listener = listener;
    }

    @OnClick(R.id.not_attempted_switch)
    public void onMarkNotAttempted() {
        Log.vf(TAG, "::onMarkNotAttempted::");
        // Runs after the switch has toggled, so isChecked is the new state. Checking it hides the
        // marks and comment boxes and the keyboard; the parcel changes only when the result is
        // saved.
        if (notAttemptedSwitch.isChecked()) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("ATTEMPTED_TEST_WINDOW")
                    .setAction("QUESTION_NOT_ATTEMPTED_CLICKED")
                    .setCustomDimension(2, new Date().toString())
                    .build());

            marksInput.setVisibility(View.GONE);
            commentInput.setVisibility(View.GONE);
            orView.setVisibility(View.GONE);
            AppUtils.hideKeyboard(getActivity(), marksInput);
        } else {
            marksInput.setVisibility(View.VISIBLE);
            commentInput.setVisibility(View.VISIBLE);
            orView.setVisibility(View.VISIBLE);
            // Unchecking restores the parcel's saved values, but a null mark or a NOT_EVALUATED
            // state shows an empty box with the range hint. Setting a non-empty mark fires the
            // marks watcher, which hides orView and notAttemptedLayout again and swaps the clear
            // button for update.
            if (questionParcel.getMarksGiven() == null || ContentConstants.
                    QuestionAttemptState.NOT_EVALUATED.equals(questionParcel.getQuestionAttemptState())) {
                marksInput.setText(null);
                marksInput.setHint(getMarksHint());
            } else {
                marksInput.setText(questionParcel.getMarksGiven() + "");
            }
            if (TextUtils.isEmpty(questionParcel.getRemarks())) {
                commentInput.setText(null);
                commentInput.setHint(R.string.comment_optional);
            } else {
                commentInput.setText(questionParcel.getRemarks());
            }
            marksInput.requestFocus();
        }
    }

    @OnClick(R.id.update_button)
    public void onUpdate() {
        Log.vf(TAG, "::onUpdate::");

        // The click is logged with the current time as custom dimension 2 before the save runs.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ATTEMPTED_TEST_WINDOW")
                .setAction("QUESTION_EVALUATION_UPDATE_CLICKED")
                .setCustomDimension(2, new Date().toString())
                .build());

        saveEvaluation();
    }

    /**
     * There are three outcomes. The switch on gives NOT_ATTEMPTED, empty marks give NOT_EVALUATED,
     * and a valid mark gives EVALUATED; in the first two, any typed comment is dropped and marks
     * and remarks become null. Invalid input shows a toast, refocuses the marks box and returns
     * early, which leaves the parcel unchanged and the dialog open.
     */
    private void saveEvaluation() {
        if (notAttemptedSwitch.isChecked()) {
            questionParcel.setQuestionAttemptState(ContentConstants.QuestionAttemptState.NOT_ATTEMPTED);
            questionParcel.setMarksGiven(null);
            questionParcel.setRemarks(null);
        } else {
            if (!TextUtils.isEmpty(marksInput.getText().toString())) {
                Float marks = null;
                try {
                    // Text that is not a number, such as 7,5 or abc, gets the format warning.
                    marks = Float.parseFloat(marksInput.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(getContext(), R.string.marks_warning_string, Toast.LENGTH_LONG).show();
                    marksInput.requestFocus();
                    return;
                }
                // The mark must not exceed getMaxMarks, equality included: with a maximum of 10,
                // 10 passes and 10.5 gets the range warning. Text such as Infinity or NaN parses
                // but compares above a finite maximum, so it also gets the range warning.
                if (marks.compareTo(questionParcel.getMaxMarks()) <= 0) {
                    // Truncate the marks to at most two decimal places
                    DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                    // FLOOR cuts extra digits instead of rounding: 7.456 becomes 7.45 and 7.0
                    // becomes 7. The US symbols keep a dot as the decimal separator, so parseFloat
                    // below can read the string back in any device locale.
                    df.setRoundingMode(RoundingMode.FLOOR);
                    String marksStr = df.format(marks);
                    questionParcel.setQuestionAttemptState(ContentConstants.QuestionAttemptState.EVALUATED);
                    questionParcel.setMarksGiven(Float.parseFloat(marksStr));
                    // An empty comment is stored as null, not as an empty string.
                    if (!TextUtils.isEmpty(commentInput.getText().toString())) {
                        questionParcel.setRemarks(commentInput.getText().toString());
                    } else {
                        questionParcel.setRemarks(null);
                    }
                } else {
                    Toast.makeText(getContext(), R.string.marks_warning, Toast.LENGTH_LONG).show();
                    marksInput.requestFocus();
                    return;
                }
            } else {
                questionParcel.setQuestionAttemptState(ContentConstants.QuestionAttemptState.NOT_EVALUATED);
                questionParcel.setMarksGiven(null);
                questionParcel.setRemarks(null);
            }
        }

        // The parcel is handed over only after it is fully updated, and the dialog closes whether
        // or not a listener is set.
        AppUtils.hideKeyboard(getActivity(), marksInput);
        if (listener != null) {
            listener.onQuestionEvaluated(questionParcel);
        }
        dismiss();
    }

    @OnClick(R.id.close_view)
    public void onClose() {
        Log.vf(TAG, "::onClose::");

        // Closes without saving: the parcel keeps what it held, and unsaved typing is discarded
        // with the view.
        AppUtils.hideKeyboard(getActivity(), marksInput);

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ATTEMPTED_TEST_WINDOW")
                .setAction("QUESTION_EVALUATION_CLOSE_CLICKED")
                .setCustomDimension(2, new Date().toString())
                .build());

        dismiss();
    }

    @OnClick(R.id.clear_evaluation_button)
    public void onClearEval() {
        Log.vf(TAG, "::onClearEval::");

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ATTEMPTED_TEST_WINDOW")
                .setAction("QUESTION_CLEAR_EVALUATION_CLICKED")
                .setCustomDimension(2, new Date().toString())
                .build());

        // Resets the form to its unscored look but leaves the parcel alone. The cleared state is
        // stored only if the user then presses update or Done, which saves NOT_EVALUATED because
        // the marks are empty.
        marksInput.setVisibility(View.VISIBLE);
        marksInput.setText(null);
        marksInput.setHint(getMarksHint());
        commentInput.setVisibility(View.VISIBLE);
        commentInput.setText(null);
        commentInput.setHint(R.string.comment_optional);
        orView.setVisibility(View.VISIBLE);
        notAttemptedSwitch.setVisibility(View.VISIBLE);
        notAttemptedSwitch.setChecked(false);
        clearEvaluationButton.setVisibility(View.GONE);
        updateButton.setVisibility(View.VISIBLE);
    }

    private String getMarksHint() {
        // A maximum of 10 gives Marks  (out of 10.0), because the value prints as a float.
        return "Marks  (out of " + questionParcel.getMaxMarks() + ")";
    }

    public interface QuestionEventListener {
        void onQuestionEvaluated(TestQuestionParcel parcel);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the parcel, with any result saveEvaluation has already written into it, under the
        // key that onCreate reads.
        outState.putParcelable("QuestionEvaluationDialogFragment", questionParcel);
    }


}

/*
 * Shows an attempted test's questions for grading, together with a running summary of evaluated
 * questions and marks, or the final result once the test is evaluated. `newInstance` puts the
 * content and attempt parcels in the arguments. `onCreate` reads them and, for objective tests,
 * groups the attempt's questions into category buckets that hold the same objects. `onViewCreated`
 * sets up the category spinner, the list and the summary. A tapped question goes to the host for
 * objective tests, opens a per-question evaluation dialog for tests not yet evaluated, or shows
 * that question's remark. Each saved evaluation is broadcast locally and refreshes both the row
 * and the summary. Once every question is evaluated, the submit dialog can finish the host
 * activity.
 */
package com.norsanix.android.ui.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norsanix.Utilities.ContentConstants;
import com.norsanix.Utilities.DisplayUtils;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.android.parcels.content.ContentParcel;
import com.norsanix.android.parcels.content.ObjectiveQuestion;
import com.norsanix.android.parcels.content.QuestionCategoryParcel;
import com.norsanix.android.parcels.content.TestAttemptParcel;
import com.norsanix.android.parcels.content.TestQuestionParcel;
import com.norsanix.android.ui.common.DividerItemDecoration;
import com.norsanix.android.ui.content.attempted.EvaluationSummaryDialogFragment;
import com.norsanix.android.ui.content.attempted.QuestionEvaluationDialogFragment;
import com.norsanix.android.ui.content.objective.CategoryListAdaptor;
import com.norsanix.student.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvaluateQuestionsFragment extends Fragment implements EvalQuestionsAdaptor.OnQuestionClickListener {

    @Bind(R.id.eval_category_spinner)
    AppCompatSpinner gridCategorySpinner;
    @Bind(R.id.current_evaluated_view)
    TextView currentQuestionsEvaluated;
    @Bind(R.id.total_question_view)
    TextView totalQuestionsView;
    @Bind(R.id.current_marks_view)
    TextView currentMarksView;
    @Bind(R.id.total_marks_view)
    TextView totalMarksView;
    @Bind(R.id.evaluated_mark_achieved)
    TextView marksAchievedEvaled;
    @Bind(R.id.evaluated_total_marks)
    TextView marksTotalEvaled;
    @Bind(R.id.evaluated_questions_attempted)
    TextView attemptedQuesEvaled;
    @Bind(R.id.evaluated_total_questions)
    TextView totalQuesEvaled;
    @Bind(R.id.teacher_comment_view)
    TextView commentTitleView;
    @Bind(R.id.eval_teacher_remark)
    TextView remarksView;
    @Bind(R.id.eval_partition_view)
    View partitionView;

    @Bind(R.id.questions_recycler_view)
    RecyclerView mListView;
    @Bind(R.id.add_remarks_and_submit_button)
    Button addRemarksAndSubmit;
    @Bind(R.id.current_detail_view)
    LinearLayout currentDetailView;
    @Bind(R.id.evaluated_test_detail)
    RelativeLayout evaluatedView;

    private ContentParcel contentParcel;
    private TestAttemptParcel attemptParcel;
    /**
     * Holds the attempt's full question list. `updateSummary` always counts over this whole list,
     * whatever category is shown. Lookups with `indexOf` depend on `TestQuestionParcel.equals`.
     */
    private List<TestQuestionParcel> questions = new ArrayList<>();
    /**
     * Maps each category name to the `TestQuestionParcel` objects taken from `questions`, not
     * copies, so an evaluation made through a bucket also shows in the summary. The map is filled
     * only for objective tests.
     */
    private Map<String, List<TestQuestionParcel>> questionsByCategory =
            new HashMap<>();

    private Context context;
    private FragmentManager supportFragmentManager;

    private LinearLayoutManager layoutManager;
    private EvalQuestionsAdaptor evalQuestionsAdaptor;

    /**
     * Holds the category name currently shown. It survives recreation under the saved-state key
     * read in `onCreate`.
     */
    private String selectedCategory;
    private IObjectiveQuestionCallback objectiveQuestionCallback;
    private CategoryListAdaptor categoryAdapter;
    private List<String> categoryNames;

    private Tracker tracker;

    /**
     * Rebuilds the list only when the chosen position names a different category. The selection
     * callback fired by the `setSelection` call in `onViewCreated` therefore does not replace the
     * adapter already built for that category. This listener is attached only for objective tests,
     * and those tests set `selectedCategory` in `onCreate`.
     */
    private AdapterView.OnItemSelectedListener categorySelectionListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int position, long id) {
                    Log.d(logTag, "onCategoryItemSelected: " + position);
                    if (!selectedCategory.equals(categoryNames.get(position))) {
                        selectedCategory = categoryNames.get(position);
                        List<TestQuestionParcel> parcels =
                                questionsByCategory.get(selectedCategory);
                        showQuestions(parcels);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            };

    /**
     * Creates the fragment with the two parcels under the keys that `onCreate` reads back.
     */
    public static EvaluateQuestionsFragment newInstance(ContentParcel contentParcel,
                                                        TestAttemptParcel attemptParcel) {
        EvaluateQuestionsFragment fragment = new EvaluateQuestionsFragment();
        Bundle args = new Bundle();
        args.putParcelable("test", contentParcel);
        args.putParcelable("attempt_id", attemptParcel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host must implement `IObjectiveQuestionCallback`. A failed cast is rethrown with a
     * message that names the host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            objectiveQuestionCallback = (IObjectiveQuestionCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement IObjectiveQuestionCallback");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments supply the test and attempt. The saved category, when present, is restored
        // as well.
        if (getArguments() != null) {
            contentParcel = getArguments().getParcelable("test");
            attemptParcel = getArguments().getParcelable("attempt_id");

        }
        // A restored category takes precedence over the default first category chosen below.
        if (savedInstanceState != null) {
            selectedCategory = savedInstanceState.getString("content_status");
        }
        // The fragment needs the arguments from `newInstance`. Without them `attemptParcel` is
        // null and this call throws.
        questions = attemptParcel.getQuestions();
        if (ContentConstants.TestType.OBJECTIVE.toString().equals(contentParcel.getTestType())) {
            // Category names keep the attempt's order, and the first one is the default. An
            // attempt with no categories would make `get(0)` throw.
            categoryNames = getCategoryNames();
            if (selectedCategory == null) {
                selectedCategory = categoryNames.get(0);
            }
            // bucket questions
            for (QuestionCategoryParcel category : attemptParcel.getCategories()) {
                // If a category name appears twice, its questions merge into the bucket already
                // stored for that name.
                List<TestQuestionParcel> questions = questionsByCategory
                        .get(category.getCategory());
                if (questions == null) {
                    questions = new ArrayList<>();
                }
                for (ObjectiveQuestion question : category.getQuestions()) {
                    // Builds a key parcel from question id, attempt id and test id, then finds the
                    // matching object in `questions`. This lets the bucket share that object. If
                    // nothing matches, `indexOf` returns -1 and `get(-1)` throws.
                    TestQuestionParcel queries = new TestQuestionParcel();
                    queries.setQuestionId(question.getQuestionId());
                    queries.setAttemptId(attemptParcel.getAttemptId());
                    queries.setTestId(attemptParcel.getTestId());

                    int index = this.questions.indexOf(queries);
                    TestQuestionParcel temp = this.questions.get(index);
                    // Skips a question already in the bucket, for example one listed twice under
                    // the same category.
                    if (!questions.contains(temp)) {
                        questions.add(temp);
                    }
                }
                questionsByCategory.put(category.getCategory(), questions);
            }
        } else {
            // Tests that are not objective use one adapter over all questions, created here.
            // Objective tests create theirs in `onViewCreated`, once the selected category is
            // known.
            evalQuestionsAdaptor = new EvalQuestionsAdaptor(context, questions);
            evalQuestionsAdaptor.setOnQuestionClickListener(this);
        }
        // The support fragment manager is kept for showing and removing dialogs by tag.
        supportFragmentManager = getActivity().getSupportFragmentManager();
        tracker = BaseApp.getTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_evaluate_questions, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(logTag, "onViewCreated");

        // Evaluated content shows the final result panel in place of the running counters.
        if (ContentConstants.ContentStatus.EVALUATED.equals(contentParcel.getContentStatus())) {
            evaluatedView.setVisibility(View.VISIBLE);
            currentDetailView.setVisibility(View.GONE);
        } else {
            evaluatedView.setVisibility(View.GONE);
            currentDetailView.setVisibility(View.VISIBLE);
        }

        if (ContentConstants.TestType.OBJECTIVE.toString().equals(contentParcel.getTestType())) {
            gridCategorySpinner.setVisibility(View.VISIBLE);
            categoryAdapter = new CategoryListAdaptor(context,
                    R.layout.row_category_test_view, categoryNames);
            gridCategorySpinner.setAdapter(categoryAdapter);
            gridCategorySpinner.setOnItemSelectedListener(categorySelectionListener);

            // Selects the restored or default category. The listener then sees an unchanged name
            // and does not rebuild.
            gridCategorySpinner.setSelection(categoryNames.indexOf(selectedCategory));

            // questions data and adaptor
            evalQuestionsAdaptor = new EvalQuestionsAdaptor(context,
                    questionsByCategory.get(selectedCategory));
            evalQuestionsAdaptor.setOnQuestionClickListener(this);
        } else {
            gridCategorySpinner.setVisibility(View.GONE);
        }

        // A fresh layout manager is created each time the view is created, because a
        // `RecyclerView` cannot share one with another view.
        layoutManager = new LinearLayoutManager(context);
        mListView.setLayoutManager(layoutManager);
        mListView.setAdapter(evalQuestionsAdaptor);
        mListView.addItemDecoration(new DividerItemDecoration(context, 1));

        updateSummary();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The key reads "content_status", but it stores the category name. `onCreate` reads it
        // with the same key, so both places must change together.
        outState.putString("content_status", selectedCategory);
    }

    private List<String> getCategoryNames() {
        List<String> temp = new ArrayList<>();
        for (QuestionCategoryParcel category : attemptParcel.getCategories()) {
            temp.add(category.getCategory());
        }
        return temp;
    }

    /**
     * Replaces the adapter instead of changing its data. Reassigning `evalQuestionsAdaptor`
     * matters because the evaluation callback calls `notifyItemChanged` on whichever adapter this
     * field holds.
     */
    private void showQuestions(List<TestQuestionParcel> parcels) {
        evalQuestionsAdaptor = new EvalQuestionsAdaptor(context, parcels);
        evalQuestionsAdaptor.setOnQuestionClickListener(this);
        mListView.setAdapter(evalQuestionsAdaptor);
    }


    /**
     * Walks every question once. A question counts as evaluated unless its state is NOT_EVALUATED
     * and as attempted unless its state is NOT_ATTEMPTED, and only the EVALUATED state adds marks.
     * Example: states EVALUATED with 2.5 marks, EVALUATED with 1 mark and NOT_EVALUATED give 2
     * evaluated and 3.5 marks, and the submit button stays hidden.
     */
    private void updateSummary() {
        int evaluatedCount = 0;
        int attemptedCount = 0;
        float marksAchieved = 0;

        for (TestQuestionParcel question : questions) {
            if (!ContentConstants.QuestionAttemptState.NOT_EVALUATED
                    .equals(question.getQuestionAttemptState())) {
                evaluatedCount++;
            }

            if (ContentConstants.QuestionAttemptState.EVALUATED
                    .equals(question.getQuestionAttemptState())) {
                marksAchieved += question.getMarksGiven();
            }

            if (!ContentConstants.QuestionAttemptState.NOT_ATTEMPTED
                    .equals(question.getQuestionAttemptState())) {
                attemptedCount++;
            }
        }

        // The pattern "#.##" with FLOOR keeps at most two decimals and truncates. For example,
        // 3.456 shows as "3.45" and 4.0 shows as "4".
        DecimalFormat df = new DecimalFormat("#.##");
        df.setRoundingMode(RoundingMode.FLOOR);
        currentMarksView.setText(df.format(marksAchieved));
        totalMarksView.setText(DisplayUtils.fmtFloat(attemptParcel.getTotalMarks().doubleValue()));
        currentQuestionsEvaluated.setText(evaluatedCount + "");
        totalQuestionsView.setText(contentParcel.getNoOfQuestions());

        // Submit appears only when every question is evaluated and the content is not already
        // EVALUATED. An empty question list gives 0 == 0, so the button shows for unevaluated
        // content.
        if (evaluatedCount == questions.size() &&
                !ContentConstants.ContentStatus.EVALUATED.equals(contentParcel.getContentStatus()))
            addRemarksAndSubmit.setVisibility(View.VISIBLE);
        else
            addRemarksAndSubmit.setVisibility(View.GONE);

        // The final marks value is a string and is parsed before formatting. When it is empty, the
        // view keeps whatever text it already has.
        if (!TextUtils.isEmpty(contentParcel.getMarksAchieved())) {
            Float f = Float.parseFloat(contentParcel.getMarksAchieved());
            marksAchievedEvaled.setText(df.format(f));
        }

        marksTotalEvaled.setText(contentParcel.getTotalMarks());
        attemptedQuesEvaled.setText(attemptedCount + "");
        totalQuesEvaled.setText(contentParcel.getNoOfQuestions());

        remarksView.setText(attemptParcel.getRemarks());
        // The remark, its title and the divider are shown or hidden together, based on whether the
        // attempt has a remark.
        if (TextUtils.isEmpty(attemptParcel.getRemarks())) {
            remarksView.setVisibility(View.GONE);
            commentTitleView.setVisibility(View.GONE);
            partitionView.setVisibility(View.GONE);
        } else {
            remarksView.setVisibility(View.VISIBLE);
            commentTitleView.setVisibility(View.VISIBLE);
            partitionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends an analytics event with the current time in custom dimension 2. It then opens the
     * summary dialog, and a submit in that dialog finishes the host activity.
     */
    @OnClick(R.id.add_remarks_and_submit_button)
    public void onAddRemarksAndSubmit() {
        Log.d(logTag, "::onAddRemarksAndSubmit::");
        tracker.send(new HitBuilders.EventBuilder().setCategory("ATTEMPTED_TEST_WINDOW")
                .setAction("EVALUATION_SUBMIT_SELECTED")
                .setLabel(contentParcel.getContentName())
                .setCustomDimension(2, new Date().toString())
                .build());
        
        EvaluationSummaryDialogFragment fragment = new EvaluationSummaryDialogFragment();
        fragment.setEvaluationData(contentParcel, attemptParcel);
        fragment.setSubmitEventListener(new EvaluationSummaryDialogFragment.SubmitEventListener() {
            @Override
            public void onEvaluationSubmitted() {
                finishActivity();
            }
        });

        // Removes any dialog already shown under this tag, so repeated taps do not stack copies.
        dismissDialogIfShown("EvaluationSummaryDialogFragment");
        fragment.show(supportFragmentManager, "EvaluationSummaryDialogFragment");
    }

    private void finishActivity() {
        getActivity().finish();
    }

    /**
     * Removes the fragment found under `fragmentName`, if any. A failure from `commit`, such as
     * one after state has been saved, is logged and not rethrown, so the caller still goes on to
     * show the new dialog.
     */
    private void dismissDialogIfShown(String fragmentName) {
        Log.d(logTag, "dismiss requested: " + fragmentName);
        Fragment prev = supportFragmentManager.findFragmentByTag(fragmentName);
        if (prev != null) {
            Log.vf(logTag, "::dismissIfDialogIsShown:: dialog is present - removing");
            try {
                supportFragmentManager.beginTransaction().remove(prev).commit();
            } catch (Exception e) {
                Log.e(logTag, e.getLocalizedMessage());
            }
        }
    }

    /**
     * When a question is evaluated, the parcel is broadcast locally under the "test" extra for a
     * receiver to save. The row and the summary are then refreshed from the same object.
     */
    private void showQuestionEvalDialog(TestQuestionParcel question) {
        Log.vf(logTag, "::showQuestionEvalDialog::");
        QuestionEvaluationDialogFragment fragment = new QuestionEvaluationDialogFragment();
        fragment.setQuestionParcel(question);
        fragment.setListener(new QuestionEvaluationDialogFragment.QuestionEventListener() {
            @Override
            public void onQuestionEvaluated(TestQuestionParcel parcel) {

                Intent intent = new Intent("com.norsanix.tests.action.SAVE_QUESTION_EVAL");
                intent.putExtra("test", parcel);
                sendBroadcast(intent);

                // The position comes from the full `questions` list. This callback runs only for
                // tests that are not objective, and their adapter was built over that same list,
                // so the positions line up.
                evalQuestionsAdaptor.notifyItemChanged(questions.indexOf(parcel));
                updateSummary();
            }
        });
        dismissDialogIfShown("QuestionEvaluationDialogFragment");
        fragment.show(supportFragmentManager, "QuestionEvaluationDialogFragment");
    }

    /**
     * Objective tests hand the question to the host. For other tests, unevaluated content opens
     * the evaluation dialog, and evaluated content shows the question's remark only if it has one.
     * An evaluated question with no remark does nothing on tap.
     */
    @Override
    public void onQuestionClick(TestQuestionParcel question) {
        if (ContentConstants.TestType.OBJECTIVE.toString().equals(contentParcel.getTestType())) {
            // The host receives the question id and the current category, which together identify
            // where the question sits.
            objectiveQuestionCallback.onAnswerSelected(question.getQuestionId(),
                    selectedCategory);
        } else {
            if (!ContentConstants.ContentStatus.EVALUATED.equals(contentParcel.getContentStatus())) {
                showQuestionEvalDialog(question);
                tracker.send(new HitBuilders.EventBuilder().setCategory("ATTEMPTED_TEST_WINDOW")
                        .setAction("EVALUATION_QUESTION_CLICKED")
                        .setLabel(contentParcel.getContentName())
                        .setCustomDimension(2, new Date().toString())
                        .build());
            } else if (!TextUtils.isEmpty(question.getRemarks())) {
                // show remark popup
                new AlertDialog.Builder(context)
                        .setTitle("Question " + question.getQuestionNum())
                        .setMessage(question.getRemarks())
                        .setPositiveButton(R.string.close, null)
                        .create()
                        .show();
                tracker.send(new HitBuilders.EventBuilder().setCategory("ATTEMPTED_TEST_WINDOW")
                        .setAction("EVALUATION_QUESTION_CLICKED")
                        .setLabel(contentParcel.getContentName())
                        .setCustomDimension(2, new Date().toString())
                        .build());
            }
        }
    }

    /**
     * The class's simple name serves as the tag for every log call here.
     */
    private static final String logTag = EvaluateQuestionsFragment.class.getSimpleName();

    /**
     * Sends through `LocalBroadcastManager`, so only receivers registered within this app's
     * process get the intent.
     */
    private void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}

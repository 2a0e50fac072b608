/*
 * Lets the user pick one grade and one subject from two chip lists and returns the choice to the
 * caller as a GradeInfo result. The presenter from createPresenter supplies lists through
 * setGrades and setSubjects. These inflate one checkable chip per entry and restore the earlier
 * selection from the incoming or saved GradeInfo. Checking a chip unchecks its siblings, and in
 * the grades list it also emits the grade on the observable from onGradeSelectedObservable. Submit
 * clicks become a Builder of the current selection, and finish(GradeInfo) hands the result back.
 */
package com.norsanix.android.ui.instaHelp.gradeInfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.norsanix.Utilities.CompatUtils;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.StudentResProvider;
import com.norsanix.android.sharedpreferences.authentication.StudentProfilePreferenceWriter;
import com.norsanix.android.ui.base.BaseMVPActivity;
import com.norsanix.android.ui.base.BasePresenter;
import com.norsanix.android.ui.common.CheckableRelativeLayout;
import com.norsanix.android.ui.common.CustomFlowLayout;
import com.norsanix.student.R;

import java.util.List;

import rx.Observable;

public class GradeInfoActivity extends BaseMVPActivity implements CheckableRelativeLayout.OnCheckedChangeListener, GradeInfoMVP.View {
    private static final String TAG = GradeInfoActivity.class.getSimpleName();
    private LayoutInflater inflater;

    @Bind(R.id.view_grades_list)
    CustomFlowLayout viewGradesList;
    @Bind(R.id.view_subjects_list)
    CustomFlowLayout viewSubjectsList;
    @Bind(R.id.btn_submit)
    Button btnSubmit;
    @Bind(R.id.view_divider)
    View viewDivider;
    @Bind(R.id.tv_label_subject)
    TextView tvLabelSubject;
    @Bind(R.id.tv_label_grade)
    TextView tvLabelGrade;

    /**
     * The caller's existing selection travels under the key "grade" so the chips can be
     * preselected, while the result comes back under "data".
     */
    public static Intent createIntent(Context context, GradeInfo gradeInfo) {
        Intent intent = new Intent(context, GradeInfoActivity.class);
        if (gradeInfo != null) {
            intent.putExtra("grade", gradeInfo);
        }
        return intent;
    }

    /**
     * Expects the Intent that finish(GradeInfo) set as the result, which stores the GradeInfo
     * under "data".
     */
    public static GradeInfo getGradeInfo(Intent data) {
        return data.getExtras().getParcelable("data");
    }

    private List<String> grades;
    private List<String> subjects;
    private GradeInfo gradeInfo;
    /**
     * A PublishSubject only delivers to subscribers present at emission, so grade checks made
     * before the presenter subscribes are not replayed.
     */
    private rx.subjects.PublishSubject<String> gradeSelectedSubject = rx.subjects.PublishSubject.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grade_info);
        ButterKnife.bind(this);
        // This tag is how onCheckedChanged tells the grades container apart from the subjects
        // container.
        viewGradesList.setTag("grades");
        inflater = LayoutInflater.from(this);
        // Runs after binding so a saved state or intent selection is in place before the presenter
        // delivers lists.
        restoreGradeInfo(savedInstanceState);
    }

    /**
     * Saved state takes priority over the launching Intent, so after recreation the intent extra
     * is not read again.
     */
    private void restoreGradeInfo(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            gradeInfo = savedInstanceState.getParcelable("grade");
        } else if (getIntent().getExtras() != null) {
            gradeInfo = getIntent().getExtras().getParcelable("grade");

        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    /**
     * Wires the presenter to a new GradeInfoService, a resource provider over this activity and
     * the profile preference writer.
     */
    protected GradeInfoPresenter buildPresenter() {
        GradeInfoService service = new GradeInfoService();
        return new GradeInfoPresenter(service, new StudentResProvider(this),
                StudentProfilePreferenceWriter.getInstance());
    }

    @Override
    public void setGrades(List<String> grades) {
        Log.vf(TAG, "::setGrades:: grades =" + grades);
        this.grades = grades;
        showViews(btnSubmit, tvLabelGrade);

        populateChips(grades, viewGradesList);
        // set the user tag
        int N = viewGradesList.getChildCount();
        // Child k is tagged with grades.get(k); this relies on populateChips adding exactly one
        // chip per grade in list order.
        for (int k = 0; k < N; k++) {
            CheckableRelativeLayout child = (CheckableRelativeLayout) viewGradesList.getChildAt(k);
            child.setTag(grades.get(k));
        }

        if (gradeInfo != null) {
            String data = gradeInfo.getGrade();
            Log.vf(TAG, "::setGrades:: intent data: %s", data);

            // The match ignores case, so a saved "grade 5" finds "Grade 5" in the list; the result
            // is -1 when absent.
            int index = indexOfIgnoreCase(grades, data);
            viewGradesList.setChecked(index);
        }
    }

    @Override
    public void setSubjects(List<String> subjects) {
        Log.vf(TAG, "::setSubjects:: subjects = " + subjects);

        // The subject label, list and divider appear only once subjects arrive.
        showViews(viewDivider);
        showViews(viewSubjectsList);
        showViews(tvLabelSubject);
        this.subjects = subjects;
        populateChips(subjects, viewSubjectsList);
        if (gradeInfo != null) {
            int index = indexOfIgnoreCase(this.subjects, gradeInfo.getSubject());
            viewSubjectsList.setChecked(index);
        }
    }

    /**
     * Returns the first case-insensitive match or -1. For example, ["Math", "Physics"] with
     * "physics" gives 1, and a null element never matches because equalsIgnoreCase(null) is false.
     */
    int indexOfIgnoreCase(List<String> list, String element) {
        int N = list.size();
        for (int k = 0; k < N; k++) {
            if (list.get(k).equalsIgnoreCase(element))
                return k;
        }
        return -1;
    }

    @Override
    public Observable<GradeInfo.Builder> getSubmitObservable() {
        // Each click maps to a fresh Builder of the chips checked at that moment; the board id is
        // left unset here.
        return com.jakewharton.rxbinding.view.RxView.clicks(btnSubmit).map(this::createSubmission);
    }

    private GradeInfo.Builder createSubmission(Void aVoid) {
        return buildSelection();
    }

    private void populateChips(List<String> chips, CustomFlowLayout container) {
        // Clearing first makes repeated calls replace the chips rather than append to them.
        container.removeAllViews();

        for (String item : chips) {
            // Inflated without attaching so the chip can be configured before addView.
            CheckableRelativeLayout view = (CheckableRelativeLayout) inflater.inflate(R.layout.view_checked_flow_layout_item, container, false);
            view.setOnCheckedChangeListener(this);
            final TextView chip = (TextView) view.findViewById(R.id.text);
            chip.setText(item);
            // A click only flips the checked state; the listener set above then handles styling
            // and deselects the siblings.
            view.setOnClickListener(GradeInfoActivity::toggleChecked);
            container.addView(view);
        }
    }

    private static void toggleChecked(View v) {
        ((Checkable) v).setChecked(!((Checkable) v).isChecked());
    }

    @Override
    public void onCheckedChanged(CheckableRelativeLayout buttonView, boolean isChecked) {
        Log.vf(TAG, "::onCheckedChanged:: buttonView = [" + buttonView + "], isChecked = [" + isChecked + "]");
        final TextView textView = (TextView) buttonView.findViewById(R.id.text);
        final View icon = buttonView.findViewById(R.id.icon);
        if (isChecked) {
            textView.setTextColor(CompatUtils.getColor(this, R.color.white));
            showViews(icon);
            // deselect other items
            final ViewGroup vg = (ViewGroup) buttonView.getParent();
            int count = vg.getChildCount();
            for (int k = 0; k < count; k++) {
                CheckableRelativeLayout otherButton = (CheckableRelativeLayout) vg.getChildAt(k);
                if (otherButton != buttonView) {
                    // The listener is detached while a sibling is unchecked so that its
                    // onCheckedChanged does not run; the sibling is styled by hand here and then
                    // reattached.
                    otherButton.setOnCheckedChangeListener(null);
                    otherButton.setChecked(false);
                    final TextView textView2 = (TextView) otherButton.findViewById(R.id.text);
                    textView2.setTextColor(CompatUtils.getColor(this, R.color.primary));
                    otherButton.setOnCheckedChangeListener(this);
                    hideViews(otherButton.findViewById(R.id.icon));
                }
            }

            // only the grades list publishes its selection
            final Object tag = vg.getTag();
            if (tag != null && tag.equals("grades")) {
                // The tag is the grade string set in setGrades.
                String data = (String) buttonView.getTag();
                Log.vf(TAG, "::setOnCheckedChangeListener:: Grade selected: %s", data);
                gradeSelectedSubject.onNext(data);
            }
        } else {
            // Unchecked chips go back to the primary text color without the check icon.
            textView.setTextColor(CompatUtils.getColor(this, R.color.primary));
            hideViews(icon);
        }
    }

    /**
     * An index of -1 means nothing is checked and yields null. Any other index is looked up in
     * grades or subjects, which must still match the chips shown.
     */
    private GradeInfo.Builder buildSelection() {
        String grade;
        int index = viewGradesList.getSelectedItemIndex();
        if (index == -1)
            grade = null;
        else
            grade = grades.get(index);

        String subject;
        index = viewSubjectsList.getSelectedItemIndex();
        if (index == -1)
            subject = null;
        else
            subject = subjects.get(index);

        GradeInfo.Builder builder = new GradeInfo.Builder();
        builder.setGrade(grade)
                .setSubject(subject);
        return builder;
    }

    @Override
    public void finish(GradeInfo gradeInfo) {
        Log.vf(TAG, "::finish:: gradeInfo = " + gradeInfo);
        Intent data = new Intent();
        data.putExtra("data", gradeInfo);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void setGradeSelected(int index) {
        Log.vf(TAG, "::setGradeSelected:: index = [" + index + "]");
        viewGradesList.setChecked(index);
    }

    @Override
    public void setSubjectSelected(int index) {
        Log.vf(TAG, "::setSubjectSelected:: index = [" + index + "]");
        viewSubjectsList.setChecked(index);
    }

    /**
     * Saves the gradeInfo field, which holds only the selection read in restoreGradeInfo; chip
     * changes made on screen are not part of it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("grade", gradeInfo);
    }

    @Override
    public void showProgress(String message, boolean isCancellable) {
        super.showProgress(message, isCancellable);
        // The submit button stays disabled while progress shows and is re-enabled in
        // dismissProgress.
        btnSubmit.setEnabled(false);
    }

    @Override
    public void dismissProgress() {
        super.dismissProgress();
        btnSubmit.setEnabled(true);

    }

    @Override
    public Observable<String> onGradeSelectedObservable() {
        return gradeSelectedSubject;
    }

}

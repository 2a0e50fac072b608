/*
 * Presenter for a grade and subject picker. On attach it loads a grade-to-subjects map from the
 * model on an io thread and shows the grades sorted by number. It lists the subjects for each
 * grade the view emits. On submit it validates the choice, adds the matching board id, saves the
 * result through the preference writer and finishes the view. Each stream calls
 * model.getGradeSubjects on its own, so the presenter keeps no copy of the map. All three
 * subscriptions go into the inherited subscriptions, and their errors go to handleError.
 */
package com.norsanix.android.ui.instaHelp.gradeInfo;

import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.App;
import com.norsanix.android.IStudentResProvider;
import com.norsanix.android.reporting.GAAskDoubtAnalyticsTracker;
import com.norsanix.android.reporting.IAskDoubtAnalyticsTracker;
import com.norsanix.android.sharedpreferences.authentication.IStudentProfilePreferenceWriter;
import com.norsanix.android.ui.base.BasePresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GradeInfoPresenter extends BasePresenter<GradeInfoMVP.View> {

    private static final String TAG = GradeInfoPresenter.class.getSimpleName();

    private GradeInfoMVP.Model model;
    private IStudentResProvider resProvider;
    private IStudentProfilePreferenceWriter prefWriter;

    /**
     * Taken from the shared tracker instance in the constructor and used only to report submit
     * attempts.
     */
    private final IAskDoubtAnalyticsTracker analyticsTracker;

    public GradeInfoPresenter(
            GradeInfoMVP.Model model,
            IStudentResProvider resProvider,
            IStudentProfilePreferenceWriter prefWriter) {
        this.model = model;
        this.resProvider = resProvider;
        this.prefWriter = prefWriter;
        this.analyticsTracker = GAAskDoubtAnalyticsTracker.getInstance(App.getTracker());
    }

    @Override
    public void attachView(GradeInfoMVP.View view) {
        super.attachView(view);

        // A single-item trigger: the progress message is shown on the main thread before
        // fetchGrades subscribes, and handleGrades dismisses it once the map arrives.
        subscriptions.add(
                Observable.just(1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(integer -> showLoading(integer))
                        .flatMap(integer -> fetchGrades(integer))
                        .subscribe(
                                sortedMap -> handleGrades((SortedMap<String, Set<GradeInfoMVP.SubjectBoardId>>) sortedMap),
                                throwable -> handleError((Throwable) throwable)
                        )
        );

        // Every grade the view emits fetches the map again and replaces the subject list with that
        // grade's subjects.
        subscriptions.add(
                getView().onGradeSelectedObservable()
                        .flatMap(s -> fetchSubjects(s))
                        .map(stringList -> extractSubjects((Set<GradeInfoMVP.SubjectBoardId>) stringList))
                        .subscribe(strings -> showSubjects((List<String>) strings),
                                throwable -> handleError((Throwable) throwable)
                        )
        );

        // Invalid builders are dropped after validateGradeInfo has set an error, and builders with
        // no board id are dropped inside fetchBoardIds. Saving runs in doOnNext before finishWith,
        // so the grade info is written before the view is finished.
        subscriptions.add(
                getView().getSubmitObservable()
                        .filter(builder -> isBuilderValid(builder))
                        .flatMap(builder -> fetchBoardIds(builder))
                        .map(builder -> ((GradeInfo.Builder) builder).build())
                        .doOnNext(gradeInfo -> saveGradeInfo((GradeInfo) gradeInfo))
                        .subscribe(
                                gradeInfo -> finishWith((GradeInfo) gradeInfo),
                                throwable -> handleError((Throwable) throwable)
                        )
        );
    }

    private void showLoading(Integer integer) {
        getView().showProgress(resProvider.getGradeInfoMessage(), true);
    }

    private Observable fetchGrades(Integer integer) {
        return model.getGradeSubjects()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void handleGrades(SortedMap<String, Set<GradeInfoMVP.SubjectBoardId>> gradeSubjectsMap) {
        getView().dismissProgress();
        ArrayList<String> grades = new ArrayList<>(gradeSubjectsMap.keySet());
        // Sorts by numeric value, so "9" comes before "10", which plain string order would
        // reverse.
        Collections.sort(grades, (lhs, rhs) -> GradeInfoPresenter.compareGrades(lhs, rhs));
        getView().setGrades(Collections.unmodifiableList(grades));
    }

    private static int compareGrades(String lhs, String rhs) {
        // A key that is not a decimal integer makes parseInt throw NumberFormatException.
        return Integer.parseInt(lhs) - Integer.parseInt(rhs);
    }

    private Observable fetchSubjects(String grade) {
        return model.getGradeSubjects()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(gradeSubjectsMap ->
                        getSubjectsFor(grade, gradeSubjectsMap));
    }

    private static Set<GradeInfoMVP.SubjectBoardId> getSubjectsFor(
            String grade,
            SortedMap<String, Set<GradeInfoMVP.SubjectBoardId>> gradeSubjects) {
        return gradeSubjects.get(grade);
    }

    private void showSubjects(List<String> subjects) {
        getView().setSubjects(subjects);
    }

    /**
     * returns true if valid, false otherwise
     */
    final Boolean isBuilderValid(GradeInfo.Builder builder) {
        // Builds a GradeInfo only to check its fields. The tracker receives !valid, so it is told
        // whether this Next press was rejected.
        boolean valid = validateGradeInfo(builder.build());
        //analytics
        analyticsTracker.gradeSelectNext(!valid);
        return valid;
    }

    /**
     * emits the builder with its board id set; a builder whose board id is not found is dropped
     */
    private Observable fetchBoardIds(GradeInfo.Builder builder) {
        // The lookup runs on the io thread. The null check moves to the main thread, because
        // handleMissingBuilder may call setError on the view.
        return model.getGradeSubjects()
                .subscribeOn(Schedulers.io())
                .map(gradeSubjectsMap ->
                        applyBoardId(builder, gradeSubjectsMap))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(builderOrNull -> handleMissingBuilder(builderOrNull))
                .filter(builder1 -> isBuilderPresent(builder1));
    }

    private GradeInfo.Builder applyBoardId(GradeInfo.Builder builder, SortedMap<String, Set<GradeInfoMVP.SubjectBoardId>> gradeSubjectsMap) {
        // Only swaps the argument order so the lambda above can pass the builder first.
        return applyBoardId(gradeSubjectsMap, builder);
    }

    /**
     * A null builder means applyBoardId found no matching board, so the user sees the fetch error
     * before the filter drops the item.
     */
    final void handleMissingBuilder(GradeInfo.Builder builder) {
        if (builder == null) {
            getView().setError(resProvider.getFetchGradeInfoError());
        }
    }

    private static Boolean isBuilderPresent(GradeInfo.Builder builder) {
        return builder != null;
    }

    private void saveGradeInfo(GradeInfo gradeInfo) {
        prefWriter.writeGradeInfo(gradeInfo);
    }

    private void finishWith(GradeInfo gradeInfo) {
        getView().finish(gradeInfo);
    }


    @Override
    protected void showError(String error, Throwable throwable) {
        // The throwable is ignored here, and only the message reaches the view.
        getView().setError(error);
    }

    /**
     * Keeps the set's iteration order and drops the board ids, because the view needs only subject
     * names.
     */
    private List<String> extractSubjects(Set<GradeInfoMVP.SubjectBoardId> subjectAndGradeSet) {
        List<String> subjects = new ArrayList<>();
        for (GradeInfoMVP.SubjectBoardId subjectBoardId : subjectAndGradeSet) {
            subjects.add(subjectBoardId.subject);
        }
        return Collections.unmodifiableList(subjects);
    }

    private GradeInfo.Builder applyBoardId(
            SortedMap<String, Set<GradeInfoMVP.SubjectBoardId>> gradeSubjectsMap,
            GradeInfo.Builder builder) {
        // Builds a GradeInfo so the grade and subject chosen so far can be read without changing
        // the builder.
        GradeInfo gradeInfo = builder.build();
        Set<GradeInfoMVP.SubjectBoardId> subjectsAndBoards = gradeSubjectsMap.get(gradeInfo.getGrade());
        if (subjectsAndBoards != null) {
            for (GradeInfoMVP.SubjectBoardId subjectBoardId : subjectsAndBoards) {
                // The match ignores case, so a chosen "math" matches a stored "Math". If the set
                // holds more than one matching entry, the first in iteration order wins.
                if (subjectBoardId.subject.equalsIgnoreCase(gradeInfo.getSubject())) {
                    return builder.setBoardId(subjectBoardId.boardId);
                }
            }
        }
        // Reached when the grade has no entry in the map or none of its subjects match. The caller
        // then gets null, and fetchBoardIds treats that as a missing board.
        Log.e(TAG, "Board id not found for grade :" + gradeInfo.getGrade());
        return null;
    }

    private boolean validateGradeInfo(GradeInfo gradeInfo) {
        boolean result = false;

        // Grade is checked before subject, so only one error shows at a time. For example, when
        // both are null, the user sees the choose-grade error.
        if (gradeInfo.getGrade() == null) {
            getView().setError(resProvider.getChooseGradeError());
        }
        else
        if (gradeInfo.getSubject() == null) {
            getView().setError(resProvider.getChooseSubjectError());
        }
        else result = true;

        return result;
    }
}

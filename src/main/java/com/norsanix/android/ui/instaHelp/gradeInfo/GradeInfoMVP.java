/*
 * Defines the contract between the grade-info screen and its presenter. Model supplies grades
 * mapped to sets of subject and board pairs. View exposes the grade and submit streams and the
 * list and selection setters that GradeInfoActivity implements.
 */
package com.norsanix.android.ui.instaHelp.gradeInfo;

import com.norsanix.android.ui.base.OnlineView;
import com.norsanix.android.ui.base.WaitLoadView;

import java.util.List;
import java.util.Set;
import java.util.SortedMap;

import rx.Observable;

public final class GradeInfoMVP {
    public interface Model {
        /**
         * The map is sorted by its grade keys.
         */
        Observable<SortedMap<String, Set<SubjectBoardId>>> getGradeSubjects();
    }

    public interface View extends OnlineView, WaitLoadView {

        Observable<String> onGradeSelectedObservable();

        void setGradeSelected(int index);

        void setSubjectSelected(int index);

        void setSubjects(List<String> subjects);

        void setGrades(List<String> grades);

        Observable<GradeInfo.Builder> getSubmitObservable();

        void finish(GradeInfo gradeInfo);

    }

    public static class SubjectBoardId implements Comparable {
        public Long boardId;
        public String subject;

        @Override
        public int compareTo(Object another) {
            // Any argument that is not a SubjectBoardId fails the cast with a ClassCastException.
            return compareSubject((SubjectBoardId) another);
        }

        public SubjectBoardId(Long boardId, String subject) {
            this.boardId = boardId;
            this.subject = subject;
        }

        /**
         * Compares the other subject against this one, giving descending order. For example, with
         * "Art" as this subject and "Math" as the other, "Math".compareTo("Art") is positive, so
         * Art sorts after Math.
         */
        public int compareSubject(SubjectBoardId another) {
            return another.subject.compareTo(subject);
        }
    }
}

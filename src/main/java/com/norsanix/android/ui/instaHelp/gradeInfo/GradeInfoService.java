/*
 * Supplies the grade-to-boards map, fetching visible boards once and replaying the stored result
 * afterwards. getGradeSubjects puts a cached source ahead of a network source. The network path
 * turns the board response into a map keyed by grade and stores it through setCachedGradeInfo, so
 * later calls are answered from that map.
 */
package com.norsanix.android.ui.instaHelp.gradeInfo;

import com.norsanix.Utilities.ServerAddresses;
import com.norsanix.android.engine.rest.ServiceGenerator;
import com.norsanix.android.engine.rest.user.gradeInfo.BoardInfoResponse;
import com.norsanix.android.engine.rest.user.gradeInfo.List;
import com.norsanix.engine.rest.instaHelp.AskDoubtRestInterface;

import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

import rx.Observable;

public class GradeInfoService implements GradeInfoMVP.Model {

    private static final String logTag = GradeInfoService.class.getSimpleName();

    private AskDoubtRestInterface askDoubtApi =
            ServiceGenerator.createRxService(AskDoubtRestInterface.class, ServerAddresses.PLATFORM_BASE_URL);

    /**
     * Null until the first successful fetch; it is set only in the doOnNext of the network chain.
     */
    private SortedMap<String, Set<GradeInfoMVP.SubjectBoardId>> cachedGradeInfo = null;


    public GradeInfoService(){
    }

    @Override
    public Observable<SortedMap<String, Set<GradeInfoMVP.SubjectBoardId>>> getGradeSubjects() {
       // Observable.just reads the field at call time, so a fetch that finishes later does not
       // change this source; the filter turns a null cache into an empty source.
       Observable<SortedMap<String, Set<GradeInfoMVP.SubjectBoardId>>> getCachedGradeInfo =
                 Observable.just(cachedGradeInfo)
                       .filter(GradeInfoService::isNonNullMap);

        // concat subscribes here only after the cached source completes, and first stops at the
        // first non-null map, so with a filled cache no request is sent.
        Observable<SortedMap<String, Set<GradeInfoMVP.SubjectBoardId>>> fetchGradeInfo = askDoubtApi
                .getBoards("VISIBLE")
                .map(GradeInfoService::buildSubjectBoardMap)
                .doOnNext(this::setCachedGradeInfo);

        // The cached grade info comes before the one fetched from the server
        return Observable.concat(getCachedGradeInfo, fetchGradeInfo)
                .first(GradeInfoService::isMapPresent);
    }

    static Boolean isNonNullMap(SortedMap<String, Set<GradeInfoMVP.SubjectBoardId>> map) {
        return map != null;
    }

    /**
     * Inverts board entries into grade to boards: an entry (board b1, name Math, grades 5 and 6)
     * adds (b1, Math) under both 5 and 6. TreeMap orders grades as strings, so 10 sorts before 9.
     */
    static SortedMap<String, Set<GradeInfoMVP.SubjectBoardId>> buildSubjectBoardMap(BoardInfoResponse response) {
        SortedMap<String, Set<GradeInfoMVP.SubjectBoardId>> subjectBoardIdMap = new TreeMap<>();
        for (List boardEntry : response.getEntries()) {
            for (String grade : boardEntry.getGrades()) {
                Set<GradeInfoMVP.SubjectBoardId> subjectBoards = subjectBoardIdMap.get(grade);
                if (subjectBoards == null) {
                    subjectBoards = new TreeSet<>();
                    subjectBoardIdMap.put(grade, subjectBoards);
                }
                subjectBoards.add(new GradeInfoMVP.SubjectBoardId(boardEntry.getBoardId(), boardEntry.getName()));
            }
        }
        return subjectBoardIdMap;
    }

    final void setCachedGradeInfo(SortedMap<String, Set<GradeInfoMVP.SubjectBoardId>> gradeSubjectsSet) {
        this.cachedGradeInfo = gradeSubjectsSet;
    }

    static Boolean isMapPresent(SortedMap<String, Set<GradeInfoMVP.SubjectBoardId>> map) {
        return map != null;
    }

}

/*
 * Models one attempt at a test as an ORMLite row keyed by a string attempt id, with scores,
 * timing, remarks and a serialized list of categories. Its questions and answer files live in
 * their own tables and come back as eager foreign collections whenever the attempt is loaded.
 * TestAnswerFile links back here through its attempt_data foreign column, and that link is what
 * fills imageDetails.
 */
package com.norsanix.managers.content.entity;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable
public class TestAttemptData {

    public static final String ATTEMPT_ID = "_id";

    public static final String TEST_ID = "test_id";

    public static final String CREATION_TIME = "creation_time";

    public static final String TOTAL_MARKS = "total_marks" ;

    public static final String MARKS_ACHIEVED = "marks_achieved" ;

    public static final String TIME_TAKEN = "time_taken" ;

    public static final String QUESTIONS = "questions" ;

    public static final String START_TIME = "start_time" ;

    public static final String REMARKS = "remarks" ;

    public static final String CATEGORIES = "categories" ;

    public static final String IMAGE_DETAILS = "image_details";

    /**
     * The primary key is a caller-supplied string, not a generated one, so it has to be set before
     * the row is created. useGetSet makes ORMLite read and write it through getAttemptId and
     * setAttemptId instead of the field directly.
     */
    @DatabaseField(columnName = "_id", id = true, useGetSet = true)
    private String attemptId;

    @DatabaseField(columnName = "test_id")
    private String testId;

    /**
     * No DatabaseField annotation, so this value lives only in memory and is lost when the attempt
     * is read back from the table.
     */
    private String attemptState;

    @DatabaseField(columnName = "creation_time")
    private Long creationTime;

    @DatabaseField(columnName = "total_marks")
    private Float totalMarks;

    @DatabaseField(columnName = "marks_achieved")
    private Float marksAchieved;

    /**
     * Starts at -1 rather than null, so an attempt that was never timed still saves a number.
     */
    @DatabaseField(columnName = "time_taken")
    private Long timeTakenByStudent = -1L;

    @DatabaseField(columnName = "start_time")
    private Long startTime;

    @DatabaseField(columnName = "remarks")
    private String remarks;

    /**
     * Eager, so every TestQuestion row that references this attempt is loaded with it. ORMLite
     * fills this collection from a foreign field in TestQuestion that points back to this class.
     */
    @ForeignCollectionField(eager = true, columnName = QUESTIONS)
    private ForeignCollection<TestQuestion> questions;

    /**
     * Saved as one Java-serialized blob, so the stored list can only be searched or changed by
     * loading and rewriting the whole value.
     */
    @DatabaseField(columnName = CATEGORIES, dataType = DataType.SERIALIZABLE)
    private ArrayList<String> categories;

    /**
     * Eager, so all answer files whose attempt_data column holds this attempt's id load with it;
     * iterating reads them in table order, and IndexAscComparator can sort them by imageIndex.
     */
    @ForeignCollectionField(eager = true, columnName = IMAGE_DETAILS)

    private ForeignCollection<TestAnswerFile> imageDetails;

    public String getAttemptState() {
        return attemptState;
    }

    public void setAttemptState(String attemptState) {
        this.attemptState = attemptState;
    }

    public String getAttemptId() {
        return attemptId;
    }

    public void setAttemptId(String attemptId) {
        this.attemptId = attemptId;
    }

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public Long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Long creationTime) {
        this.creationTime = creationTime;
    }

    public Float getTotalMarks() {
        return totalMarks;
    }

    public void setTotalMarks(Float totalMarks) {
        this.totalMarks = totalMarks;
    }

    public Float getMarksAchieved() {
        return marksAchieved;
    }

    public void setMarksAchieved(Float marksAchieved) {
        this.marksAchieved = marksAchieved;
    }

    public Long getTimeTakenByStudent() {
        return timeTakenByStudent;
    }

    public void setTimeTakenByStudent(Long timeTakenByStudent) {
        this.timeTakenByStudent = timeTakenByStudent;
    }

    public ForeignCollection<TestQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(ForeignCollection<TestQuestion> questions) {
        this.questions = questions;
    }

    public ForeignCollection<TestAnswerFile> getImageDetails(){
        return imageDetails;
    }

    public void setImageDetails(ForeignCollection<TestAnswerFile> imageDetails){
        this.imageDetails = imageDetails;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public ArrayList<String> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<String> categories) {
        this.categories = categories;
    }

    /**
     * Prints the stored fields and the two collections but leaves out attemptState and categories.
     */
    @Override
    public String toString() {
        return "TestAttemptData{" +
                "attemptId='" + attemptId + '\'' +
                ", testId='" + testId + '\'' +
                ", creationTime=" + creationTime +
                ", totalMarks=" + totalMarks +
                ", marksAchieved=" + marksAchieved +
                ", timeTakenByStudent=" + timeTakenByStudent +
                ", questions=" + questions +
                ", imageDetails=" + imageDetails +
                ", startTime=" + startTime +
                ", remarks='" + remarks + '\'' +
                '}';
    }
}

/*
 * Holds one content item's listing data (title, teacher and student details, status, timestamps,
 * marks and action links), filled by Gson from the JSON keys named in @SerializedName and passed
 * between Android components as a Parcelable. CREATOR hands unparceling to the protected Parcel
 * constructor, which reads fields in exactly the order writeToParcel writes them. Identity in
 * equals and hashCode rests only on the content id, so hash-based collections treat two items with
 * the same id as one. The nested comparators sort lists of these items by expiry time or by
 * last-update time.
 */
package com.norsanix.android.parcels.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.norsanix.Utilities.ContentConstants;

import java.util.Comparator;

/**
 * Every field is nullable except where a default is set, and all of them, including mTestType,
 * travel through the parcel even though toString leaves some out.
 */
public class ContentParcel implements Parcelable {

    /**
     * Android looks up this static field by name to rebuild instances; newArray only allocates an
     * empty array of the requested size for typed-array reads.
     */
    public static final Parcelable.Creator<ContentParcel> CREATOR =
            new Parcelable.Creator<ContentParcel>() {
                @Override
                public ContentParcel createFromParcel(Parcel parcel) {
                    return new ContentParcel(parcel);
                }

                @Override
                public ContentParcel[] newArray(int i) {
                    return new ContentParcel[i];
                }
            };
    @SerializedName("contentTitle")
    @Expose
    private String mContentTitle;
    @SerializedName("teacherFullName")
    @Expose
    private String mTeacherName;
    /**
     * The 0L defaults on the Long timestamps and teacher id hold when the JSON omits the key,
     * because Gson can use the public no-arg constructor, which runs the initializers; an explicit
     * JSON null still overwrites them with null.
     */
    @SerializedName("teacherId")
    @Expose
    private Long mTeacherId = 0L;
    @SerializedName("contentLink")
    @Expose
    private String mContentUrl;
    @SerializedName("id")
    @Expose
    private String mContentId;
    @SerializedName("contentState")
    @Expose
    private ContentConstants.ContentStatus mContentStatus;
    @SerializedName("lastUpdated")
    @Expose
    private Long mTimeUpdated = 0L;
    @SerializedName("creationTime")
    @Expose
    private Long mCreationTime = 0L;
    /**
     * An expiry of exactly zero is sorted after every non-zero expiry by TestExpiryTimeComparator,
     * so zero acts as a separate case there rather than as the earliest time.
     */
    @SerializedName("expiryTime")
    @Expose
    private Long mExpiryTime = 0L;
    @SerializedName("attemptedTime")
    @Expose
    private Long mAttemptedTime = 0L;
    @SerializedName("evaulatedTime")
    @Expose
    private Long mEvaluatedTime = 0L;
    @SerializedName("duration")
    @Expose
    private String mDuration;
    @SerializedName("totalMarks")
    @Expose
    private String mTotalMarks;
    @SerializedName("contentType")
    @Expose
    private String mContentType;
    @SerializedName("studentId")
    @Expose
    private Long mStudentId;
    @SerializedName("studentFullName")
    @Expose
    private String mStudentFullName;
    @SerializedName("courseName")
    @Expose
    private String mCourseName;
    @SerializedName("subject")
    @Expose
    private String mSubject;
    @SerializedName("lmsType")
    @Expose
    private String mLmsType;
    @SerializedName("studentActionLink")
    @Expose
    private String mStudentActionLink;
    @SerializedName("marksAcheived")
    @Expose
    private String mMarksAchieved;
    @SerializedName("noOfQuestions")
    @Expose
    private String mNoOfQuestions;
    @SerializedName("attemptId")
    @Expose
    private String mAttemptId;
    @SerializedName("teacherActionLink")
    @Expose
    private String mTeacherActionLink;
    private String mTimeTakenByStudent;
    private String mQuestionsAttempted;

    @SerializedName("contentInfoType")
    @Expose
    private String mTestType;

    /**
     * Used by Gson and by callers that fill the object through setters; leaves the timestamp
     * defaults at 0L and everything else null.
     */
    public ContentParcel() {
    }

    /**
     * Reads must follow writeToParcel field for field; reading one value out of place shifts every
     * later field onto the wrong data.
     */
    protected ContentParcel(Parcel parcel) {
        mContentTitle = parcel.readString();
        mTeacherName = parcel.readString();
        // readValue with the Long class loader returns null when null was written, so nullable
        // Long fields survive the round trip where readLong could not represent null.
        mTeacherId = (Long) parcel.readValue(Long.class.getClassLoader());
        mContentUrl = parcel.readString();
        mContentId = parcel.readString();
        // -1 is the sentinel for a null status; any other value indexes values(), so ordinal 2
        // becomes values()[2], which only matches if the enum's declaration order is the same for
        // writer and reader.
        int tmpMContentStatus = parcel.readInt();
        mContentStatus = tmpMContentStatus == -1 ? null : ContentConstants.ContentStatus.values()[tmpMContentStatus];
        mTimeUpdated = (Long) parcel.readValue(Long.class.getClassLoader());
        mCreationTime = (Long) parcel.readValue(Long.class.getClassLoader());
        mExpiryTime = (Long) parcel.readValue(Long.class.getClassLoader());
        mAttemptedTime = (Long) parcel.readValue(Long.class.getClassLoader());
        mEvaluatedTime = (Long) parcel.readValue(Long.class.getClassLoader());
        mDuration = parcel.readString();
        mTotalMarks = parcel.readString();
        mContentType = parcel.readString();
        mStudentId = (Long) parcel.readValue(Long.class.getClassLoader());
        mStudentFullName = parcel.readString();
        mCourseName = parcel.readString();
        mSubject = parcel.readString();
        mLmsType = parcel.readString();
        mStudentActionLink = parcel.readString();
        mTeacherActionLink = parcel.readString();
        mMarksAchieved = parcel.readString();
        mNoOfQuestions = parcel.readString();
        mAttemptId = parcel.readString();
        mTimeTakenByStudent = parcel.readString();
        mQuestionsAttempted = parcel.readString();
        mTestType = parcel.readString();
    }

    /**
     * The accessor pair says "name" but reads and writes the title field mapped from the JSON key
     * contentTitle.
     */
    public String getContentName() {
        return mContentTitle;
    }

    public void setContentName(String contentName) {
        this.mContentTitle = contentName;
    }

    public String getTeacherName() {
        return mTeacherName;
    }

    public void setTeacherName(String teacherName) {
        this.mTeacherName = teacherName;
    }

    public Long getTeacherId() {
        return mTeacherId;
    }

    public void setTeacherId(Long teacherId) {
        this.mTeacherId = teacherId;
    }

    public String getContentUrl() {
        return mContentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.mContentUrl = contentUrl;
    }

    public ContentConstants.ContentStatus getContentStatus() {
        return mContentStatus;
    }

    public void setContentStatus(ContentConstants.ContentStatus contentStatus) {
        this.mContentStatus = contentStatus;
    }

    public String getContentId() {
        return mContentId;
    }

    public void setContentId(String contentId) {
        this.mContentId = contentId;
    }

    public Long getTimeUpdated() {
        return mTimeUpdated;
    }

    public void setTimeUpdated(Long timeUpdated) {
        this.mTimeUpdated = timeUpdated;
    }

    public Long getExpiryTime() {
        return mExpiryTime;
    }

    public void setExpiryTime(Long expiryTime) {
        this.mExpiryTime = expiryTime;
    }

    public String getDuration() {
        return mDuration;
    }

    public void setDuration(String duration) {
        this.mDuration = duration;
    }

    public String getTotalMarks() {
        return mTotalMarks;
    }

    public void setTotalMarks(String totalMarks) {
        this.mTotalMarks = totalMarks;
    }

    public Long getCreationTime() {
        return mCreationTime;
    }

    public void setCreationTime(Long creationTime) {
        this.mCreationTime = creationTime;
    }

    public String getContentType() {
        return mContentType;
    }

    public void setContentType(String mContentType) {
        this.mContentType = mContentType;
    }

    public Long getStudentId() {
        return mStudentId;
    }

    public void setStudentId(Long studentId) {
        mStudentId = studentId;
    }

    public String getStudentFullName() {
        return mStudentFullName;
    }

    public void setStudentFullName(String studentFullName) {
        mStudentFullName = studentFullName;
    }

    public String getCourseName() {
        return mCourseName;
    }

    public void setCourseName(String courseName) {
        mCourseName = courseName;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public String getLmsType() {
        return mLmsType;
    }

    public void setLmsType(String lmsType) {
        mLmsType = lmsType;
    }


    public String getStudentActionLink() {
        return mStudentActionLink;
    }

    public void setStudentActionLink(String actionLink) {
        mStudentActionLink = actionLink;
    }

    public String getTeacherActionLink() {
        return mTeacherActionLink;
    }

    public void setTeacherActionLink(String teacherActionLink) {
        mTeacherActionLink = teacherActionLink;
    }

    public String getMarksAchieved() {
        return mMarksAchieved;
    }

    public void setMarksAchieved(String marksAchieved) {
        mMarksAchieved = marksAchieved;
    }

    public String getNoOfQuestions() {
        return mNoOfQuestions;
    }

    public void setNoOfQuestions(String noOfQuestions) {
        mNoOfQuestions = noOfQuestions;
    }

    public String getAttemptId() {
        return mAttemptId;
    }

    public void setAttemptId(String attemptId) {
        mAttemptId = attemptId;
    }

    public Long getAttemptedTime() {
        return mAttemptedTime;
    }

    public void setAttemptedTime(Long attemptedTime) {
        mAttemptedTime = attemptedTime;
    }

    public Long getEvaluatedTime() {
        return mEvaluatedTime;
    }

    public void setEvaluatedTime(Long evaluatedTime) {
        mEvaluatedTime = evaluatedTime;
    }

    public String getTimeTakenByStudent() {
        return mTimeTakenByStudent;
    }

    public void setTimeTakenByStudent(String timeTakenByStudent) {
        mTimeTakenByStudent = timeTakenByStudent;
    }

    public String getQuestionsAttempted() {
        return mQuestionsAttempted;
    }

    public void setQuestionsAttempted(String questionsAttempted) {
        mQuestionsAttempted = questionsAttempted;
    }

    public String getTestType() {
        return mTestType;
    }

    public void setTestType(String testType) {
        mTestType = testType;
    }

    /**
     * Hashes only the content id, matching equals; the id must be non-null or this throws
     * NullPointerException, so set it before putting the item in a HashSet or HashMap.
     */
    @Override
    public int hashCode() {
        return mContentId.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        // Uses instanceof, so a subclass instance with the same id also compares equal; no other
        // field is compared, and the other object's id must be non-null.
        return object != null
                && object instanceof ContentParcel
                && ((ContentParcel) object).getContentId().equals(this.getContentId());
    }

    @Override
    public String toString() {
        return "ContentParcel{" +
                "mContentTitle='" + mContentTitle + '\'' +
                ", mTeacherName='" + mTeacherName + '\'' +
                ", mTeacherId=" + mTeacherId +
                ", mContentUrl='" + mContentUrl + '\'' +
                ", mContentId='" + mContentId + '\'' +
                ", mContentStatus=" + mContentStatus +
                ", mTimeUpdated=" + mTimeUpdated +
                ", mCreationTime=" + mCreationTime +
                ", mExpiryTime=" + mExpiryTime +
                ", mAttemptedTime=" + mAttemptedTime +
                ", mEvaluatedTime=" + mEvaluatedTime +
                ", mDuration='" + mDuration + '\'' +
                ", mTotalMarks='" + mTotalMarks + '\'' +
                ", mContentType='" + mContentType + '\'' +
                ", studentId=" + mStudentId +
                ", studentFullName='" + mStudentFullName + '\'' +
                ", courseName='" + mCourseName + '\'' +
                ", subject='" + mSubject + '\'' +
                ", lmsType='" + mLmsType + '\'' +
                ", studentActionLink='" + mStudentActionLink + '\'' +
                ", teacherActionLink='" + mTeacherActionLink + '\'' +
                ", marksAchieved='" + mMarksAchieved + '\'' +
                ", noOfQuestions='" + mNoOfQuestions + '\'' +
                ", attemptId='" + mAttemptId + '\'' +
                ", timeTakenByStudent='" + mTimeTakenByStudent + '\'' +
                ", questionsAttempted='" + mQuestionsAttempted + '\'' +
                '}';
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is the wire format read back by the Parcel constructor; a new field must be
     * added at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mContentTitle);
        dest.writeString(mTeacherName);
        // writeValue tags the type before the value, which lets null Long fields be written and
        // read back as null.
        dest.writeValue(mTeacherId);
        dest.writeString(mContentUrl);
        dest.writeString(mContentId);
        // Mirrors the constructor: null status is written as -1, otherwise the enum ordinal.
        dest.writeInt(mContentStatus == null ? -1 : mContentStatus.ordinal());
        dest.writeValue(mTimeUpdated);
        dest.writeValue(mCreationTime);
        dest.writeValue(mExpiryTime);
        dest.writeValue(mAttemptedTime);
        dest.writeValue(mEvaluatedTime);
        dest.writeString(mDuration);
        dest.writeString(mTotalMarks);
        dest.writeString(mContentType);
        dest.writeValue(mStudentId);
        dest.writeString(mStudentFullName);
        dest.writeString(mCourseName);
        dest.writeString(mSubject);
        dest.writeString(mLmsType);
        dest.writeString(mStudentActionLink);
        dest.writeString(mTeacherActionLink);
        dest.writeString(mMarksAchieved);
        dest.writeString(mNoOfQuestions);
        dest.writeString(mAttemptId);
        dest.writeString(mTimeTakenByStudent);
        dest.writeString(mQuestionsAttempted);
        dest.writeString(mTestType);
    }

    /**
     * Raw Comparator, so both arguments are cast; anything other than a ContentParcel throws
     * ClassCastException, and a null expiry throws when unboxed.
     */
    public static class TestExpiryTimeComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {

            ContentParcel quiz1 = (ContentParcel) o1;
            ContentParcel quiz2 = (ContentParcel) o2;

            // Zero expiries sort after non-zero ones: expiries 0, 300 and 100 sort as 100, 300, 0.
            if (quiz1.getExpiryTime().equals(0L) && !quiz2.getExpiryTime().equals(0L)) {
                return 1;
            } else if (!quiz1.getExpiryTime().equals(0L) && quiz2.getExpiryTime().equals(0L)) {
                return -1;
            }


            // Both non-zero or both zero: ascending by value, with ties returning 0; unboxing
            // compares the long values rather than the Long references.
            return quiz1.getExpiryTime() < quiz2.getExpiryTime() ? -1 : (quiz1.getExpiryTime() > quiz2.getExpiryTime()) ? 1 : 0;
        }
    }

    /**
     * Descending by expiry with no zero rule, so zero falls wherever its value places it: 100, 0
     * and 300 sort as 300, 100, 0.
     */
    public static class TestExpiryTimeDescComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {

            ContentParcel quiz1 = (ContentParcel) o1;
            ContentParcel quiz2 = (ContentParcel) o2;

            return quiz1.getExpiryTime() < quiz2.getExpiryTime() ? 1 : (quiz1.getExpiryTime() > quiz2.getExpiryTime()) ? -1 : 0;
        }
    }

    /**
     * Newest update first: update times 500 and 900 sort as 900, 500.
     */
    public static class TestLatestTimeComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {

            ContentParcel quiz1 = (ContentParcel) o1;
            ContentParcel quiz2 = (ContentParcel) o2;

            return quiz1.getTimeUpdated() < quiz2.getTimeUpdated() ? 1 : (quiz1.getTimeUpdated() > quiz2.getTimeUpdated()) ? -1 : 0;
        }
    }

}

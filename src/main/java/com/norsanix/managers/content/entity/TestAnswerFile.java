/*
 * Persists one answer image or file for a test attempt as an ORMLite row, holding its local path,
 * its upload state and progress, the storage key and URLs of the uploaded copy and of an evaluated
 * copy, and a position index. Each row points to its owning TestAttemptData through a foreign
 * column, and that attempt reaches its files through its imageDetails collection. The static
 * string constants are the column names, so queries built on them stay in step with the annotated
 * fields.
 */
package com.norsanix.managers.content.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norsanix.Utilities.AppConstants;

import java.util.Comparator;

@DatabaseTable
public class TestAnswerFile {
    public static final String TEST_FILE_ID = "_id";
    public static final String FILE_NAME = "fileName";
    public static final String PATH = "path";
    public static final String UPLOAD_STATUS = "uploadStatus";
    public static final String ATTEMPT = "attempt_data";
    public static final String KEY = "key";
    public static final String PUBLIC_URL = "publicUrl";
    public static final String CONTENT_TYPE = "contentType";
    public static final String PRESIGNED_URL = "presigned_url";
    public static final String UPLOAD_PROGRESS = "uploadPogress";
    public static final String EVALUATED_KEY = "evaluated_key";
    public static final String EVALUATED_FILE_NAME = "evaluatedFileName";
    public static final String EVALUATED_PUBLIC_URL = "evaluatedPublicUrl";
    public static final String IMAGE_INDEX = "imageIndex";

    /**
     * Orders answer files by ascending imageIndex, which lets a caller put an attempt's images
     * back into the order they were captured or shown.
     */
    public static class IndexAscComparator implements Comparator<TestAnswerFile> {
          @Override
          public int compare(TestAnswerFile A1, TestAnswerFile A2) {
             // The difference of the two indexes gives the sign: indexes 2 and 5 give -3, so the
             // file with index 2 sorts first.
             return A1.getImageIndex() - A2.getImageIndex();
          }
    }

    /**
     * ORMLite assigns this integer key on insert, so a new object has id 0 until it is created in
     * the table.
     */
    @DatabaseField(columnName = TEST_FILE_ID, generatedId = true)
    private int id;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @DatabaseField(columnName = FILE_NAME)
    private String fileName;
    @DatabaseField(columnName = PATH)
    private String path;
    /**
     * Stored as the enum constant's name rather than its ordinal, so reordering the enum leaves
     * existing rows readable; a newly built object starts as DORMANT.
     */
    @DatabaseField(columnName = UPLOAD_STATUS, dataType = DataType.ENUM_STRING)
    private AppConstants.FileUploadStatus uploadStatus = AppConstants.FileUploadStatus.DORMANT;
    /**
     * The column holds only the attempt's id; foreignAutoRefresh makes ORMLite load the full
     * TestAttemptData whenever this row is read, at the cost of one more query per file.
     */
    @DatabaseField(columnName = ATTEMPT, foreign = true, foreignAutoRefresh = true)
    private TestAttemptData attemptData;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public AppConstants.FileUploadStatus getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(AppConstants.FileUploadStatus uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public TestAttemptData getAttemptData() {
        return attemptData;
    }

    public void setAttemptData(TestAttemptData attemptData) {
        this.attemptData = attemptData;
    }

    @DatabaseField(columnName = KEY)
    private String keyName;

    @DatabaseField(columnName = EVALUATED_KEY)
    private String evaluatedKeyName;

    @DatabaseField(columnName=EVALUATED_FILE_NAME)
    private String evaluatedFileName;

    @DatabaseField(columnName=PUBLIC_URL)
    private String publicUrl;

    @DatabaseField(columnName=EVALUATED_PUBLIC_URL)
    private String evaluatedPublicUrl;

    @DatabaseField(columnName = CONTENT_TYPE)
    private String contentType;

    @DatabaseField(columnName = PRESIGNED_URL)
    private String preSignedUrl;

    @DatabaseField(columnName = UPLOAD_PROGRESS)
    private int uploadProgress;

    /**
     * Position of this file within its attempt, read by IndexAscComparator; a value never set
     * reads as 0.
     */
    @DatabaseField(columnName = IMAGE_INDEX)
    private int imageIndex;


    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getEvaluatedKeyName() {
        return evaluatedKeyName;
    }

    public void setEvaluatedKeyName(String evaluatedKeyName) {
        this.evaluatedKeyName = evaluatedKeyName;
    }

    public String getEvaluatedFileName() {
        return evaluatedFileName;
    }

    public void setEvaluatedFileName(String evaluatedFileName) {
        this.evaluatedFileName = evaluatedFileName;
    }

    public String getPublicUrl() {
        return publicUrl;
    }

    public void setPublicUrl(String publicUrl) {
        this.publicUrl = publicUrl;
    }

    public String getEvaluatedPublicUrl() {
        return evaluatedPublicUrl;
    }

    public void setEvaluatedPublicUrl(String evaluatedPublicUrl) {
        this.evaluatedPublicUrl = evaluatedPublicUrl;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getPreSignedUrl() {
        return preSignedUrl;
    }

    public void setPreSignedUrl(String preSignedUrl) {
        this.preSignedUrl = preSignedUrl;
    }

    public int getUploadProgress() {
        return uploadProgress;
    }

    public void setUploadProgress(int uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public int getImageIndex() {
        return imageIndex;
    }

    public void setImageIndex(int imageIndex) {
        this.imageIndex = imageIndex;
    }

    /**
     * Equality ignores the generated id and every other field: two objects match when both path
     * and keyName match, with null matching only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TestAnswerFile that = (TestAnswerFile) o;

        // A null path on this side matches only a null path on the other side, which avoids
        // calling equals on null.
        if (path != null ? !path.equals(that.path) : that.path != null) return false;
        return keyName != null ? keyName.equals(that.keyName) : that.keyName == null;

    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals so that equal objects hash alike; for example,
        // a null path and a null keyName give 0.
        int result = path != null ? path.hashCode() : 0;
        result = 31 * result + (keyName != null ? keyName.hashCode() : 0);
        return result;
    }
}

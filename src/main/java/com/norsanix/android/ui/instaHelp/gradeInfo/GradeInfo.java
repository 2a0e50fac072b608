/*
 * Carries a grade, a subject and a board id between screens, built through the nested Builder and
 * sent inside Intents and Bundles as a Parcelable. The Builder collects the three optional values
 * and build() copies them into a new instance through the private constructor. writeToParcel and
 * the Parcel constructor must use the same field order (grade, subject, boardId), and CREATOR is
 * what the platform calls to rebuild instances from a Parcel.
 */
package com.norsanix.android.ui.instaHelp.gradeInfo;

import android.os.Parcel;
import android.os.Parcelable;

public class GradeInfo implements Parcelable {
    String grade;
    String subject;
    Long boardId;

    private GradeInfo(Builder builder) {
        boardId = builder.boardId;
        grade = builder.grade;
        subject = builder.subject;
    }

    public String getGrade() {
        return grade;
    }

    public String getSubject() {
        return subject;
    }

    public Long getBoardId() {
        return boardId;
    }

    @Override
    public String toString() {
        return "GradeInfo{" +
                "boardId='" + boardId + '\'' +
                ", grade='" + grade + '\'' +
                ", subject='" + subject + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.grade);
        dest.writeString(this.subject);
        // boardId is a boxed Long that may be null, so writeValue is used; it records the value's
        // type, which lets null survive the round trip.
        dest.writeValue(this.boardId);
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them; changing the order in one
     * method without the other shifts every value.
     */
    protected GradeInfo(Parcel in) {
        this.grade = in.readString();
        this.subject = in.readString();
        // readValue gives back either null or the Long written above, so the cast holds for both
        // cases.
        this.boardId = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Parcelable.Creator<GradeInfo> CREATOR = new Parcelable.Creator<GradeInfo>() {
        @Override
        public GradeInfo createFromParcel(Parcel source) {
            return new GradeInfo(source);
        }

        @Override
        public GradeInfo[] newArray(int size) {
            return new GradeInfo[size];
        }
    };

    public static final class Builder {
        private String grade;
        private String subject;
        private Long boardId;

        public Builder setBoardId(Long boardId) {
            this.boardId = boardId;
            return this;
        }

        public Builder setGrade(String grade) {
            this.grade = grade;
            return this;
        }

        public Builder setSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public GradeInfo build() {
            return new GradeInfo(this);
        }
    }
}

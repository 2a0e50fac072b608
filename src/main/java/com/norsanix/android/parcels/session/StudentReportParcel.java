/*
 * Holds a five-part text report on a student's session (coverage, performance, homework,
 * next-session plan and a remark) and carries it across a Parcel. New instances come either from
 * Builder, which collects values and hands them to the private constructor, or from CREATOR
 * reading a parcel; there is no public constructor. writeToParcel and the Parcel constructor must
 * keep the same order: coverage, performance, homework, nextSessionPlan, remark.
 */
package com.norsanix.android.parcels.session;

import android.os.Parcel;
import android.os.Parcelable;

public class StudentReportParcel implements Parcelable {

    private String coverage;
    private String performance;
    private String homework;
    private String nextSessionPlan;
    private String remark;

    /**
     * Copies each builder value through the setters, and any value the builder never received
     * stays null.
     */
    private StudentReportParcel(Builder builder) {
        setCoverage(builder.coverage);
        setPerformance(builder.performance);
        setHomework(builder.homework);
        setNextSessionPlan(builder.nextSessionPlan);
        setRemark(builder.remark);
    }


    public String getCoverage() {
        return coverage;
    }

    public void setCoverage(String coverage) {
        this.coverage = coverage;
    }

    public String getHomework() {
        return homework;
    }

    public void setHomework(String homework) {
        this.homework = homework;
    }

    public String getNextSessionPlan() {
        return nextSessionPlan;
    }

    public void setNextSessionPlan(String nextSessionPlan) {
        this.nextSessionPlan = nextSessionPlan;
    }

    public String getPerformance() {
        return performance;
    }

    public void setPerformance(String performance) {
        this.performance = performance;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public String toString() {
        return "StudentReportParcel{" +
                "coverage='" + coverage + '\'' +
                ", performance='" + performance + '\'' +
                ", homework='" + homework + '\'' +
                ", nextSessionPlan='" + nextSessionPlan + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field may be null, since writeString and readString carry null as well as text.
        dest.writeString(this.coverage);
        dest.writeString(this.performance);
        dest.writeString(this.homework);
        dest.writeString(this.nextSessionPlan);
        dest.writeString(this.remark);
    }

    /**
     * Reads the five strings in writeToParcel's order. Because all five are Strings, a mismatch
     * would put values into the wrong fields without any error.
     */
    protected StudentReportParcel(Parcel in) {
        this.coverage = in.readString();
        this.performance = in.readString();
        this.homework = in.readString();
        this.nextSessionPlan = in.readString();
        this.remark = in.readString();
    }

    public static final Creator<StudentReportParcel> CREATOR = new Creator<StudentReportParcel>() {
        public StudentReportParcel createFromParcel(Parcel source) {
            return new StudentReportParcel(source);
        }

        public StudentReportParcel[] newArray(int size) {
            return new StudentReportParcel[size];
        }
    };

    /**
     * Each with method stores one value and returns the same builder for chaining. build can be
     * called more than once, and each call makes a new report from the builder's current values,
     * so later with calls do not alter reports already built.
     */
    public static final class Builder {
        private String coverage;
        private String performance;
        private String homework;
        private String nextSessionPlan;
        private String remark;

        public Builder() {
        }

        /**
         * Seeds the builder from an existing report so a caller can change some fields and build a
         * modified copy, leaving the original report unchanged.
         */
        public Builder(StudentReportParcel copy) {
            this.coverage = copy.coverage;
            this.performance = copy.performance;
            this.homework = copy.homework;
            this.nextSessionPlan = copy.nextSessionPlan;
            this.remark = copy.remark;
        }

        public Builder withCoverage(String value) {
            this.coverage = value;
            return this;
        }

        public Builder withPerformance(String value) {
            this.performance = value;
            return this;
        }

        public Builder withHomework(String value) {
            this.homework = value;
            return this;
        }

        public Builder withNextSessionPlan(String value) {
            this.nextSessionPlan = value;
            return this;
        }

        public Builder withRemark(String value) {
            this.remark = value;
            return this;
        }

        public StudentReportParcel build() {
            return new StudentReportParcel(this);
        }
    }
}

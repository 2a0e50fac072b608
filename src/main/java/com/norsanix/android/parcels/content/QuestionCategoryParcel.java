/*
 * Groups a list of ObjectiveQuestion items under one category string, filled by Gson and carried
 * between components as a Parcelable. writeToParcel writes the category and then each question
 * through the question's own writeToParcel, and the Parcel constructor reads them back in that
 * order through ObjectiveQuestion.CREATOR.
 */
package com.norsanix.android.parcels.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuestionCategoryParcel implements Parcelable {

    public static final Parcelable.Creator<QuestionCategoryParcel> CREATOR =
            new Parcelable.Creator<QuestionCategoryParcel>() {
                @Override
                public QuestionCategoryParcel createFromParcel(Parcel parcel) {
                    return new QuestionCategoryParcel(parcel);
                }

                @Override
                public QuestionCategoryParcel[] newArray(int i) {
                    return new QuestionCategoryParcel[i];
                }
            };
    @SerializedName("category")
    @Expose
    private String category;
    /**
     * Stays null when the JSON has no questions key, and a null list is written and read back as
     * null, so callers must check before iterating.
     */
    @SerializedName("questions")
    @Expose
    private List<ObjectiveQuestion> questions = null;

    public QuestionCategoryParcel() {
    }

    /**
     * Creates an instance of this class from a {@link Parcel}.
     *
     * @param parcel the source parcel from which to read the object
     */
    protected QuestionCategoryParcel(Parcel parcel) {
        // The category is read first because writeToParcel writes it first; the question list
        // follows.
        category = parcel.readString();
        // Each question's state is rebuilt, apart from isSelected, which ObjectiveQuestion never
        // writes and which therefore comes back false.
        questions = parcel.createTypedArrayList(ObjectiveQuestion.CREATOR);
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<ObjectiveQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(List<ObjectiveQuestion> questions) {
        this.questions = questions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeTypedList writes the list size and then each question's fields in order, or a null
        // marker when the list itself is null.
        parcel.writeString(this.category);
        parcel.writeTypedList(this.questions);
    }
}

/*
 * Groups QuestionDetail objects under one category string, in the form the categories list of
 * AttemptDetail holds them. The questions list is null when the JSON has no questions key.
 */
package com.norsanix.interfaces.engine.content;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuestionCategoryDetail {

    @SerializedName("category")
    @Expose
    private String category;
    @SerializedName("questions")
    @Expose
    private List<QuestionDetail> questions = null;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<QuestionDetail> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionDetail> questions) {
        this.questions = questions;
    }

}

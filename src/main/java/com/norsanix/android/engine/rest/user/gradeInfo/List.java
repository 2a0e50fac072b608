/*
 * Gson model for one board entry, mapping the JSON keys id, name, categories, grades and exams
 * onto fields. Only boardId, name and grades have getters.
 */
package com.norsanix.android.engine.rest.user.gradeInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class List {

    /**
     * The JSON key id is stored as boardId. In this file the simple name List means this class, so
     * the collection fields spell out java.util.List.
     */
    @SerializedName(value = "id")
    @Expose
    private Long boardId;
    @SerializedName(value = "name")
    @Expose
    private String name;
    @SerializedName(value = "categories")
    @Expose
    private java.util.List<String> categories = new ArrayList<String>();
    @SerializedName(value = "grades")
    @Expose
    private java.util.List<String> grades = new ArrayList<String>();
    @SerializedName(value = "exams")
    @Expose
    private java.util.List<String> exams = new ArrayList<String>();

    /**
     * @return The boardId
     */
    public Long getBoardId() {
        return boardId;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @return The grades
     */
    public java.util.List<String> getGrades() {
        return grades;
    }

}

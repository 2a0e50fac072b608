/*
 * Holds one content entry, the element type of IGetContentSuccess lists. Lombok's Getter and
 * Setter on the class generate an accessor and mutator for every field.
 */
package com.norsanix.interfaces.business.content.events;

import com.norsanix.Utilities.ContentConstants;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Content {

    private String testType;
    private String contentName;
    private String teacherName;
    private Long teacherId;
    private String contentId;
    private String contentUrl;
    private ContentConstants.ContentStatus contentStatus;
    private Long timeUpdated;
    private Long creationTime;
    private Long attemptedTime;
    private Long evaluatedTime;
    private String duration;
    private String totalMarks;
    private String contentType;
    private Long studentId;
    private String studentFullName;
    private String courseName;
    private String subject;
    private String lmsType;
    private String studentActionLink;
    private String teacherActionLink;
    private String marksAchieved;
    private String noOfQuestions;
    private String attemptId;
    private Long expiryTime;

    /**
     * Only expiryTime gets a start value, 0, so it is not null on a new object, while every other
     * wrapper field starts null.
     */
    public Content() {
        expiryTime = 0L;
    }

}

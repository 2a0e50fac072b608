/*
 * Holds one lead's details, its times as nullable Long values, and its display text and colour
 * strings. Lombok's Getter and Setter generate accessors for every field.
 */
package com.norsanix.interfaces.business.crm.events;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CrmLead {

    private String id;
    private String userName;
    private String status;
    private String userId;
    private String userRole;
    private String userClass;
    private String board;
    private String subject;
    private Long timeContacted;
    private Long serverTime;
    private String message;
    private String userPhoneNumber;
    private String statusMessage;
    private String textColor;
    private String backgroundColor;


}

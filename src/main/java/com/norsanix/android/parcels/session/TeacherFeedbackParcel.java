/*
 * Reuses SessionFeedbackParcel's fields, parcel format and accessors unchanged; only the class
 * name its toString prints is different.
 */
package com.norsanix.android.parcels.session;

public class TeacherFeedbackParcel extends SessionFeedbackParcel {

    public TeacherFeedbackParcel(long sessionId) {
        super(sessionId);
    }

    @Override
    public String toString() {
        return "TeacherFeedbackParcel{" +
                "comment='" + comment + '\'' +
                ", sessionId=" + sessionId +
                ", rating=" + rating +
                ", reasons=" + reasons +
                '}';
    }


}

/*
 * Holds a rating, a free-text comment and a list of reason strings for one session, and moves them
 * through a Parcel. The fields are package-private so a subclass in this package can read them
 * directly. writeToParcel and the Parcel constructor share the order sessionId, rating, reasons,
 * comment.
 */
package com.norsanix.android.parcels.session;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SessionFeedbackParcel implements Parcelable {

    String comment;
    long sessionId;
    int rating;
    List<String> reasons;

    /**
     * Sets only sessionId; rating starts at 0, and comment and reasons start as null until their
     * setters run.
     */
    public SessionFeedbackParcel(long sessionId) {
        this.sessionId = sessionId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String mComment) {
        this.comment = mComment;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int mRating) {
        this.rating = mRating;
    }

    public List<String> getReasons() {
        return reasons;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here and in the next
     * writeToParcel.
     */
    public void setReasons(List<String> mReasons) {
        this.reasons = mReasons;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long mSessionId) {
        this.sessionId = mSessionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.sessionId);
        dest.writeInt(this.rating);
        // writeStringList accepts a null list and createStringArrayList returns null for it, so an
        // unset reasons list stays null after reading.
        dest.writeStringList(this.reasons);
        dest.writeString(this.comment);
    }

    protected SessionFeedbackParcel(Parcel in) {
        this.sessionId = in.readLong();
        this.rating = in.readInt();
        this.reasons = in.createStringArrayList();
        this.comment = in.readString();
    }

    public static final Creator<SessionFeedbackParcel> CREATOR = new Creator<SessionFeedbackParcel>() {
        @Override
        public SessionFeedbackParcel createFromParcel(Parcel source) {
            return new SessionFeedbackParcel(source);
        }

        @Override
        public SessionFeedbackParcel[] newArray(int size) {
            return new SessionFeedbackParcel[size];
        }
    };

    @Override
    public String toString() {
        return "SessionFeedbackParcel{" +
                "comment='" + comment + '\'' +
                ", sessionId=" + sessionId +
                ", rating=" + rating +
                ", reasons=" + reasons +
                '}';
    }
}

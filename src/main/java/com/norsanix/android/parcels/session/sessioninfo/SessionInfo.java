/*
 * Wraps the list of session records that Gson reads from the sessionsInfoRes JSON key, and lets
 * that list travel in a Parcel.
 */
package com.norsanix.android.parcels.session.sessioninfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SessionInfo implements Parcelable
{
    @SerializedName("sessionsInfoRes")
    @Expose
    private List<SessionsInfoRes> sessionsInfoRes = new ArrayList<>();

    public List<SessionsInfoRes> getSessionsInfoRes()
    {
        return sessionsInfoRes;
    }

    public void setSessionsInfoRes(List<SessionsInfoRes> sessionsInfoRes)
    {
        this.sessionsInfoRes = sessionsInfoRes;
    }

    @Override
    public String toString()
    {
        return "SessionInfo{" +
                "sessionsInfoRes=" + sessionsInfoRes +
                '}';
    }

    //region Parcelable interface
    public SessionInfo() {
    }

    /**
     * A fresh list replaces the initialiser's, so readList fills a known empty list.
     */
    protected SessionInfo(Parcel in) {
        this.sessionsInfoRes = new ArrayList<SessionsInfoRes>();
        // the list holds app classes, so the app's class loader is needed to unmarshal them
        in.readList(this.sessionsInfoRes, SessionsInfoRes.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList sends each element through writeValue with its class name, so the reader needs
        // a class loader that can see SessionsInfoRes.
        dest.writeList(this.sessionsInfoRes);
    }

    public static final Creator<SessionInfo> CREATOR = new Creator<SessionInfo>() {
        @Override
        public SessionInfo createFromParcel(Parcel source) {
            return new SessionInfo(source);
        }

        @Override
        public SessionInfo[] newArray(int size) {
            return new SessionInfo[size];
        }
    };
    //endregion
}

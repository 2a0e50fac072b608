/*
 * Holds the session header data built by the nested Builder: the other party, subject, topic and
 * start time. The private constructor copies each builder field, so later builder calls don't
 * change an instance that is already built. Only the member and start time have getters; subject,
 * topic and time remaining show up only in toString.
 */
package com.norsanix.android.ui.session;

import com.norsanix.android.ui.common.BaseViewModel;

public class ConnectHeaderPanelViewModel extends BaseViewModel {
    private SessionMemberViewModel sessionMemberViewModel;
    private String subject;
    private String topic;
    private long timeRemaining;
    private long startTime;

    private ConnectHeaderPanelViewModel(Builder builder) {
        timeRemaining = builder.timeRemaining;
        sessionMemberViewModel = builder.sessionMemberViewModel;
        subject = builder.subject;
        topic = builder.topic;
        startTime = builder.startTime;

    }

    public SessionMemberViewModel getSessionMemberViewModel() {
        return sessionMemberViewModel;
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public String toString() {
        return "ConnectHeaderPanelViewModel{" +
                "sessionMemberViewModels=" + sessionMemberViewModel +
                ", subject='" + subject + '\'' +
                ", topic='" + topic + '\'' +
                ", timeRemaining=" + timeRemaining +
                ", startTime=" + startTime +
                '}';
    }

    /**
     * Fluent builder: each setter returns this so calls chain, and any field left unset stays null
     * or 0. build may be called more than once, and each call makes a new instance from the
     * current values.
     */
    public static final class Builder {
        private long timeRemaining;
        private SessionMemberViewModel sessionMemberViewModel;
        private String subject;
        private String topic;
        private long startTime;

        public Builder() {
        }

        public Builder setSessionMemberViewModel(SessionMemberViewModel sessionMemberViewModel) {
            this.sessionMemberViewModel = sessionMemberViewModel;
            return this;
        }

        public Builder setSubject(String val) {
            subject = val;
            return this;
        }

        public Builder setTopic(String val) {
            topic = val;
            return this;
        }

        public Builder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public ConnectHeaderPanelViewModel build() {
            return new ConnectHeaderPanelViewModel(this);
        }
    }
}

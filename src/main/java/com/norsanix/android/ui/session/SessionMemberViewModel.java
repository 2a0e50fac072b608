/*
 * Holds one session member's name, role, picture URL and remote flag, none of which change after
 * construction. The private constructor copies a Builder's fields once, the getters read three of
 * them back, and toString prints all four.
 */
package com.norsanix.android.ui.session;

import com.norsanix.android.ui.common.BaseViewModel;

/**
 * One session member (name, role, picture) as shown in the connect header. Built only through
 * Builder; remote tells the other participant from the current user.
 */
public class SessionMemberViewModel extends BaseViewModel {
    private String name;
    private String role;
    private String profilePicUrl;
    private boolean remote;

    /**
     * Copies the builder's values at build time, so later builder changes don't reach a member
     * that was already built.
     */
    private SessionMemberViewModel(Builder builder) {
        name = builder.name;
        role = builder.role;
        profilePicUrl = builder.profilePicUrl;
        remote = builder.remote;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    @Override
    public String toString() {
        return "SessionMemberViewModel{" +
                "name='" + name + '\'' +
                ", role='" + role + '\'' +
                ", profilePicUrl='" + profilePicUrl + '\'' +
                ", remote=" + remote +
                '}';
    }

    public static final class Builder {
        private String name;
        private String role;
        private String profilePicUrl;
        /**
         * Members are remote unless setRemote(false) is called, so the current user's entry has to
         * clear this flag explicitly.
         */
        private boolean remote = true;

        public Builder() {
        }

        public Builder setName(String val) {
            name = val;
            return this;
        }

        public Builder setRole(String val) {
            role = val;
            return this;
        }

        public Builder setProfilePicUrl(String val) {
            profilePicUrl = val;
            return this;
        }

        public Builder setRemote(boolean val) {
            remote = val;
            return this;
        }

        /**
         * Each call makes a new instance, so one builder can produce several members that differ
         * only in the fields set between calls.
         */
        public SessionMemberViewModel build() {
            return new SessionMemberViewModel(this);
        }
    }
}

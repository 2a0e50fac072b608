/*
 * Holds one sign-up attempt, with fields such as name, contact details, role, password and the
 * sign-in source with its token. Its constructor is private, so an instance can only be made
 * through Builder.build. It has getters but no setters, so values are fixed once built. Any field
 * whose setter was not called stays null, or false for the booleans.
 */
package com.norsanix.android.ui.signup;

public class SignUpViewModel {
    private String authToken;
    private String username;
    private String email;
    private String phoneNumber;
    private String gradeOfStudent;
    /**
     * True for a parent account; the grade field is meant for student sign-ups.
     */
    private boolean isParent;
    private Gender gender;
    private String password;
    /**
     * Records which sign-in path produced the data: a plain password, Facebook or Google.
     */
    private Source source;
    /**
     * A separate flag, not derived from password, so callers must keep it consistent with what
     * they set.
     */
    private boolean passwordProvided;
    private String phoneCountryCode;

    public String getAuthToken() {
        return authToken;
    }

    public Source getSource() {
        return source;
    }

    public String getPassword() {
        return password;
    }

    public String getEmail() {
        return email;
    }

    public Gender getGender() {
        return gender;
    }

    public String getGradeOfStudent() {
        return gradeOfStudent;
    }

    public boolean isParent() {
        return isParent;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getUsername() {
        return username;
    }

    public boolean isPasswordProvided() {
        return passwordProvided;
    }

    public String getPhoneCountryCode() {
        return phoneCountryCode;
    }

    /**
     * Copies every builder field once. Changing the builder afterwards does not affect a model
     * already built, so one builder can produce several models.
     */
    private SignUpViewModel(Builder builder) {
        authToken = builder.authToken;
        username = builder.username;
        email = builder.email;
        phoneNumber = builder.phoneNumber;
        gradeOfStudent = builder.gradeOfStudent;
        isParent = builder.isParent;
        gender = builder.gender;
        password = builder.password;
        source = builder.source;
        passwordProvided = builder.passwordProvided;
        phoneCountryCode = builder.phoneCountryCode;
    }

    @Override
    public String toString() {
        return "SignUpViewModel{" +
                "authToken='" + authToken + '\'' +
                ", username='" + username + '\'' +
                ", email='" + email + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", gradeOfStudent='" + gradeOfStudent + '\'' +
                ", isParent=" + isParent +
                ", gender=" + gender +
                ", password='" + password + '\'' +
                ", source=" + source +
                ", passWordProvided=" + passwordProvided +
                ", phoneCountryCode='" + phoneCountryCode + '\'' +
                '}';
    }

    /**
     * These names match the gender strings the auth helpers produce, for example "MALE" from
     * Facebook's upper-cased value and from the Google mapping.
     */
    public enum Gender {
        MALE,
        FEMALE,
        OTHER,
        UNKNOWN
    }

    public enum Source {
        NORSANIX,
        FACEBOOK,
        GOOGLE
    }

    /**
     * Each setter stores its value and returns this for chaining; no value is validated. Calling
     * build with nothing set gives a model full of nulls and false.
     */
    public static final class Builder {
        private String authToken;
        private String username;
        private String email;
        private String phoneNumber;
        private String gradeOfStudent;
        private boolean isParent;
        private Gender gender;
        private String password;
        private Source source;
        private boolean passwordProvided;
        private String phoneCountryCode;

        public Builder() {
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setUsername(String username) {
            this.username = username;
            return this;
        }

        public Builder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public Builder setGradeOfStudent(String gradeOfStudent) {
            this.gradeOfStudent = gradeOfStudent;
            return this;
        }

        public Builder setParent(boolean parent) {
            isParent = parent;
            return this;
        }

        public Builder setGender(Gender gender) {
            this.gender = gender;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setSource(Source source) {
            this.source = source;
            return this;
        }

        public Builder setPasswordProvided(boolean passwordProvided) {
            this.passwordProvided = passwordProvided;
            return this;
        }

        public Builder setPhoneCountryCode(String phoneCountryCode) {
            this.phoneCountryCode = phoneCountryCode;
            return this;
        }

        /**
         * May be called more than once; each call returns a new model holding the builder's
         * current values.
         */
        public SignUpViewModel build() {
            return new SignUpViewModel(this);
        }

        /**
         * For Google sign-ups this carries the server auth code that the helper returns as the
         * token.
         */
        public Builder setAuthToken(String authToken) {
            this.authToken = authToken;
            return this;
        }
    }
}

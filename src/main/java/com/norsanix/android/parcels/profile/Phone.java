/*
 * Holds one phone number with four nullable Boolean flags, mapped to JSON keys by Gson annotations
 * and passed between Android components as a Parcelable. Instances come from the public no-arg
 * constructor, from Builder.build, from Gson or from CREATOR reading a parcel. The parcel writer
 * and the parcel constructor must handle the five values in the same order. equals and hashCode
 * both cover all five fields, so two instances holding the same values are interchangeable as map
 * keys.
 */
package com.norsanix.android.parcels.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Phone implements Parcelable {

    @SerializedName("isActiveForCall")
    @Expose
    private Boolean isActiveForCall;
    @SerializedName("number")
    @Expose
    private String number;
    @SerializedName("isDND")
    @Expose
    private Boolean isDND;
    @SerializedName("isWhitelisted")
    @Expose
    private Boolean isWhitelisted;
    @SerializedName("isVerified")
    @Expose
    private Boolean isVerified;

    /**
     * Copies the builder's values through the public setters, and Builder.build is the only
     * caller.
     */
    private Phone(Builder builder) {
        setIsActiveForCall(builder.activeForCall);
        setNumber(builder.number);
        setIsDND(builder.isDND);
        setIsWhitelisted(builder.isWhitelisted);
        setIsVerified(builder.isVerified);
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Boolean getIsDND() {
        return isDND;
    }

    public void setIsDND(Boolean isDND) {
        this.isDND = isDND;
    }

    public Boolean getIsWhitelisted() {
        return isWhitelisted;
    }

    public void setIsWhitelisted(Boolean isWhitelisted) {
        this.isWhitelisted = isWhitelisted;
    }

    public Boolean getIsVerified() {
        return isVerified;
    }

    public void setIsVerified(Boolean isVerified) {
        this.isVerified = isVerified;
    }

    public Boolean getIsActiveForCall() {
        return isActiveForCall;
    }

    public void setIsActiveForCall(Boolean isActiveForCall) {
        this.isActiveForCall = isActiveForCall;
    }

    @Override
    public String toString() {
        return "Phone{" +
                "isActiveForCall=" + isActiveForCall +
                ", number='" + number + '\'' +
                ", isDND=" + isDND +
                ", isWhitelisted=" + isWhitelisted +
                ", isVerified=" + isVerified +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes number first and the flags after it, in an order that differs from the field
     * declarations. Phone(Parcel) reads in exactly this order, so reordering one side without the
     * other shifts every value. writeValue records a type tag with each Boolean, which lets a null
     * flag survive the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.number);
        dest.writeValue(this.isDND);
        dest.writeValue(this.isWhitelisted);
        dest.writeValue(this.isVerified);
        dest.writeValue(this.isActiveForCall);

    }


    public Phone() {
    }

    /**
     * Mirrors writeToParcel: number, isDND, isWhitelisted, isVerified, isActiveForCall. Each
     * readValue returns null for a flag that was written as null.
     */
    protected Phone(Parcel in) {
        this.number = in.readString();
        this.isDND = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isWhitelisted = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isVerified = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isActiveForCall = (Boolean) in.readValue(Boolean.class.getClassLoader());

    }

    public static final Creator<Phone> CREATOR = new Creator<Phone>() {
        public Phone createFromParcel(Parcel source) {
            return new Phone(source);
        }

        public Phone[] newArray(int size) {
            return new Phone[size];
        }
    };

    /**
     * Compares all five fields by value; a null field equals only a null field.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Phone phone = (Phone) o;

        return (number != null ? number.equals(phone.number) : phone.number == null)
                && (isDND != null ? isDND.equals(phone.isDND) : phone.isDND == null)
                && (isWhitelisted != null ? isWhitelisted.equals(phone.isWhitelisted) : phone.isWhitelisted == null)
                && (isVerified != null ? isVerified.equals(phone.isVerified) : phone.isVerified == null)
                && (isActiveForCall != null ? isActiveForCall.equals(phone.isActiveForCall) : phone.isActiveForCall == null);
    }

    @Override
    public int hashCode() {
        // Folds the fields in the order number, isDND, isWhitelisted, isVerified, isActiveForCall,
        // multiplying by 31 before each addition, and a null field adds 0. Example: with only
        // number set, the result is number.hashCode() times 31 to the fourth power, wrapping on
        // int overflow.
        int result = number != null ? number.hashCode() : 0;
        result = 31 * result + (isDND != null ? isDND.hashCode() : 0);
        result = 31 * result + (isWhitelisted != null ? isWhitelisted.hashCode() : 0);
        result = 31 * result + (isVerified != null ? isVerified.hashCode() : 0);
        result = 31 * result + (isActiveForCall != null ? isActiveForCall.hashCode() : 0);
        return result;
    }

    public static final class Builder {
        private Boolean activeForCall;
        private String number;
        private Boolean isDND;
        private Boolean isWhitelisted;
        private Boolean isVerified;

        public Builder() {
        }

        /**
         * Starts from an existing Phone's five values so a caller can change some of them and
         * build a new instance. copy must not be null.
         */
        public Builder(Phone copy) {
            this.activeForCall = copy.isActiveForCall;
            this.number = copy.number;
            this.isDND = copy.isDND;
            this.isWhitelisted = copy.isWhitelisted;
            this.isVerified = copy.isVerified;
        }

        public Builder withIsActiveForCall(Boolean activeForCall) {
            this.activeForCall = activeForCall;
            return this;
        }

        public Builder withNumber(String number) {
            this.number = number;
            return this;
        }

        public Builder withIsDND(Boolean value) {
            this.isDND = value;
            return this;
        }

        public Builder withIsWhitelisted(Boolean value) {
            this.isWhitelisted = value;
            return this;
        }

        public Builder withIsVerified(Boolean value) {
            this.isVerified = value;
            return this;
        }

        public Phone build() {
            return new Phone(this);
        }
    }
}

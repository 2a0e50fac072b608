/*
 * Holds a picked image's id, name, local path, remote URL, size, unique name and its selected and
 * annotated flags. It is Parcelable, so it can travel in Intents and Bundles. An Image is built
 * through the public constructor, the Builder, or a Parcel. equals compares every field except
 * uniqueName, and hashCode also leaves out remoteUrl. Both call methods on name and path, so these
 * must be non-null.
 */
package com.norsanix.android.ui.common.multipleimageselect;

import android.os.Parcel;
import android.os.Parcelable;

import com.norsanix.Utilities.logging.Log;

public class Image implements Parcelable {
    private static final String TAG = Image.class.getSimpleName();
    public long id;
    public String name;
    public String path;
    public String remoteUrl;
    public long fileSize;
    public String uniqueName;
    public boolean selected;
    public boolean annotated;

    /**
     * Leaves remoteUrl and uniqueName null and annotated false.
     */
    public Image(long id, String name, String path, boolean isSelected, long fileSize) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.selected = isSelected;
        this.fileSize = fileSize;
    }

    /**
     * uniqueName is not set here because the Builder has no such field, so it stays null.
     */
    private Image(Builder builder) {
        fileSize = builder.fileSize;
        id = builder.id;
        name = builder.name;
        path = builder.path;
        selected = builder.selected;
        annotated = builder.annotated;
        remoteUrl = builder.remoteUrl;
    }

    @Override
    public String toString() {
        return "Image{" +
                "fileSize=" + fileSize +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", isSelected=" + selected +
                ", isAnnotated=" + annotated +
                ", remoteUrl='" + remoteUrl + '\'' +
                ", uniqueName='" + uniqueName + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        // Logs both objects at verbose level on every comparison.
        Log.vf(TAG, "::equals:: other: %s %nmine: %s", o, this);
        if (this == o) result = true;
        else if(o instanceof Image) {
            Image image = (Image) o;

            // Two images that differ only in uniqueName are equal; remoteUrl is compared in a
            // null-safe way, with two nulls counting as equal.
            result =
                    id == image.id &&
                            selected == image.selected &&
                            annotated == image.annotated &&
                            fileSize == image.fileSize &&
                            name.equals(image.name) &&
                            path.equals(image.path) &&
                            (remoteUrl != null ? remoteUrl.equals(image.remoteUrl) : image.remoteUrl
                                    == null);

        } else {
            result = false;
        }


        return result;
    }

    @Override
    public int hashCode() {
        // Folds the long into an int: for id 0x100000002 the low words 2 and 1 XOR to 3. remoteUrl
        // and uniqueName are left out, so objects that equals matches always hash alike.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + name.hashCode();
        result = 31 * result + path.hashCode();
        result = 31 * result + (selected ? 1 : 0);
        result = 31 * result + (annotated ? 1 : 0);
        result = 31 * result + (int) (fileSize ^ (fileSize >>> 32));
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in Image(Parcel) exactly, or fields shift on
        // unmarshalling.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.path);
        // Booleans travel as bytes, and any nonzero byte reads back as true.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.annotated ? (byte) 1 : (byte) 0);
        dest.writeLong(this.fileSize);
        dest.writeString(this.remoteUrl);
        dest.writeString(this.uniqueName);
    }

    /**
     * Reads in the same order writeToParcel wrote, including uniqueName.
     */
    protected Image(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.path = in.readString();
        this.selected = in.readByte() != 0;
        this.annotated = in.readByte() != 0;
        this.fileSize = in.readLong();
        this.remoteUrl = in.readString();
        this.uniqueName = in.readString();
    }

    /**
     * Android's Parcelable contract requires this static CREATOR to rebuild instances and arrays.
     */
    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {return new Image(source);}

        @Override
        public Image[] newArray(int size) {return new Image[size];}
    };

    /**
     * Fluent builder whose setters return this; unset fields default to 0, null or false.
     */
    public static final class Builder {
        private long fileSize;
        private long id;
        private String name;
        private String path;
        private boolean selected;
        private boolean annotated;
        private String remoteUrl;

        public Builder() {
        }

        public Builder setFileSize(long fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public Builder setId(long id) {
            this.id = id;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setSelected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public Builder setAnnotated(boolean annotated) {
            this.annotated = annotated;
            return this;
        }

        public Builder setRemoteUrl(String remoteUrl) {
            this.remoteUrl = remoteUrl;
            return this;
        }

        public Image build() {
            return new Image(this);
        }

        /**
         * Copies every field the Builder holds, but not uniqueName, so an Image built from the
         * copy has a null uniqueName; further setters can be chained to override the copied
         * values.
         */
        public Builder copyFrom(Image other) {
            return setPath(other.path)
                    .setRemoteUrl(other.remoteUrl)
                    .setFileSize(other.fileSize)
                    .setName(other.name)
                    .setAnnotated(other.annotated)
                    .setId(other.id)
                    .setSelected(other.selected);
        }
    }
}

/*
 * Holds one whiteboard action record as a mutable object with public fields, and lets Android pass
 * it between components as a Parcel. The record covers session and user ids, action and shape
 * type, colour, size, board geometry, start and end points and a coordinate path. Objects come
 * from the no-arg constructor, from Builder, or from CREATOR when a Parcel is read back.
 * writeToParcel and the Parcel constructor must walk the same fields in the same order. copy fills
 * an existing object with copies of another's points and coordinates, while Builder passes point
 * and list references through unchanged.
 */
package com.norsanix.android.parcels.session;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WhiteboardParcel implements Parcelable {

    public String id;
    public String mContext;
    public Long mSessionId;
    public Long mUserId;
    public String mActionType;
    public Long mTimeStamp;
    public String mShapeType;
    public String mColor;
    public int mSize;//brush size
    public int mBoardIndex;
    public int mBoardWidth;
    public int mBoardHeight;
    /**
     * Default instances let copy write into these points instead of replacing them. Builder and
     * the Parcel constructor overwrite these references, possibly with null.
     */
    public CoordinateParcel mStartPoint = new CoordinateParcel();//start point
    public CoordinateParcel mEndPoint = new CoordinateParcel();//end point
    public String mServerId;
    public String mText;
    public String mImageUrl;
    public String imagePath;
    public Long mTimeToDraw = 0L;
    /**
     * Starts empty so copy can append to it and the Parcel constructor can read into it; the
     * Builder path replaces it with whatever list was given, null included.
     */
    public ArrayList<CoordinateParcel> mCoordinateList = new ArrayList<>();
    public int mBoardSequence;
    public boolean isLocal = false;
    public long mRelativeTime;

    public WhiteboardParcel() {
    }

    /**
     * Assigns every field from the builder, so unset builder fields replace the field
     * initialisers. For example, a builder without withStartPoint gives mStartPoint null, and one
     * without withCoordinateList gives mCoordinateList null, unlike the no-arg constructor.
     */
    private WhiteboardParcel(Builder builder) {
        id = builder.id;
        mContext = builder.context;
        mSessionId = builder.sessionId;
        mUserId = builder.userId;
        mActionType = builder.actionType;
        mTimeStamp = builder.timeStamp;
        mShapeType = builder.shapeType;
        mColor = builder.color;
        mSize = builder.size;
        mBoardIndex = builder.boardIndex;
        mBoardSequence = builder.boardSequence;
        mBoardWidth = builder.boardWidth;
        mBoardHeight = builder.boardHeight;
        mStartPoint = builder.startPoint;
        mEndPoint = builder.endPoint;
        mServerId = builder.serverId;
        mText = builder.text;
        mImageUrl = builder.imageUrl;
        imagePath = builder.imagePath;
        mTimeToDraw = builder.timeToDraw;
        mCoordinateList = builder.coordinateList;
        isLocal = builder.isLocal;
        mRelativeTime = builder.relativeTime;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to one side must be
     * mirrored on the other, or every later value is read from the wrong position.
     */
    private WhiteboardParcel(Parcel in) {
        isLocal = in.readByte() != 0;
        id = in.readString();
        mContext = in.readString();
        // readLong returns a primitive, so the boxed ids and timestamps always come back non-null
        // after a round trip.
        mSessionId = in.readLong();
        mUserId = in.readLong();
        mActionType = in.readString();
        mTimeStamp = in.readLong();
        mShapeType = in.readString();
        mColor = in.readString();
        mSize = in.readInt();
        mBoardIndex = in.readInt();
        // Height is read before width, matching the write order in writeToParcel.
        mBoardHeight = in.readInt();
        mBoardWidth = in.readInt();
        // A point written as null comes back null here, replacing the default instance.
        mStartPoint = in.readParcelable(CoordinateParcel.class.getClassLoader());
        mEndPoint = in.readParcelable(CoordinateParcel.class.getClassLoader());
        mServerId = in.readString();
        mText = in.readString();
        mImageUrl = in.readString();
        imagePath = in.readString();
        mTimeToDraw = in.readLong();
        mRelativeTime = in.readLong();
        // Fills the list already created by the field initialiser; three written coordinates
        // arrive as a three-element list.
        in.readTypedList(mCoordinateList, CoordinateParcel.CREATOR);
        // Board sequence is last on the wire even though it sits among the board fields elsewhere.
        mBoardSequence = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild objects and arrays of this
     * type from a Parcel.
     */
    public static final Creator<WhiteboardParcel> CREATOR = new Creator<WhiteboardParcel>() {
        @Override
        public WhiteboardParcel createFromParcel(Parcel in) {
            return new WhiteboardParcel(in);
        }

        @Override
        public WhiteboardParcel[] newArray(int size) {
            return new WhiteboardParcel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes as one byte, 1 for true and 0 for false; the reader treats any non-zero
        // byte as true.
        dest.writeByte((byte) (isLocal ? 1 : 0));
        dest.writeString(id);
        dest.writeString(mContext);
        // writeLong unboxes, so mSessionId, mUserId, mTimeStamp and mTimeToDraw must be non-null
        // here or a NullPointerException is thrown. Builder starts mTimeToDraw at 0, as the no-arg
        // constructor does.
        dest.writeLong(mSessionId);
        dest.writeLong(mUserId);
        dest.writeString(mActionType);
        dest.writeLong(mTimeStamp);
        dest.writeString(mShapeType);
        dest.writeString(mColor);
        dest.writeInt(mSize);
        dest.writeInt(mBoardIndex);
        dest.writeInt(mBoardHeight);
        dest.writeInt(mBoardWidth);
        // writeParcelable stores the point's class name before its data so readParcelable can find
        // its CREATOR; a null point is written as a null marker.
        dest.writeParcelable(mStartPoint, flags);
        dest.writeParcelable(mEndPoint, flags);
        dest.writeString(mServerId);
        dest.writeString(mText);
        dest.writeString(mImageUrl);
        dest.writeString(imagePath);
        dest.writeLong(mTimeToDraw);
        dest.writeLong(mRelativeTime);
        // writeTypedList writes a count and then each element's data without class names, which is
        // why the reader names CoordinateParcel.CREATOR.
        dest.writeTypedList(mCoordinateList);
        dest.writeInt(mBoardSequence);
    }

    /**
     * Copies every field of the argument into this object, which must not be null. Strings and
     * boxed numbers are shared, points go through CoordinateParcel.copy on this object's own
     * instances, and coordinates are appended as new objects.
     */
    public void copy(WhiteboardParcel whiteboardParcel) {
        id = whiteboardParcel.id;
        mContext = whiteboardParcel.mContext;
        mSessionId = whiteboardParcel.mSessionId;
        mUserId = whiteboardParcel.mUserId;
        mActionType = whiteboardParcel.mActionType;
        mTimeStamp = whiteboardParcel.mTimeStamp;
        mShapeType = whiteboardParcel.mShapeType;
        mColor = whiteboardParcel.mColor;
        mSize = whiteboardParcel.mSize;
        mBoardIndex = whiteboardParcel.mBoardIndex;
        mBoardSequence = whiteboardParcel.mBoardSequence;
        mBoardHeight = whiteboardParcel.mBoardHeight;
        mBoardWidth = whiteboardParcel.mBoardWidth;
        // A null source point leaves this object's own point as it was rather than clearing it.
        if (whiteboardParcel.mStartPoint != null) {
            mStartPoint.copy(whiteboardParcel.mStartPoint);
        }
        if (whiteboardParcel.mEndPoint != null) {
            mEndPoint.copy(whiteboardParcel.mEndPoint);
        }
        mServerId = whiteboardParcel.mServerId;
        mText = whiteboardParcel.mText;
        mImageUrl = whiteboardParcel.mImageUrl;
        imagePath = whiteboardParcel.imagePath;
        mTimeToDraw = whiteboardParcel.mTimeToDraw;
        mRelativeTime = whiteboardParcel.mRelativeTime;
        // Appends without clearing first: if this object holds 2 coordinates and the source holds
        // 3, it ends with 5.
        if(whiteboardParcel.mCoordinateList != null){
            for(CoordinateParcel coordinate: whiteboardParcel.mCoordinateList){
                // New instances built from x and y, so later edits to the source's coordinate
                // objects do not show up here.
                CoordinateParcel newCoordinate = new CoordinateParcel(coordinate.x, coordinate.y);
                mCoordinateList.add(newCoordinate);
            }
        }
        isLocal = whiteboardParcel.isLocal;
    }

    @Override
    public String toString() {
        return "WhiteboardParcel{" +
                "id='" + id + '\'' +
                ", mContext='" + mContext + '\'' +
                ", mSessionId=" + mSessionId +
                ", mUserId=" + mUserId +
                ", mActionType='" + mActionType + '\'' +
                ", mTimeStamp=" + mTimeStamp +
                ", mShapeType='" + mShapeType + '\'' +
                ", mColor='" + mColor + '\'' +
                ", mSize=" + mSize +
                ", mBoardIndex=" + mBoardIndex +
                ", mBoardSequence=" + mBoardSequence +
                ", mBoardWidth=" + mBoardWidth +
                ", mBoardHeight=" + mBoardHeight +
                ", mStartPoint=" + mStartPoint +
                ", mEndPoint=" + mEndPoint +
                ", mServerId='" + mServerId + '\'' +
                ", mImageUrl='" + mImageUrl + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", mTimeToDraw=" + mTimeToDraw +
                ", mCoordinateList=" + mCoordinateList +
                ", isLocal=" + isLocal +
                ", mRelativeTime=" + mRelativeTime +
                '}';
    }

    /**
     * Short logging form: the hash code tells instances apart when several share an id, followed
     * by id and the two end points.
     */
    public String toCompactString() {
        return "WhiteboardParcel{" +
                "object hash=" + hashCode() +
                "id='" + id + '\'' +
                ", mStartPoint=" + mStartPoint +
                ", mEndPoint=" + mEndPoint +
                '}';
    }

    /**
     * Builder for WhiteboardParcel. Fields never set keep Java defaults: null for references and
     * boxed Longs, 0 for ints, false for isLocal. timeToDraw is the exception and starts at 0.
     */
    public static final class Builder {
        private String id;
        private String context;
        private Long sessionId;
        private Long userId;
        private String actionType;
        private Long timeStamp;
        private String shapeType;
        private String color;
        private int size;
        private int boardIndex;
        private int boardSequence;
        private int boardWidth;
        private int boardHeight;
        private CoordinateParcel startPoint;
        private CoordinateParcel endPoint;
        private String serverId;
        private String text;
        private String imageUrl;
        private String imagePath;
        private Long timeToDraw = 0L;
        private ArrayList<CoordinateParcel> coordinateList;
        private boolean isLocal;
        private long relativeTime;

        public Builder() {
        }

        /**
         * Points and the coordinate list are taken by reference, so the built object shares them
         * with the original and a change to one's path shows in the other.
         */
        public Builder(WhiteboardParcel copy) {
            this.id = copy.id;
            this.context = copy.mContext;
            this.sessionId = copy.mSessionId;
            this.userId = copy.mUserId;
            this.actionType = copy.mActionType;
            this.timeStamp = copy.mTimeStamp;
            this.shapeType = copy.mShapeType;
            this.color = copy.mColor;
            this.size = copy.mSize;
            this.boardIndex = copy.mBoardIndex;
            this.boardSequence = copy.mBoardSequence;
            this.boardWidth = copy.mBoardWidth;
            this.boardHeight = copy.mBoardHeight;
            this.startPoint = copy.mStartPoint;
            this.endPoint = copy.mEndPoint;
            this.serverId = copy.mServerId;
            this.text = copy.mText;
            this.imageUrl = copy.mImageUrl;
            this.imagePath = copy.imagePath;
            this.timeToDraw = copy.mTimeToDraw;
            this.coordinateList = copy.mCoordinateList;
            this.isLocal = copy.isLocal;
            this.relativeTime = copy.mRelativeTime;
        }

        public Builder withId(String val) {
            id = val;
            return this;
        }

        public Builder withContext(String val) {
            context = val;
            return this;
        }

        public Builder withSessionId(Long val) {
            sessionId = val;
            return this;
        }

        public Builder withUserId(Long val) {
            userId = val;
            return this;
        }

        public Builder withActionType(String val) {
            actionType = val;
            return this;
        }

        public Builder withTimeStamp(Long val) {
            timeStamp = val;
            return this;
        }

        public Builder withShapeType(String val) {
            shapeType = val;
            return this;
        }

        public Builder withColor(String val) {
            color = val;
            return this;
        }

        public Builder withSize(int val) {
            size = val;
            return this;
        }

        public Builder withBoardIndex(int val) {
            boardIndex = val;
            return this;
        }

        public Builder withBoardSequence(int val) {
            boardSequence = val;
            return this;
        }

        public Builder withBoardWidth(int val) {
            boardWidth = val;
            return this;
        }

        public Builder withBoardHeight(int val) {
            boardHeight = val;
            return this;
        }

        public Builder withStartPoint(CoordinateParcel val) {
            startPoint = val;
            return this;
        }

        public Builder withEndPoint(CoordinateParcel val) {
            endPoint = val;
            return this;
        }

        public Builder withServerId(String val) {
            serverId = val;
            return this;
        }

        public Builder withText(String val) {
            text = val;
            return this;
        }

        public Builder withImageUrl(String val) {
            imageUrl = val;
            return this;
        }

        public Builder withImagePath(String val) {
            imagePath = val;
            return this;
        }

        public Builder withTimeToDraw(Long val) {
            timeToDraw = val;
            return this;
        }

        public Builder withCoordinateList(ArrayList<CoordinateParcel> val) {
            coordinateList = val;
            return this;
        }

        public Builder withIsLocal(boolean val) {
            isLocal = val;
            return this;
        }

        public Builder withRelativeTime(long val) {
            relativeTime = val;
            return this;
        }

        /**
         * Each call makes a new object, but all objects built from one builder share its point and
         * list references.
         */
        public WhiteboardParcel build() {
            return new WhiteboardParcel(this);
        }
    }
}

/*
 * ORMLite entity for one whiteboard drawing record. It holds a generated int key, the session and
 * user it belongs to, action and shape enums stored by name, board placement and size, geometry
 * and text stored as strings, and timing values. Column names are public constants for queries.
 * equals treats two records as the same entry when session, user and relative time match and their
 * transaction ids, server ids and, on the same board, action types do not conflict. hashCode
 * hashes only the first three fields, so it agrees with equals. Neither method looks at the
 * generated id, so a saved record can equal an unsaved copy.
 */
package com.norsanix.managers.session.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norsanix.Utilities.WhiteboardConstants;

/**
 * Whiteboard Data Object
 *
 * This entity is used for storing whiteboard related data in the database.
 */
@DatabaseTable
public class WhiteboardData {

    // data id , primary key
    public static final String DATA_ID = "_id";

    /**
     * Context, server id and transaction id are kept as free strings with no format enforced here.
     */
    public static final String CONTEXT = "context";
    public static final String SERVER_ID = "serverId";
    public static final String TRANSACTION_ID = "transaction_id";
    // table field names
    public static final String SESSION_ID = "sessionId";
    public static final String USER_ID = "userId";
    public static final String ACTION_TYPE = "actionType";
    public static final String TIME_STAMP = "timeStamp";
    public static final String SHAPE_TYPE = "shapeType";
    public static final String COLOR = "color";
    public static final String SIZE = "size";
    public static final String START_POINT = "startPoint";
    public static final String END_POINT = "endPoint";
    public static final String TIME_TO_DRAW = "timeToDraw";
    public static final String RELATIVE_TIME = "relativeTime";
    public static final String IS_LOCAL = "is_local";
    public static final String BOARD_INDEX = "boardIndex";
    public static final String BOARD_SEQUENCE = "boardSequence";
    public static final String BOARD_WIDTH = "boardWidth";
    public static final String BOARD_HEIGHT = "boardHeight";
    public static final String COORDINATES = "coordinates";
    public static final String TEXT = "text";
    public static final String IMAGE_URL = "imageUrl";

    /**
     * The database assigns this key on insert, so it is 0 on objects that have not been saved.
     */
    @DatabaseField(columnName = DATA_ID, generatedId = true)
    private int id;

    @DatabaseField(columnName = CONTEXT)
    private String mContext;

    @DatabaseField(columnName = SERVER_ID)
    private String mServerId;

    /**
     * A null transaction id never causes a mismatch in equals; it also turns on the action-type
     * check there when both records lack one.
     */
    @DatabaseField(columnName = TRANSACTION_ID)
    private String transactionId;


    @DatabaseField(columnName = SESSION_ID)
    private Long mSessionId;

    @DatabaseField(columnName = USER_ID)
    private Long mUserId;

    /**
     * Both enums are stored by constant name, so renaming an ActionType or ShapeType constant
     * leaves older rows unable to map back.
     */
    @DatabaseField(columnName = ACTION_TYPE, dataType = DataType.ENUM_STRING)
    private WhiteboardConstants.ActionType mActionType;

    @DatabaseField(columnName = TIME_STAMP)
    private Long mTimeStamp;

    @DatabaseField(columnName = SHAPE_TYPE, dataType = DataType.ENUM_STRING)
    private WhiteboardConstants.ShapeType mShapeType;

    @DatabaseField(columnName = COLOR)
    private String mColor;

    /**
     * The int size and board columns default to 0 when never set, so 0 cannot be told apart from
     * "not given".
     */
    @DatabaseField(columnName = SIZE)
    private int mSize;

    @DatabaseField(columnName = BOARD_INDEX)
    private int mBoardIndex;
    @DatabaseField(columnName = BOARD_SEQUENCE)
    private int mBoardSequence;

    @DatabaseField(columnName = BOARD_WIDTH)
    private int mBoardWidth;

    @DatabaseField(columnName = BOARD_HEIGHT)
    private int mBoardHeight;

    /**
     * Points and coordinates are stored as opaque strings; any parsing happens outside this class.
     */
    @DatabaseField(columnName = START_POINT)
    private String mStartPoint;

    @DatabaseField(columnName = END_POINT)
    private String mEndPoint;

    @DatabaseField(columnName = COORDINATES)
    private String mCoordinates;

    @DatabaseField(columnName = TEXT)
    private String mText;

    @DatabaseField(columnName = IMAGE_URL)
    private String mImageUrl;

    @DatabaseField(columnName = TIME_TO_DRAW)
    private Long mTimeToDraw;

    /**
     * A primitive long, so it is 0 if never set; it is part of the equality key.
     */
    @DatabaseField(columnName = RELATIVE_TIME)
    private long mRelativeTime;

    /**
     * Defaults to false; insertWhiteboardShape takes an isLocal flag that callers can use to mark
     * locally drawn shapes.
     */
    @DatabaseField(columnName = IS_LOCAL)
    private boolean mIsLocal = false;

    public WhiteboardData() {
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getContext() {
        return mContext;
    }

    public void setContext(String mContext) {
        this.mContext = mContext;
    }

    public Long getSessionId() {
        return mSessionId;
    }

    public void setSessionId(Long mSessionId) {
        this.mSessionId = mSessionId;
    }

    public Long getUserId() {
        return mUserId;
    }

    public void setUserId(Long mUserId) {
        this.mUserId = mUserId;
    }

    public WhiteboardConstants.ActionType getActionType() {
        return mActionType;
    }

    public void setActionType(WhiteboardConstants.ActionType mActionType) {
        this.mActionType = mActionType;
    }

    public Long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(Long mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    public WhiteboardConstants.ShapeType getShapeType() {
        return mShapeType;
    }

    public void setShapeType(WhiteboardConstants.ShapeType mShapeType) {
        this.mShapeType = mShapeType;
    }

    public String getColor() {
        return mColor;
    }

    public void setColor(String mColor) {
        this.mColor = mColor;
    }

    public int getSize() {
        return mSize;
    }

    public void setSize(int mSize) {
        this.mSize = mSize;
    }

    public int getBoardIndex() {
        return mBoardIndex;
    }

    public void setBoardIndex(int mBoardIndex) {
        this.mBoardIndex = mBoardIndex;
    }

    public int getBoardWidth() {
        return mBoardWidth;
    }

    public void setBoardWidth(int mBoardWidth) {
        this.mBoardWidth = mBoardWidth;
    }

    public int getBoardHeight() {
        return mBoardHeight;
    }

    public void setBoardHeight(int mBoardHeight) {
        this.mBoardHeight = mBoardHeight;
    }

    public String getStartPoint() {
        return mStartPoint;
    }

    public void setStartPoint(String mStartPoint) {
        this.mStartPoint = mStartPoint;
    }

    public String getEndPoint() {
        return mEndPoint;
    }

    public void setEndPoint(String mEndPoint) {
        this.mEndPoint = mEndPoint;
    }

    public String getCoordinates() {
        return mCoordinates;
    }

    public void setCoordinates(String mCoordinates) {
        this.mCoordinates = mCoordinates;
    }

    public String getServerId() {
        return mServerId;
    }

    public void setServerId(String mServerId) {
        this.mServerId = mServerId;
    }

    public String getText() {
        return mText;
    }

    public void setText(String mText) {
        this.mText = mText;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    public Long getTimeToDraw() {
        return mTimeToDraw;
    }

    public void setTimeToDraw(Long mTimeToDraw) {
        this.mTimeToDraw = mTimeToDraw;
    }

    public boolean isLocal() {
        return mIsLocal;
    }

    public void setIsLocal(boolean mIsLocal) {
        this.mIsLocal = mIsLocal;
    }

    public long getRelativeTime() {
        return mRelativeTime;
    }

    public void setRelativeTime(long mRelativeTime) {
        this.mRelativeTime = mRelativeTime;
    }

    public int getBoardSequence() {
        return mBoardSequence;
    }

    public void setBoardSequence(int mBoardSequence) {
        this.mBoardSequence = mBoardSequence;
    }

    @Override
    public String toString() {
        // Lists every column except the generated id.
        return "WhiteboardData{" +
                "transactionId='" + transactionId + '\'' +
                ", mContext='" + mContext + '\'' +
                ", mSessionId=" + mSessionId +
                ", mUserId=" + mUserId +
                ", mActionType=" + mActionType +
                ", mTimeStamp=" + mTimeStamp +
                ", mShapeType=" + mShapeType +
                ", mColor='" + mColor + '\'' +
                ", mSize=" + mSize +
                ", mBoardIndex=" + mBoardIndex +
                ", mBoardSequence=" + mBoardSequence +
                ", mBoardWidth=" + mBoardWidth +
                ", mBoardHeight=" + mBoardHeight +
                ", mStartPoint='" + mStartPoint + '\'' +
                ", mEndPoint='" + mEndPoint + '\'' +
                ", mCoordinates='" + mCoordinates + '\'' +
                ", mServerId='" + mServerId + '\'' +
                ", mText='" + mText + '\'' +
                ", mImageUrl='" + mImageUrl + '\'' +
                ", mTimeToDraw=" + mTimeToDraw +
                ", mRelativeTime=" + mRelativeTime +
                ", mIsLocal=" + mIsLocal +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Same reference is always equal, and this check also skips the field comparisons.
        if (this == o) return true;
        // Requires the exact same class, so a subclass instance never equals a WhiteboardData.
        if (o == null || getClass() != o.getClass()) return false;

        WhiteboardData that = (WhiteboardData) o;

        //entry for partial key-value
        if (!mSessionId.equals(that.getSessionId())) return false;
        // Both this and hashCode dereference session id and user id, so records must have both set
        // before they are compared or placed in a hash collection.
        if (!mUserId.equals(that.getUserId())) return false;
        // Relative time is compared as a primitive, so two unset records both hold 0 and pass this
        // check.
        if (mRelativeTime != that.getRelativeTime()) return false;

        //honoring server entry
        if (this.transactionId != null && that.getTransactionId() != null
                && !this.transactionId.equals(that.getTransactionId())) return false;
        // A server id conflicts only when both sides have one; a null on either side counts as a
        // match.
        if (this.mServerId != null && that.getServerId() != null
                && !this.mServerId.equals(that.getServerId())) return false;
        // A differing action type makes two records unequal only when neither has a transaction id
        // and both sit on the same board. For example, session 5, user 7, time 100 on board 2 with
        // different action types are unequal, but the same pair on boards 2 and 3 are equal.
        if (this.transactionId == null && that.getTransactionId() == null &&
                        this.mBoardIndex == that.getBoardIndex() &&
                            this.mActionType != null && that.getActionType() != null &&
                            !this.mActionType.equals(that.getActionType())) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Built from the core key that equals always compares; transaction id and server id are
        // left out, since a null one still matches in equals. Example: session 5, user 7, time 100
        // gives 5, then 31*5+7=162, then 31*162+100=5122.
        int result = 0;
        result = 31 * result + mSessionId.hashCode();
        result = 31 * result + mUserId.hashCode();
        // Folds the upper 32 bits of the long into the lower ones, as Long.hashCode does, so times
        // beyond the int range still affect the hash.
        result = 31 * result + (int) (mRelativeTime ^ (mRelativeTime >>> 32));
        return result;
    }
}

/*
 * Turns a WhiteboardParcel into a screen-space model: each size and coordinate is multiplied by
 * scalingFactor and rounded, while the original parcel is kept and updated alongside. Edits go
 * through the four offset methods, which pick the start or end point forming that edge and call
 * moveStart or moveEnd. Those methods apply the screen offset to the model point and the unscaled
 * offset to the parcel point, then undo any move that would shrink a text or image item below its
 * minimum. applyScalingFactor must run before editing, since the minimum sizes are zero until
 * then.
 */
package com.norsanix.android.ui.whiteboard;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import com.norsanix.Utilities.WhiteboardConstants;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.parcels.session.CoordinateParcel;
import com.norsanix.android.parcels.session.WhiteboardParcel;

import java.util.ArrayList;
import java.util.List;

/**
 * Class is used to convert instances of {@link WhiteboardParcel} to whiteboard
 * view model It does the task of converting the whiteboard coordinates to
 * screen coordinates and correctly parse strings etc.
 */
public class WhiteboardViewModel implements Parcelable {
	public final static String TAG = WhiteboardViewModel.class.getSimpleName();
	/**
	 * Screen-space points, kept as separate objects from the parcel's points; each move updates
	 * both sets in step.
	 */
	public CoordinateParcel startPoint = new CoordinateParcel();
	public CoordinateParcel endPoint = new CoordinateParcel();
	public WhiteboardConstants.ActionType actionType;
	public WhiteboardConstants.ShapeType shapeType;

	/**
	 * Holds the original, unscaled values; moves write into its mStartPoint and mEndPoint so it
	 * stays in step with the screen points.
	 */
	public WhiteboardParcel whiteboardParcel;
	public String id;
	public String context;

	public Long sessionId;
	public Long userId;

	public Long timeStamp;
	public Long timeToDraw = 0L;
	public String color;
	public int size;
	public int boardIndex;
	public int boardSequence;
	public int boardWidth;
	public int boardHeight;
	public String serverId;
	public String text;
	public String imageUrl;
	public String imagePath;
	public ArrayList<CoordinateParcel> coordinateList = new ArrayList<CoordinateParcel>();
	/**
	 * Multiplier from whiteboard units to screen pixels; scaleValue multiplies by it and
	 * unscaleValue divides by it.
	 */
	float scalingFactor;

	/**
	 * Minimum sizes used by the move locks. They stay zero, so nothing is locked, until
	 * applyScalingFactor or copy sets them, and they are not parceled.
	 */
	private int textMinWidth;
	private int textMinHeight;
	private int imageMinSize;
	private int defaultPadding;

	public WhiteboardViewModel(float scalingFactor,
			WhiteboardParcel whiteboardParcel) {
		populate(scalingFactor, whiteboardParcel);
	}

	private void populate(float scalingFactor,
			WhiteboardParcel whiteboardParcel) {
		this.scalingFactor = scalingFactor;
		this.whiteboardParcel = whiteboardParcel;

		this.id = whiteboardParcel.id;
		this.context = whiteboardParcel.mContext;

		this.sessionId = whiteboardParcel.mSessionId;
		this.userId = whiteboardParcel.mUserId;

		Log.d("action",
				String.valueOf(whiteboardParcel.mActionType));
		// valueOf throws IllegalArgumentException for a name the enum lacks and
		// NullPointerException for null, so the parcel's action type must be present; the shape
		// type, by contrast, is optional and stays null when missing.
		this.actionType = WhiteboardConstants.ActionType
				.valueOf(whiteboardParcel.mActionType);
		this.timeStamp = whiteboardParcel.mTimeStamp;
		if (null != whiteboardParcel.mShapeType) {
			this.shapeType = WhiteboardConstants.ShapeType
					.valueOf(whiteboardParcel.mShapeType);
		}
		this.color = whiteboardParcel.mColor;
		// Example: scalingFactor 1.5 and mSize 7 give Math.round(10.5) = 11. Board width and
		// height are scaled the same way, while boardIndex and boardSequence are copied unchanged.
		this.size = this.scaleValue(whiteboardParcel.mSize);
		this.boardIndex = whiteboardParcel.mBoardIndex;
		this.boardSequence=whiteboardParcel.mBoardSequence;
		this.boardWidth = this.scaleValue(whiteboardParcel.mBoardWidth);
		this.boardHeight = this.scaleValue(whiteboardParcel.mBoardHeight);

		// scaleCoordinate builds new points, so the model never shares point objects with the
		// parcel; the parcel's points must not be null.
		this.startPoint = this.scaleCoordinate(whiteboardParcel.mStartPoint);
		this.endPoint = this.scaleCoordinate(whiteboardParcel.mEndPoint);

		this.serverId = whiteboardParcel.mServerId;
		this.text = whiteboardParcel.mText;
		this.imageUrl = whiteboardParcel.mImageUrl;
		this.imagePath = whiteboardParcel.imagePath;
		this.timeToDraw = whiteboardParcel.mTimeToDraw;

		// The parcel's coordinate list must not be null because the loop reads it directly; an
		// empty list gives an empty scaled list.
		this.coordinateList = scaleCoordinates(whiteboardParcel.mCoordinateList);
		this.defaultPadding = 25;

	}

	/**
	 * Sets the minimum item sizes from the given factor without changing scalingFactor; for
	 * example, sf 2 gives textMinWidth 280, textMinHeight 50 and imageMinSize 40.
	 */
	public void applyScalingFactor(float sf) {
		textMinWidth = (int) (140 * sf);
		textMinHeight = (int) (sf * 25);

		defaultPadding = 25;
		imageMinSize = (int) (20 * sf);
	}

	private CoordinateParcel scaleCoordinate(CoordinateParcel coordinateParcel) {
		return new CoordinateParcel(scaleValue(coordinateParcel.x),
				scaleValue(coordinateParcel.y));
	}

	private ArrayList<CoordinateParcel> scaleCoordinates(
			List<CoordinateParcel> list) {
		ArrayList<CoordinateParcel> scaledCoordinates = new ArrayList<CoordinateParcel>();
		for (CoordinateParcel coordinateParcel : list) {
			scaledCoordinates.add(scaleCoordinate(coordinateParcel));
		}
		return scaledCoordinates;
	}

	public void setActionType(WhiteboardConstants.ActionType actionType) {
		this.actionType = actionType;

	}

	/**
	 * Rounds half up after multiplying: value 3 with factor 0.5 gives Math.round(1.5f) = 2.
	 */
	private int scaleValue(int value) {
		return Math.round(value * scalingFactor);
	}

	/**
	 * Integer division, so an odd size rounds down: size 7 gives 3.
	 */
	private int getHalfSize() {
		return size / 2;
	}

	/**
	 * Only the two points are compared, so two models with different ids but the same screen start
	 * and end count as equal; hashCode uses the same two points, which keeps the two methods
	 * consistent.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		WhiteboardViewModel that = (WhiteboardViewModel) o;

		if (!startPoint.equals(that.startPoint)) {
			return false;
		}
		return endPoint.equals(that.endPoint);
	}

	@Override
	public int hashCode() {
		int result = startPoint.hashCode();
		result = 31 * result + endPoint.hashCode();
		return result;
	}

	/**
	 * Takes into account the size of the click event rectangle
	 *
	 * @return left coordinate for click event
	 */
	public int getLeft() {
		int offsetValue = getHalfSize();
		// Example: start x 100, end x 140 and size 10. A triangle gets 100 - 40 - 5 = 55, reaching
		// as far left of start as end lies right of it, while any other shape gets 100 - 5 = 95.
		if (shapeType == WhiteboardConstants.ShapeType.TRIANGLE
				&& endPoint.x > startPoint.x) {
			// Left must be inverted for triangle
			return startPoint.x - (endPoint.x - startPoint.x) - offsetValue;
		} else {
			return Math.min(startPoint.x, endPoint.x) - offsetValue;
		}
	}

	/**
	 * Takes into account the size of the click event rectangle
	 *
	 * @return top coordinate for click event
	 */
	public int getTop() {
		int offsetValue = getHalfSize();
		return Math.min(startPoint.y, endPoint.y) - offsetValue;
	}

	/**
	 * Takes into account the size of the click event rectangle
	 *
	 * @return bottom coordinate for click event
	 */
	public int getBottom() {
		int offsetValue = getHalfSize();
		return Math.max(startPoint.y, endPoint.y) + offsetValue;
	}

	/**
	 * Takes into account the size of the click event rectangle
	 *
	 * @return right coordinate for click event
	 */
	public int getRight() {
		int offsetValue = getHalfSize();
		// Mirror of getLeft: a triangle with start x 100, end x 60 and size 10 gets 100 + 40 + 5 =
		// 145.
		if (shapeType == WhiteboardConstants.ShapeType.TRIANGLE
				&& endPoint.x < startPoint.x) {
			// Right must be inverted for triangle
			return startPoint.x + (startPoint.x - endPoint.x) + offsetValue;
		} else {
			return Math.max(startPoint.x, endPoint.x) + offsetValue;
		}
	}

	/**
	 * Position of the start point inside the padded box. For a rectangle from (100, 50) to (140,
	 * 90) with size 10, the box starts at (95, 45), which gives (5, 5).
	 */
	public Point getStartPointOffset() {
		Point point = new Point(startPoint.x - getLeft(), startPoint.y
				- getTop());
		return point;
	}

	public Point getEndPointOffset() {
		Point point = new Point(endPoint.x - getLeft(), endPoint.y - getTop());
		return point;
	}

	/**
	 * Takes into account the size of the rectangle
	 *
	 * @return start point
	 */
	public Point getStartPointPadded() {
		// Removing the half size again puts the point at the unpadded corner, so the same
		// rectangle gives (0, 0).
		Point startPointOffset = getStartPointOffset();
		startPointOffset.x -= getHalfSize();
		startPointOffset.y -= getHalfSize();
		return startPointOffset;
	}

	/**
	 * Takes into account the size of the rectangle
	 *
	 * @return end point
	 */
	public Point getEndPointPadded() {
		Point endPointOffset = getEndPointOffset();
		endPointOffset.x -= getHalfSize();
		endPointOffset.y -= getHalfSize();
		return endPointOffset;
	}

	/**
	 * Using float arguments we convert to discrete using Maths.round and call
	 * integer version.
	 *
	 * @param offsetX
	 * @param offsetY
	 */
	public void moveStart(float offsetX, float offsetY) {
		// Math.round on a float returns int, which selects the int overload; 2.5f becomes 3 and
		// -2.5f becomes -2.
		moveStart(Math.round(offsetX), Math.round(offsetY));
	}

	/**
	 * Method is used to adjust the model parameters when the start point is
	 * moved
	 *
	 * @param offsetX
	 * @param offsetY
	 */
	public void moveStart(int offsetX, int offsetY) {
		// The screen point takes the offset as given and the parcel point takes it converted back
		// to whiteboard units, so both describe the same position.
		startPoint.add(offsetX, offsetY);
		whiteboardParcel.mStartPoint.add(unscaleValue(offsetX),
				unscaleValue(offsetY));

		if (WhiteboardConstants.ShapeType.TEXT.equals(shapeType)) {
			// Lock horizontal/vertical move
			if (Math.abs(startPoint.x - endPoint.x) < textMinWidth) {
				startPoint.add(-offsetX, 0);
				whiteboardParcel.mStartPoint
						.add(-unscaleValue(offsetX), 0);

			}
			// Here the height limit is textMinHeight passed through scaleValue, so factor 2 and
			// textMinHeight 50 give a limit of 100; the y part is undone the same way as x.
			if (Math.abs(startPoint.y - endPoint.y) < scaleValue(textMinHeight)) {
				startPoint.add(0, -offsetY);
				whiteboardParcel.mStartPoint
						.add(0, -unscaleValue(offsetY));
			}
		}
		if (WhiteboardConstants.ShapeType.IMAGE.equals(shapeType)) {
			// Normalizing first makes start the top-left and end the bottom-right corner before
			// the size tests run, in both the model and the parcel.
			normalizePoints();
			if (Math.abs(startPoint.x - endPoint.x) < imageMinSize) {
				// Locking horizontal motion
				startPoint.add(-offsetX, 0);
				whiteboardParcel.mStartPoint.add(-unscaleValue(offsetX), 0);
			}
			if (Math.abs(startPoint.y - endPoint.y) < scaleValue(imageMinSize)) {
				// Locking vertical motion
				startPoint.add(0, -offsetY);
				whiteboardParcel.mStartPoint
						.add(0, -unscaleValue(offsetY));
			}
		}
	}

	/**
	 * Reorders the points, in the model and the parcel alike, so that start holds the smaller x
	 * and the smaller y. Start (10, 80) and end (50, 20) need only the y swap, giving start (10,
	 * 20) and end (50, 80). Start (50, 80) and end (10, 20) swap whole points first, after which y
	 * is already in order.
	 */
	private void normalizePoints(){
		// Check if points are inverted
		if (startPoint.x > endPoint.x) {
			int x = startPoint.x;
			int y = startPoint.y;
			// Inverting points
			startPoint.x = endPoint.x;
			startPoint.y = endPoint.y;
			endPoint.x = x;
			endPoint.y = y;

			// Updating same data set in parcel
			x = whiteboardParcel.mStartPoint.x;
			y = whiteboardParcel.mStartPoint.y;
			whiteboardParcel.mStartPoint.x = whiteboardParcel.mEndPoint.x;
			whiteboardParcel.mStartPoint.y = whiteboardParcel.mEndPoint.y;
			whiteboardParcel.mEndPoint.x = x;
			whiteboardParcel.mEndPoint.y = y;
		}
		// After the x swap only y can still be inverted, and swapping y alone leaves each point's
		// x where it is.
		if (startPoint.y > endPoint.y) {
			int y = startPoint.y;
			startPoint.y = endPoint.y;
			endPoint.y = y;

			y = whiteboardParcel.mStartPoint.y;
			whiteboardParcel.mStartPoint.y = whiteboardParcel.mEndPoint.y;
			whiteboardParcel.mEndPoint.y = y;
		}

	}
	/**
	 * Using float arguments we convert to discrete using Maths.round and call
	 * integer version.
	 *
	 * @param offsetX
	 * @param offsetY
	 */
	public void moveEnd(float offsetX, float offsetY) {
		moveEnd(Math.round(offsetX), Math.round(offsetY));
	}

	/**
	 * Method is used to adjust the model parameters when the end point is
	 * moved
	 *
	 * @param offsetX
	 * @param offsetY
	 */
	public void moveEnd(int offsetX, int offsetY) {

		// Same steps as moveStart, applied to the end point; for text, the height limit here is
		// textMinHeight with no further scaling.
		endPoint.add(offsetX, offsetY);
		whiteboardParcel.mEndPoint.add(unscaleValue(offsetX),
				unscaleValue(offsetY));

		if (WhiteboardConstants.ShapeType.TEXT.equals(shapeType)) {
			// Lock horizontal/vertical move
			if (Math.abs(startPoint.x - endPoint.x) < textMinWidth) {
				endPoint.add(-offsetX, 0);
				whiteboardParcel.mEndPoint.add(-unscaleValue(offsetX),
						0);
			}
			if (Math.abs(startPoint.y - endPoint.y) < textMinHeight) {
				endPoint.add(0, -offsetY);
				whiteboardParcel.mEndPoint.add(0,
						-unscaleValue(offsetY));
			}
		}
		if (WhiteboardConstants.ShapeType.IMAGE.equals(shapeType)) {
			// Normalizing can swap the points, so a corner dragged past the other one becomes
			// startPoint from here on.
			normalizePoints();
			if (Math.abs(startPoint.x - endPoint.x) < imageMinSize) {
				// Locking horizontal motion
				endPoint.add(-offsetX, 0);
				whiteboardParcel.mEndPoint.add(-unscaleValue(offsetX),
						0);
			}
			if (Math.abs(startPoint.y - endPoint.y) < scaleValue(imageMinSize)) {
				// Locking vertical motion
				endPoint.add(0, -offsetY);
				whiteboardParcel.mEndPoint.add(0,
						-unscaleValue(offsetY));
			}
		}

	}

	/**
	 * Converts a screen value back to whiteboard coordinates.
	 */
	private int unscaleValue(int value) {
		// Example: factor 1.5 and value 10 give Math.round(6.67) = 7. With a zero factor, a
		// nonzero value divides to infinity and Math.round clamps it to Integer.MAX_VALUE or
		// MIN_VALUE, while zero gives NaN, which rounds to 0.
		return Math.round(value / scalingFactor);
	}

	public void offsetLeft(int offsetX) {
		Log.vf(TAG, "Offsetting left by %d", offsetX);
		// When start lies left of end, a triangle's left edge is 2 * start.x - end.x, so moving
		// start by half the offset moves that edge by the full offset. Integer division truncates,
		// so an offset of 7 moves start by 3 and the edge by 6.
		if (shapeType == WhiteboardConstants.ShapeType.TRIANGLE) {
			Log.vf(TAG,
					"For triangle we are halving the offset");
			if (startPoint.x < endPoint.x) {
				offsetX = offsetX / 2;
			}
		}

		// The point with the smaller x forms the left edge; on a tie, the start point is moved.
		if (startPoint.x <= endPoint.x) {
			moveStart(offsetX, 0);
		} else if (startPoint.x > endPoint.x) {
			moveEnd(offsetX, 0);
		}
	}

	public void offsetRight(int offsetX) {
		Log.vf(TAG, "Offsetting right by %d", offsetX);
		// Same reasoning as offsetLeft: when start lies right of end, the triangle's right edge is
		// 2 * start.x - end.x, and the start point is the one moved below.
		if (shapeType == WhiteboardConstants.ShapeType.TRIANGLE) {
			Log.vf(TAG,
					"For triangle we are halving the offset");
			if (startPoint.x > endPoint.x) {
				offsetX = offsetX / 2;
			}
		}
		if (startPoint.x <= endPoint.x) {
			moveEnd(offsetX, 0);
		} else if (startPoint.x > endPoint.x) {
			moveStart(offsetX, 0);
		}
	}

	/**
	 * Moves whichever point forms the top edge
	 *
	 * @param offsetY
	 */
	public void offsetTop(int offsetY) {
		Log.vf(TAG, "Offsetting top by %d", offsetY);
		// The point with the smaller y forms the top edge, and ties go to the start point, as in
		// offsetLeft.
		if (startPoint.y <= endPoint.y) {
			moveStart(0, offsetY);
		} else if (startPoint.y > endPoint.y) {
			moveEnd(0, offsetY);
		}

	}

	/**
	 * Moves whichever point forms the bottom edge
	 *
	 * @param offsetY
	 */
	public void offsetBottom(int offsetY) {
		Log.vf(TAG, "Offsetting bottom by %d", offsetY);
		if (startPoint.y <= endPoint.y) {
			moveEnd(0, offsetY);
		} else if (startPoint.y > endPoint.y) {
			moveStart(0, offsetY);
		}
	}

	@Override
	public String toString() {
		return "WhiteboardViewModel{" + "scalingFactor=" + scalingFactor
				+ ", whiteboardParcel=" + whiteboardParcel + ", id='" + id
				+ '\'' + ", context='" + context + '\'' + ", sessionId="
				+ sessionId + ", userId=" + userId + ", actionType="
				+ actionType + ", timeStamp=" + timeStamp + ", shapeType="
				+ shapeType + ", color='" + color + '\'' + ", size=" + size
				+ ", boardIndex=" + boardIndex + ", boardWidth=" + boardWidth
				+ ", boardHeight=" + boardHeight + ", startPoint=" + startPoint
				+ ", endPoint=" + endPoint + ", serverId='" + serverId + '\''
				+ ", text='" + text + '\'' + ", imageUrl='" + imageUrl + '\''
				+ ", imagePath='" + imagePath + '\'' + ", timeToDraw="
				+ timeToDraw + ", coordinateList=" + coordinateList + '}';
	}

	/**
	 * Shorter form for logs; the hash shown depends only on the two points, and whiteboardParcel
	 * must not be null.
	 */
	public String toDebugString() {
		return "WhiteboardViewModel{" + "object hash=" + hashCode()
				+ "scalingFactor=" + scalingFactor + ", whiteboardParcel="
				+ whiteboardParcel.toCompactString() + ", id='" + id + '\''
				+ ", actionType=" + actionType + ", startPoint=" + startPoint
				+ ", endPoint=" + endPoint + '}';
	}

	// Parcel methods
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match the Parcel constructor exactly. Enums travel as ordinals with -1 for
	 * null, and Long fields go through writeValue so null survives. The minimum sizes and
	 * defaultPadding are not written, so a restored model needs applyScalingFactor before editing.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(this.scalingFactor);
		dest.writeParcelable(this.whiteboardParcel, 0);
		dest.writeString(this.id);
		dest.writeString(this.context);
		dest.writeValue(this.sessionId);
		dest.writeValue(this.userId);
		dest.writeInt(this.actionType == null ? -1 : this.actionType.ordinal());
		dest.writeValue(this.timeStamp);
		dest.writeInt(this.shapeType == null ? -1 : this.shapeType.ordinal());
		dest.writeString(this.color);
		dest.writeInt(this.size);
		dest.writeInt(this.boardIndex);
		dest.writeInt(this.boardWidth);
		dest.writeInt(this.boardHeight);
		dest.writeParcelable(this.startPoint, 0);
		dest.writeParcelable(this.endPoint, 0);
		dest.writeString(this.serverId);
		dest.writeString(this.text);
		dest.writeString(this.imageUrl);
		dest.writeString(this.imagePath);
		dest.writeValue(this.timeToDraw);
		dest.writeTypedList(this.coordinateList);
		dest.writeInt(this.boardSequence);
	}

	protected WhiteboardViewModel(Parcel in) {
		this.scalingFactor = in.readFloat();
		this.whiteboardParcel = in.readParcelable(WhiteboardParcel.class
				.getClassLoader());
		this.id = in.readString();
		this.context = in.readString();
		this.sessionId = (Long) in.readValue(Long.class.getClassLoader());
		this.userId = (Long) in.readValue(Long.class.getClassLoader());
		int tmpActionType = in.readInt();
		// The ordinal indexes values(), so the enum's constant order must be the same when writing
		// and reading.
		this.actionType = tmpActionType == -1 ? null : WhiteboardConstants.ActionType.values()[tmpActionType];
		this.timeStamp = (Long) in.readValue(Long.class.getClassLoader());
		int tmpShapeType = in.readInt();
		this.shapeType = tmpShapeType == -1 ? null : WhiteboardConstants.ShapeType.values()[tmpShapeType];
		this.color = in.readString();
		this.size = in.readInt();
		this.boardIndex = in.readInt();
		this.boardWidth = in.readInt();
		this.boardHeight = in.readInt();
		this.startPoint = in.readParcelable(CoordinateParcel.class
				.getClassLoader());
		this.endPoint = in.readParcelable(CoordinateParcel.class
				.getClassLoader());
		this.serverId = in.readString();
		this.text = in.readString();
		this.imageUrl = in.readString();
		this.imagePath = in.readString();
		this.timeToDraw = (Long) in.readValue(Long.class.getClassLoader());
		this.coordinateList = in.createTypedArrayList(CoordinateParcel.CREATOR);
		this.boardSequence = in.readInt();
	}

	public static final Parcelable.Creator<WhiteboardViewModel> CREATOR = new Parcelable.Creator<WhiteboardViewModel>() {
		@Override
		public WhiteboardViewModel createFromParcel(Parcel source) {
			return new WhiteboardViewModel(source);
		}

		@Override
		public WhiteboardViewModel[] newArray(int size) {
			return new WhiteboardViewModel[size];
		}
	};

	/**
	 * Rebuilds from the same scaling factor and the same WhiteboardParcel object, so both models
	 * share that parcel and moves on either one change its points. Screen values are recomputed
	 * from the parcel, so a field set directly on this model, such as actionType through
	 * setActionType, comes from the parcel again. The minimum sizes, which populate does not set,
	 * are copied over.
	 */
	public WhiteboardViewModel copy(){
		WhiteboardViewModel whiteboardViewModel = new WhiteboardViewModel(scalingFactor,whiteboardParcel);
		whiteboardViewModel.textMinHeight = this.textMinHeight;
		whiteboardViewModel.textMinWidth = this.textMinWidth;
		whiteboardViewModel.defaultPadding = this.defaultPadding;
		whiteboardViewModel.imageMinSize = this.imageMinSize;

		return whiteboardViewModel;
	}
}

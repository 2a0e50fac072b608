/*
 * Arranges child views left to right in rows and starts a new row when the next child's width plus
 * horizontal margins would pass the content width. onMeasure measures every child and adds up row
 * widths and heights to report the wrapped size. onLayout repeats the same row split from the
 * measured sizes and stores each row's views, height and left offset in three parallel lists, then
 * places every child. The layout's gravity shifts rows horizontally and the block of rows
 * vertically, while a child's own gravity can align it to the bottom or center of its row.
 * Children must carry this class's LayoutParams, since both passes cast to it, and setChecked
 * expects every child to be Checkable.
 */
package com.norsanix.android.ui.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import com.norsanix.student.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout that places its children one after another in a row and wraps
 * to a new row when the next child doesn't fit into the remaining width.
 *
 * @see CustomFlowLayout.LayoutParams
 */
@TargetApi(14)
public class CustomFlowLayout extends ViewGroup {

    /**
     * Defaults to start and top alignment, the same parts setGravity fills in when they are
     * missing. Masked with HORIZONTAL_GRAVITY_MASK in onLayout, START gives the value of LEFT, so
     * it takes the left-aligned branch.
     */
    private int gravity = (supportsRelativeGravity() ? Gravity.START : Gravity.LEFT)
            | Gravity.TOP;
    /**
     * Rows built by onLayout; the same index in lineHeights and lineOffsets describes the same
     * row, and all three lists are cleared at the start of every layout pass.
     */
    private final List<List<View>> lines = new ArrayList<>();
    /**
     * Height of each row: the tallest child plus its vertical margins.
     */
    private final List<Integer> lineHeights = new ArrayList<>();
    /**
     * Left x of each row: the row's share of spare width from the horizontal gravity, plus left
     * padding.
     */
    private final List<Integer> lineOffsets = new ArrayList<>();

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the parent in both directions.
        return newDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return newLayoutParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        // Foreign params are turned into this class's params, which onMeasure and onLayout can
        // cast safely.
        return wrapLayoutParams(lp);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's LayoutParams pass, so any other kind is converted through
        // generateLayoutParams before it reaches the layout passes.
        return p instanceof LayoutParams;
    }

    public CustomFlowLayout(Context context) {
        this(context, null);
    }

    public CustomFlowLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Reads the layout gravity from the FlowLayout styleable and falls back to the default gravity
     * set in the field initializer.
     */
    public CustomFlowLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        TypedArray a = context.obtainStyledAttributes(
                attributeSet, R.styleable.FlowLayout, defStyle, 0);
        try {
            // getInt returns -1 when the attribute is absent, and only values above 0 reach
            // setGravity, so 0 or less keeps the default.
            int index = a.getInt(0, -1);
            if (index > 0) {
                setGravity(index);
            }

        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            a.recycle();
        }

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set by super is provisional and is replaced by setMeasuredDimension at the end.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // sizeWidth is the content width, the limit at which rows wrap.
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int maxWidth = 0;
        // maxHeight starts with the vertical padding and grows by the height of each finished row.
        int maxHeight = getPaddingTop() + getPaddingBottom();
        int currentWidth = 0;
        int currentHeight = 0;


        boolean shouldAddNewRow;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            boolean lastChild = (i == count - 1);

            // A GONE child takes no space, but if it is the last child the open row must still be
            // closed here, because the close at the end of the loop is skipped by continue.
            if (child.getVisibility() == View.GONE) {
                if (lastChild) {
                    maxWidth = Math.max(maxWidth, currentWidth);
                    maxHeight += currentHeight;
                }
                continue;
            }

            // The child is measured again just below with specs built from its own params, and
            // that second measurement is the one used.
            measureChildWithMargins(child, widthMeasureSpec, currentWidth, heightMeasureSpec, maxHeight);

            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            int widthSize, heightSize;
            int widthMode, heightMode;

            // Width spec: MATCH_PARENT takes the full content width less margins exactly, a fixed
            // size is exact, and WRAP_CONTENT may use up to the content width.
            if (lp.width == LayoutParams.MATCH_PARENT) {
                widthSize = sizeWidth - (lp.leftMargin + lp.rightMargin);
                widthMode = MeasureSpec.EXACTLY;
            } else if (lp.width >= 0) {
                widthSize = lp.width;
                widthMode = MeasureSpec.EXACTLY;
            } else {
                widthSize = sizeWidth;
                widthMode = MeasureSpec.AT_MOST;
            }

            // Height spec: a fixed size is exact; otherwise, MATCH_PARENT included, the child may
            // use up to the parent's height, or is unbounded when the parent is. MATCH_PARENT
            // heights are measured again in onLayout to fill their row.
            if (lp.height >= 0) {
                heightSize = lp.height;
                heightMode = MeasureSpec.EXACTLY;
            } else {
                if (modeHeight == MeasureSpec.UNSPECIFIED) {
                    heightSize = 0;
                    heightMode = MeasureSpec.UNSPECIFIED;
                } else {
                    heightSize = sizeHeight;
                    heightMode = MeasureSpec.AT_MOST;
                }

            }

            child.measure(
                    MeasureSpec.makeMeasureSpec(widthSize, widthMode),
                    MeasureSpec.makeMeasureSpec(heightSize, heightMode));

            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;

            // Example: sizeWidth 300, currentWidth 250 and a child 80 wide with margins give 330 >
            // 300, so the child opens a new row. On an empty row a child wider than 300 also trips
            // this, which closes a row of height 0 and adds nothing.
            shouldAddNewRow = (currentWidth + childWidth > sizeWidth);

            if (shouldAddNewRow) {
                maxWidth = Math.max(maxWidth, currentWidth);

                maxHeight += currentHeight;

                // The new row starts with just this child's height and width.
                currentHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                currentWidth = childWidth;
            } else {
                currentWidth = currentWidth + childWidth;
                currentHeight = Math.max(currentHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }


            // The last child closes the open row, whichever branch placed it.
            if (lastChild) {
                maxWidth = Math.max(maxWidth, currentWidth);
                maxHeight += currentHeight;
            }
        }

        // Only horizontal padding is added here, because maxHeight already started with the
        // vertical padding.
        maxWidth += getPaddingLeft() + getPaddingRight();

        // Under EXACTLY the spec size is reported. Otherwise the wrapped content extent is reported.
        setMeasuredDimension((modeWidth == MeasureSpec.EXACTLY) ? MeasureSpec.getSize(widthMeasureSpec) : maxWidth,
                (modeHeight == MeasureSpec.EXACTLY) ? sizeHeight : maxHeight);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // First the children are split into lines and each line gets a horizontal offset
        // from the layout's horizontal gravity; then the whole block of lines is shifted
        // by the vertical gravity and every child is aligned inside its line by its own gravity.

        lines.clear();
        // The row lists belong to this pass alone and are rebuilt from the current children.
        lineHeights.clear();
        lineOffsets.clear();

        // width is the content width, the same wrapping limit that onMeasure used when the final
        // width matches the measured one.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight();
        int xPos = 0;
        int yPos = getPaddingTop();
        float verticalAlignment = 0f;
        float horizontalAlignment = 0f;

        List<View> lineViews = new ArrayList<>();
        int lineHeight = 0;
        int lineWidth = 0;

        // horizontalAlignment is the fraction of a row's spare width placed to its left: 0 for
        // left, 0.5 for center, 1 for right. Any other horizontal gravity keeps 0.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                horizontalAlignment = 0f;
                break;
            case Gravity.CENTER_HORIZONTAL:
                horizontalAlignment = 0.5f;
                break;
            case Gravity.RIGHT:
                horizontalAlignment = 1f;
        }

        for (int i = 0; i < getChildCount(); i++) {

            View child = getChildAt(i);

            // GONE children are left out of the rows entirely.
            if (child.getVisibility() == GONE) continue;

            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.bottomMargin;

            childHeight = childHeight + lp.topMargin;

            // Place the first view in the line regardless if it fits.
            if (xPos + childWidth > width) {
                // Closing a row stores its height, views and offset, and yPos adds up the finished
                // row heights for the vertical gravity.
                lineHeights.add(lineHeight);
                lines.add(lineViews);
                // Example: width 300, a row 200 wide, centered: (300 - 200) * 0.5 = 50, plus left
                // padding.
                lineOffsets.add((int) ((width - lineWidth) * horizontalAlignment) + getPaddingLeft());
                yPos += lineHeight;

                lineHeight = 0;
                xPos = 0;
                lineWidth = 0;
                lineViews = new ArrayList<>();
            }

            lineWidth = lineWidth + childWidth;
            lineHeight = Math.max(lineHeight, childHeight);

            // Place the view
            lineViews.add(child);

            xPos = xPos + childWidth;
        }

        // yPos is now the top padding plus the height of every row, the block height that the
        // vertical gravity compares to the view height.
        yPos = yPos + lineHeight;

        // The last open row is stored after the loop; with no visible children this stores one
        // empty row of height 0.
        lineHeights.add(lineHeight);
        lines.add(lineViews);
        lineOffsets.add((int) ((width - lineWidth) * horizontalAlignment) + getPaddingLeft());

        // verticalAlignment is added to every child's top. Example: height 500 and yPos 300 give
        // 100 when centered and 200 at the bottom. Other vertical values leave it 0.
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                verticalAlignment = 0;
                break;
            case Gravity.CENTER_VERTICAL:
                verticalAlignment = ((float) (height - yPos)) / 2;
                break;
            case Gravity.BOTTOM:
                verticalAlignment = height - yPos;
        }

        int numLines = lines.size();

        int childLeft;
        int childTop;
        // The placement pass starts again at the top padding.
        yPos = getPaddingTop();

        for (int i = 0; i < numLines; i++) {
            lineHeight = lineHeights.get(i);
            lineViews = lines.get(i);
            int lineX = lineOffsets.get(i);
            int viewCount = lineViews.size();
            // lineWidth is the summed width, with margins, of the views in this row, used as the
            // width bound when re-measuring MATCH_PARENT heights.
            lineWidth = 0;
            for (int j = 0; j < viewCount; j++) {
                View v = lineViews.get(j);
                LayoutParams vlp = (LayoutParams) v.getLayoutParams();
                lineWidth += v.getMeasuredWidth() + vlp.leftMargin + vlp.rightMargin;
            }

            for (int j = 0; j < viewCount; j++) {

                View child = lineViews.get(j);

                if (child.getVisibility() == GONE) {
                    continue;
                }

                LayoutParams lp = (LayoutParams) child.getLayoutParams();

                // A MATCH_PARENT height is re-measured to fill its line exactly, less vertical
                // margins. lineWidth at this point is the width accumulated for the current line.
                if (lp.height == LayoutParams.MATCH_PARENT) {
                    int widthSpec;
                    if (lp.width == LayoutParams.MATCH_PARENT) {
                        widthSpec = MeasureSpec.makeMeasureSpec(lineWidth, MeasureSpec.EXACTLY);
                    } else if (lp.width >= 0) {
                        widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
                    } else {
                        widthSpec = MeasureSpec.makeMeasureSpec(lineWidth, MeasureSpec.AT_MOST);
                    }

                    // Example: a row 60 high and a child with top and bottom margins of 5 get an
                    // exact height of 50.
                    int heightSpec = MeasureSpec.makeMeasureSpec(
                            lineHeight - lp.topMargin - lp.bottomMargin,
                            MeasureSpec.EXACTLY);

                    child.measure(widthSpec, heightSpec);
                }

                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                // Align non-matching heights
                int lineVerticalOffset = 0;
                // The switch compares the whole gravity value, so only exactly BOTTOM,
                // CENTER_VERTICAL or CENTER shift the child. Combined values such as BOTTOM with
                // LEFT, and the default -1, keep it at the row's top.
                if (Gravity.isVertical(lp.gravity)) {
                    switch (lp.gravity) {
                        case Gravity.BOTTOM:
                            // Example: row height 60, child 40 high, margins 5 and 5: BOTTOM
                            // shifts it by 10, and centered gravity by 5.
                            lineVerticalOffset = lineHeight
                                    - childHeight
                                    - lp.topMargin
                                    - lp.bottomMargin;
                            break;
                        case Gravity.CENTER_VERTICAL:
                        case Gravity.CENTER:
                            lineVerticalOffset = (lineHeight
                                    - childHeight
                                    - lp.topMargin
                                    - lp.bottomMargin) / 2;
                            break;
                    }
                }

                // Children sit side by side from the row's offset; lineX moves past each child's
                // full width with margins.
                childLeft = lp.leftMargin + lineX;
                // Example: top margin 4, row top 20, in-row offset 10 and verticalAlignment 100
                // give childTop 134.
                childTop = lp.topMargin + yPos + lineVerticalOffset + (int) verticalAlignment;

                child.layout(
                        childLeft,
                        childTop,
                        childLeft + childWidth,
                        childTop + childHeight
                );

                lineX = lineX + childWidth + lp.leftMargin + lp.rightMargin;

            }

            // The next row starts directly below this one.
            yPos += lineHeight;
        }

    }

    /**
     * Only width and height carry over from the source; margins start at 0 and gravity stays -1.
     */
    protected LayoutParams wrapLayoutParams(ViewGroup.LayoutParams source) {
        return new LayoutParams(source);
    }

    public LayoutParams newLayoutParams(AttributeSet attr) {
        return new LayoutParams(getContext(), attr);
    }

    protected LayoutParams newDefaultLayoutParams() {
        // Default params fill the parent in both directions.
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Sets the gravity of the children. A missing horizontal part defaults to
     * {@link Gravity#START} (or {@link Gravity#LEFT}), a missing vertical part
     * to {@link Gravity#TOP}.
     *
     * @param gravity the new gravity
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setGravity(int gravity) {

        // The comparison is made with the raw argument, before defaults are added, so passing
        // CENTER_HORIZONTAL when CENTER_HORIZONTAL with TOP is stored still updates and requests a
        // layout.
        if (this.gravity != gravity) {

            final boolean supportsRelativeGravity = supportsRelativeGravity();

            // The relative mask also counts START and END as a horizontal part. Example:
            // setGravity(Gravity.BOTTOM) stores BOTTOM with START, or with LEFT before API 14.
            if (((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0)) {
                gravity = (gravity |
                        (supportsRelativeGravity ? Gravity.START : Gravity.LEFT));
            }

            if (((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0)) {
                gravity = (gravity | Gravity.TOP);
            }

            this.gravity = gravity;

            // A new layout pass is needed because onLayout reads gravity when it places rows.
            requestLayout();
        }
    }

    public int getGravity() {
        return this.gravity;
    }

    /**
     * @return <code>true</code> if using a API version greater than or
     * equal to 14, <code>false</code> otherwise.
     */
    private static boolean supportsRelativeGravity() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Per-child layout information associated with FlowLayout.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        /**
         * The gravity of this child inside its line.
         */
        public int gravity = -1;

        /**
         * Reads the child's gravity from attribute 0 of the FlowLayout_Layout styleable, or -1
         * when it is absent.
         */
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.FlowLayout_Layout);

            try {
                gravity = a.getInt(0, -1);
            } finally {
                a.recycle();
            }
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }


    /**
     * A negative index leaves every state unchanged. Otherwise only the child at index is checked
     * and all others are unchecked, so an index past the last child unchecks them all. Every child
     * is cast to Checkable, so a child that is not Checkable throws ClassCastException.
     */
    public void setChecked(int index) {
        if (index >= 0) {
            int viewCount = getChildCount();
            for (int i = 0; i < viewCount; i++) {
                ((Checkable) getChildAt(i)).setChecked(i == index);
            }
        }
    }

    /**
     * @return The index of the item that is checked or -1 of none of the items are checked.
     */
    public int getSelectedItemIndex() {
        // Returns the first checked Checkable child and skips children that are not Checkable.
        for (int i = 0, size = getChildCount(); i < size; i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof Checkable && ((Checkable) childAt).isChecked()) {
                return i;
            }
        }
        return -1;
    }

}

/*
 * Wraps an inflated RatingBar and reports whole-star ratings chosen by the user to a listener set
 * from outside. init inflates the layout and tints the stars on older platforms. The change
 * listener is attached when the view joins a window, so setRatingGivenListener must be called
 * before the user can rate. Ratings set in code through setRating are not reported.
 */
package com.norsanix.android.ui.common;

import android.content.Context;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import butterknife.ButterKnife;

import com.norsanix.Utilities.AppConstants;
import com.norsanix.Utilities.CompatUtils;
import com.norsanix.student.R;

public class RatingView extends FrameLayout {

    RatingBar ratingBar;

    OnRatingGivenListener ratingGivenListener;


    public RatingView(Context context) {
        super(context);
        init(context,null);
    }

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        LayoutInflater.from(getContext()).inflate(R.layout.feedback_rating_view, this);
        ratingBar=(RatingBar)ButterKnife.findById(this,R.id.ratingBar);

        // Below the Marshmallow level the progress drawable is tinted with the primary colour by
        // hand.
        if (Build.VERSION.SDK_INT < AppConstants.MARSHMALLOW_INT_VALUE) {
            DrawableCompat.setTint(ratingBar.getProgressDrawable(), CompatUtils.getColor(getContext(),R.color.primary));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if(fromUser){
                    // A user rating with no listener set is a hard failure: it throws instead of
                    // being dropped.
                    if(ratingGivenListener==null){
                        throw new NullPointerException(String.format("Set %s from activity.",OnRatingGivenListener.class.getSimpleName()));
                    }
                    // Fractional ratings are truncated, e.g. 3.5 reports 3.
                    ratingGivenListener.onRatingGiven((int)rating);

                }
            }
        });
    }

    /***
     *
     * RATING LISTENER
     */
    public interface OnRatingGivenListener{
        void onRatingGiven(int rating);
    }

    public void setRatingGivenListener(OnRatingGivenListener ratingGivenListener) {
        this.ratingGivenListener = ratingGivenListener;
    }

    public void setRatingEnabled(boolean enabled){
        // An indicator RatingBar only displays its value, so disabling blocks user input.
        ratingBar.setIsIndicator(!enabled);
    }

    public void setRating(int rating){
        // Ratings above the star count are ignored.
        if(rating<= ratingBar.getNumStars()) {
            ratingBar.setRating(rating);
        }
    }

    public int getRating(){
        float r= ratingBar.getRating();
        // An unrated bar (0) reads as -1; other values are truncated to whole stars.
        return (int)(r==0?-1:r);
    }
}

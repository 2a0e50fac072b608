/*
 * Frame layout base class that forwards all four view constructors and adds helpers for toggling
 * child visibility, wiring one click listener to many views, and formatting resource strings.
 */
package com.norsanix.android.ui.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class BaseFrameLayout extends FrameLayout {

	public BaseFrameLayout(Context context) {
		super(context);
	}

	public BaseFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public BaseFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}


	protected void showViews(View... views) {
		for (View v : views) {
			v.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Uses GONE, so hidden views give up their layout space, unlike BaseActivity.hideViews which
	 * uses INVISIBLE.
	 */
	protected void hideViews(View... views) {
		for (View v : views) {
			v.setVisibility(GONE);
		}
	}

	/**
	 * Every view gets the listener from getListener, which is null by default, so subclasses
	 * override getListener to make these clicks do anything.
	 */
	protected void setClickListeners(View... views) {
		for (View v : views) {
			v.setOnClickListener(getListener());
		}
	}


	protected String getString(int resId, Object... objects) {
		return getResources().getString(resId, objects);
	}

	protected View.OnClickListener getListener() {
		return null;
	}

}

package com.norsanix.android.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * This is not directly instantiatable by android.
 */

public class BaseLinearLayout extends LinearLayout {

	/**
	 * The only constructor is protected, so layouts inflate a subclass, not this class.
	 */
	protected BaseLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}

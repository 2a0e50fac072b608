package com.norsanix.android.ui.base;

import android.widget.LinearLayout;

/**
 * This is not directly instantiatable by android.
 */

public class BaseLinearLayout extends LinearLayout {

	/**
	 * The only constructor is protected and takes no context, so layouts cannot inflate this
	 * class.
	 */
	protected BaseLinearLayout() {
		super(null);
	}

}

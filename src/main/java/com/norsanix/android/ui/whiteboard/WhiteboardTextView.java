/*
 * Text item on the whiteboard that shows a WhiteboardViewModel's text, colour and size.
 */
package com.norsanix.android.ui.whiteboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.TextView;

public class WhiteboardTextView extends TextView implements WhiteboardItemView {
	public final static String TAG = WhiteboardTextView.class.getSimpleName();
	WhiteboardViewModel model;

	public WhiteboardTextView(Context context) {
		super(context);
		initView(context, null);
	}

	public void initView(Context context, AttributeSet attrs) {
	}

	public WhiteboardViewModel getModel() {
		return model;
	}

	/**
	 * Redraws only for a first model or a change in text, size or colour. The current model's
	 * color must not be null, and every colour must be a string Color.parseColor accepts, or the
	 * call throws.
	 */
	@Override
	public void setModel(WhiteboardViewModel model) {
		if (this.model == null
				|| (this.model.text == null ? model.text != null : !this.model.text.equals(model.text))
				|| this.model.size != model.size
				|| !this.model.color.equals(model.color)) {
			this.model = model;
			this.setTextSize(pxToDp(model.size));
			this.setTextColor(Color.parseColor(model.color));
			this.setText(model.text == null ? "" : model.text);
		}
	}

	public void setTransformMatrix(Matrix transformMatrix) {
	}

	public Matrix getTransformMatrix() {
		return null;
	}

	/**
	 * Example: size 40 on a 320 dpi screen gives 40 / 2 = 20, which setTextSize then treats as sp.
	 */
	public static float pxToDp(float px) {
		float densityDpi = Resources.getSystem().getDisplayMetrics().densityDpi;
		float dp = px / (densityDpi / 160f);
		return dp;
	}
}

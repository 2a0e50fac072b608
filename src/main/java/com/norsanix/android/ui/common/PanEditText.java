/*
 * Text field that clears its own focus when the back key reaches it before the input method, then
 * leaves the key to normal pre-IME handling.
 */
package com.norsanix.android.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class PanEditText extends EditText {

    Context context;

    public PanEditText(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearFocus();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}

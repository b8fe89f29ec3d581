package com.evvovia.bookmark_manager.component.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text field for the name and href of the create dialog.
 */
public class ClearableEditTextEx extends EditText {

	public ClearableEditTextEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

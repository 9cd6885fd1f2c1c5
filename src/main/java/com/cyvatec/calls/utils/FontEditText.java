/*
 * An EditText whose every constructor applies the regular Montserrat font from assets.
 */
package com.cyvatec.calls.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class FontEditText extends AppCompatEditText {
	public FontEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont();
	}

	public FontEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont();
	}

	public FontEditText(Context context) {
		super(context);
		applyFont();
	}

	private void applyFont() {

		Typeface typefaceValue = Typeface.createFromAsset(getContext()
				.getAssets(), "fonts/Montserrat-Regular.ttf");

		// The BOLD style makes Android apply bold to this face, synthesising it if the face has no
		// bold weight.
		setTypeface(typefaceValue, Typeface.BOLD);

	}
}

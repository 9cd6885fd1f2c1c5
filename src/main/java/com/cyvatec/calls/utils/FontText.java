/*
 * A TextView that chooses a Montserrat font from assets based on the first attribute of the
 * CustomTextFont styleable. The value "Bold" loads the ExtraLight file and "SemiBold" loads the
 * Light file. A missing value, "Regular" or any other value loads the Regular file. Every path
 * asks for the BOLD style.
 */
package com.cyvatec.calls.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.cyvatec.calls.R;

public class FontText extends AppCompatTextView {
	String fontStyle;

	public FontText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(attrs);
	}

	public FontText(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
	}

	/**
	 * Built from code with no attribute set, so it goes straight to the regular font.
	 */
	public FontText(Context context) {
		super(context);

		Typeface typefaceValue = Typeface.createFromAsset(getContext()
				.getAssets(), "fonts/Montserrat-Regular.ttf");
		setTypeface(typefaceValue, Typeface.BOLD);
	}

	private void applyAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextFont);
		// Index 0 is the first attribute of the styleable array, and getString returns null when
		// the attribute is absent.
		fontStyle = a.getString(0);
		if (fontStyle != null && !fontStyle.equalsIgnoreCase("Regular")) {

			if (fontStyle.equalsIgnoreCase("Bold")) {
				Typeface typefaceValue = Typeface.createFromAsset(getContext()
						.getAssets(), "fonts/Montserrat-ExtraLight.ttf");
				setTypeface(typefaceValue, Typeface.BOLD);
			} else if (fontStyle.equalsIgnoreCase("SemiBold")) {
				Typeface typefaceValue = Typeface.createFromAsset(getContext()
						.getAssets(), "fonts/Montserrat-Light.ttf");
				setTypeface(typefaceValue, Typeface.BOLD);
			} else {
				Typeface typefaceValue = Typeface.createFromAsset(getContext()
						.getAssets(), "fonts/Montserrat-Regular.ttf");
				setTypeface(typefaceValue, Typeface.BOLD);
			}
		} else {
			Typeface typefaceValue = Typeface.createFromAsset(getContext()
					.getAssets(), "fonts/Montserrat-Regular.ttf");
			setTypeface(typefaceValue, Typeface.BOLD);
		}
		// recycle returns the TypedArray to the system, and it must not be used afterwards.
		a.recycle();
	}

}

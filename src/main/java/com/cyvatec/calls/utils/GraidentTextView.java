/*
 * A TextView that draws its text with a linear gradient between two colour resources, running
 * diagonally from its top-left corner to its bottom-right corner.
 */
package com.cyvatec.calls.utils;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyvatec.calls.R;

public class GraidentTextView extends TextView {

	public GraidentTextView(Context context) {
		super(context);

	}

	public GraidentTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GraidentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The shader is rebuilt only when the bounds change, because its end point depends on the
		// width and height.
		if (changed) {
			Shader shader = new LinearGradient(0, 0, getWidth(), getHeight(),
					ContextCompat
							.getColor(getContext(),
									R.color.text_start_gradient),  //Start color
					ContextCompat.getColor(getContext(),
							R.color.text_end_gradient),  //End color
					Shader.TileMode.CLAMP);

			// Once a shader is set, the paint takes its colours from the gradient rather than from
			// the text colour.
			getPaint().setShader(shader);
		}
	}

}

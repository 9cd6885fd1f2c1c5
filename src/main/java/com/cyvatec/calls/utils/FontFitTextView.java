/*
 * An EditText that shrinks its text size until the text fits the width minus padding. It works in
 * pixels, between minTextSize and maxTextSize, and re-fits on measure, on text change and on width
 * change.
 */
package com.cyvatec.calls.utils;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.TypedValue;

public class FontFitTextView extends AppCompatEditText {
	private float minTextSize;
	private float maxTextSize;
	private Paint paint;

	public FontFitTextView(Context context) {
		super(context);
		initPaint();
	}

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.set(this.getPaint());
		// getTextSize returns pixels. A size under 11 is replaced by 37, and the minimum is fixed
		// at 10.
		maxTextSize = this.getTextSize();
		if (maxTextSize < 11) {
			maxTextSize = 37;
		}
		minTextSize = 10;
	}

	private void fitText(String text, int textViewWidth) {

		// A width of 0, as seen before layout, skips fitting.
		if (textViewWidth > 0) {
			int availableWidth = textViewWidth - this.getPaddingLeft()
					- this.getPaddingRight();
			int trySize = (int) maxTextSize;
			// The ~x/3 steps give a shrinking sequence. With max 37 and min 10 the sizes tried are
			// 37, 28, 30, 29, 29, 28, 28, 27 and so on, falling by one every two passes until the
			// text fits or the size is clamped to 10.
			int step = ~(trySize - (int) minTextSize) / 3;

			paint.setTextSize(trySize);

			while (trySize > minTextSize
					&& paint.measureText(text) > availableWidth) {

				trySize += step;
				if (step == 0) {
					step = -1;
				} else {
					step = ~step / 3;
				}
				if (trySize <= minTextSize) {
					trySize = (int) minTextSize;
					break;
				}
				paint.setTextSize(trySize);

			}

			// Pixel units match how the sizes were measured.
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int height = getMeasuredHeight();
		fitText(this.getText().toString(), parentWidth);
		// The spec's width is used whatever its mode, and the height computed by super is kept.
		this.setMeasuredDimension(parentWidth, height);
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int before, final int after) {
		fitText(text.toString(), this.getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w != oldw)
			fitText(this.getText().toString(), w);
	}

	public float getMinTextSize() {
		return minTextSize;
	}

	public void setMinTextSize(int minTextSize) {
		this.minTextSize = minTextSize;
	}

	public float getMaxTextSize() {
		return maxTextSize;
	}

	public void setMaxTextSize(int maxTextSize) {
		this.maxTextSize = maxTextSize;
	}

}

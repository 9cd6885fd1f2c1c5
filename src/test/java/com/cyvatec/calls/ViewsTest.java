package com.cyvatec.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;
import android.view.View;

import com.cyvatec.calls.utils.FontFitTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Measures FontFitTextView with native graphics so text widths are real. It checks that the text
 * size shrinks only as far as the width needs, never goes below 10, and that the height wraps the
 * text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

    private static float fittedSize(String text, int width) {
        // Builds a view with no padding and a maximum size of 37, measures it at an exact width
        // and a fixed height of 100, and returns the chosen size in pixels.
        FontFitTextView view = new FontFitTextView(RuntimeEnvironment.getApplication());
        view.setPadding(0, 0, 0, 0);
        view.setMaxTextSize(37);
        view.setText(text);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        return view.getTextSize();
    }

    @Test
    public void fontFitTextViewShrinksLongTextToItsWidthOnly() {
        float max = 37;
        assertEquals("a short number keeps the largest size", max, fittedSize("555", 400), 0);
        // A long number at 200 wide must get a size between 10 and 37.
        float fitted = fittedSize("+1 555 010 0101 0202", 200);
        assertTrue(fitted < max && fitted > 10);
        // A separate view set to the fitted size checks that the text then fits within 200 pixels.
        FontFitTextView view = new FontFitTextView(RuntimeEnvironment.getApplication());
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fitted);
        assertTrue("the fitted text is no wider than the view", view.getPaint().measureText("+1 555 010 0101 0202") <= 200);
        // Text that cannot fit even at the smallest size stays at exactly 10.
        assertEquals("text too long even at the smallest size stays at it", 10, fittedSize("+1 555 010 0101 0202 0303 0404 0505 0606 0707 0808", 60), 0);
    }

    @Test
    public void fontFitTextViewWrapsItsHeightToTheText() {
        FontFitTextView view = new FontFitTextView(RuntimeEnvironment.getApplication());
        view.setText("555");
        int width = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        // An unspecified height gives at least one line.
        view.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int textHeight = view.getMeasuredHeight();
        assertTrue(view.getLineHeight() > 0 && textHeight >= view.getLineHeight());
        // An AT_MOST limit of 5000 must give the same wrapped height, not the limit.
        view.measure(width, View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        assertEquals(textHeight, view.getMeasuredHeight());
    }
}

package si.garnodor.playlister.wigets;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text until it fits its bounds. The size given by setTextSize is the
 * largest one used; each layout and each change of the text fits it again.
 */
public class AutoResizeTextView extends TextView {

    /** Smallest text size, in pixels, that fitting goes down to. */
    private static final float MIN_TEXT_SIZE = 8;

    private float maxTextSize;

    public AutoResizeTextView(Context context) {
	super(context);
	maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
	super.setTextSize(unit, size);
	maxTextSize = getTextSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	super.onLayout(changed, left, top, right, bottom);
	fitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
	super.onTextChanged(text, start, lengthBefore, lengthAfter);
	fitText();
    }

    /**
     * Steps the size down from the largest one until the text's widest line and its lines' height
     * fit inside the padding. Nothing changes before the view has a size.
     */
    private void fitText() {
	int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
	int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
	if ((width <= 0) || (height <= 0) || (maxTextSize <= 0)) {
	    return;
	}
	String[] lines = getText().toString().split("\n");
	TextPaint paint = new TextPaint(getPaint());
	float size = maxTextSize;
	while (size > MIN_TEXT_SIZE) {
	    paint.setTextSize(size);
	    float widest = 0;
	    for (String line : lines) {
		widest = Math.max(widest, paint.measureText(line));
	    }
	    float lineHeight = paint.getFontMetrics(null) * lines.length;
	    if ((widest <= width) && (lineHeight <= height)) {
		break;
	    }
	    size--;
	}
	if (size != getTextSize()) {
	    super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
    }
}

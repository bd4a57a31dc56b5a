/*
 * Builds coloured text: a SpannableString that applyColor marks with foreground colour spans,
 * handed out by build.
 */
package galdevio.text;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * A text with coloured parts.
 */
public final class ColoredText {
    private final SpannableString text;

    public ColoredText(String text) {
        this.text = new SpannableString(text);
    }

    /**
     * The whole text in one colour.
     */
    public ColoredText(String text, int color) {
        this(text);
        applyColor(color, 0, text.length());
    }

    /**
     * Colours the characters from start (inclusive) to end (exclusive).
     */
    public void applyColor(int color, int start, int end) {
        // EXCLUSIVE_EXCLUSIVE stops the span from growing over text inserted at either edge.
        text.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public CharSequence build() {
        // Returns the live object, so later applyColor calls also change text already handed out.
        return text;
    }
}

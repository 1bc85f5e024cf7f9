package helpers;

import android.text.TextPaint;

/** The text paint the card screens draw their text with. */
public final class TextPaints {

    private TextPaints() {
    }

    /** A text paint of these flags, size and colour. */
    public static TextPaint create(int flags, float size, int color) {
        TextPaint paint = new TextPaint(flags);
        paint.setTextSize(size);
        paint.setColor(color);
        return paint;
    }
}

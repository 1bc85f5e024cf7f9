package drawing;

import android.text.TextPaint;

import helpers.TextPaints;

/** Helpers that Image17 calls. */
public final class DrawingHelper {

    private DrawingHelper() {
    }

    /** A text paint of these flags, size and colour. */
    public static TextPaint newTextPaint(int flags, float size, int color) {
        return TextPaints.create(flags, size, color);
    }
}

package shared;

import android.text.TextPaint;

import helpers.TextPaints;

/** Helpers that Image18 calls. */
public final class TextHelpers {

    private TextHelpers() {
    }

    /** A text paint of these flags, size and colour. */
    public static TextPaint newTextPaint(int flags, float size, int color) {
        return TextPaints.create(flags, size, color);
    }
}

package builders;

import android.content.Intent;
import android.text.StaticLayout;
import android.text.TextPaint;

import compat.AndroidCompat;

/** Helpers that Image03, Image14, Image15, Image20 and Image22 call. */
public final class Builders {

    private Builders() {
    }

    /** A layout builder over the whole text. */
    public static StaticLayout.Builder layoutBuilder(CharSequence text, String source, int start,
            TextPaint paint, int width) {
        return AndroidCompat.newStaticLayoutBuilder(text, source, start, paint, width);
    }

    /** A layout builder over the whole text. */
    public static StaticLayout.Builder newLayoutBuilder(CharSequence text, String source, int start,
            TextPaint paint, int width) {
        return AndroidCompat.newStaticLayoutBuilder(text, source, start, paint, width);
    }

    /** A layout builder over the whole text. */
    public static StaticLayout.Builder obtainLayoutBuilder(CharSequence text, String source, int start,
            TextPaint paint, int width) {
        return AndroidCompat.newStaticLayoutBuilder(text, source, start, paint, width);
    }

    /** A layout builder over the whole text. */
    public static StaticLayout.Builder obtainLayout(CharSequence text, String source, int start,
            TextPaint paint, int width) {
        return AndroidCompat.newStaticLayoutBuilder(text, source, start, paint, width);
    }

    /** An intent for the action. */
    public static Intent newIntent(String action) {
        return new Intent(action);
    }
}

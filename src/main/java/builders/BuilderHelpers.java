package builders;

import android.content.Intent;
import android.text.StaticLayout;
import android.text.TextPaint;

import compat.AndroidCompat;

/** Helpers that Image05, Image06, Image09 and Image12 call. */
public final class BuilderHelpers {

    private BuilderHelpers() {
    }

    /** A layout builder over the whole text. */
    public static StaticLayout.Builder createLayoutBuilder(CharSequence text, String source, int start,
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

    /** An intent for the action. */
    public static Intent createIntent(String action) {
        return new Intent(action);
    }

    /** An intent for the action. */
    public static Intent newIntent(String action) {
        return new Intent(action);
    }
}

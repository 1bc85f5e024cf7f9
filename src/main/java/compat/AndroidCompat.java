package compat;

import android.content.Intent;
import android.text.StaticLayout;
import android.text.TextPaint;

/** Framework calls the card screens make through one place. */
public final class AndroidCompat {

    private AndroidCompat() {
    }

    /** An intent for the action. */
    public static Intent newIntent(String action) {
        return new Intent(action);
    }

    /** A layout builder over text from start to the end of source, at this width. */
    public static StaticLayout.Builder newStaticLayoutBuilder(CharSequence text, String source, int start,
            TextPaint paint, int width) {
        return StaticLayout.Builder.obtain(text, start, source.length(), paint, width);
    }
}

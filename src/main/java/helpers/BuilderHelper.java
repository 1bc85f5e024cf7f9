package helpers;

import android.content.Intent;
import android.text.StaticLayout;
import android.text.TextPaint;

import compat.AndroidCompat;

/** Helpers that Image04 calls. */
public class BuilderHelper {

    protected BuilderHelper() {
    }

    /** A layout builder over the whole text. */
    public static StaticLayout.Builder newLayoutBuilder(CharSequence text, String source, int start,
            TextPaint paint, int width) {
        return AndroidCompat.newStaticLayoutBuilder(text, source, start, paint, width);
    }

    /** An intent for the action. */
    public static Intent newIntent(String action) {
        return new Intent(action);
    }
}

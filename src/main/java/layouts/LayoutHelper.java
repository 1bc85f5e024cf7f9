package layouts;

import android.text.StaticLayout;
import android.text.TextPaint;

import compat.AndroidCompat;

/** Helpers that Image17 calls. */
public final class LayoutHelper {

    private LayoutHelper() {
    }

    /** A layout builder over the whole text. */
    public static StaticLayout.Builder obtainLayoutBuilder(CharSequence text, String source, int start,
            TextPaint paint, int width) {
        return AndroidCompat.newStaticLayoutBuilder(text, source, start, paint, width);
    }
}

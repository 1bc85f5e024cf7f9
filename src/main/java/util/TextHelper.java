package util;

import android.text.TextPaint;

import java.text.SimpleDateFormat;
import java.util.Date;

import helpers.TextPaints;

/** Helpers that Image04 calls. */
public class TextHelper {

    protected TextHelper() {
    }

    /** The timestamp: the format applied to now. */
    public static String formatDate(SimpleDateFormat format, String message) {
        return format.format(new Date());
    }

    /** A text paint of these flags, size and colour. */
    public static TextPaint newTextPaint(int flags, float size, int color) {
        return TextPaints.create(flags, size, color);
    }
}

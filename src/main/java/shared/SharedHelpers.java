package shared;

import android.text.TextPaint;

import java.text.SimpleDateFormat;
import java.util.Date;

import helpers.TextPaints;

/** Helpers that Image05 calls. */
public final class SharedHelpers {

    private SharedHelpers() {
    }

    /** The timestamp: the format applied to now. */
    public static String formatCurrentDate(SimpleDateFormat format, String message) {
        return format.format(new Date());
    }

    /** A text paint of these flags, size and colour. */
    public static TextPaint createTextPaint(int flags, float size, int color) {
        return TextPaints.create(flags, size, color);
    }
}

package helpers;

import android.text.TextPaint;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Helpers that Image13 calls. */
public final class TextHelper {

    private TextHelper() {
    }

    /** The timestamp: the format applied to now. */
    public static String formatNow(SimpleDateFormat format, String message) {
        return format.format(new Date());
    }

    /** A text paint of these flags, size and colour. */
    public static TextPaint createTextPaint(int flags, float size, int color) {
        return TextPaints.create(flags, size, color);
    }
}

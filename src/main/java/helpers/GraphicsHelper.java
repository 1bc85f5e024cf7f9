package helpers;

import android.text.TextPaint;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Helpers that Image24 calls. */
public final class GraphicsHelper {

    private GraphicsHelper() {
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

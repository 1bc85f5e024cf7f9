package util;

/** Helpers that Image11 calls: the same as {@link common.TextHelpers}. */
public final class FormatUtils extends common.TextHelpers {

    private FormatUtils() {
    }
}

package helpers;

/** Helpers that Image20 calls: the same as {@link common.TextHelpers}. */
public final class Helpers extends common.TextHelpers {

    private Helpers() {
    }
}

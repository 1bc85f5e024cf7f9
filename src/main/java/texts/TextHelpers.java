package texts;

/** Helpers that Image09 calls: the same as {@link common.TextHelpers}. */
public final class TextHelpers extends common.TextHelpers {

    private TextHelpers() {
    }
}

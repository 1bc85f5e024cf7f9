package helpers;

/** Helpers that Image22 calls: the same as {@link common.TextHelpers}. */
public final class CommonHelpers extends common.TextHelpers {

    private CommonHelpers() {
    }
}

package common;

/** Helpers that Image15 calls: the same as {@link common.TextHelpers}. */
public final class CommonCalls extends common.TextHelpers {

    private CommonCalls() {
    }
}

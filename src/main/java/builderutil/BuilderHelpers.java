package builderutil;

/** Helpers that Image10 calls: the same as {@link helpers.BuilderHelper}. */
public final class BuilderHelpers extends helpers.BuilderHelper {

    private BuilderHelpers() {
    }
}

package support;

/** Helpers that Image11 calls: the same as {@link support.ObjectFactory}. */
public final class BuilderUtils extends support.ObjectFactory {

    private BuilderUtils() {
    }
}

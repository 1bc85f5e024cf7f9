package builders;

/** Helpers that Image24 calls: the same as {@link support.ObjectFactory}. */
public final class ObjectBuilders extends support.ObjectFactory {

    private ObjectBuilders() {
    }
}

package helpers;

/** Helpers that Image24 calls: the same as {@link util.TextHelper}. */
public final class GraphicsHelper extends util.TextHelper {

    private GraphicsHelper() {
    }
}

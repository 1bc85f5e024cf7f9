package checks;

/** The same null checks as {@link NullChecks}, under the names some screens call. */
public final class Checks {

    private Checks() {
    }

    public static void checkNotNull(Object value) {
        NullChecks.checkNotNull(value);
    }

    public static void checkNotNullExpressionValue(Object value, String name) {
        NullChecks.checkNotNullValue(value, name);
    }

    public static void checkNotNullParameter(Object value, String name) {
        NullChecks.checkNotNullValue(value, name);
    }
}

package checks;

/**
 * Null checks the screens call on values they go on to use. A null value throws
 * NullPointerException naming what was null.
 */
public final class NullChecks {

    private NullChecks() {
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void checkNotNullValue(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
    }

    public static void checkNotNullParameter(Object value, String name) {
        checkNotNullValue(value, name);
    }

    public static void checkNotNullResult(Object value, String name) {
        checkNotNullValue(value, name);
    }

    public static void checkExpressionNotNull(Object value, String name) {
        checkNotNullValue(value, name);
    }

    public static void checkParameterNotNull(Object value, String name) {
        checkNotNullValue(value, name);
    }

    public static void throwUninitialized(String name) {
        throw new IllegalStateException(name + " has not been initialized");
    }
}

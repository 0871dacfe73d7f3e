package util;

/**
 * String helpers for log lines and messages.
 */
public final class LogBuilder {

    private LogBuilder() {
    }

    /** Appends both parts to the builder and returns its text. */
    public static String appendAndBuild(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /** Same as {@link #appendAndBuild}. */
    public static String appendAll(StringBuilder builder, String first, String second) {
        return appendAndBuild(builder, first, second);
    }

    /** The two parts joined. */
    public static String concat(String first, String second) {
        return first + second;
    }

    /** A builder holding prefix, number and suffix, to append more to. */
    public static StringBuilder newBuilder(String prefix, int number, String suffix) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(number);
        builder.append(suffix);
        return builder;
    }

    /** Checks nothing: the value is taken as it is. */
    public static void checkCast(Object value) {
    }
}

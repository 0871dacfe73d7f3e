package app.util;

/**
 * Bus message types and EDC modes are numbered from 1; their case numbers start at 0.
 */
public final class MessageParser {
    private MessageParser() {
    }

    public static int ordinal(int type) {
        return type - 1;
    }

    /** The same mapping for an EDC mode: mode 4 gives 3. */
    public static int ordinalOf(int mode) {
        return ordinal(mode);
    }
}

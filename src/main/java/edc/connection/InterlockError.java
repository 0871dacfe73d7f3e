/*
 * Maps each interlock error to an integer code from 0 to 7; each code equals the constant's
 * ordinal.
 */
package edc.connection;

public enum InterlockError {

    AUTHENTICATION_IN_PROGRESS(0),
    AUTHENTICATION_FAIL(1),
    TMAP_IS_NOT_RUNNING(2),
    DATA_IS_EMPTY(3),
    NOT_WORKING_SERVICE(4),
    UNKNOWN_COMMAND(5),
    FAIL_COMMAND(6),
    ERROR_BINDSERVICE(7);

    private final int value;

    private InterlockError(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}

/*
 * Maps each interlock command to a fixed integer code: COMMAND_INIT is -1 and the rest run from 0
 * to 10 in declaration order, so getValue is always ordinal minus one.
 */
package edc.connection;

public enum InterlockCommand {
    COMMAND_INIT(-1),
    COMMAND_IS_RUNNING(0),
    COMMAND_IS_ROUTE(1),
    COMMAND_USING_BLACKBOX(2),
    COMMAND_DRIVEMODE(3),
    COMMAND_TMAP_VERSION(4),
    COMMAND_EDC_VERSION(5),
    COMMAND_ADDRESS(6),
    COMMAND_SET_STATUS(7),
    COMMAND_REG_CALLBACK(8),
    COMMAND_UNREG_CALLBACK(9),
    COMMAND_GET_INFO(10);

    private final int value;

    private InterlockCommand(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}

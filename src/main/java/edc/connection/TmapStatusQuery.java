/*
 * Maps each status query to an integer code from 0 to 3, equal to its ordinal.
 */
package edc.connection;

public enum TmapStatusQuery {
    IS_TMAP_RUNNING(0),
    IS_TMAP_ROUTE(1),
    IS_TMAP_USE_BLACKBOX(2),
    IS_TMAP_DRIVE_MODE(3);

    private final int value;

    private TmapStatusQuery(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}

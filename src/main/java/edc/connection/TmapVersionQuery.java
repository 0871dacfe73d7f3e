/*
 * Maps the two version queries to codes 0 and 1, equal to their ordinals.
 */
package edc.connection;

public enum TmapVersionQuery {
    TMAP_VERSION_NAME(0),
    TMAP_EDC_VERSION_NAME(1);

    private final int value;

    private TmapVersionQuery(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}

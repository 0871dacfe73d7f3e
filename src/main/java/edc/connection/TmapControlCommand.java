/*
 * Maps each control command to an integer code from 0 to 12; each code equals the constant's
 * ordinal, so reordering constants would break that match.
 */
package edc.connection;

public enum TmapControlCommand {
    TMAP_DISPLAY_FOREGROUND(0),
    TMAP_DISPLAY_BACKGROUND(1),
    TMAP_AUDIO_ON(2),
    TMAP_AUDIO_OFF(3),
    TMAP_REROUTE(4),
    TMAP_ROUTE_CANCEL(5),
    TMAP_ZOOM_IN(6),
    TMAP_ZOOM_OUT(7),
    TMAP_GO_HOME(8),
    TMAP_GO_OFFICE(9),
    TMAP_VOLUME_UP(10),
    TMAP_VOLUME_DOWN(11),
    TMAP_GO_ANDO(12);

    private final int value;

    private TmapControlCommand(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}

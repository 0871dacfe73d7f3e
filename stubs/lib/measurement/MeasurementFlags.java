// Stand-in for Play services measurement's feature flags; each flag has a default value.
package measurement;

public final class MeasurementFlags {
    public static final MeasurementFlags BACKGROUND_LOGGING = new MeasurementFlags(false);

    public final boolean defaultValue;

    private MeasurementFlags(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }
}

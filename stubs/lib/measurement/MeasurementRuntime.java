// Stand-in for Play services measurement's runtime: its utilities, trigger service and logger; the
// check methods fail when a part is missing.
package measurement;

public class MeasurementRuntime {
    public MeasurementUtils utils;
    public TriggerService triggerService;
    public MeasurementLogger logger;

    public static void checkUtils(MeasurementUtils utils) {
        check(utils);
    }

    public static void checkTriggerService(TriggerService service) {
        check(service);
    }

    public static void checkLogger(MeasurementLogger logger) {
        check(logger);
    }

    private static void check(Object part) {
        if (part == null) {
            throw new IllegalStateException("Component not created");
        }
    }
}

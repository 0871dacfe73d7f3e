package app.result;

/** The payload a result callback hands on; BleResultHandler only casts it. */
public final class ResultPayload {
}

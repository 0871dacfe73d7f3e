package app.assetdb;

/**
 * The version bytes a database file must carry for each range of Android releases
 * (AssetDatabaseLoader picks one by SDK level).
 */
public final class VersionSignatures {
    public static final byte[] forApi26 = {'0', '0', '1', 0};
    public static final byte[] forApi27 = {'0', '0', '5', 0};
    public static final byte[] forApi28To30 = {'0', '1', '0', 0};
    public static final byte[] forApi31To33 = {'0', '1', '5', 0};

    private VersionSignatures() {
    }
}

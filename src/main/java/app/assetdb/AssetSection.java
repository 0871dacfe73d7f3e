package app.assetdb;

/**
 * One section of a loaded asset database (AssetDatabaseLoader.sections).
 */
public final class AssetSection {
}

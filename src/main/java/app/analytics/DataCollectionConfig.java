/*
 * Decides whether automatic data collection is on by default. It checks a stored preference first,
 * then an application manifest meta-data flag, and otherwise falls back to true. The result is
 * fixed once, in the constructor.
 */
package app.analytics;

import android.content.Context;
import android.content.pm.PackageManager;

import helpers.ContextHelper;

// Reads Firebase's automatic data collection default
public final class DataCollectionConfig {
  public final boolean dataCollectionEnabled;
  
  public DataCollectionConfig(final Context context, final String prefsSuffix) {
    final var storageContext = ContextHelper.resolve(context);
    // The preferences file name joins the fixed prefix and prefsSuffix, so each suffix reads a
    // separate store; mode 0 is MODE_PRIVATE.
    final var sharedPreferences = storageContext.getSharedPreferences("com.google.firebase.common.prefs:" + prefsSuffix, 0);
    
    boolean isAutomaticDataCollectionEnabled = true;
    // A stored value overrides the manifest entry, even when the stored value is false.
    if (sharedPreferences.contains("firebase_data_collection_default_enabled")) {
      isAutomaticDataCollectionEnabled = sharedPreferences.getBoolean("firebase_data_collection_default_enabled", true);
    } else {
      try {
        final var packageManager = storageContext.getPackageManager();
        if (packageManager != null) {
          // A missing package manager, metadata bundle or key leaves the default of true, and so
          // does a NameNotFoundException.
          final var applicationInfo = packageManager.getApplicationInfo(storageContext.getPackageName(), PackageManager.GET_META_DATA);
          if ((applicationInfo != null) && (applicationInfo.metaData != null) && applicationInfo.metaData.containsKey("firebase_data_collection_default_enabled")) {
            isAutomaticDataCollectionEnabled = applicationInfo.metaData.getBoolean("firebase_data_collection_default_enabled");
          }
        }
      } catch (final PackageManager.NameNotFoundException ignored) {}
    }
    
    dataCollectionEnabled = isAutomaticDataCollectionEnabled;
  }
}

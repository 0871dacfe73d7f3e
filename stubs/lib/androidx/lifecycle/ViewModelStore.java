// Stand-in for androidx.lifecycle's ViewModelStore, kept across configuration changes
// (androidx.activity.NonConfigurationInstances holds one).
package androidx.lifecycle;

public final class ViewModelStore {
}

package androidx.activity;

import androidx.lifecycle.ViewModelStore;

/**
 * Mutable holder for one ViewModelStore; viewModelStore stays null until assigned.
 */
public final class NonConfigurationInstances {
    public ViewModelStore viewModelStore;
}

// Stand-in for androidx.lifecycle's ViewModelStore, kept across configuration changes (androidx.activity.l_2 holds one).
package androidx.lifecycle;

public final class O {
}

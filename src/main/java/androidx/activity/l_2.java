package androidx.activity;

import androidx.lifecycle.O;

/**
 * Mutable holder for one O; a stays null until assigned.
 */
public final class l_2 {
    public O a;
}

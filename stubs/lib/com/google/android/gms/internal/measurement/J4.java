// Stand-in for a Play services measurement flag supplier: k.get() gives the M4 flag group.
package com.google.android.gms.internal.measurement;

import java.util.function.Supplier;

public final class J4 implements Supplier<Object> {
    public static final J4 k = new J4();

    private final M4 flags = new M4();

    @Override
    public Object get() {
        return flags;
    }
}

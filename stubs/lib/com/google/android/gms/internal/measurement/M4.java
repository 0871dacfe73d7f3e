// Stand-in for a Play services measurement flag group (read from J4.k).
package com.google.android.gms.internal.measurement;

public final class M4 {
}

// Stand-in for Play services' internal N1_2: a multi-purpose call object. Kind 11 (built by
// HudBleManager.startLocationUpdates) is the register call of a location listener registration;
// c()/q() take and release the installations' lock; d is a measurement event's service.
package com.google.android.gms.internal.measurement;

import android.content.Context;

import com.google.android.gms.location.LocationRequest;

import location.LocationRegistration;
import tasks.CompletionSource;

import java.util.concurrent.locks.ReentrantLock;

public final class N1_2 {
    public Object callTarget;
    public int callKind;
    public Object callArgument;
    /** The measurement service a background event (measurement.BackgroundEvent) is handled by. */
    public Object d;

    // The installations' lock (c() and q()); the stand-in runs in one process only.
    private static final ReentrantLock INSTALLATIONS_LOCK = new ReentrantLock();

    public N1_2(Object callTarget, int callKind, Object callArgument) {
        this.callTarget = callTarget;
        this.callKind = callKind;
        this.callArgument = callArgument;
    }

    /** Takes the installations' lock of the app and returns it; q() releases it. */
    public static N1_2 c(Context context) {
        INSTALLATIONS_LOCK.lock();
        return new N1_2(INSTALLATIONS_LOCK, 0, context);
    }

    /** Releases the lock c() took. */
    public void q() {
        ((ReentrantLock) callTarget).unlock();
    }

    /** Kind 11: registers the LocationRegistration in callTarget for the LocationRequest in callArgument. */
    public void registerLocationUpdates(CompletionSource source) {
        if (callKind != 11) {
            throw new IllegalStateException("not a location register call: " + callKind);
        }
        ((LocationRegistration) callTarget).register((LocationRequest) callArgument, source);
    }
}

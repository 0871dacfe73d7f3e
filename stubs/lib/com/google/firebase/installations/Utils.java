// Stand-in for Firebase Installations' token check: clock is its clock; a token counts as expired
// AUTH_TOKEN_EXPIRATION_BUFFER_IN_SECS seconds (one hour) before its end.
package com.google.firebase.installations;

import java.time.Clock;

public final class Utils {
    public static final long AUTH_TOKEN_EXPIRATION_BUFFER_IN_SECS = 3600L;

    public final Clock clock = Clock.systemUTC();
}

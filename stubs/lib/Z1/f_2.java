// Stand-in for Firebase Installations' token check: a is its clock; a token counts as expired b
// seconds (one hour) before its end.
package Z1;

import java.time.Clock;

public final class f_2 {
    public static final long b = 3600L;

    public final Clock a = Clock.systemUTC();
}

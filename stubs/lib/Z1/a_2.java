// Stand-in for Firebase Installations: its app (a), the stored installation (c), the token check
// (d), id listeners (k) and the current installation id (j). e() registers an installation and a()
// issues a new auth token, both answered locally; g() and f() record a refresh pass's result or
// failure.
package Z1;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class a_2 {
    public static final Object m = new Object();

    public final w1.g_2 a;
    public final a2.b_2 c = new a2.b_2();
    public final f_2 d = new f_2();
    public final Set<Object> k = new HashSet<>();
    public String j;
    /** The last result g() received, and how many failures f() recorded. */
    public a2.a_2 delivered;
    public int failures;

    public a_2(w1.g_2 app) {
        this.a = app;
    }

    /** Registers the installation: it keeps its id (or gets a new one) and a fresh token. */
    public a2.a_2 e(a2.a_2 entry) throws c_2 {
        String fid = entry.a != null ? entry.a : UUID.randomUUID().toString();
        return issueToken(fid);
    }

    /** A new auth token for the registered installation. */
    public a2.a_2 a(a2.a_2 entry) throws c_2 {
        if (entry.a == null) {
            return e(entry);
        }
        return issueToken(entry.a);
    }

    public synchronized void f() {
        failures++;
    }

    public synchronized void g(a2.a_2 entry) {
        delivered = entry;
    }

    private static a2.a_2 issueToken(String fid) {
        long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        return new a2.a_2(fid, a2.c_2.REGISTERED, UUID.randomUUID().toString(), 7L * 24 * 3600, now);
    }
}

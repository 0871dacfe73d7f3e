// Stand-in for the crash-reporting library's clock/context handed to a settings parser.
package X1;

public class SessionContext {
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}

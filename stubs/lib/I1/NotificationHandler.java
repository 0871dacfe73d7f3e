// Stand-in for an obfuscated analytics-library interface that HudManager implements.
package I1;

public interface NotificationHandler {
    String getTag();
}

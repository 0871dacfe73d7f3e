// Stand-in for an obfuscated analytics-library interface that HudManager implements.
package f2;

public interface HudService {
    void onStart();
}

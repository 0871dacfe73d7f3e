// Stand-in for an obfuscated library listener interface that HudManager implements.
package N;

public interface HudListener {
    void onEvent(String text, long value);
}

// Stand-in for the crash-reporting library's settings parser interface that HudManager implements.
package O1;

import X1.SessionContext;

import org.json.JSONObject;

public interface SessionProvider {
    SessionConfig createConfig(SessionContext sessionContext, JSONObject json);
}

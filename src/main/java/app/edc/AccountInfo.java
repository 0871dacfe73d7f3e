/*
 * Serializable holder that EdcResponse fills from the fields of a successful response's data
 * object.
 */
package app.edc;

import java.io.Serializable;
import java.util.ArrayList;

public final class AccountInfo implements Serializable {
    public boolean termsAccepted;
    public long userId;
    public long timeoutSeconds;
    public String date;
    public ArrayList terms;
}

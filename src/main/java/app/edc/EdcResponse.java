/*
 * Parses a JSON reply into either account data or an error. The constructor reads success first.
 * When it is true, an AccountInfo is built from the optional data object, including a TermsItem
 * list; when it is false, an ErrorInfo is built from the optional error object. Any JSONException,
 * such as a missing success key or a value of the wrong type, is rethrown as a RuntimeException.
 */
package app.edc;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EdcResponse implements Serializable{
    public AccountInfo accountInfo;
    public ErrorInfo errorInfo;
    public boolean success;

    public EdcResponse(JSONObject json) {
        this.success = false;
        this.accountInfo = null;
        this.errorInfo = null;

        try {
            boolean isSuccess = json.getBoolean("success");
            this.success = isSuccess;

            if (isSuccess) {
                JSONObject data = !json.isNull("data") ? json.getJSONObject("data") : null;
                if (data != null) {
                    AccountInfo accountInfo = new AccountInfo();
                    this.accountInfo = accountInfo;
                    getStringOrNull(data, "latestVersion");
                    getStringOrNull(data, "forcedVersion");
                    getStringOrNull(data, "message");
                    // Missing or null keys read as null, false or 0 through the isNull checks; for
                    // example, an absent timeoutSeconds gives 0.
                    accountInfo.termsAccepted = !data.isNull("termsAccepted") ? data.getBoolean("termsAccepted") : false;
                    if (!data.isNull("serialRegistered")) {
                        data.getBoolean("serialRegistered");
                    }
                    accountInfo.date = getStringOrNull(data, "date");

                    JSONArray termsArray = !data.isNull("terms") ? data.getJSONArray("terms") : null;
                    // Without a terms array, accountInfo.terms stays null.
                    if (termsArray != null) {
                        accountInfo.terms = new ArrayList();
                        for (int i = 0; i < termsArray.length(); i++) {
                            // Each element must be a JSON object; any other element type throws
                            // ClassCastException, which the catch below does not handle.
                            JSONObject termObject = (JSONObject) termsArray.get(i);
                            TermsItem termsItem = new TermsItem();
                            termsItem.title = getStringOrNull(termObject, "title");
                            termsItem.content = getStringOrNull(termObject, "content");
                            termsItem.required = !termObject.isNull("required") ? termObject.getBoolean("required") : false;
                            accountInfo.terms.add(termsItem);
                        }
                    }
                    accountInfo.timeoutSeconds = !data.isNull("timeoutSeconds") ? data.getLong("timeoutSeconds") : 0;
                    accountInfo.userId = !data.isNull("userId") ? data.getLong("userId") : 0;
                }
            } else {
                JSONObject errorObject = !json.isNull("error") ? json.getJSONObject("error") : null;
                if (errorObject != null) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    this.errorInfo = errorInfo;
                    // Inside the error object, code and message are both required; a missing one
                    // raises JSONException.
                    errorInfo.code = errorObject.getString("code");
                    errorInfo.message = errorObject.getString("message");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null for an absent or JSON-null key, and otherwise the value as a string.
     */
    public static String getStringOrNull(JSONObject jsonObject, String fieldName) throws JSONException {
        return jsonObject.isNull(fieldName) ? null : jsonObject.getString(fieldName);
    }

    public final String getErrorMessage() {
        ErrorInfo errorInfo = this.errorInfo;
        // Empty string when no error object was parsed, which includes every successful response.
        return errorInfo != null ? errorInfo.message : "";
    }

    public final TermsItem getTerm(int i) {
        AccountInfo accountInfo = this.accountInfo;
        // Null when no data object was parsed; otherwise index i must lie within the terms list.
        return accountInfo != null ? (TermsItem) accountInfo.terms.get(i) : null;
    }

    /**
     * Leaves every field at its Java default: null objects and success false.
     */
    public EdcResponse() {
    }
}

/*
 * Serializable pair of the error code and message read from a failed response.
 */
package app.edc;

import java.io.Serializable;

public final class ErrorInfo implements Serializable {
    public String code;
    public String message;
}

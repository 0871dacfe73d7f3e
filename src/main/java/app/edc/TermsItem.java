/*
 * Serializable term entry with a title, content and a required flag, which defaults to false.
 */
package app.edc;

import java.io.Serializable;

public final class TermsItem implements Serializable {
    public String title;
    public String content;
    public boolean required;
}

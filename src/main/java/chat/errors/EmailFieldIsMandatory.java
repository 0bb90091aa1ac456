/*
 * Error type with code 6074 and the emailMandatory string; Name and Phone counterparts use 6073
 * and 6075, and any two instances are equal.
 */
package chat.errors;

import app.resources2.StringRes;

public final class EmailFieldIsMandatory extends ChatError {
    public static final EmailFieldIsMandatory INSTANCE = new EmailFieldIsMandatory();

    public EmailFieldIsMandatory() {
        super(6074, StringRes.emailMandatory, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof EmailFieldIsMandatory)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Constant hash keeps equal instances together.
        int result = -1615007740;
        return result;
    }
    @Override
    public String toString() { return "EmailFieldIsMandatory"; }
}

/*
 * Error type with code 6075, the phoneMandatory string and a null third argument; any instance
 * equals any other of this class.
 */
package chat.errors;

import app.resources2.StringRes;

public final class PhoneFieldIsMandatory extends ChatError {
    public static final PhoneFieldIsMandatory INSTANCE = new PhoneFieldIsMandatory();

    public PhoneFieldIsMandatory() {
        super(6075, StringRes.phoneMandatory, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PhoneFieldIsMandatory)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Constant, so equal instances hash alike.
        int result = -2052325930;
        return result;
    }
    @Override
    public String toString() { return "PhoneFieldIsMandatory"; }
}

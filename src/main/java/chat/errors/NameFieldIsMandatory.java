/*
 * Error type with code 6073 and the nameMandatory string, alongside the 6074 email and 6075 phone
 * errors; instances are equal by class.
 */
package chat.errors;

import app.resources2.StringRes;

public final class NameFieldIsMandatory extends ChatError {
    public static final NameFieldIsMandatory INSTANCE = new NameFieldIsMandatory();

    public NameFieldIsMandatory() {
        super(6073, StringRes.nameMandatory, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof NameFieldIsMandatory)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Constant, consistent with equals.
        int result = 1259966189;
        return result;
    }
    @Override
    public String toString() { return "NameFieldIsMandatory"; }
}

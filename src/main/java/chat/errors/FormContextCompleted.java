/*
 * Error type with code 16001 and the formContextError string, shared with three other context
 * errors; instances are equal by class.
 */
package chat.errors;

import app.resources2.StringRes;

public final class FormContextCompleted extends ChatError {
    public static final FormContextCompleted INSTANCE = new FormContextCompleted();

    public FormContextCompleted() {
        super(16001, StringRes.formContextError, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FormContextCompleted)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Constant hash matching class-only equals.
        int result = -2104816749;
        return result;
    }
    @Override
    public String toString() { return "FormContextCompleted"; }
}

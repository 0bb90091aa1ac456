/*
 * Error type with code 16000 and the formContextError string, the lowest code in the 16000 context
 * range; instances compare equal by class.
 */
package chat.errors;

import app.resources2.StringRes;

public final class OngoingContextNotFound extends ChatError {
    public static final OngoingContextNotFound INSTANCE = new OngoingContextNotFound();

    public OngoingContextNotFound() {
        super(16000, StringRes.formContextError, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof OngoingContextNotFound)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Constant, consistent with equals.
        int result = -1229827370;
        return result;
    }
    @Override
    public String toString() { return "OngoingContextNotFound"; }
}

/*
 * Error type with code -1 and the generalError string; toString yields "General", as the other
 * General errors do, so only the class tells them apart.
 */
package chat.errors;

import app.resources2.StringRes;

public final class GeneralError extends ChatError {
    public static final GeneralError INSTANCE = new GeneralError();

    public GeneralError() {
        super(-1, StringRes.generalError, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof GeneralError)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Constant, consistent with equals.
        int result = -1329729355;
        return result;
    }
    @Override
    public String toString() { return "General"; }
}

/*
 * Error type with code -1 and the widgetError string; equal to any other instance and printed as
 * "General".
 */
package chat.errors;

import app.resources2.StringRes;

public final class GeneralWidgetError extends ChatError {
    public static final GeneralWidgetError INSTANCE = new GeneralWidgetError();

    public GeneralWidgetError() {
        super(-1, StringRes.widgetError, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof GeneralWidgetError)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Fixed hash, consistent with equals.
        int result = 731477539;
        return result;
    }
    @Override
    public String toString() { return "General"; }
}

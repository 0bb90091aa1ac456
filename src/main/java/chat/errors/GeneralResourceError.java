/*
 * Error type with code -1 and the resourceError string; its toString gives "General", so a printed
 * name cannot tell it from its siblings.
 */
package chat.errors;

import app.resources2.StringRes;

public final class GeneralResourceError extends ChatError {
    public static final GeneralResourceError INSTANCE = new GeneralResourceError();

    public GeneralResourceError() {
        super(-1, StringRes.resourceError, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof GeneralResourceError)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Constant, consistent with class equality.
        int result = 889077018;
        return result;
    }
    @Override
    public String toString() { return "General"; }
}

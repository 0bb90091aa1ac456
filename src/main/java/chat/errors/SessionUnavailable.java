/*
 * Error type with code 6400, the sessionUnavailable string and a null third argument; any two
 * instances compare equal.
 */
package chat.errors;

import app.resources2.StringRes;

public final class SessionUnavailable extends ChatError {
    public static final SessionUnavailable INSTANCE = new SessionUnavailable();

    public SessionUnavailable() {
        super(6400, StringRes.sessionUnavailable, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SessionUnavailable)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Constant hash matching class-only equals.
        int result = 1358350829;
        return result;
    }
    @Override
    public String toString() { return "SessionUnavailable"; }
}

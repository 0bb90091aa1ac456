/*
 * Error type with code 6130, the accessDenied string and a null third argument; every instance
 * equals every other, and INSTANCE is a shared one.
 */
package chat.errors;

import app.resources2.StringRes;

public final class AccessDeniedToInitiateChat extends ChatError {
    public static final AccessDeniedToInitiateChat INSTANCE = new AccessDeniedToInitiateChat();

    public AccessDeniedToInitiateChat() {
        super(6130, StringRes.accessDenied, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AccessDeniedToInitiateChat)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // A fixed hash keeps all equal instances hashing alike.
        int result = -1917527624;
        return result;
    }
    @Override
    public String toString() { return "AccessDeniedToInitiateChat"; }
}

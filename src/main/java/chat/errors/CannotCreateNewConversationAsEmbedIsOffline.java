/*
 * Error type with code 1421, the embedOffline string and a null third argument; since equals only
 * checks the class, any two instances compare equal.
 */
package chat.errors;

import app.resources2.StringRes;

public final class CannotCreateNewConversationAsEmbedIsOffline extends ChatError {
    public static final CannotCreateNewConversationAsEmbedIsOffline INSTANCE = new CannotCreateNewConversationAsEmbedIsOffline();

    public CannotCreateNewConversationAsEmbedIsOffline() {
        super(1421, StringRes.embedOffline, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CannotCreateNewConversationAsEmbedIsOffline)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // The constant hash matches that class-only equality.
        int result = 922109289;
        return result;
    }
    @Override
    public String toString() { return "CannotCreateNewConversationAsEmbedIsOffline"; }
}

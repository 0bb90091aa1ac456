/*
 * Error type with code 1420 and the embedOnline string;
 * CannotCreateNewConversationAsEmbedIsOffline uses 1421, and any two instances here are equal.
 */
package chat.errors;

import app.resources2.StringRes;

public final class LeaveAsMissedConversationEmbedOnline extends ChatError {
    public static final LeaveAsMissedConversationEmbedOnline INSTANCE = new LeaveAsMissedConversationEmbedOnline();

    public LeaveAsMissedConversationEmbedOnline() {
        super(1420, StringRes.embedOnline, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LeaveAsMissedConversationEmbedOnline)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Constant hash, consistent with equals.
        int result = 1156866546;
        return result;
    }
    @Override
    public String toString() { return "LeaveAsMissedConversationEmbedOnline"; }
}

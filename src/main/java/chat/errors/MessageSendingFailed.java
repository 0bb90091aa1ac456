/*
 * Error type with code -1 and the messageSendingFailed string; MessageAlreadyDelivered shares the
 * text under 6405, and all instances here are equal.
 */
package chat.errors;

import app.resources2.StringRes;

public final class MessageSendingFailed extends ChatError {
    public static final MessageSendingFailed INSTANCE = new MessageSendingFailed();

    public MessageSendingFailed() {
        super(-1, StringRes.messageSendingFailed, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MessageSendingFailed)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Constant hash matching equality.
        int result = 1736503491;
        return result;
    }
    @Override
    public String toString() { return "MessageSendingFailed"; }
}

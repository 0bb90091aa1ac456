/*
 * Error type with code 6405 and the messageSendingFailed string, the same text
 * MessageSendingFailed carries under -1; instances are equal by class.
 */
package chat.errors;

import app.resources2.StringRes;

public final class MessageAlreadyDelivered extends ChatError {
    public static final MessageAlreadyDelivered INSTANCE = new MessageAlreadyDelivered();

    public MessageAlreadyDelivered() {
        super(6405, StringRes.messageSendingFailed, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MessageAlreadyDelivered)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Constant, consistent with equals.
        int result = 349812480;
        return result;
    }
    @Override
    public String toString() { return "MessageAlreadyDelivered"; }
}

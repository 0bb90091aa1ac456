/*
 * Error type with code 6089, the emptyMessage string and a null third argument; its toString
 * returns the class name, and any two instances compare equal.
 */
package chat.errors;

import app.resources2.StringRes;

public final class MessageSendingFailedUnableToSendEmptyMessage extends ChatError {
    public static final MessageSendingFailedUnableToSendEmptyMessage INSTANCE = new MessageSendingFailedUnableToSendEmptyMessage();

    public MessageSendingFailedUnableToSendEmptyMessage() {
        super(6089, StringRes.emptyMessage, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MessageSendingFailedUnableToSendEmptyMessage)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Constant, so hashing agrees with class-only equals.
        int result = -1696835853;
        return result;
    }
    @Override
    public String toString() { return "MessageSendingFailedUnableToSendEmptyMessage"; }
}

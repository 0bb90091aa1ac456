/*
 * Error type with code -1 and the conversationError string, the text
 * NoConversationDetailsFoundForGivenId also uses; any two instances are equal.
 */
package chat.errors;

import app.resources2.StringRes;

public final class GeneralMessageError extends ChatError {
    public static final GeneralMessageError INSTANCE = new GeneralMessageError();

    public GeneralMessageError() {
        super(-1, StringRes.conversationError, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof GeneralMessageError)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Constant hash matches that equality.
        int result = -23720965;
        return result;
    }
    @Override
    public String toString() { return "General"; }
}

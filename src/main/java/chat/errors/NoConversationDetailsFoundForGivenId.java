/*
 * Error type with code 6128 and the conversationError string, the text GeneralMessageError also
 * uses; the code tells them apart, and instances here are equal.
 */
package chat.errors;

import app.resources2.StringRes;

public final class NoConversationDetailsFoundForGivenId extends ChatError {
    public static final NoConversationDetailsFoundForGivenId INSTANCE = new NoConversationDetailsFoundForGivenId();

    public NoConversationDetailsFoundForGivenId() {
        super(6128, StringRes.conversationError, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof NoConversationDetailsFoundForGivenId)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Constant hash matches that equality.
        int result = -1812413370;
        return result;
    }
    @Override
    public String toString() { return "NoConversationDetailsFoundForGivenId"; }
}

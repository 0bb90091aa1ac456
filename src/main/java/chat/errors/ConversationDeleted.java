/*
 * Error type with code 6045, the conversationDeleted string and a null third argument; equality
 * depends only on the class.
 */
package chat.errors;

import app.resources2.StringRes;

public final class ConversationDeleted extends ChatError {
    public static final ConversationDeleted INSTANCE = new ConversationDeleted();

    public ConversationDeleted() {
        super(6045, StringRes.conversationDeleted, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ConversationDeleted)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Fixed value, consistent with class-only equality.
        int result = -262578007;
        return result;
    }
    @Override
    public String toString() { return "ConversationDeleted"; }
}

/*
 * Error type with code 6119 and the operatorUnavailable string, the same text
 * OperatorNotPresentInTheDepartment uses under 6016; instances are equal whenever their class
 * matches.
 */
package chat.errors;

import app.resources2.StringRes;

public final class ChatOperationNotAvailableForThisOperator extends ChatError {
    public static final ChatOperationNotAvailableForThisOperator INSTANCE = new ChatOperationNotAvailableForThisOperator();

    public ChatOperationNotAvailableForThisOperator() {
        super(6119, StringRes.operatorUnavailable, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ChatOperationNotAvailableForThisOperator)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Constant, so equal instances share a hash.
        int result = 1076777363;
        return result;
    }
    @Override
    public String toString() { return "ChatOperationNotAvailableForThisOperator"; }
}

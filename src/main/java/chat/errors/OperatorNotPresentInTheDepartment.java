/*
 * Error type with code 6016 and the operatorUnavailable string, shared with
 * ChatOperationNotAvailableForThisOperator under 6119; all instances are equal.
 */
package chat.errors;

import app.resources2.StringRes;

public final class OperatorNotPresentInTheDepartment extends ChatError {
    public static final OperatorNotPresentInTheDepartment INSTANCE = new OperatorNotPresentInTheDepartment();

    public OperatorNotPresentInTheDepartment() {
        super(6016, StringRes.operatorUnavailable, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof OperatorNotPresentInTheDepartment)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Fixed hash matching class-only equality.
        int result = 755932933;
        return result;
    }
    @Override
    public String toString() { return "OperatorNotPresentInTheDepartment"; }
}

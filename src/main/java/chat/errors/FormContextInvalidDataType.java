/*
 * Error type with code 1007 and the formContextError string, the same text as the 16000-range
 * context errors; equality depends on class only.
 */
package chat.errors;

import app.resources2.StringRes;

public final class FormContextInvalidDataType extends ChatError {
    public static final FormContextInvalidDataType INSTANCE = new FormContextInvalidDataType();

    public FormContextInvalidDataType() {
        super(1007, StringRes.formContextError, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FormContextInvalidDataType)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Fixed hash for class-only equality.
        int result = -249922461;
        return result;
    }
    @Override
    public String toString() { return "FormContextInvalidDataType"; }
}

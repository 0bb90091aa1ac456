/*
 * Error type with code 16101 and the formContextError string; the code, not the text, separates it
 * from FormContextCompleted at 16001.
 */
package chat.errors;

import app.resources2.StringRes;

public final class FormContextCompletedButDepartmentStatusDiffers extends ChatError {
    public static final FormContextCompletedButDepartmentStatusDiffers INSTANCE = new FormContextCompletedButDepartmentStatusDiffers();

    public FormContextCompletedButDepartmentStatusDiffers() {
        super(16101, StringRes.formContextError, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FormContextCompletedButDepartmentStatusDiffers)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Constant, so equal instances always hash alike.
        int result = -1205463313;
        return result;
    }
    @Override
    public String toString() { return "FormContextCompletedButDepartmentStatusDiffers"; }
}

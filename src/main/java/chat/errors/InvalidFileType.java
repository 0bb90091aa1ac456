/*
 * Error type with code 1028 and the unsupportedFileType string, the lowest of the three file-type
 * codes; any two instances are equal.
 */
package chat.errors;

import app.resources2.StringRes;

public final class InvalidFileType extends ChatError {
    public static final InvalidFileType INSTANCE = new InvalidFileType();

    public InvalidFileType() {
        super(1028, StringRes.unsupportedFileType, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof InvalidFileType)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Constant, matching equals.
        int result = -187427654;
        return result;
    }
    @Override
    public String toString() { return "InvalidFileType"; }
}

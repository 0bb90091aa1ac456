/*
 * Error type with code 1066 and the unsupportedFileType string, text shared with the 1065 and 1028
 * file errors; instances are equal by class alone.
 */
package chat.errors;

import app.resources2.StringRes;

public final class FileContentTypeNotSupported extends ChatError {
    public static final FileContentTypeNotSupported INSTANCE = new FileContentTypeNotSupported();

    public FileContentTypeNotSupported() {
        super(1066, StringRes.unsupportedFileType, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FileContentTypeNotSupported)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Constant, matching the class-only equals.
        int result = 1828487231;
        return result;
    }
    @Override
    public String toString() { return "FileContentTypeNotSupported"; }
}

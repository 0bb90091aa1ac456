/*
 * Error type with code 1065 and the unsupportedFileType string; only the code and class set it
 * apart from FileContentTypeNotSupported and InvalidFileType.
 */
package chat.errors;

import app.resources2.StringRes;

public final class FileFormatNotSupported extends ChatError {
    public static final FileFormatNotSupported INSTANCE = new FileFormatNotSupported();

    public FileFormatNotSupported() {
        super(1065, StringRes.unsupportedFileType, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FileFormatNotSupported)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Constant hash, consistent with equals.
        int result = 430737377;
        return result;
    }
    @Override
    public String toString() { return "FileFormatNotSupported"; }
}

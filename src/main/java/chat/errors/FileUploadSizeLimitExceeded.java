/*
 * Error type with code 1027, the fileSizeLimitExceeded string and a null third argument; every
 * instance equals every other one.
 */
package chat.errors;

import app.resources2.StringRes;

public final class FileUploadSizeLimitExceeded extends ChatError {
    public static final FileUploadSizeLimitExceeded INSTANCE = new FileUploadSizeLimitExceeded();

    public FileUploadSizeLimitExceeded() {
        super(1027, StringRes.fileSizeLimitExceeded, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FileUploadSizeLimitExceeded)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // A constant keeps hashing consistent with that equality.
        int result = 1991646173;
        return result;
    }
    @Override
    public String toString() { return "FileUploadSizeLimitExceeded"; }
}

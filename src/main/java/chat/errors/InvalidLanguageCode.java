/*
 * Error type with code 6102 and the invalidLanguage string; the code separates it from the
 * article-language errors.
 */
package chat.errors;

import app.resources2.StringRes;

public final class InvalidLanguageCode extends ChatError {
    public static final InvalidLanguageCode INSTANCE = new InvalidLanguageCode();

    public InvalidLanguageCode() {
        super(6102, StringRes.invalidLanguage, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof InvalidLanguageCode)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Constant hash, consistent with class equality.
        int result = -1440952786;
        return result;
    }
    @Override
    public String toString() { return "InvalidLanguageCode"; }
}

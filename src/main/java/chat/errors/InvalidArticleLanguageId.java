/*
 * Error type with code 18008 and the invalidLanguage string, text shared with InvalidLanguageCode
 * and UnsupportedArticleLanguageCode; instances are equal by class.
 */
package chat.errors;

import app.resources2.StringRes;

public final class InvalidArticleLanguageId extends ChatError {
    public static final InvalidArticleLanguageId INSTANCE = new InvalidArticleLanguageId();

    public InvalidArticleLanguageId() {
        super(18008, StringRes.invalidLanguage, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof InvalidArticleLanguageId)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Constant hash for class-only equality.
        int result = -1063803648;
        return result;
    }
    @Override
    public String toString() { return "InvalidArticleLanguageId"; }
}

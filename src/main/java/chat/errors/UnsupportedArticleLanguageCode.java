/*
 * Error type with code 18009 and the invalidLanguage string, one above InvalidArticleLanguageId at
 * 18008; all instances of this class are equal.
 */
package chat.errors;

import app.resources2.StringRes;

public final class UnsupportedArticleLanguageCode extends ChatError {
    public static final UnsupportedArticleLanguageCode INSTANCE = new UnsupportedArticleLanguageCode();

    public UnsupportedArticleLanguageCode() {
        super(18009, StringRes.invalidLanguage, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof UnsupportedArticleLanguageCode)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Constant, consistent with equals.
        int result = 1870242964;
        return result;
    }
    @Override
    public String toString() { return "UnsupportedArticleLanguageCode"; }
}

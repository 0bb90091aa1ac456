/*
 * Error type with code 18013, the languageNotEnabled string and a null third argument; every
 * instance equals any other.
 */
package chat.errors;

import app.resources2.StringRes;

public final class LanguageNotEnabled extends ChatError {
    public static final LanguageNotEnabled INSTANCE = new LanguageNotEnabled();

    public LanguageNotEnabled() {
        super(18013, StringRes.languageNotEnabled, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LanguageNotEnabled)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Constant, so equal instances share a hash.
        int result = -816451852;
        return result;
    }
    @Override
    public String toString() { return "LanguageNotEnabled"; }
}

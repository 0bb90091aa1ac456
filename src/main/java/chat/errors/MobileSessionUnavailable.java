/*
 * Error type with code 6402 and the mobileSessionUnavailable string; SessionUnavailable uses 6400,
 * and instances of this class are all equal.
 */
package chat.errors;

import app.resources2.StringRes;

public final class MobileSessionUnavailable extends ChatError {
    public static final MobileSessionUnavailable INSTANCE = new MobileSessionUnavailable();

    public MobileSessionUnavailable() {
        super(6402, StringRes.mobileSessionUnavailable, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MobileSessionUnavailable)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Fixed hash for class equality.
        int result = 1723127791;
        return result;
    }
    @Override
    public String toString() { return "MobileSessionUnavailable"; }
}

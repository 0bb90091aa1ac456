/*
 * Error type with code 712, the triggerNotAvailable string and a null third argument; equality
 * depends on class alone.
 */
package chat.errors;

import app.resources2.StringRes;

public final class TriggerNotAvailable extends ChatError {
    public static final TriggerNotAvailable INSTANCE = new TriggerNotAvailable();

    public TriggerNotAvailable() {
        super(712, StringRes.triggerNotAvailable, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TriggerNotAvailable)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Constant, consistent with equals.
        int result = 1380237257;
        return result;
    }
    @Override
    public String toString() { return "TriggerNotAvailable"; }
}

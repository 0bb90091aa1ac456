/*
 * Error type with code 1019, the invalidResource string and a null third argument; all instances
 * compare equal.
 */
package chat.errors;

import app.resources2.StringRes;

public final class InvalidResource extends ChatError {
    public static final InvalidResource INSTANCE = new InvalidResource();

    public InvalidResource() {
        super(1019, StringRes.invalidResource, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof InvalidResource)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Fixed hash matching the class-only equals.
        int result = 545985879;
        return result;
    }
    @Override
    public String toString() { return "InvalidResource"; }
}

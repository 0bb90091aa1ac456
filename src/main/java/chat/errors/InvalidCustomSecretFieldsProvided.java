/*
 * Error type with code 6221, the invalidSecretFields string and a null third argument; equals
 * compares only the class, so all instances match.
 */
package chat.errors;

import app.resources2.StringRes;

public final class InvalidCustomSecretFieldsProvided extends ChatError {
    public static final InvalidCustomSecretFieldsProvided INSTANCE = new InvalidCustomSecretFieldsProvided();

    public InvalidCustomSecretFieldsProvided() {
        super(6221, StringRes.invalidSecretFields, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof InvalidCustomSecretFieldsProvided)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // A constant keeps equal instances hashing alike.
        int result = -1179231161;
        return result;
    }
    @Override
    public String toString() { return "InvalidCustomSecretFieldsProvided"; }
}

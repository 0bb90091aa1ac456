/*
 * Error type with code 6077, the departmentNotMapped string and a null third argument; equality
 * depends only on whether the other object is this class.
 */
package chat.errors;

import app.resources2.StringRes;

public final class MentionedDepartmentIsNotMappedToApp extends ChatError {
    public static final MentionedDepartmentIsNotMappedToApp INSTANCE = new MentionedDepartmentIsNotMappedToApp();

    public MentionedDepartmentIsNotMappedToApp() {
        super(6077, StringRes.departmentNotMapped, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MentionedDepartmentIsNotMappedToApp)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Fixed value keeps hashing consistent with that.
        int result = 1123717400;
        return result;
    }
    @Override
    public String toString() { return "MentionedDepartmentIsNotMappedToApp"; }
}

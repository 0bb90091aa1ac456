/*
 * Error type with code 6150, the embedHiddenOutsideBusinessHours string and a null third argument;
 * every instance equals every other, with INSTANCE as a shared one though the public constructor
 * allows more.
 */
package chat.errors;

import app.resources2.StringRes;

public final class UnableToCreateConversationSinceTheEmbedIsHiddenOutsideTheBusinessHours extends ChatError {
    public static final UnableToCreateConversationSinceTheEmbedIsHiddenOutsideTheBusinessHours INSTANCE = new UnableToCreateConversationSinceTheEmbedIsHiddenOutsideTheBusinessHours();

    public UnableToCreateConversationSinceTheEmbedIsHiddenOutsideTheBusinessHours() {
        super(6150, StringRes.embedHiddenOutsideBusinessHours, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof UnableToCreateConversationSinceTheEmbedIsHiddenOutsideTheBusinessHours)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Fixed hash keeps equal instances together.
        int result = -1042675193;
        return result;
    }
    @Override
    public String toString() { return "UnableToCreateConversationSinceTheEmbedIsHiddenOutsideTheBusinessHours"; }
}

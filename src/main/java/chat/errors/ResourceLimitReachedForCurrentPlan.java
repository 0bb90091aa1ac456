/*
 * Error type with code 1017 and the resourceLimitReached string;
 * ResourceLimitReachedForCurrentPlanAlt has the same code, text and printed name, though equals
 * keeps the two classes apart.
 */
package chat.errors;

import app.resources2.StringRes;

public final class ResourceLimitReachedForCurrentPlan extends ChatError {
    public static final ResourceLimitReachedForCurrentPlan INSTANCE = new ResourceLimitReachedForCurrentPlan();

    public ResourceLimitReachedForCurrentPlan() {
        super(1017, StringRes.resourceLimitReached, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ResourceLimitReachedForCurrentPlan)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Constant, consistent with equals.
        int result = 2099077227;
        return result;
    }
    @Override
    public String toString() { return "ResourceLimitReachedForCurrentPlan"; }
}

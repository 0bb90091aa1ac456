/*
 * Error type with code 1017 and the resourceLimitReached string, and the toString of
 * ResourceLimitReachedForCurrentPlan; only the class, checked by equals, separates the two.
 */
package chat.errors;

import app.resources2.StringRes;

public final class ResourceLimitReachedForCurrentPlanAlt extends ChatError {
    public static final ResourceLimitReachedForCurrentPlanAlt INSTANCE = new ResourceLimitReachedForCurrentPlanAlt();

    public ResourceLimitReachedForCurrentPlanAlt() {
        super(1017, StringRes.resourceLimitReached, null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ResourceLimitReachedForCurrentPlanAlt)) return false;
        return true;
    }
    @Override
    public int hashCode() {
        // Differs from the other class's constant, so the two hash apart.
        int result = -1318161428;
        return result;
    }
    @Override
    public String toString() { return "ResourceLimitReachedForCurrentPlan"; }
}

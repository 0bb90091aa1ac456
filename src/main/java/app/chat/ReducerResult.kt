/*
 * Describes the outcome of reducing one conversation event. Both variants carry an optional new
 * access level, the public events to emit and any supplementary actions. Continues also names one
 * more action to run, while Ends carries the final ActionResult. The private constructor makes the
 * two nested classes the only subtypes, so a when over them needs no else.
 */
package app.chat

import core.ActionResult
import core.ErrorReason

sealed class ReducerResult {
    abstract val accessLevel: AccessLevel?
    abstract val events: List<ConversationEvent.Public>
    abstract val supplementaryActions: List<FollowUpAction>

    /**
     * followingAction is required, while every other field defaults to null or empty.
     */
    class Continues(
        override val accessLevel: AccessLevel? = null,
        override val events: List<ConversationEvent.Public> = emptyList(),
        override val supplementaryActions: List<FollowUpAction> = emptyList(),
        val followingAction: FollowUpAction
    ) : ReducerResult() {
        public override fun toString(): String {
            return "Continues(newAccessLevel=" + this.accessLevel + ", events=" + this.events + ", supplementaryActions=" + this.supplementaryActions + ", followingAction=" + this.followingAction + ")"
        }

        // Starts from 0 for a null accessLevel and folds in each field with the multiplier 31,
        // matching the fields that equals compares.
        public override fun hashCode(): Int {
            var result = accessLevel?.hashCode() ?: 0
            result = result * 31 + events.hashCode()
            result = result * 31 + supplementaryActions.hashCode()
            result = result * 31 + followingAction.hashCode()
            return result
        }

        public override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            // A Continues never equals an Ends, even when their shared fields match.
            if (other !is Continues) {
                return false
            }
            if (this.accessLevel != other.accessLevel) {
                return false
            }
            if (this.events != other.events) {
                return false
            }
            if (this.supplementaryActions != other.supplementaryActions) {
                return false
            }
            if (this.followingAction != other.followingAction) {
                return false
            }
            return true
        }
    }

    /**
     * result defaults to Failure(ErrorReason.Default), so any Ends built without a result reports
     * failure.
     */
    class Ends(
        override val accessLevel: AccessLevel? = null,
        override val events: List<ConversationEvent.Public> = emptyList(),
        override val supplementaryActions: List<FollowUpAction> = emptyList(),
        val result: ActionResult = ActionResult.Failure(ErrorReason.Default)
    ) : ReducerResult() {
        /**
         * The output labels accessLevel as newAccessLevel.
         */
        public override fun toString(): String {
            return "Ends(newAccessLevel=" + this.accessLevel + ", events=" + this.events + ", supplementaryActions=" + this.supplementaryActions + ", result=" + this.result + ")"
        }

        public override fun hashCode(): Int {
            var result = accessLevel?.hashCode() ?: 0
            result = result * 31 + events.hashCode()
            result = result * 31 + supplementaryActions.hashCode()
            result = result * 31 + this.result.hashCode()
            return result
        }

        /**
         * Compares the same four fields that hashCode combines, so equal instances hash alike.
         */
        public override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is Ends) {
                return false
            }
            if (this.accessLevel != other.accessLevel) {
                return false
            }
            if (this.events != other.events) {
                return false
            }
            if (this.supplementaryActions != other.supplementaryActions) {
                return false
            }
            if (this.result != other.result) {
                return false
            }
            return true
        }
    }

    private constructor()
}

/*
 * Turns each incoming ConversationEvent into a ReducerResult that tells the caller which public
 * events to emit, which access level to adopt, which follow-up actions to queue, and whether
 * handling ends with an ActionResult or continues with one more action. reduce first asks
 * EffectMapper for the public events of the incoming event, then dispatches on the event's type,
 * either to one of the helper methods below or to an inline Ends. The helpers keep no state beyond
 * the two injected collaborators. AccessLevelBuilder builds a full access level from a user on
 * create, login and persisted-user checks, and a default level on logout and revoked access.
 */
package app.chat

import core.ActionResult
import core.ConnectionState
import core.ErrorReason
import java.util.Locale
import model.Config
import zendesk.conversationkit.android.model.Conversation
import zendesk.conversationkit.android.model.User

/**
 * Holds no mutable fields, so every result is built only from the event passed in and the two
 * collaborators.
 */
internal class EffectReducer(
    val effectMapper: EffectMapper,
    val accessLevelBuilder: AccessLevelBuilder
) {
    /**
     * The mapper runs for every event before the dispatch, but several branches drop its output:
     * Shutdown, CreateUserResult, LoginUserResult, AlreadyLoggedInResult,
     * CheckForPersistedUserResult, CreateConversationResult, ReAuthenticateUser and
     * GetConversationsResult. Subtypes not listed fall to else and end with the mapped events and
     * the default Failure(ErrorReason.Default) result.
     */
    fun reduce(effect: ConversationEvent): ReducerResult {
        val mapped = this.effectMapper.map(effect)
        when (effect) {
            ConversationEvent.Shutdown -> {
                // Shutdown emits no events and reports Failure(ErrorReason.Unknown).
                return ReducerResult.Ends(result = ActionResult.Failure(ErrorReason.Unknown))
            }
            is ConversationEvent.UserAccessRevoked -> {
                return reduceAccessLevelAndResult(effect, mapped)
            }
            is ConversationEvent.CreateUserResult -> {
                return reduceUserUpdate(effect)
            }
            is ConversationEvent.LoginUserResult -> {
                return reduceMessageSent(effect)
            }
            is ConversationEvent.AlreadyLoggedInResult -> {
                return endWithResult(effect)
            }
            is ConversationEvent.LogoutUserResult -> {
                return reduceAccessLevelChange(effect, mapped)
            }
            is ConversationEvent.MessageReceived -> {
                return ReducerResult.Ends(events = mapped)
            }
            is ConversationEvent.CheckForPersistedUserResult -> {
                return reduceConversationDetails(effect)
            }
            is ConversationEvent.RefreshUserResult -> {
                return reduceLocaleAndConversations(effect, mapped)
            }
            is ConversationEvent.CreateConversationResult -> {
                return reduceEndResult(effect)
            }
            is ConversationEvent.GetConversationResult -> {
                return reduceConversationSelected(effect, mapped)
            }
            is ConversationEvent.RefreshConversationResult -> {
                return ReducerResult.Ends(
                    events = mapped,
                    result = effect.result
                )
            }
            is ConversationEvent.NetworkConnectionChanged -> {
                return reduceConnectionState(effect, mapped)
            }
            is ConversationEvent.RealtimeConnectionChanged -> {
                return reduceRealtimeConnection(effect, mapped)
            }
            is ConversationEvent.MessagePrepared -> {
                return reduceEventTracked(effect, mapped)
            }
            is ConversationEvent.SendMessageResult -> {
                return reduceConnectionLost(effect, mapped)
            }
            is ConversationEvent.PushTokenPrepared -> {
                return reduceDisplayAction(effect, mapped)
            }
            is ConversationEvent.PushTokenUpdateResult -> {
                // The token update's own result is not forwarded, so this Ends carries the default
                // Failure(ErrorReason.Default).
                return reduceNoOp(mapped)
            }
            is ConversationEvent.ActivityEventReceived -> {
                // An activity event is always reported as a success wrapping the event itself,
                // with no failure path.
                return ReducerResult.Ends(
                    events = mapped,
                    result = ActionResult.Success(effect.activityEvent)
                )
            }
            is ConversationEvent.LoadMoreMessages -> {
                return ReducerResult.Ends(
                    events = mapped,
                    result = effect.result
                )
            }
            is ConversationEvent.GetVisitType -> {
                return ReducerResult.Ends(
                    events = mapped,
                    result = ActionResult.Success(effect.visitType)
                )
            }
            is ConversationEvent.GetProactiveMessage -> {
                return ReducerResult.Ends(
                    events = mapped,
                    result = effect.result
                )
            }
            is ConversationEvent.ProactiveMessageReferral -> {
                return reduceConversationUpdated(effect, mapped)
            }
            is ConversationEvent.ReAuthenticateUser -> {
                return reduceTypingIndicator(effect)
            }
            is ConversationEvent.ConversationAddedResult -> {
                return ReducerResult.Ends(
                    events = mapped,
                    result = effect.result
                )
            }
            is ConversationEvent.ConversationRemovedResult -> {
                return ReducerResult.Ends(
                    events = mapped,
                    result = effect.result
                )
            }
            is ConversationEvent.GetConversationsResult -> {
                // Only the result is returned; the mapped events for this event are computed but
                // not emitted.
                return ReducerResult.Ends(result = effect.result)
            }
            else -> return ReducerResult.Ends(events = mapped)
        }
    }

    /**
     * Both known ActionResult cases end with the result unchanged, no events, no access level and
     * no actions.
     */
    fun endWithResult(effect: ConversationEvent.AlreadyLoggedInResult): ReducerResult.Ends {
        val result = effect.result
        if (result is ActionResult.Failure) {
            return ReducerResult.Ends(result = result)
        }
        if (result is ActionResult.Success) {
            return ReducerResult.Ends(result = result)
        }
        // Reached only if ActionResult has a subtype other than Failure and Success.
        throw NoWhenBranchMatchedException()
    }

    /**
     * With no persisted user, the result passes through with a null access level and no actions.
     * With a user, it builds the access level and then queues SetUser, followed by
     * SyncConversations only when user.d() is not empty.
     */
    fun reduceConversationDetails(effect: ConversationEvent.CheckForPersistedUserResult): ReducerResult {
        val listBuilder = ArrayList<FollowUpAction>()
        val user = effect.user
        var accessLevel: AccessLevel? = null
        if (user != null) {
            // Precondition: when a user is present, effect.result.value must be a Config, or the
            // cast throws ClassCastException.
            accessLevel = this.accessLevelBuilder.buildAccessLevel(
                effect.conversationKitSettings,
                effect.result.value as Config,
                user,
                effect.clientId
            )
            listBuilder.add(FollowUpAction.SetUser(user))
            if (!user.d().isEmpty()) {
                listBuilder.add(FollowUpAction.SyncConversations)
            }
        }
        return ReducerResult.Ends(
            accessLevel = accessLevel,
            supplementaryActions = listBuilder,
            result = effect.result
        )
    }

    fun reduceEndResult(effect: ConversationEvent.CreateConversationResult): ReducerResult {
        // True only for exactly one entry. For example, 1 entry after a successful creation queues
        // SyncConversations, while 0 or 2 entries queue nothing.
        val singleConversation = effect.user.d().size == 1
        val result = effect.result
        var list = if (result is ActionResult.Success && singleConversation) {
            listOf(FollowUpAction.SyncConversations)
        } else {
            emptyList()
        }
        return ReducerResult.Ends(supplementaryActions = list, result = result)
    }

    /**
     * On Success, result.value must be a User. The order of actions is SyncConversations (only
     * when value.d() is non-empty) and then RegisterPushToken (only when a pending token exists).
     * On Failure, the result is forwarded with no access level and no actions.
     */
    fun reduceUserUpdate(effect: ConversationEvent.CreateUserResult): ReducerResult {
        val listBuilder = ArrayList<FollowUpAction>()
        val result = effect.result
        var accessLevel: AccessLevel? = null
        if (result is ActionResult.Success) {
            val value = result.value as User
            accessLevel = this.accessLevelBuilder.buildAccessLevel(
                effect.conversationKitSettings,
                effect.config,
                value,
                effect.clientId
            )
            if (!value.d().isEmpty()) {
                listBuilder.add(FollowUpAction.SyncConversations)
            }
            val token = effect.pendingPushToken
            if (token != null) {
                listBuilder.add(FollowUpAction.RegisterPushToken(token))
            }
        }
        return ReducerResult.Ends(
            accessLevel = accessLevel,
            supplementaryActions = listBuilder,
            result = effect.result
        )
    }

    /**
     * Mapped events pass through in every case. SelectConversation is queued only when the lookup
     * succeeded and shouldRefresh is set, and then result.value must be a Conversation.
     */
    fun reduceConversationSelected(
        effect: ConversationEvent.GetConversationResult,
        events: List<ConversationEvent.Public>
    ): ReducerResult {
        val result = effect.result
        return ReducerResult.Ends(
            events = events,
            supplementaryActions = if (result is ActionResult.Success && effect.shouldRefresh) {
                listOf(FollowUpAction.SelectConversation((result.value as Conversation).i()))
            } else {
                emptyList()
            },
            result = result
        )
    }

    /**
     * A Failure ends with the result alone and drops the mapped events. A Success must hold a
     * User, from which the access level is built, with SyncConversations queued only when
     * value.d() is non-empty.
     */
    fun reduceMessageSent(effect: ConversationEvent.LoginUserResult): ReducerResult {
        val result = effect.result
        if (result is ActionResult.Failure) {
            return ReducerResult.Ends(result = result)
        }
        if (result is ActionResult.Success) {
            val value = result.value as User
            val accessLevel = this.accessLevelBuilder.buildAccessLevel(
                effect.conversationKitSettings,
                effect.config,
                value,
                effect.clientId
            )
            val listBuilder = ArrayList<FollowUpAction>()
            if (!value.d().isEmpty()) {
                listBuilder.add(FollowUpAction.SyncConversations)
            }
            return ReducerResult.Ends(
                accessLevel = accessLevel,
                supplementaryActions = listBuilder,
                result = effect.result
            )
        }
        throw NoWhenBranchMatchedException()
    }

    /**
     * Only a successful logout emits the mapped events, together with a default access level built
     * from settings and config alone. A Failure emits nothing and leaves accessLevel null.
     */
    fun reduceAccessLevelChange(
        effect: ConversationEvent.LogoutUserResult,
        events: List<ConversationEvent.Public>
    ): ReducerResult {
        val result = effect.result
        if (result is ActionResult.Failure) {
            return ReducerResult.Ends(result = result)
        }
        if (result is ActionResult.Success) {
            return ReducerResult.Ends(
                accessLevel = this.accessLevelBuilder.buildDefaultAccessLevel(
                    effect.conversationKitSettings,
                    effect.config
                ),
                events = events,
                result = result
            )
        }
        throw NoWhenBranchMatchedException()
    }

    /**
     * Always continues. With shouldUpdateConversation, TrackMessage becomes a supplementary action
     * and TrackMessageWithMetadata becomes the following action. Otherwise TrackMessage is itself
     * the following action and no supplementary actions are queued.
     */
    fun reduceEventTracked(
        effect: ConversationEvent.MessagePrepared,
        events: List<ConversationEvent.Public>
    ): ReducerResult {
        if (effect.shouldUpdateConversation) {
            return ReducerResult.Continues(
                events = events,
                supplementaryActions = listOf(
                    FollowUpAction.TrackMessage(effect.message, effect.conversationId)
                ),
                followingAction = FollowUpAction.TrackMessageWithMetadata(
                    effect.metadata,
                    effect.conversationId
                )
            )
        }
        return ReducerResult.Continues(
            events = events,
            followingAction = FollowUpAction.TrackMessage(effect.message, effect.conversationId)
        )
    }

    /**
     * Only CONNECTED continues, with SyncConversations as the next action. Every other state ends
     * with just the mapped events.
     */
    fun reduceConnectionState(
        effect: ConversationEvent.NetworkConnectionChanged,
        events: List<ConversationEvent.Public>
    ): ReducerResult {
        if (effect.connectionStatus === ConnectionState.CONNECTED) {
            return ReducerResult.Continues(events = events, followingAction = FollowUpAction.SyncConversations)
        }
        return ReducerResult.Ends(events = events)
    }

    /**
     * Same rule as reduceConversationSelected: SelectConversation is queued only on Success with
     * shouldRefresh, and result.value must then be a Conversation.
     */
    fun reduceConversationUpdated(
        effect: ConversationEvent.ProactiveMessageReferral,
        events: List<ConversationEvent.Public>
    ): ReducerResult {
        val result = effect.result
        return ReducerResult.Ends(
            events = events,
            supplementaryActions = if (result is ActionResult.Success && effect.shouldRefresh) {
                listOf(FollowUpAction.SelectConversation((result.value as Conversation).i()))
            } else {
                emptyList()
            },
            result = result
        )
    }

    /**
     * Always continues, with a registration of the prepared token.
     */
    fun reduceDisplayAction(
        effect: ConversationEvent.PushTokenPrepared,
        events: List<ConversationEvent.Public>
    ): ReducerResult {
        return ReducerResult.Continues(events = events, followingAction = FollowUpAction.RegisterPushToken(effect.pushToken))
    }

    /**
     * No result is supplied, so this Ends reports the default Failure(ErrorReason.Default).
     */
    fun reduceNoOp(events: List<ConversationEvent.Public>): ReducerResult {
        return ReducerResult.Ends(events = events)
    }

    /**
     * A non-null jwt yields a single Authenticate action, and a null jwt yields none. No events
     * are emitted, and the result is the default failure.
     */
    fun reduceTypingIndicator(effect: ConversationEvent.ReAuthenticateUser): ReducerResult {
        return ReducerResult.Ends(
            supplementaryActions = effect.jwt?.let { listOf(FollowUpAction.Authenticate(it)) } ?: emptyList()
        )
    }

    /**
     * Only CONNECTED_REALTIME continues, with StartRealtime. Any other state ends with the mapped
     * events.
     */
    fun reduceRealtimeConnection(
        effect: ConversationEvent.RealtimeConnectionChanged,
        events: List<ConversationEvent.Public>
    ): ReducerResult {
        if (effect.connectionStatus === ConnectionState.CONNECTED_REALTIME) {
            return ReducerResult.Continues(events = events, followingAction = FollowUpAction.StartRealtime)
        }
        return ReducerResult.Ends(events = events)
    }

    /**
     * On a successful refresh, result.value must be a User. A SelectConversation may be queued
     * first, and a SetDeviceLocale may follow it. On Failure, the events and result pass through
     * with no actions.
     */
    fun reduceLocaleAndConversations(
        effect: ConversationEvent.RefreshUserResult,
        events: List<ConversationEvent.Public>
    ): ReducerResult {
        var actions = ArrayList<FollowUpAction>()
        // The default locale is read on every call, so a change in device locale is seen at the
        // next refresh.
        val locale = Locale.getDefault().toLanguageTag()
        val result = effect.result
        if (result is ActionResult.Success) {
            val value = result.value as User
            if (!value.d().isEmpty()) {
                // The first entry whose q() is true, or null when no entry qualifies.
                val recentConversation = value.d()
                    .firstOrNull { it.q() }
                val persistedConversation = effect.persistedConversation
                // The selection check is skipped entirely when nothing is persisted or the
                // persisted k() list is empty, so last() below never runs on an empty list.
                if (persistedConversation != null) {
                    if (!persistedConversation.k().isEmpty()) {
                        // Select the user's first conversation when the matching conversation's
                        // latest message differs from the persisted one
                        if (recentConversation == null || recentConversation.k().lastOrNull() != persistedConversation.k().last()) {
                            // The id comes from value.d().first(), not from recentConversation.
                            actions.add(
                                FollowUpAction.SelectConversation(
                                    value.d().first().i()
                                )
                            )
                        }
                    }
                }
            }
            // This runs whether or not value.d() is empty. For example, if value.k() is "fr-FR"
            // and the device tag is "en-US", SetDeviceLocale("en-US") is appended after any
            // selection.
            if (value.k() != locale) {
                actions.add(FollowUpAction.SetDeviceLocale(locale))
            }
        }
        return ReducerResult.Ends(
            events = events,
            supplementaryActions = actions,
            result = result
        )
    }

    /**
     * Forwards the send result together with the mapped events, and queues no actions.
     */
    fun reduceConnectionLost(
        effect: ConversationEvent.SendMessageResult,
        events: List<ConversationEvent.Public>
    ): ReducerResult {
        return ReducerResult.Ends(events = events, result = effect.result)
    }

    /**
     * Resets to the default access level whatever the result is, and forwards both the events and
     * the result.
     */
    fun reduceAccessLevelAndResult(
        effect: ConversationEvent.UserAccessRevoked,
        events: List<ConversationEvent.Public>
    ): ReducerResult {
        return ReducerResult.Ends(
            accessLevel = this.accessLevelBuilder.buildDefaultAccessLevel(effect.conversationKitSettings, effect.config),
            events = events,
            result = effect.result
        )
    }
}

package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.salesiqembed.android.tracking.UTSUtil
import repository.ChatRepository
import result.Result
import uiresult.ResourceError
import utils.StringUtils

/*
 * Starts the VTS trigger.
 *
 * Resolves the bot from [triggerId]:
 *   - `triggerId` set -> looks up the bot via [UTSUtil.getBot] with type `custom_actions`.
 *   - otherwise -> looks up the widget-interaction bot (type `widget_interaction`).
 * Without a bot id a failure result is returned. Otherwise the VTS trigger use case is run with
 * the bot id; on success the start-chat callback is invoked, on failure the failure callback is
 * invoked and the acknowledgement key is cleared. In every case [ChatRepository] is told that the
 * request for [interactionType] has finished.
 */
private suspend fun ChatViewModel.runVtsTrigger(
    triggerId: String?,
    interactionType: String,
    isEndUserInitiated: Boolean,
    isAuthenticated: Boolean,
): Result<String> {
    val botId =
        if (StringUtils.isNotNullOrEmpty(triggerId)) {
            UTSUtil.getBot("custom_actions", triggerId)
        } else {
            UTSUtil.getBot("widget_interaction", null)
        }?.id ?: run {
            ChatRepository.finishRequest(interactionType)
            return Result.failure(Result.Error(ResourceError.BOT_NOT_FOUND.code))
        }
    return initiateVTSTrigger(
        botId,
        interactionType,
        isEndUserInitiated,
        !isAuthenticated,
    ).also { result ->
        if (result.isSuccess) {
            invokeStartChatCallback(interactionType)
        }
        if (result.isSuccess.not()) {
            val serverErr = result.error as Result.Error
            invokeStartChatCallbackFailure(interactionType, serverErr)
            // The acknowledgement key is cleared only on failure; on success it keeps its value.
            acknowledgementKey = null
        }
        // This runs after both the success branch and the failure branch, so the request is
        // finished exactly once on every path that reaches the use case.
        ChatRepository.finishRequest(interactionType)
    }
}

/*
 * Forwards a trigger send to the repository as one suspending call, passing every argument through
 * by name.
 */
package app.triggers

import com.zoho.livechat.android.modules.triggers.data.TriggersRepository

class InitiateTriggerUseCase(private val triggersRepository: TriggersRepository) {
    
    /**
     * Two parameters are renamed on the way: trigger becomes the repository's action argument and
     * source becomes feedbackInfo, so callers must not read source as a trigger source.
     */
    suspend fun sendTrigger(
        actionType: TriggerActionType,
        topicId: String,
        triggerId: String? = null,
        text: String?,
        actionValue: String?,
        trigger: String?,
        isHidden: Boolean,
        addToWidget: Boolean = false,
        screenCapture: Boolean = false,
        persistent: Boolean = false,
        source: Boolean = false
    ) = triggersRepository.sendTrigger(
        actionType = actionType,
        topicId = topicId,
        triggerId = triggerId,
        text = text,
        actionValue = actionValue,
        action = trigger,
        isHidden = isHidden,
        addToWidget = addToWidget,
        screenCapture = screenCapture,
        persistent = persistent,
        feedbackInfo = source
    )
}

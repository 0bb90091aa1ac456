/*
 * Forwards an audio call state update to the repository, then resets the shared call flags by
 * outcome: on success each pending UI flag is tracked as an analytics event and cleared, and on
 * failure all three flags are cleared without tracking. The result is returned unchanged.
 */
package app.usecase

import app.preferences.PreferenceKey as AnalyticsEvent
import app.chat.flow.ChatFlowController
import app.chat.flow.ChatRepository
import app.color.CallState
import app.media.CallMode
import com.zoho.livechat.android.modules.common.result.SalesIQResult

class AudioCallStateUseCase(private val repository: ChatRepository) {

    suspend fun updateAudioCallState(callId: String, operName: String, callType: CallMode): SalesIQResult<Unit> {
        return repository.updateAudioCallState(callId, operName, callType).also { result ->
            if (result.isSuccess) {
                // Each event fires at most once per raised flag, since the flag is set false right
                // after tracking.
                if (CallState.audioOutgoingUIShown) {
                    ChatFlowController.trackEvent(AnalyticsEvent.AudioOutgoingUIShown)
                    CallState.audioOutgoingUIShown = false
                }
                if (CallState.audioOutgoingUICleared) {
                    ChatFlowController.trackEvent(AnalyticsEvent.AudioOutgoingUICleared)
                    CallState.audioOutgoingUICleared = false
                }
            }
            if (!result.isSuccess) {
                CallState.audioOutgoingActive = false
                CallState.audioOutgoingUIShown = false
                CallState.audioOutgoingUICleared = false
            }
        }
    }
}

/*
 * Sends a call invitation through the repository and, only for INVITE calls, updates the chat
 * flow: on success the call status becomes RINGING and a waiting message is sent, and on failure
 * an error is reported. Other call types get the result back with no side effects.
 */
package app.usecase

import app.call.CallStatus
import app.call.CallType
import app.chat.ChatContextProvider
import app.chat.flow.ChatFlowController
import app.chat.flow.ChatRepository
import app.resources2.R
import com.zoho.livechat.android.modules.calls.data.model.MediaResponse
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.provider.MobilistenInitProvider

class CallInvitationUseCase(private val repository: ChatRepository) {
    suspend fun sendCallInvitation(callType: CallType, chatId: String, operName: String): SalesIQResult<MediaResponse> {
        val result = repository.sendCallInvitation(chatId, operName, callType)

        if (result.isSuccess) {
            if (callType == CallType.INVITE) {
                ChatFlowController.setCallStatus(CallStatus.RINGING)

                val channel = ChatContextProvider.currentChannel()
                // Fall back to the bundled string when the channel has no waiting message configured
                val callConfigWaitingMsg = channel?.callConfigurations?.messages?.waiting
                    ?.takeIf { it.isNotEmpty() }
                    ?: MobilistenInitProvider.a.e()?.getString(R.string.livechat_calling_screen_caller_name)
                    ?: ""

                // If neither the channel nor the resource lookup yields a string, an empty waiting
                // message is still sent.
                ChatFlowController.sendWaitingMessage(callConfigWaitingMsg)
            }
        }

        if (!result.isSuccess) {
            if (callType == CallType.INVITE) {
                // The same text is passed as both arguments.
                ChatFlowController.reportError("Call invitation failed", "Call invitation failed")
            }
        }

        return result
    }
}

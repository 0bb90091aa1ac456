package app.dialogs

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.zoho.livechat.android.R

/** Dialogs that ask the visitor's consent before something starts. */
object ConsentDialogs {
    /**
     * Asks whether the call may be recorded. [onResult] gets true for Accept, false for Decline or
     * when the dialog is cancelled; it is called once.
     */
    @JvmStatic
    fun showCallRecordingConsent(activity: Activity, onResult: (Boolean) -> Unit): AlertDialog {
        var answered = false
        val answer = { accepted: Boolean ->
            if (!answered) {
                answered = true
                onResult(accepted)
            }
        }
        return AlertDialogHelper.createBuilder(activity)
            .setTitle(R.string.siq_call_recording_consent_title)
            .setMessage(R.string.siq_call_recording_consent_message)
            .setPositiveButton(R.string.siq_call_recording_consent_accept) { _, _ -> answer(true) }
            .setNegativeButton(R.string.siq_call_recording_consent_decline) { _, _ -> answer(false) }
            .setOnCancelListener { answer(false) }
            .show()
    }
}

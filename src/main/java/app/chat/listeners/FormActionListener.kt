package app.chat.listeners

import com.zoho.livechat.android.modules.core.domain.entities.Channel

/** The pre-chat form's steps: a question tapped, a department picked, a step skipped, the inline form. */
interface FormActionListener {
    fun onQuestionClicked(chatId: String, message: String, questionId: String)

    fun onDepartmentSelected(department: Channel.Department)

    fun onSkip()

    fun openInlineForm()
}

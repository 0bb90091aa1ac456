package app.storage

import android.app.Application
import android.content.Context

/** The actions a visitor took on messages (e.g. a card's chosen option), by message id. */
class ActionStore private constructor(application: Application) {

    companion object {
        @Volatile
        private var instance: ActionStore? = null

        fun getInstance(application: Application): ActionStore =
            instance ?: synchronized(this) { instance ?: ActionStore(application).also { instance = it } }
    }
}

/** The local files of message attachments: under the app's files, in "attachments". */
class AttachmentStore private constructor(application: Application) {
    val directory = application.filesDir.resolve("attachments")

    companion object {
        @Volatile
        private var instance: AttachmentStore? = null

        fun getInstance(application: Application): AttachmentStore =
            instance ?: synchronized(this) { instance ?: AttachmentStore(application).also { instance = it } }
    }
}

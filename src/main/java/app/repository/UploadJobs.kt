package app.repository

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job

/** The jobs uploading messages' files, by "chatId_messageId": a retry registers itself here. */
object UploadJobs {
    val jobs = ConcurrentHashMap<String, Job>()
}

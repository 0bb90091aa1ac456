package reports

import app.network.JsonHelper
import com.facebook.i_2
import com.zoho.livechat.android.provider.MobilistenInitProvider
import java.io.File
import java.io.IOException
import kotlinx.coroutines.launch
import network.ApiClient
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import scopes.AppScopes

/**
 * The crash report store, a folder in the app's files, and the call that sends reports to the
 * server.
 */
object CrashReportFiles {
    private const val FOLDER = "livechat_crash_reports"

    /** The component's own packages: only a crash that passes through them is reported. */
    private val componentPackages = listOf(
        "com.zoho.livechat.", "app.", "articles.", "chat.", "conversation.", "conversations.", "form.",
        "livechat.", "mappers.", "network.", "reports.", "response.", "scopes.", "sdk.", "settings.",
    )

    private fun folder(): File? =
        MobilistenInitProvider.a.e()?.let { File(it.filesDir, FOLDER) }

    fun isCrashReport(throwable: Throwable): Boolean =
        generateSequence(throwable) { it.cause }.take(20).any { cause ->
            cause.stackTrace.any { frame -> componentPackages.any { frame.className.startsWith(it) } }
        }

    fun listFiles(): List<File> =
        folder()?.listFiles { file -> file.isFile && file.name.endsWith(".json") }?.toList().orEmpty()

    internal fun write(fileName: String, text: String) {
        val folder = folder() ?: return
        folder.mkdirs()
        File(folder, fileName).writeText(text)
    }

    internal fun delete(fileName: String) {
        folder()?.let { File(it, fileName).delete() }
    }

    /**
     * Posts the reports to the server's [path] off the caller's thread and hands the response to
     * [callback]; a failed call gives a response with an error.
     */
    fun post(path: String, reports: JSONArray, callback: (i_2) -> Unit) {
        AppScopes.ioScope.launch {
            val response = try {
                val connection = ApiClient.openConnection(JsonHelper.formatUrl(path))
                try {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.outputStream.use {
                        it.write(JSONObject().put("crash_reports", reports.toString()).toString().toByteArray())
                    }
                    val code = connection.responseCode
                    val body = (if (code in 200..299) connection.inputStream else connection.errorStream)
                        ?.bufferedReader()?.use { it.readText() }
                    val json = body?.let { runCatching { JSONObject(it) }.getOrNull() }
                    i_2(if (code in 200..299) null else "HTTP $code", json)
                } finally {
                    connection.disconnect()
                }
            } catch (e: IOException) {
                i_2(e.toString(), null)
            } catch (e: JSONException) {
                i_2(e.toString(), null)
            }
            callback(response)
        }
    }
}

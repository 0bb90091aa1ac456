package reports

import android.util.Log
import java.io.File
import org.json.JSONException
import org.json.JSONObject

/**
 * One crash, kept as a JSON file in the report store until the server has it. Its text is the
 * JSON that goes to the server.
 */
class CrashReport private constructor(
    private val fileName: String,
    private val type: ReportType?,
    private val reason: String?,
    private val stackTrace: String?,
    private val timestamp: Long?,
) : Comparable<CrashReport> {
    enum class ReportType(val prefix: String) {
        CrashReport("crash_report_"),
    }

    fun isValid(): Boolean = type != null && stackTrace != null && timestamp != null

    /** Stores the report; the store is sent to the server on the next start. */
    fun send() {
        if (isValid()) {
            CrashReportFiles.write(fileName, toString())
        }
    }

    fun markSent() {
        CrashReportFiles.delete(fileName)
    }

    /** The newest report comes first. */
    override fun compareTo(other: CrashReport): Int =
        (other.timestamp ?: Long.MIN_VALUE).compareTo(timestamp ?: Long.MIN_VALUE)

    override fun toString(): String =
        JSONObject()
            .put(KEY_TYPE, type?.name)
            .put(KEY_REASON, reason)
            .put(KEY_STACK_TRACE, stackTrace)
            .put(KEY_TIMESTAMP, timestamp)
            .toString()

    object Factory {
        fun create(throwable: Throwable, type: ReportType): CrashReport {
            val timestamp = System.currentTimeMillis()
            return CrashReport(
                "${type.prefix}$timestamp.json",
                type,
                throwable.toString(),
                Log.getStackTraceString(throwable),
                timestamp,
            )
        }

        /** A file that cannot be read or parsed gives an invalid report. */
        fun fromFile(file: File): CrashReport {
            val json = try {
                JSONObject(file.readText())
            } catch (e: JSONException) {
                JSONObject()
            } catch (e: java.io.IOException) {
                JSONObject()
            }
            return CrashReport(
                file.name,
                ReportType.values().firstOrNull { it.name == json.optString(KEY_TYPE) },
                json.optString(KEY_REASON).takeIf { json.has(KEY_REASON) },
                json.optString(KEY_STACK_TRACE).takeIf { json.has(KEY_STACK_TRACE) },
                json.optLong(KEY_TIMESTAMP).takeIf { json.has(KEY_TIMESTAMP) },
            )
        }
    }

    private companion object {
        const val KEY_TYPE = "type"
        const val KEY_REASON = "reason"
        const val KEY_STACK_TRACE = "stack_trace"
        const val KEY_TIMESTAMP = "timestamp"
    }
}

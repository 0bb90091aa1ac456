/*
 * Installs a process-wide uncaught-exception handler that records and sends qualifying crashes,
 * then passes every throwable on to the handler that was installed before it. The companion also
 * uploads stored reports: it loads them from CrashReportFiles, keeps the valid ones in CrashReport
 * order, posts up to five, and marks those sent once the response reports success.
 */
package app.crashreport

import android.util.Log
import com.facebook.e_2
import com.facebook.i_2
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONException
import reports.CrashReport
import reports.CrashReportFiles
import reports.ErrorReporter
import sdk.SdkFlags

class CrashReportHandler(private val defaultHandler: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        // Throwables rejected by isCrashReport are neither recorded nor sent, but they still reach
        // the previous handler below.
        if (CrashReportFiles.isCrashReport(throwable)) {
            ErrorReporter.record(throwable)
            CrashReport.Factory.create(throwable, CrashReport.ReportType.CrashReport).send()
        }

        defaultHandler?.uncaughtException(thread, throwable)
    }

    companion object {
        private val tag = CrashReportHandler::class.java.canonicalName
        /**
         * Non-null once enable() has run, so repeat calls return early instead of installing a
         * second handler chained to the first.
         */
        private var installedHandler: CrashReportHandler? = null

        @Synchronized
        fun enable() {
            // This upload runs on every enable() call when e_2.p() is true, including calls that
            // then return as already enabled.
            if (e_2.p()) {
                sendStoredReports()
            }

            if (installedHandler != null) {
                Log.w(tag, "Already enabled!")
                return
            }

            val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
            installedHandler = CrashReportHandler(defaultHandler)
            Thread.setDefaultUncaughtExceptionHandler(installedHandler)
        }

        fun sendStoredReports() {
            if (SdkFlags.isSdkDisabled()) {
                return
            }

            val files = CrashReportFiles.listFiles()
            val reports = files.map { CrashReport.Factory.fromFile(it) }
            val validReports = reports
                .filter { it.isValid() }
                .sortedWith { a, b -> compareReports(a, b) }

            val reportsArray = JSONArray()
            // At most five reports go into one request
            val reportsToSend = min(validReports.size, 5)
            for (i in 0 until reportsToSend) {
                reportsArray.put(validReports[i])
            }

            CrashReportFiles.post("crash_reports", reportsArray) { response ->
                markReportsSentOnSuccess(validReports.take(reportsToSend), response)
            }
        }

        private fun compareReports(lhs: CrashReport, rhs: CrashReport): Int {
            return lhs.compareTo(rhs)
        }

        private fun markReportsSentOnSuccess(validReports: List<CrashReport>, response: i_2) {
            try {
                // Reports are marked only when b() is null and d() holds success true; a missing
                // success key throws JSONException and leaves them all stored.
                if (response.b() == null) {
                    response.d()?.let { jsonObject ->
                        if (jsonObject.getBoolean("success")) {
                            for (report in validReports) {
                                report.markSent()
                            }
                        }
                    }
                }
            } catch (e: JSONException) {
                // A malformed response leaves the stored reports in place
            }
        }
    }
}

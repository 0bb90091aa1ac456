package com.zoho.livechat.android.provider

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import app.crashreport.CrashReportHandler
import app.lifecycle.ActivityLifecycleTracker

/**
 * Started by the host app from the manifest before any of its activities: it holds the
 * Application, registers the activity lifecycle tracking and enables crash reports. It serves no
 * data.
 */
class MobilistenInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        val app = context?.applicationContext as? Application ?: return false
        application = app
        ActivityLifecycleTracker.register(app)
        CrashReportHandler.enable()
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    companion object a {
        private var application: Application? = null

        /** The host's Application, once the provider has started. */
        @JvmStatic
        fun e(): Application? = application
    }
}

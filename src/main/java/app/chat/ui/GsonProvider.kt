/*
 * Singleton whose invoke returns JsonHelper's Gson, so callers write GsonProvider.instance().
 */
package app.chat.ui

import com.google.gson.Gson

import app.network.JsonHelper

/**
 * Supplies the shared Gson instance.
 */
class GsonProvider private constructor() {
    operator fun invoke(): Gson {
        return JsonHelper.getGson()
    }

    companion object {
        val instance: GsonProvider = GsonProvider()
    }
}

package com.zoho.livechat.android.modules.triggers.data

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/** The server's trigger endpoint, called through Retrofit. */
interface TriggersApi {
    @POST("visitor/v2/{screen}/triggers")
    fun sendTrigger(@Path("screen") screen: String, @Body body: JsonObject): Call<JsonObject>
}

/*
 * Declares two Retrofit POST calls under visitor/v2/{screen}, each sending a JSON body and
 * returning an unexecuted Call that the caller must run.
 */
package app.api.service

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The server's visitor endpoints, called through Retrofit.
 */
interface ApiService {
    @POST("visitor/v2/{screen}/authenticate")
    fun authenticate(@Path("screen") screen: String, @Body body: JsonObject): Call<JsonObject>

    @POST("visitor/v2/{screen}/logout")
    fun logout(@Path("screen") screen: String, @Body body: JsonObject): Call<JsonObject>
}

/*
 * Builds an ApiService implementation from the Retrofit instance that JsonHelper supplies.
 */
package app.api

import app.api.service.ApiService
import app.network.JsonHelper

object ApiProvider {
    fun getApiService(): ApiService = JsonHelper.getRetrofit().create(ApiService::class.java) as ApiService
}

/*
 * Declares the knowledge-base endpoints, each under the screen name taken from settings.
 * ArticlesRemoteDataSource builds a call for one endpoint and runs it synchronously through a
 * single execute helper. That helper parses the reply's data element with Gson into a chosen Type:
 * a list of article responses, one article response, or a list of category responses. The Result
 * holds that value untyped, so callers must cast to the type that matches the method they called.
 */
package articles.repository

import app.network.JsonHelper
import app.repository.SettingsRepository
import app.result.Result
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.zoho.livechat.android.modules.knowledgebase.data.datasources.remote.entities.ArticleCategoryResponse
import com.zoho.livechat.android.modules.knowledgebase.data.datasources.remote.entities.SalesIQArticleResponse
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The server's knowledge-base endpoints, called through Retrofit.
 */
internal interface ArticlesApi {
    @GET("visitor/v2/{screen}/resources/articles")
    fun getArticles(
        @Path("screen") screen: String,
        @Query("category_id") categoryId: String?,
        @Query("department_id") departmentId: String?,
        @Query("language") language: String?,
        @Query("from") from: Int?,
        @Query("limit") limit: Int?
    ): Call<JsonObject>

    /**
     * query is non-null and always sent, unlike language and sortBy.
     */
    @GET("visitor/v2/{screen}/resources/articles/search")
    fun search(
        @Path("screen") screen: String,
        @Query("query") query: String,
        @Query("language") language: String?,
        @Query("sort_by") sortBy: String?
    ): Call<JsonObject>

    /**
     * The id fills a single path segment after articles.
     */
    @GET("visitor/v2/{screen}/resources/articles/{id}")
    fun getArticle(@Path("screen") screen: String, @Path("id") id: String): Call<JsonObject>

    /**
     * The fixed slug segment keeps this route apart from the id route above.
     */
    @GET("visitor/v2/{screen}/resources/articles/slug/{slug}")
    fun getArticleBySlug(@Path("screen") screen: String, @Path("slug") slug: String): Call<JsonObject>

    /**
     * Fetches the same article by id in another language, given as a required language_code query.
     */
    @GET("visitor/v2/{screen}/resources/articles/{id}/locale")
    fun getArticleInLocale(
        @Path("screen") screen: String,
        @Path("id") id: String,
        @Query("language_code") languageCode: String
    ): Call<JsonObject>

    /**
     * The reply is parsed as category responses. parent_id is omitted when null.
     */
    @GET("visitor/v2/{screen}/resources/sections")
    fun getSections(
        @Path("screen") screen: String,
        @Query("parent_id") parentId: String?
    ): Call<JsonObject>
}

/**
 * Calls the endpoints (blocking: callers are on the IO dispatcher). A success holds the reply's
 * `data` as the response entities; a refusal fails with the server's error code and message.
 */
internal class ArticlesRemoteDataSource(private val settings: SettingsRepository) {
    /**
     * A getter, not a stored field: each call creates a new API proxy from whatever Retrofit
     * JsonHelper returns at that moment.
     */
    private val api: ArticlesApi
        get() = JsonHelper.getRetrofit().create(ArticlesApi::class.java)

    /**
     * A TypeToken keeps the list's element type, which a plain class literal would lose to
     * erasure, so Gson builds SalesIQArticleResponse items rather than maps.
     */
    private val articleList: Type = object : TypeToken<List<SalesIQArticleResponse>>() {}.type
    private val categoryList: Type = object : TypeToken<List<ArticleCategoryResponse>>() {}.type

    fun getArticles(categoryId: String?, departmentId: String?, language: String?, from: Int?, limit: Int?): Result =
        execute(articleList) { api.getArticles(settings.screenName, categoryId, departmentId, language, from, limit) }

    fun search(query: String, language: String?, sortBy: String?): Result =
        execute(articleList) { api.search(settings.screenName, query, language, sortBy) }

    fun getArticle(id: String): Result =
        execute(SalesIQArticleResponse::class.java) { api.getArticle(settings.screenName, id) }

    fun getArticleBySlug(slug: String): Result =
        execute(SalesIQArticleResponse::class.java) { api.getArticleBySlug(settings.screenName, slug) }

    fun getArticleInLocale(id: String, languageCode: String): Result =
        execute(SalesIQArticleResponse::class.java) { api.getArticleInLocale(settings.screenName, id, languageCode) }

    fun getSections(parentId: String?): Result =
        execute(categoryList) { api.getSections(settings.screenName, parentId) }

    /**
     * runCatching covers building and executing the call. A network exception becomes a failure
     * through Result.fromThrowable.
     */
    private fun execute(type: Type, call: () -> Call<JsonObject>): Result =
        runCatching { call().execute() }.fold(
            onSuccess = { response ->
                val data = response.body()?.get("data")
                if (response.isSuccessful && data != null) {
                    // The declared type decides the shape: a JSON array becomes a List of
                    // responses, and an object becomes a single response.
                    Result.success(JsonHelper.getGson().fromJson<Any>(data, type))
                } else {
                    // A refusal body that is not valid JSON, or has no error object, yields null
                    // here. The HTTP status message and code are then used instead.
                    val error = response.errorBody()?.string()
                        ?.let { runCatching { JsonHelper.getGson().fromJson(it, JsonObject::class.java) }.getOrNull() }
                        ?.getAsJsonObject("error")
                    // Example: a 404 whose body is {"error":{"code":1004,"message":"gone"}} fails
                    // with code 1004. With an empty body it fails with 404. A 200 reply without
                    // data also fails, with code 200.
                    Result.failure(
                        Result.Failure(
                            message = error?.get("message")?.asString ?: response.message(),
                            code = error?.get("code")?.asInt ?: response.code()
                        )
                    )
                }
            },
            onFailure = { Result.fromThrowable(it) }
        )
}

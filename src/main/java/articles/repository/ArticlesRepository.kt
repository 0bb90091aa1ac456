package articles.repository

import android.app.Application
import app.network.JsonHelper
import app.repository.SettingsRepository
import app.result.Result
import articles.model.ArticleStat
import com.google.gson.Gson
import com.zoho.livechat.android.models.SalesIQArticle
import com.zoho.livechat.android.modules.knowledgebase.data.datasources.local.entities.ArticleEntity
import com.zoho.livechat.android.modules.knowledgebase.data.datasources.remote.entities.ArticleCategoryResponse
import com.zoho.livechat.android.modules.knowledgebase.data.datasources.remote.entities.SalesIQArticleResponse
import com.zoho.livechat.android.modules.knowledgebase.ui.entities.Resource
import com.zoho.livechat.android.provider.MobilistenInitProvider
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.withContext
import mappers.toArticleEntities
import mappers.toEntities
import mappers.toResource
import mappers.toResources
import mappers.toSalesIQArticle
import mappers.toSalesIQArticles
import mappers.toSalesIQResources
import utils.deSerialise
import utils.toJsonObjectOrNull

/**
 * The knowledge-base articles: fetched from the server and stored on the device, where the flows
 * observe them. Suspending calls answer a [Result]: a [SalesIQArticle], a list of them, or a list
 * of categories. In lists, the first argument named articleId by the use cases is the category the
 * articles belong to, and filter is a department id.
 */
class ArticlesRepository private constructor(
    private val application: Application,
    private val local: ArticlesLocalDataSource,
    private val remote: ArticlesRemoteDataSource,
    private val gson: Gson
) {
    suspend fun fetchAll(): Result = io {
        val result = remote.getArticles(null, null, null, null, null)
        result.onArticles { store(it).toSalesIQArticles() }
    }

    fun observeAll(): Flow<List<Resource>> =
        observe { articles -> articles.filter { it.enabled != false }.newestFirst().toResources(gson) }

    fun observeExcluding(exceptionalIds: List<String>, excludedSection: String?): Flow<List<Resource>> =
        observe { articles ->
            articles.filter { it.enabled != false && it.id !in exceptionalIds && (excludedSection == null || it.categoryId != excludedSection) }
                .newestFirst().toResources(gson)
        }

    /**
     * [filter] is a department, [label] a category name; unread articles are always shown, read
     * ones with [showRead]; [showFavorites] keeps only the ones the visitor liked.
     */
    fun observeFiltered(filter: String?, searchTerm: String?, label: String?, showRead: Boolean, showFavorites: Boolean): Flow<List<Resource>> =
        observe { articles ->
            articles.filter {
                it.enabled != false &&
                    (filter == null || it.departmentId == filter) &&
                    (searchTerm.isNullOrBlank() || it.title.orEmpty().contains(searchTerm, ignoreCase = true)) &&
                    (label == null || it.categoryName.equals(label, ignoreCase = true)) &&
                    (showRead || it.readTime == null) &&
                    (!showFavorites || it.action() == Resource.ArticleAction.Liked)
            }.newestFirst().toResources(gson)
        }

    fun observeArticle(articleId: String): Flow<Resource?> =
        observe { articles -> articles.firstOrNull { it.id == articleId }?.toResource(gson) }

    fun observeArticleById(articleId: String): Flow<SalesIQArticle?> =
        observe { articles -> articles.firstOrNull { it.id == articleId }?.toSalesIQArticle() }

    /** The stored articles of a category in a language; fetched first when forced or none are stored. */
    fun observeArticles(categoryId: String?, userLanguage: String?, forceRefresh: Boolean): Flow<List<Resource>> =
        observe { articles -> articles.filter { it.inScope(categoryId, userLanguage, null) }.newestFirst().toResources(gson) }
            .onStart {
                if (forceRefresh || local.articles().none { it.inScope(categoryId, userLanguage, null) }) {
                    syncArticles(null, userLanguage, categoryId, true)
                }
            }
            .flowOn(Dispatchers.IO)

    suspend fun loadPage(categoryId: String?, userLanguage: String?, filter: String?, offset: Int, limit: Int): Result =
        fetchPage(categoryId, userLanguage, filter, offset, limit, false)

    /** A page, newest change first; from the device when it holds the whole page and no refresh is forced. */
    suspend fun fetchPage(categoryId: String?, userLanguage: String?, filter: String?, offset: Int, limit: Int, forceRefresh: Boolean): Result = io {
        val stored = local.articles().filter { it.inScope(categoryId, userLanguage, filter) }.newestFirst().drop(offset).take(limit)
        if (!forceRefresh && stored.size == limit) {
            Result.success(stored.toSalesIQArticles())
        } else {
            remote.getArticles(categoryId, filter, userLanguage, offset, limit).onArticles { store(it).toSalesIQArticles() }
        }
    }

    /** The article with its content, from the device unless forced or not yet fetched whole; marked read. */
    suspend fun fetchArticle(articleId: String?, forceRefresh: Boolean): Result = io {
        val id = articleId ?: return@io missingId()
        val stored = local.article(id)
        val result = if (!forceRefresh && stored?.content != null) Result.success(stored.toSalesIQArticle())
        else remote.getArticle(id).onArticle { store(listOf(it)).single().toSalesIQArticle() }
        if (result.isSuccess) local.markRead(id, System.currentTimeMillis())
        result
    }

    /** Fetches the article again when forced or not stored whole; the flows see the new copy. */
    suspend fun refreshArticle(articleId: String?, forceRefresh: Boolean): Result = io {
        val id = articleId ?: return@io missingId()
        val stored = local.article(id)
        if (!forceRefresh && stored?.content != null) Result.success(stored.toSalesIQArticle())
        else remote.getArticle(id).onArticle { store(listOf(it)).single().toSalesIQArticle() }
    }

    /** The stored article when it is in [locale] (any, when null) and of the department [filter]. */
    fun getArticle(articleId: String?, locale: String?, filter: String?): Flow<Resource?> =
        observe { articles ->
            articles.firstOrNull { it.id == articleId && it.inScope(null, locale, filter) }?.toResource(gson)
        }

    /** Stores the article in [locale]; unless the visitor asked, one already stored in it is kept. */
    suspend fun refresh(locale: String?, articleId: String?, userDriven: Boolean): Result = io {
        val id = articleId ?: return@io missingId()
        val stored = local.article(id)
        if (!userDriven && stored?.content != null && stored.inScope(null, locale, null)) {
            Result.success(stored.toSalesIQArticle())
        } else {
            val result = if (locale == null) remote.getArticle(id) else remote.getArticleInLocale(id, locale)
            result.onArticle { store(listOf(it)).single().toSalesIQArticle() }
        }
    }

    /** The article by id: the stored one, else the server's. */
    suspend fun findArticle(id: String?): Result = io {
        val articleId = id ?: return@io missingId()
        local.article(articleId)?.let { return@io Result.success(it.toSalesIQArticle()) }
        remote.getArticle(articleId).onArticle { store(listOf(it)).single().toSalesIQArticle() }
    }

    suspend fun findArticleBySlug(slug: String?): Result = io {
        if (slug == null) return@io Result.failure(Result.Failure("The article slug is missing"))
        remote.getArticleBySlug(slug).onArticle { store(listOf(it)).single().toSalesIQArticle() }
    }

    /** The server's articles that match [query], ordered by [stat] when given; a blank query finds none. */
    suspend fun search(locale: String?, query: String?, stat: ArticleStat?): Result = io {
        if (query.isNullOrBlank()) return@io Result.success(emptyList<SalesIQArticle>())
        remote.search(query, locale, stat?.value).onArticles { store(it).toSalesIQArticles() }
    }

    /**
     * The categories under [sectionId] (the top-level ones when null), named in [locale]; from the
     * device unless forced or none are stored in that language.
     */
    suspend fun fetchSection(sectionId: String?, locale: String?, forceRefresh: Boolean): Result = io {
        val language = locale ?: Locale.getDefault().language
        val stored = local.categories().filter { it.parentCategoryId == sectionId && it.language == language }
        if (!forceRefresh && stored.isNotEmpty()) return@io Result.success(stored.toSalesIQResources())
        val result = remote.getSections(sectionId)
        @Suppress("UNCHECKED_CAST")
        val categories = (result.getValueOrNull() as? List<ArticleCategoryResponse>)
            ?.toEntities(language)
            ?: return@io result
        local.upsertCategories(categories)
        Result.success(categories.toSalesIQResources())
    }

    fun observeDrafts(): Flow<List<Resource>> =
        observe { articles -> articles.filter { it.enabled == false }.newestFirst().toResources(gson) }

    fun observeViewed(): Flow<List<Resource>> =
        observe { articles -> articles.filter { it.readTime != null }.sortedByDescending { it.readTime }.toResources(gson) }

    fun observeFavorites(): Flow<List<Resource>> =
        observe { articles -> articles.filter { it.action() == Resource.ArticleAction.Liked }.newestFirst().toResources(gson) }

    fun observeRecent(): Flow<List<Resource>> =
        observe { articles -> articles.filter { it.enabled != false }.newestFirst().toResources(gson) }

    /** The articles the visitor rated, either way. */
    fun observeBookmarks(): Flow<List<Resource>> =
        observe { articles -> articles.filter { it.action() != null }.newestFirst().toResources(gson) }

    fun observePopular(): Flow<List<Resource>> =
        observe { articles -> articles.filter { it.enabled != false }.sortedByDescending { it.stat(ArticleStat.Viewed) }.toResources(gson) }

    fun observeUnread(): Flow<List<Resource>> =
        observe { articles -> articles.filter { it.enabled != false && it.readTime == null }.newestFirst().toResources(gson) }

    fun observeTrending(): Flow<List<Resource>> =
        observe { articles -> articles.filter { it.enabled != false }.sortedByDescending { it.stat(ArticleStat.Liked) }.toResources(gson) }

    /**
     * With an article id, refreshes that article (in [locale] when given). Otherwise stores the
     * server's articles of [sectionId] in [locale] and removes the stored ones of that scope the
     * server no longer has; unless forced, a scope already stored is kept.
     */
    suspend fun syncArticles(articleId: String?, locale: String?, sectionId: String?, forceRefresh: Boolean): Result = io {
        if (articleId != null) {
            return@io if (locale != null) refresh(locale, articleId, forceRefresh) else refreshArticle(articleId, forceRefresh)
        }
        val stored = local.articles().filter { it.inScope(sectionId, locale, null) }
        if (!forceRefresh && stored.isNotEmpty()) return@io Result.success(stored.toSalesIQArticles())
        remote.getArticles(sectionId, null, locale, null, null).onArticles { responses ->
            val fetched = store(responses)
            local.deleteArticles(stored.map { it.id } - fetched.map { it.id }.toSet())
            fetched.toSalesIQArticles()
        }
    }

    /** Removes the stored article; true when there was one. */
    suspend fun deleteArticle(articleId: String?): Result = io {
        val id = articleId ?: return@io missingId()
        Result.success(local.deleteArticles(listOf(id)) > 0)
    }

    private fun store(responses: List<SalesIQArticleResponse>): List<ArticleEntity> {
        local.upsertArticles(responses.toArticleEntities())
        return responses.mapNotNull { local.article(it.id) }
    }

    @Suppress("UNCHECKED_CAST")
    private inline fun Result.onArticles(block: (List<SalesIQArticleResponse>) -> Any?): Result =
        if (isSuccess) Result.success(block(getValueOrNull() as List<SalesIQArticleResponse>)) else this

    private inline fun Result.onArticle(block: (SalesIQArticleResponse) -> Any?): Result =
        if (isSuccess) Result.success(block(getValueOrNull() as SalesIQArticleResponse)) else this

    private fun missingId() = Result.failure(Result.Failure("The article id is missing"))

    private suspend fun io(block: suspend () -> Result): Result = withContext(Dispatchers.IO) { block() }

    private fun <T> observe(select: (List<ArticleEntity>) -> T): Flow<T> =
        local.changes.map { select(local.articles()) }.distinctUntilChanged().flowOn(Dispatchers.IO)

    private fun ArticleEntity.languageCode(): String? =
        language?.let { gson.deSerialise(it, Resource.Language::class.java) }?.code

    private fun ArticleEntity.inScope(categoryId: String?, languageCode: String?, departmentId: String?): Boolean =
        (categoryId == null || this.categoryId == categoryId) &&
            (languageCode == null || languageCode() == languageCode) &&
            (departmentId == null || this.departmentId == departmentId)

    private fun ArticleEntity.action(): Resource.ArticleAction? =
        gson.deSerialise(ratedType, Resource.ArticleAction::class.java)

    private fun ArticleEntity.stat(stat: ArticleStat): Int =
        stats.toJsonObjectOrNull()?.get(stat.value)?.takeIf { it.isJsonPrimitive }?.asInt ?: 0

    private fun List<ArticleEntity>.newestFirst(): List<ArticleEntity> =
        sortedWith(compareByDescending<ArticleEntity> { it.modifiedTime ?: 0L }.thenBy { it.id })

    companion object {
        private var instance: ArticlesRepository? = null

        /** The repository of the started application. */
        @JvmStatic
        @Synchronized
        fun getInstance(): ArticlesRepository {
            val application = checkNotNull(MobilistenInitProvider.a.e()) { "The component has not been started" }
            instance?.takeIf { it.application === application }?.let { return it }
            instance?.local?.close()
            return ArticlesRepository(
                application,
                ArticlesLocalDataSource(application),
                ArticlesRemoteDataSource(SettingsRepository.getInstance()),
                JsonHelper.getGson()
            ).also { instance = it }
        }
    }
}

/*
 * Thin facade over ArticlesRepository for article streams and paged loads. Each method forwards to
 * the repository method of the same name, and only observeFiltered reorders its arguments. Return
 * types, caching and threading are all decided by the repository. The non-suspending methods hand
 * back whatever the repository exposes for observing. The suspending ones must be called from a
 * coroutine. The class holds no state beyond the repository reference.
 */
package articles.usecase

import articles.repository.ArticlesRepository

class ArticleFlowUseCase(private val repository: ArticlesRepository) {
    fun observeAll() = repository.observeAll()
    
    /**
     * The ids list and the section are passed through as given, and excludedSection may be null.
     */
    fun observeExcluding(exceptionalIds: List<String>, excludedSection: String?) = 
        repository.observeExcluding(exceptionalIds, excludedSection)
    
    // The repository takes the filter before the search term.
    fun observeFiltered(searchTerm: String?, filter: String?, label: String?, showRead: Boolean, showFavorites: Boolean) =
        repository.observeFiltered(filter, searchTerm, label, showRead, showFavorites)
    
    fun observeArticle(articleId: String) = repository.observeArticle(articleId)
    fun observeArticleById(articleId: String) = repository.observeArticleById(articleId)
    /**
     * articleId has a default but userLanguage does not, so observeArticles("en") binds "en" to
     * articleId and fails to compile. Callers that skip articleId must write userLanguage = "en".
     */
    fun observeArticles(articleId: String? = null, userLanguage: String?, forceRefresh: Boolean = false) =
        repository.observeArticles(articleId, userLanguage, forceRefresh)
    
    suspend fun loadPage(articleId: String?, userLanguage: String?, filter: String?, offset: Int, limit: Int) =
        repository.loadPage(articleId, userLanguage, filter, offset, limit)
    
    /**
     * Takes the same arguments as loadPage in the same order, plus forceRefresh at the end.
     */
    suspend fun fetchPage(articleId: String?, userLanguage: String?, filter: String?, offset: Int, limit: Int, forceRefresh: Boolean) =
        repository.fetchPage(articleId, userLanguage, filter, offset, limit, forceRefresh)
    
    suspend fun fetchArticle(articleId: String?, forceRefresh: Boolean) =
        repository.fetchArticle(articleId, forceRefresh)
    
    /**
     * Same signature as fetchArticle but routed to the repository's refreshArticle.
     */
    suspend fun refreshArticle(articleId: String?, forceRefresh: Boolean) =
        repository.refreshArticle(articleId, forceRefresh)
}

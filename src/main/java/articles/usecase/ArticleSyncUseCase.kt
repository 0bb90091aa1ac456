/*
 * Forwards article sync and delete requests to the repository without changing them.
 */
package articles.usecase

import articles.repository.ArticlesRepository

class ArticleSyncUseCase(private val repository: ArticlesRepository) {
    /**
     * Every parameter has a default, so syncArticles() passes three nulls and forceRefresh = true.
     */
    suspend fun syncArticles(
        articleId: String? = null,
        locale: String? = null,
        sectionId: String? = null,
        forceRefresh: Boolean = true
    ) = repository.syncArticles(articleId, locale, sectionId, forceRefresh)
    
    suspend fun deleteArticle(articleId: String?) = repository.deleteArticle(articleId)
}

/*
 * Forwards a suspending search with locale, query and an optional ArticleStat to the repository,
 * in the same order.
 */
package articles.usecase

import articles.model.ArticleStat
import articles.repository.ArticlesRepository

class ArticleSearchUseCase(private val repository: ArticlesRepository) {
    suspend fun search(locale: String?, query: String?, stat: ArticleStat?) =
        repository.search(locale, query, stat)
}

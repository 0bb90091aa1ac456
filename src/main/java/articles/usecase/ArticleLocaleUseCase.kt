/*
 * Wraps the repository's locale-aware article lookup and refresh. Arguments pass through
 * unchanged, except that refresh swaps articleId and locale into the repository's order.
 */
package articles.usecase

import articles.repository.ArticlesRepository

class ArticleLocaleUseCase(private val repository: ArticlesRepository) {
    fun getArticle(articleId: String?, locale: String?, filter: String?) =
        repository.getArticle(articleId, locale, filter)

    // The repository takes the locale first.
    suspend fun refresh(articleId: String?, locale: String?, userDriven: Boolean) =
        repository.refresh(locale, articleId, userDriven)
}

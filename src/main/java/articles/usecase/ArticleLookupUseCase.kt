/*
 * Suspending lookups of a single article by id or by slug, forwarded directly to the repository.
 */
package articles.usecase

import articles.repository.ArticlesRepository

class ArticleLookupUseCase(private val repository: ArticlesRepository) {
    suspend fun findArticle(id: String?) = repository.findArticle(id)
    suspend fun findArticleBySlug(slug: String?) = repository.findArticleBySlug(slug)
}

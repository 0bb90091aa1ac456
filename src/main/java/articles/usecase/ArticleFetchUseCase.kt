/*
 * Forwards a suspending fetch of every article straight to the repository and returns its result
 * unchanged.
 */
package articles.usecase

import articles.repository.ArticlesRepository

class ArticleFetchUseCase(private val repository: ArticlesRepository) {
    suspend fun fetchAll() = repository.fetchAll()
}

/*
 * Exposes eight repository streams of article groups, one method per group. Each is a
 * non-suspending pass-through with no arguments, so callers get exactly what the repository
 * returns for that group.
 */
package articles.usecase

import articles.repository.ArticlesRepository

class ArticleStreamsUseCase(private val repository: ArticlesRepository) {
    fun observeDrafts() = repository.observeDrafts()
    fun observeViewed() = repository.observeViewed()
    fun observeFavorites() = repository.observeFavorites()
    fun observeRecent() = repository.observeRecent()
    fun observeBookmarks() = repository.observeBookmarks()
    fun observePopular() = repository.observePopular()
    fun observeUnread() = repository.observeUnread()
    fun observeTrending() = repository.observeTrending()
}

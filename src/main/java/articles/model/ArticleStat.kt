package articles.model

/**
 * The counts an article's stats hold, by the key the server gives them; a search can be ordered
 * by one of them.
 */
enum class ArticleStat(val value: String) {
    Viewed("viewed"),
    Liked("liked"),
    Disliked("disliked")
}

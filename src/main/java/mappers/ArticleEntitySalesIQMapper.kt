/*
 * Builds the public SalesIQArticle from a stored article. The view, like and dislike counts are
 * read from the stats JSON string, and the creator's name from the creator JSON string.
 */
package mappers

import com.zoho.livechat.android.models.SalesIQArticle
import com.zoho.livechat.android.modules.knowledgebase.data.datasources.local.entities.ArticleEntity
import articles.model.ArticleStat
import utils.asIntOrNull
import utils.asStringOrNull
import utils.intOrZero
import utils.longOrZero
import utils.toJsonObjectOrNull

fun ArticleEntity.toSalesIQArticle(): SalesIQArticle {
    val stats = this.stats.toJsonObjectOrNull()

    return SalesIQArticle(
        id = id,
        title = title,
        categoryId = categoryId,
        categoryName = categoryName,
        viewCount = intOrZero(stats?.get(ArticleStat.Viewed.value)?.asIntOrNull()),
        likeCount = intOrZero(stats?.get(ArticleStat.Liked.value)?.asIntOrNull()),
        dislikeCount = intOrZero(stats?.get(ArticleStat.Disliked.value)?.asIntOrNull()),
        departmentId = departmentId,
        createdAt = longOrZero(createdTime),
        modifiedTime = longOrZero(modifiedTime),
        content = content,
        rating = -1,
        creatorName = creator.toJsonObjectOrNull()?.get("name")?.asStringOrNull()
    )
}

fun List<ArticleEntity>.toSalesIQArticles(): List<SalesIQArticle> =
    map { it.toSalesIQArticle() }

/*
 * Flattens a remote article response into a storage entity. Nested JSON values are kept as their
 * string forms, which the entity mappers later parse back with Gson or toJsonObjectOrNull, and
 * category is split into separate id and name columns.
 */
package mappers

import com.zoho.livechat.android.modules.knowledgebase.data.datasources.local.entities.ArticleEntity
import com.zoho.livechat.android.modules.knowledgebase.data.datasources.remote.entities.SalesIQArticleResponse
import utils.asJsonObjectOrNull
import utils.asStringOrNull

internal fun SalesIQArticleResponse.toArticleEntity(): ArticleEntity {
    // categoryId and categoryName are null when category is not a JSON object or lacks a string at
    // that key. The trailing positional null fills the last constructor parameter, which no
    // response field supplies.
    return ArticleEntity(
        id = id,
        categoryId = category?.asJsonObjectOrNull()?.get("id")?.asStringOrNull(),
        categoryName = category?.asJsonObjectOrNull()?.get("name")?.asStringOrNull(),
        title = title,
        titles = titles?.toString(),
        type = type,
        enabled = enabled,
        channels = channels?.toString(),
        creator = creator?.toString(),
        modifier = modifier?.toString(),
        departmentId = departmentId,
        language = language?.toString(),
        createdTime = createdTime,
        modifiedTime = modifiedTime,
        publicUrl = publicUrl,
        publishedTitle = publishedTitle,
        stats = stats?.toString(),
        content = content,
        null
    )
}

internal fun List<SalesIQArticleResponse>.toArticleEntities(): List<ArticleEntity> {
    return map {
        it.toArticleEntity()
    }
}

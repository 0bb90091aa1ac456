/*
 * Rebuilds a UI Resource from a stored article by deserialising its JSON-string columns with the
 * given Gson. Mapping a single entity keeps content unless excludeContent is set, while the list
 * mapping always leaves it out.
 */
package mappers

import com.google.gson.Gson
import com.zoho.livechat.android.modules.knowledgebase.data.datasources.local.entities.ArticleEntity
import com.zoho.livechat.android.modules.knowledgebase.ui.entities.Resource
import utils.deSerialise

internal fun ArticleEntity.toResource(gson: Gson, excludeContent: Boolean = false): Resource {
    return Resource(
        id = id,
        category = Resource.Category(
            id = categoryId,
            name = categoryName
        ),
        title = title,
        departmentId = departmentId,
        language = language?.let { gson.deSerialise(it, Resource.Language::class.java) },
        creator = creator?.let { gson.deSerialise(it, Resource.User::class.java) }?.appendBaseUrlWithImageUrl(),
        modifier = modifier?.let { gson.deSerialise(it, Resource.User::class.java) }?.appendBaseUrlWithImageUrl(),
        createdTime = createdTime,
        modifiedTime = modifiedTime,
        publicUrl = publicUrl,
        stats = stats?.let { gson.deSerialise(it, Resource.Stats::class.java) },
        content = if (!excludeContent) content else null,
        action = gson.deSerialise(ratedType, Resource.ArticleAction::class.java)
    )
}

internal fun List<ArticleEntity>.toResources(gson: Gson): List<Resource> {
    return map {
        // true is excludeContent, so resources built for lists carry no article body.
        it.toResource(gson, true)
    }
}

/*
 * Converts remote category responses into local entities for one language. Fields are copied as
 * they are, and each entity is tagged with the requested language code.
 */
package mappers

import com.zoho.livechat.android.modules.knowledgebase.data.datasources.local.entities.ArticleCategoryEntity
import com.zoho.livechat.android.modules.knowledgebase.data.datasources.remote.entities.ArticleCategoryResponse
import utils.asJsonObjectOrNull
import utils.asStringOrNull

fun ArticleCategoryResponse.toEntity(languageCode: String): ArticleCategoryEntity {
    // The name is taken from the translation matching the given language code
    val name = this.nameTranslations
        ?.asJsonObjectOrNull()
        ?.entrySet()
        ?.firstOrNull { (_, value) ->
            val langCode = value.asJsonObjectOrNull()
                ?.get("language_code")
                ?.asStringOrNull()
            // The translation object's keys are ignored, and only the inner language_code is
            // compared. For example, {"a":{"language_code":"en","name":"Help"}} with "en" gives
            // "Help". An entry with no string language_code never matches, so name is null when
            // nothing matches.
            langCode == languageCode
        }
        ?.value
        ?.asJsonObjectOrNull()
        ?.get("name")
        ?.asStringOrNull()

    // language records the requested code even when no translation matched and name is null.
    return ArticleCategoryEntity(
        id = id,
        name = name,
        articlesCount = articlesCount,
        articlesModifiedTime = articlesModifiedTime,
        childrenCount = childrenCount,
        departmentId = departmentId,
        enabled = enabled,
        order = order,
        language = languageCode,
        parentCategoryId = parentCategoryId
    )
}

fun List<ArticleCategoryResponse>.toEntities(languageCode: String): List<ArticleCategoryEntity> =
    map { it.toEntity(languageCode) }

package com.zoho.livechat.android.modules.knowledgebase.data.datasources.remote.entities

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * A category (section) of articles as the server sends it; its name comes in one translation per
 * language.
 */
data class ArticleCategoryResponse(
    @SerializedName("id") val id: String,
    @SerializedName("name_translations") val nameTranslations: JsonElement? = null,
    @SerializedName("articles_count") val articlesCount: Int? = null,
    @SerializedName("articles_modified_time") val articlesModifiedTime: Long? = null,
    @SerializedName("children_count") val childrenCount: Int? = null,
    @SerializedName("department_id") val departmentId: String? = null,
    @SerializedName("enabled") val enabled: Boolean? = null,
    @SerializedName("order") val order: Int? = null,
    @SerializedName("parent_category_id") val parentCategoryId: String? = null
)

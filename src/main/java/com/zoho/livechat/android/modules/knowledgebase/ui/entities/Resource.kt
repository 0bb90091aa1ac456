package com.zoho.livechat.android.modules.knowledgebase.ui.entities

import app.repository.SettingsRepository
import com.google.gson.annotations.SerializedName

/**
 * An article as the screens show it; [content] is left out in lists.
 */
data class Resource(
    val id: String,
    val category: Category?,
    val title: String?,
    val departmentId: String?,
    val language: Language?,
    val creator: User?,
    val modifier: User?,
    val createdTime: Long?,
    val modifiedTime: Long?,
    val publicUrl: String?,
    val stats: Stats?,
    val content: String?,
    val action: ArticleAction?
) {
    data class Category(val id: String?, val name: String?)

    data class Language(
        @SerializedName("id") val id: String?,
        @SerializedName("code") val code: String?
    )

    data class User(
        @SerializedName("id") val id: String?,
        @SerializedName("name") val name: String?,
        @SerializedName("image_url") val imageUrl: String?
    ) {
        /** The image URL made absolute: a path the server gives is put after its base URL. */
        fun appendBaseUrlWithImageUrl(): User =
            if (imageUrl == null || imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) this
            else copy(imageUrl = SettingsRepository.getInstance().baseUrl + imageUrl.removePrefix("/"))
    }

    data class Stats(
        @SerializedName("viewed") val viewed: Int,
        @SerializedName("liked") val liked: Int,
        @SerializedName("disliked") val disliked: Int
    )

    /** The visitor's rating of the article. */
    enum class ArticleAction {
        @SerializedName("liked") Liked,
        @SerializedName("disliked") Disliked
    }
}

package app.triggers

import com.google.gson.annotations.SerializedName

/** The visitor event on which a visitor trigger fires. */
enum class TriggerEvent(val value: String) {
    @SerializedName("landed_on_app")
    LandedOnApp("landed_on_app"),

    @SerializedName("accessed_any_page_on_app")
    AccessedAnyPageOnApp("accessed_any_page_on_app");

    companion object {
        @JvmStatic
        fun from(value: String?): TriggerEvent? = entries.firstOrNull { it.value == value }
    }
}

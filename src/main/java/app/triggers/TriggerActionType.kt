package app.triggers

import com.google.gson.annotations.SerializedName

/** The visitor action a trigger answers, under the name the server gives it. */
enum class TriggerActionType(val value: String) {
    @SerializedName("clicked")
    Clicked("clicked"),

    @SerializedName("custom")
    Custom("custom");

    companion object {
        @JvmStatic
        fun from(value: String?): TriggerActionType? = entries.firstOrNull { it.value.equals(value, ignoreCase = true) }
    }
}

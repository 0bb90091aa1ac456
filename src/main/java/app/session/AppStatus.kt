package app.session

/** Whether the chat's operators were online; stored by name. */
enum class AppStatus {
    Online, Offline;

    companion object {
        fun from(value: String?): AppStatus? = entries.firstOrNull { it.name.equals(value, ignoreCase = true) }
    }
}

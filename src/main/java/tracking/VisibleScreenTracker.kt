package tracking

/**
 * Knows which of the component's screens is on display, if any.
 */
object VisibleScreenTracker {
    private var screen: String? = null

    fun currentScreen(): String? = screen

    fun onScreenVisible(name: String) {
        screen = name
    }

    /** Only the screen that is on display can clear it, so a late pause of another screen keeps it. */
    fun onScreenHidden(name: String) {
        if (screen == name) screen = null
    }
}

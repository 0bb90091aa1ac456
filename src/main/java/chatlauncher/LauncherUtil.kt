package chatlauncher

import app.fab.LauncherManager

/** Launcher chores of the chat screen. */
object LauncherUtil {
    /** Takes the floating launcher off the activity that shows it now; it is made again when a host activity resumes. */
    fun removeLauncherViews() {
        LauncherManager.currentActivity?.let { LauncherManager.removeLauncher(it) }
    }
}

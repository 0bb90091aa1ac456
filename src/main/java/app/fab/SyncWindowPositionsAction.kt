/*
 * Copies the x and y of the given window params onto every other cached holder's secondary view,
 * then relayouts each of those holders.
 */
package app.fab

import android.view.WindowManager

internal class SyncWindowPositionsAction(
    private val holder: LauncherHolder,
    private val windowParams: WindowManager.LayoutParams,
) {
    operator fun invoke() {
        // toList() takes a snapshot, so the loop works on a copy of the entries while the layouts
        // update.
        LauncherManager.getLauncherViews().entries.toList().forEach {
            val newHolder = it.value
            val view = newHolder.secondaryLayoutParams
            // Skips holders with no such view and any holder whose view matches the source's. A
            // view whose params are not WindowManager.LayoutParams still gets the layout update.
            if (view != null && view != holder.secondaryLayoutParams) {
                (view.layoutParams as? WindowManager.LayoutParams)?.apply {
                    x = windowParams.x
                    y = windowParams.y
                }
                LauncherManager.updateLauncherViewLayout(newHolder)
            }
        }
    }
}

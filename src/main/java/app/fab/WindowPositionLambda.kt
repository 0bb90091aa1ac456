/*
 * Moves the holder's window back to the touch listener's start coordinates and relayouts it;
 * throws if those params are null.
 */
package app.fab

internal class WindowPositionLambda(
    private val holder: LauncherHolder,
    private val touchListener: LauncherTouchListener,
) : () -> Unit {
    override fun invoke() {
        holder.quaternaryLayoutParams!!.y = touchListener.startY
        holder.quaternaryLayoutParams!!.x = touchListener.startX
        LauncherManager.updateLauncherViewLayout(holder)
    }
}

/*
 * Builds a new LauncherHelper from LauncherManager.application each time it is invoked.
 */
package app.fab

import helper.LauncherHelper

internal object ContextHelperFactory : () -> LauncherHelper {
    override fun invoke(): LauncherHelper {
        return LauncherHelper.create(LauncherManager.application)
    }
}

package app.settings

import app.settings.flags.PreferenceFlag

/** The preference keys of the flags. */
object PreferenceKeys {
    fun forFlag(flag: PreferenceFlag): String = flag.key
}

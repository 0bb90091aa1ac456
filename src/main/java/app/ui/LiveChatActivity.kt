package app.ui

import androidx.appcompat.app.AppCompatActivity

/**
 * The base of the component's own screens; the lifecycle tracker finishes them all when the
 * visitor's data is cleared.
 */
open class LiveChatActivity : AppCompatActivity()

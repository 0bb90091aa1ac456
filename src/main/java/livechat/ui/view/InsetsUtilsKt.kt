package livechat.ui.view

import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat

/**
 * These properties share getInsets and differ only in the mask passed.
 */
public val WindowInsetsCompat.statusBarInsets: Insets
    get() = getInsets(WindowInsetsCompat.Type.statusBars())

public val WindowInsetsCompat.navigationBarsInsets: Insets
    get() = getInsets(WindowInsetsCompat.Type.navigationBars())

public val WindowInsetsCompat.imeInsets: Insets
    get() = getInsets(WindowInsetsCompat.Type.ime())

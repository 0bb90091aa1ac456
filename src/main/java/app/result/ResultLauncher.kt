package app.result

import androidx.activity.result.ActivityResultLauncher

/** The chat screen's name for a registered activity-result launcher taking [I]. */
typealias ResultLauncher<I> = ActivityResultLauncher<I>

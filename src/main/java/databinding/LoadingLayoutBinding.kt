package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.zoho.livechat.android.R

/** The views of siq_loading_layout: a full-screen overlay with a progress box in its middle. */
class LoadingLayoutBinding private constructor(val root: ConstraintLayout) {

    /** The box around the progress bar; its background is a shape (GradientDrawable). */
    val loadingContainer: FrameLayout = root.findViewById(R.id.siq_loading_container)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LoadingLayoutBinding {
            val root = inflater.inflate(R.layout.siq_loading_layout, parent, false) as ConstraintLayout
            if (attachToParent) parent?.addView(root)
            return LoadingLayoutBinding(root)
        }
    }
}

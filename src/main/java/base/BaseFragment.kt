package base

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

/**
 * A screen of the component shown in a fragment. A back press reaches [handleBack] first; when it
 * returns false the press goes on to the activity as usual.
 */
abstract class BaseFragment : Fragment() {

    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (!handleBack()) {
                // Not consumed: let the activity (or the next callback) take the press.
                isEnabled = false
                activity?.onBackPressedDispatcher?.onBackPressed()
                isEnabled = true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    /** True when the fragment consumed the back press. */
    open fun handleBack(): Boolean = false
}

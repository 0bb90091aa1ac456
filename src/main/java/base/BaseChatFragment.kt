package base

/**
 * Base of the chat screen's fragment: the layout it shows is given by the subclass.
 */
abstract class BaseChatFragment : BaseFragment() {
    /** The layout resource of the screen (0 when the fragment inflates its own layout). */
    abstract val layoutResId: Int
}
